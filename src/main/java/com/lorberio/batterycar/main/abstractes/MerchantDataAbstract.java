/*
 * Builds nearby-merchant queries from the user's token and id and the coordinates in DataUtils,
 * sends them through RequestManager, and reports only a success flag to the subclass through the
 * abstract isSuccess. getMerchantAddress stores the returned merchants in DataUtils as paired
 * entity and LatLng lists, replacing what was there. getMerchantData appends a page of detailed
 * entries to another DataUtils list. Both first call APIUtils.getParams() and then write into the
 * static APIUtils.params map, which getApi turns into the request URL. Only the address query
 * checks the response with CheckStatus.isToken; a rejected response stops processing there.
 */
package com.lorberio.batterycar.main.abstractes;

import android.util.Log;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.baidu.mapapi.model.LatLng;
import com.lorberio.batterycar.common.BatteryCarApplication;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ToastUtil;
import com.lorberio.batterycar.entity.internet.MerchantInfoListData;
import com.lorberio.batterycar.entity.internet.MerchantLocationData;
import com.lorberio.batterycar.main.tools.CheckStatus;
import com.lorberio.batterycar.user.callback.LoginCallBack;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//获取商家地址
public abstract class MerchantDataAbstract {
    /**
     * Requests merchants near DataUtils.LNG/LAT, filtered by index, and keeps the results in
     * DataUtils rather than passing them to the subclass. An index other than 1, 2 or 3 puts no
     * is_* flags in the request.
     */
    public void getMerchantAddress(final int index) {
        // Passed as the last argument of RequestManager.get; getMerchantData uses 275 instead.
        final int actionId = 17;
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.business.get_nearby");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("lng", DataUtils.LNG);
        APIUtils.params.put("lat", DataUtils.LAT);
        // 1: 充电, 2: 救援, 3: 维修
        if (index == 1) {
            APIUtils.params.put("is_electricity", 1);
            APIUtils.params.put("is_rescue", 0);
            APIUtils.params.put("is_repair", 0);
            APIUtils.params.put("is_store", 0);
            APIUtils.params.put("is_all", 0);
        } else if (index == 2) {
            APIUtils.params.put("is_electricity", 0);
            APIUtils.params.put("is_rescue", 1);
            APIUtils.params.put("is_repair", 0);
            APIUtils.params.put("is_store", 0);
            APIUtils.params.put("is_all", 0);
        } else if (index == 3) {
            APIUtils.params.put("is_electricity", 0);
            APIUtils.params.put("is_rescue", 0);
            APIUtils.params.put("is_repair", 1);
            APIUtils.params.put("is_store", 0);
            APIUtils.params.put("is_all", 0);
        }
        String url = APIUtils.getApi(APIUtils.params);
        RequestManager.getInstance().get(url, new RequestManager.RequestListener() {
            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(String response, Map<String, String> headers, String url, int id) {
                // isToken decides whether the response can be used. The callback's success re-runs
                // this same query with the same index, and its error only shows a re-login toast.
                boolean isToken = CheckStatus.isToken(response, new LoginCallBack() {
                    @Override
                    public void success() {
                        getMerchantAddress(index);
                    }

                    @Override
                    public void error() {
                        ToastUtil.TextToast(BatteryCarApplication.getContext(), "数据异常，请重新登录", Toast.LENGTH_SHORT);
                    }
                });
                if (!isToken) {
                    return;
                }
                try {
                    boolean isSuccess = false;
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("rsp");
                    if ("succ".equals(status)) {
                        isSuccess = true;
                        MerchantLocationData data = JsonUtils.getObject(response, MerchantLocationData.class);
                        // Rescue results (index 2), or results for any index other than 1 and 3,
                        // go to sDataEntityListMap and sLatLngList. Charging (1) and repair (3)
                        // results go to the Index lists. Each branch clears its own pair first, so
                        // an entity and its marker share a position; for example, the third
                        // entity's point is sLatLngList.get(2).
                        if (index != 1 && index != 3) {
                            DataUtils.sDataEntityListMap.clear();
                            DataUtils.sLatLngList.clear();
                            for (MerchantLocationData.DataEntity dataEntity : data.getData()) {
                                DataUtils.sDataEntityListMap.add(dataEntity);
                                // LatLng takes latitude first, then longitude; both arrive as
                                // strings and are parsed to doubles.
                                DataUtils.sLatLngList.add(new LatLng(Double.parseDouble(dataEntity.getLatitude()),
                                        Double.parseDouble(dataEntity.getLongitude())));
                            }

                        } else {
                            DataUtils.sDataEntityListMapIndex.clear();
                            DataUtils.sLatLngListIndex.clear();
                            for (MerchantLocationData.DataEntity dataEntity : data.getData()) {
                                DataUtils.sDataEntityListMapIndex.add(dataEntity);
                                DataUtils.sLatLngListIndex.add(new LatLng(Double.parseDouble(dataEntity.getLatitude()),
                                        Double.parseDouble(dataEntity.getLongitude())));
                            }
                        }

                    }
                    // Called with false when rsp is not "succ" or the network fails. It is not
                    // called at all after a JSON error.
                    isSuccess(isSuccess);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String requestError, String url, int id) {
                isSuccess(false);
            }
        }, actionId);
    }

    /**
     * 是否获取到数据接口
     *
     * @param isSuccess
     */
    public abstract void isSuccess(boolean isSuccess);
  //获取商家的详细

    public void getMerchantData(int pageNum, int status, int pageSize) {
        // Loads one page of the nearby list. status maps to the flags differently from
        // getMerchantAddress's index: 0 sends is_electricity, 1 sends is_repair and 2 sends
        // is_rescue, so status 1 sends is_repair=1. Only the matching flag is added, and any other
        // status sends none.
        final int actionId = 275;
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.business.get_nearby_list");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("lng", DataUtils.LNG);
        APIUtils.params.put("lat", DataUtils.LAT);

        if (status == 0) {
            APIUtils.params.put("is_electricity", 1);
        }
        if (status == 1) {
            APIUtils.params.put("is_repair", 1);
        }
        if (status == 2) {
            APIUtils.params.put("is_rescue", 1);
        }
        // page_no and page_size are sent exactly as given.
        APIUtils.params.put("page_no", pageNum);
        APIUtils.params.put("page_size", pageSize);
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.getInstance().get(api, new RequestManager.RequestListener() {
            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(String response, Map<String, String> headers, String url, int id) {
                // Unlike getMerchantAddress, this response is not passed through
                // CheckStatus.isToken.
                try {
                    Log.i("ssssss", response);
                    boolean isSuccess = false;
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("rsp");
                    if ("succ".equals(status)) {
                        MerchantInfoListData data = JsonUtils.getObject(response, MerchantInfoListData.class);
                        // addAll appends and nothing here clears sDataEntityListList, so pages
                        // accumulate in arrival order; for example, pages 1 and 2 of size 10 leave
                        // 20 entries.
                        DataUtils.sDataEntityListList.addAll(data.getData());
                        isSuccess = true;
                    }
                    // isSuccess gets false when rsp is not "succ"; after a JSON error it is not
                    // called at all.
                    isSuccess(isSuccess);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String requestError, String url, int id) {
                // A network failure reports false and leaves sDataEntityListList untouched.
                isSuccess(false);
            }
        }, actionId);
    }
}
