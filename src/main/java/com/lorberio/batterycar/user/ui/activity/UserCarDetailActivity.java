/*
 * Shows the current car's details and lets the user rename the car. On creation, the alias from
 * the cached user info is displayed, and the car details are fetched by the user's car code and
 * written into the text views. Tapping the name swaps it for an editor whose focus listener shows
 * or hides the save button. Saving sends the alias for DataUtils.carId. On success, the new name
 * is displayed, the editor collapses, and user info is requested again before the loading dialog
 * closes.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.main.abstractes.ObtainUserInfoAbstract;
import com.lorberio.batterycar.user.model.CarInfoEntity;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心车辆信息
 */
public class UserCarDetailActivity extends BaseActivity {
    /**
     * These are read-only fields filled by loadData, plus carName, which shows the alias and is
     * swapped with inputCarName while editing.
     */
    private TextView user_type_number, user_chejia, user_gps_number, user_time, store_type_number,carName;
    private RelativeLayout backBtn;
    private Dialog progressDialog;
    private TextView saveBtn;
    private EditText inputCarName;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.user_car_layout);
        initWidget();
        initData();
        // initWidget must run first, because initData and loadData write into the views it looks
        // up.
        loadData();
    }

    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.back_but);
        backBtn.setOnClickListener(this);
        user_type_number = (TextView) findViewById(R.id.user_type_number);
        user_chejia = (TextView) findViewById(R.id.user_chejia);
        user_gps_number = (TextView) findViewById(R.id.user_gps_number);
        user_time = (TextView) findViewById(R.id.user_time);
        store_type_number = (TextView) findViewById(R.id.store_type_number);
        carName = (TextView)findViewById(R.id.car_name);
        carName.setOnClickListener(this);
        saveBtn = (TextView)findViewById(R.id.save_car_name);
        saveBtn.setOnClickListener(this);
        inputCarName = (EditText)findViewById(R.id.edt_car_name);
        inputCarName.setOnFocusChangeListener(new CarNameFocusChange());
    }

    private void initData(){
        // An empty alias is shown as "无" rather than as a blank line.
        if(!DataUtils.isEmpty(DataUtils.sUserInfoData.getData().getAlias())){
            carName.setText(DataUtils.sUserInfoData.getData().getAlias());
        }else{
            carName.setText("无");
        }
    }

    private void loadData() {
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在努力加载数据中...");
        progressDialog.show();
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.car.get_car_info");
        APIUtils.params.put("code", UserInfoConfig.getUSER_CAR());
        String api = APIUtils.getApi(APIUtils.params);
        Log.i("aa", api);
        RequestManager.get(api, this, new RequestListener() {
            @Override
            public void requestSuccess(String s) {
                Log.i("aa", "car info:" + s);
                progressDialog.dismiss();
                Gson gson = new Gson();
                // Gson maps the reply onto CarInfoEntity. The views are filled only when rsp is
                // "succ" and data is present; otherwise they keep their layout text.
                CarInfoEntity carInfoEntity = gson.fromJson(s, CarInfoEntity.class);
                if ("succ".equals(carInfoEntity.getRsp())) {
                    CarInfoEntity.DataEntity dataEntity = carInfoEntity.getData();
                    if (dataEntity != null) {
                        user_type_number.setText(dataEntity.getModel());
                        user_chejia.setText(dataEntity.getVin());
                        user_gps_number.setText(dataEntity.getGps());
                        user_time.setText(dataEntity.getActivation_date());
                        store_type_number.setText(dataEntity.getMember_code());
                    }
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                progressDialog.dismiss();
            }
        });

    }

    private void saveCarName(){
        progressDialog = ViewUtil.createLoadingDialog(this,this,"正在保存...");
        progressDialog.show();
        APIUtils.getParams();
        APIUtils.params.put("method","mobileapp.car.set_car_alias");
        APIUtils.params.put("accesstoken",UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id",UserInfoConfig.getUSER_ID());
        // Here the car is identified by DataUtils.carId, not by the car code used in loadData.
        APIUtils.params.put("car_id",DataUtils.carId);
        APIUtils.params.put("alias",getStr(inputCarName));
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, this, new RequestListener() {
            @Override
            public void requestSuccess(String s) {
                Log.i("car_name", s);
                // Drops focus from the editor before handling the reply. The input still holds
                // text at this point, so the focus listener does not collapse it. Afterwards a tap
                // can focus it again, so that a refused name can be edited and saved anew.
                inputCarName.setFocusable(false);
                isSuccessSave(s);
                inputCarName.setFocusable(true);
                inputCarName.setFocusableInTouchMode(true);
            }

            @Override
            public void requestError(VolleyError volleyError) {
                progressDialog.dismiss();
                toast("请检查网络链接");
            }
        });
    }

    //保存是否成功
    private void isSuccessSave(String jsonData){
        // On rsp "succ" the server message is toasted, and a status of "true" then commits the
        // rename. Otherwise the dialog is dismissed and the editor stays open with the typed name,
        // so it can be changed and saved again.
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            if ("succ".equals(jsonObject.getString("rsp"))) {
                jsonObject = jsonObject.getJSONObject("data");
                toast(jsonObject.getString("message"));
                if ("true".equals(jsonObject.getString("status"))) {
                    // Copies the typed name to carName before the input is cleared, since clearing
                    // it first would lose the name.
                    carName.setText(getStr(inputCarName));
                    // Clearing first means the focus drop below finds an empty box, so the focus
                    // listener hides the save button and the editor and shows carName again. The
                    // calls after it restore focusability for the next edit.
                    inputCarName.setText("");
                    inputCarName.setFocusable(false);
                    inputCarName.setFocusable(true);
                    inputCarName.setFocusableInTouchMode(true);
                    inputCarName.requestFocus();
                    inputCarName.setVisibility(View.GONE);
                    // The dialog is not dismissed here; getUserInfo closes it once the refresh
                    // returns.
                    getUserInfo();
                }else{
                    progressDialog.dismiss();
                }
            }else {
                progressDialog.dismiss();
            }
          } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取用户信息
    private void getUserInfo(){
        // Dismisses the dialog on both outcomes and toasts only on failure; the server message for
        // the save was already shown in isSuccessSave.
        new ObtainUserInfoAbstract(){
            @Override
            public void getData(boolean isSuccess, String msg) {
                progressDialog.dismiss();
                if(!isSuccess){
                    toast(msg);
                }
            }
        }.obtainUserInfo();
    }

    /**
     * 车辆名称输入框焦点改变
     */
    private class CarNameFocusChange implements View.OnFocusChangeListener{
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus always shows the save button. Losing focus collapses back to carName
            // only when the box is empty, so typed text survives a focus change until it is saved
            // or cleared.
            if(hasFocus){
                saveBtn.setVisibility(View.VISIBLE);
            }else{
                if(DataUtils.isEmpty(getStr(inputCarName))){
                    saveBtn.setVisibility(View.GONE);
                    inputCarName.setVisibility(View.GONE);
                    carName.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_car_name:
                // Empty names are refused here, so saveCarName never sends a blank alias.
                if(!DataUtils.isEmpty(getStr(inputCarName))) {
                    saveCarName();
                }else{
                    toast("请输入车辆名称");
                }
                break;
            case R.id.back_but:
                finish();
                break;
            case R.id.car_name:
                // Swaps the label for the editor and requests focus on it, which makes the focus
                // listener show the save button.
                carName.setVisibility(View.GONE);
                inputCarName.setVisibility(View.VISIBLE);
                inputCarName.setFocusable(true);
                inputCarName.setFocusableInTouchMode(true);
                inputCarName.requestFocus();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests registered under this activity, the same object passed to each
        // RequestManager.get call.
        RequestManager.cancelAll(this);
    }
}
