/*
 * Lists the owners of the current car (DataUtils.carId), showing each owner's name, mobile number
 * and picture. The request parameters are written into the shared static APIUtils.params map,
 * turned into a URL by getApi and sent with RequestManager.get. On success the JSON is parsed into
 * CarMasterData, appended to mDataEntityList and bound to a new adapter; on error only a network
 * toast is shown. A loading dialog covers the request and is dismissed on both paths.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.adapter.CommonAdapter;
import com.lorberio.batterycar.common.adapter.ViewHolder;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.CarMasterData;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 车主信息
 *
 */
public class CarMasterListActivity extends BaseActivity {
    private RelativeLayout backBtn;
    private ListView mListView;
    private Dialog progressDialog;
    private CommonAdapter<CarMasterData.DataEntity> mDataEntityCommonAdapter;
    /**
     * Starts empty and is only ever appended to, so each successful load adds its entries after
     * any earlier ones.
     */
    private List<CarMasterData.DataEntity> mDataEntityList = new ArrayList<>();

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_car_master);
        ActivityManager.instance().onCreate(this);
        initWidget();
        initData();
    }

    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.car_master_list);
    }

    private void initData() {
        getCarMasterData();
    }

    private void getCarMasterData() {
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在努力加载数据中...");
        progressDialog.show();
        // getParams runs before the puts because the four keys below go into the static
        // APIUtils.params map, which getApi then reads to build the URL.
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.car.get_car_user_list");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("car_id", DataUtils.carId);
        String url = APIUtils.getApi(APIUtils.params);
        // Both callbacks dismiss the dialog first, so it closes whatever the outcome.
        RequestManager.get(url, this, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                progressDialog.dismiss();
                Log.i("car_master", response);
                CarMasterData carMasterData = JsonUtils.getObject(response, CarMasterData.class);
                // The parsed entries are added to the existing list rather than replacing it.
                mDataEntityList.addAll(carMasterData.getData());
                initList();
            }

            @Override
            public void requestError(VolleyError error) {
                progressDialog.dismiss();
                // Every VolleyError gets the same network message; the error detail is not shown.
                toast("请检查网络连接");
            }
        });
    }

    private void initList() {
        mDataEntityCommonAdapter = new CommonAdapter<CarMasterData.DataEntity>(this, mDataEntityList, R.layout.item_car_master) {
            @Override
            public void convert(ViewHolder helper, CarMasterData.DataEntity dataEntity) {
                helper.setText(R.id.car_master_name, dataEntity.getName());
                helper.setText(R.id.car_master_mobile, dataEntity.getMobile());
                // The picture path from the response is appended to a fixed image host prefix to
                // form the full image URL.
                helper.setImageByUrl(R.id.car_master_image, "http://www.img-host.example/" + dataEntity.getPic());
            }
        };
        mListView.setAdapter(mDataEntityCommonAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; other ids fall through.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
