/*
 * Loads and shows one order's details, taking order_id and battery_name from the launching intent
 * and fetching the rest with a b2c.order.detail request. If CheckStatus.isToken rejects the
 * response, the response is dropped, and a successful re-login repeats the whole request. Once
 * mOrderDetailsData is set, the navigation and call buttons use its merchant location and phone;
 * before that, both do nothing.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.OrderDetailsData;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;
import com.lorberio.batterycar.main.tools.CheckStatus;
import com.lorberio.batterycar.user.callback.LoginCallBack;

import java.net.URISyntaxException;

/**
 * 订单详情界面
 */
public class OrderDetailsActivity extends BaseActivity {
    /**
     * Sent as order_bn and also shown as the order number, so the number displayed is the one
     * passed in, not one from the response.
     */
    private String orderId="";
    private ImageButton backBtn;
    private TextView orderIdTv;
    private TextView createTimeTv;
    private TextView batteryModelTv;
    /**
     * Shown as received from OrderActivity; the detail response is not used for this field.
     */
    private String batteryModel="";
    private TextView orderPriceTv;
    private TextView appointmentTimeTv;
    private TextView merchantNameTv;
    private TextView merchantAddressTv;
    private TextView merchantMobileTv;
    private TextView navigation;
    private TextView call;
    private Intent mIntent;
    /**
     * Null until the first successful parse; onClick checks it before building the navigation or
     * dial intent.
     */
    private OrderDetailsData mOrderDetailsData;
    private Dialog progressDialog;
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_details);
        initWidget();
        initData();
    }

    private void initWidget() {
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        orderIdTv = (TextView) findViewById(R.id.order_form_id);
        createTimeTv = (TextView) findViewById(R.id.order_form_create_time);
        batteryModelTv = (TextView) findViewById(R.id.battery_model);
        orderPriceTv = (TextView) findViewById(R.id.order_price);
        appointmentTimeTv = (TextView) findViewById(R.id.appointment_time);
        merchantNameTv = (TextView) findViewById(R.id.merchant_name);
        merchantAddressTv = (TextView) findViewById(R.id.merchant_address);
        merchantMobileTv = (TextView) findViewById(R.id.merchant_mobile);
        navigation = (TextView) findViewById(R.id.navigation);
        navigation.setOnClickListener(this);
        call = (TextView) findViewById(R.id.call);
        call.setOnClickListener(this);
    }

    private void initData() {
        mIntent = getIntent();
        // OrderActivity's row click sets these extras; battery_name may be an empty string.
        orderId = mIntent.getStringExtra("order_id");
        batteryModel = mIntent.getStringExtra("battery_name");
        initHttpData();
    }
    /**
     * 请求网络数据
     */
    private void initHttpData() {
        // A new dialog is created on every call, including the repeat after re-login.
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在努力加载数据...");
        progressDialog.show();
        APIUtils.getParams();
        APIUtils.params.put("method","b2c.order.detail");
        APIUtils.params.put("accesstoken",UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id",UserInfoConfig.getUSER_ID());
        APIUtils.params.put("order_bn",orderId);
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, this, new RequestListener() {
            @Override
            public void requestSuccess(String s) {
                progressDialog.dismiss();
                // 登录过期时自动重新登录，成功后再取一次
                if (!CheckStatus.isToken(s, new LoginCallBack() {
                    @Override
                    public void success() {
                        // Reruns the whole request, with a new dialog, using the refreshed login.
                        initHttpData();
                    }

                    @Override
                    public void error() {
                        toast("数据异常，请重新登录");
                    }
                })) {
                    return;
                }
                // Parsed only after the token check passes; refreshData2UI then reads every
                // merchant field from getData().
                mOrderDetailsData =JsonUtils.getObject(s, OrderDetailsData.class);
                refreshData2UI();
            }
            @Override
            public void requestError(VolleyError volleyError) {
                progressDialog.dismiss();
                toast("请检查网络链接");
            }
        });
    }
    private void refreshData2UI() {
        orderIdTv.setText(orderId);
        createTimeTv.setText(mOrderDetailsData.getData().getCreated());
        // The payed_fee string is shown unchanged as the price.
        orderPriceTv.setText(mOrderDetailsData.getData().getPayed_fee());
        batteryModelTv.setText(batteryModel);
        appointmentTimeTv.setText(mOrderDetailsData.getData().getBespeak_time());
        merchantNameTv.setText(mOrderDetailsData.getData().getBusiness_name());
        merchantAddressTv.setText(mOrderDetailsData.getData().getBusiness_addr());
        merchantMobileTv.setText(mOrderDetailsData.getData().getBusiness_mobile());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            //跳转到导航界面
            case R.id.navigation:
                if (mOrderDetailsData == null) {
                    break;
                }
                try {
                    // When the Baidu Map app is installed, an intent: URI aimed at its package
                    // opens in-app driving directions.
                    if(DataUtils.isInstalled("com.baidu.BaiduMap")) {
                        // Origin is DataUtils.LAT/LNG and the destination is the merchant's
                        // latitude,longitude, in driving mode.
                        Intent intent = Intent.getIntent("intent://map/direction?origin=latlng:"+ DataUtils.LAT+","+DataUtils.LNG+"|name:我家&destination="+mOrderDetailsData.getData().getBusiness_latitude()+","+mOrderDetailsData.getData().getBusiness_longitude()+"&mode=driving&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                        startActivity(intent);
                    }else {
                        // Otherwise Intent.getIntent turns the plain web URL into a view intent
                        // for a browser, and a toast suggests installing the app. A malformed URI
                        // is only logged.
                        Intent intent = Intent.getIntent("http://api.map.baidu.com/direction?origin=latlng:"+DataUtils.LAT+","+DataUtils.LNG+"|name:我家&destination="+mOrderDetailsData.getData().getBusiness_latitude()+","+mOrderDetailsData.getData().getBusiness_longitude()+"&mode=driving&region=杭州&output=html");
                        startActivity(intent);
                        toast("建议您安装百度地图APP");
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.call:
                if (mOrderDetailsData == null) {
                    break;
                }
                //商家电话
                Uri uri = Uri.parse("tel:" + mOrderDetailsData.getData().getBusiness_mobile());
                // ACTION_DIAL only fills the dialer with the merchant number; the user still has
                // to place the call.
                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(it);
                break;
        }
    }
}
