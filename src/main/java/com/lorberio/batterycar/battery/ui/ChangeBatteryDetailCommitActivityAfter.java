/*
 * Shows a battery-swap order built from the launching intent's extras, offers the first coupon
 * from the server, and lets the user pick another one through CouponActivity. A tap on the buy
 * button checks the account balance against either the discounted total or the plain price, then
 * starts the request chain. The steps share state through fields: useCoupon and dataEntity decide
 * whether addCoupon runs, orderId flows from createOrder into makeBattery and paymentOrder, and
 * progressDialog is created in createOrder and dismissed by later steps. Each request fills the
 * static APIUtils.params map and turns it into a URL with getApi before the next step begins.
 */
package com.lorberio.batterycar.battery.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.main.abstractes.CouponAbstract;
import com.lorberio.batterycar.main.abstractes.ObtainUserInfoAbstract;
import com.lorberio.batterycar.main.tools.Calculate;
import com.lorberio.batterycar.main.ui.activity.CouponActivity;
import com.lorberio.batterycar.user.model.CouponEntity;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;
import com.lorberio.batterycar.user.ui.activity.RechargeActivity;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirmation screen for buying a battery swap. The buy button runs a chain of requests in a
 * fixed order: removeShoppingCar (whatever its outcome), addProduct, then addCoupon if a coupon is
 * chosen, then createOrder, makeBattery and paymentOrder. Each later step starts only from the success
 * callback of the one before it.
 */
public class ChangeBatteryDetailCommitActivityAfter extends BaseActivity
{
    /**
     * onActivityResult compares the result code, not the request code, with this value.
     * CouponActivity must therefore return it as its result code for a picked coupon to be
     * applied.
     */
    public static final int REQUEST_CODE = 10001;
    private Intent mIntent;
    private RelativeLayout mBackBtn;
    private TextView mMerchantNameTv;
    private TextView mMerchantAddressTv;
    private TextView mMerchantMobileTv;
    private TextView mBatteryModelTv;
    private TextView mBatteryPriceTv;
    private TextView mBuyBtn;

    private String userName;
    private String userMobile;
    private String merchantName;
    private String merchantId;
    private String merchantAddress;
    private String merchantCode;
    private String merchantMobile;
    private String batteryModel;
    private String batteryPrice;
    private String createTime;
    private String goodsId;
    private String goodsName;
    private String product_id;
    private String orderId;

    private TextView tvTime;
    private RelativeLayout rlCoupon;
    private TextView tvCoupon;
    private TextView tvTotal;
    /**
     * The coupon currently offered. loadCouponInfo sets it to the first coupon in the list, and
     * onActivityResult replaces it with the one the user picked; addCoupon sends its memc_code in
     * upper case.
     */
    private CouponEntity.DataEntity.DatasEntity dataEntity;
    /**
     * The discounted price as a string from Calculate.calculatePrice. onClick parses it with
     * Double.parseDouble only when useCoupon is true, so it is read only after a coupon has set
     * it.
     */
    private String total;
    /**
     * Created in createOrder. The callbacks of makeBattery and paymentOrder dismiss it, so those
     * steps may only run after createOrder has shown it.
     */
    private Dialog progressDialog;
    /**
     * Chooses two things: whether the step after the cart add is addCoupon or createOrder, and
     * whether the balance check in onClick uses total or batteryPrice.
     */
    private boolean useCoupon = false;

    @Override
    protected void initContentView(Bundle savedInstanceState)  {
        setContentView(R.layout.change_batter_order_commit_layout_after);
        ActivityManager.instance().onCreate(this);
        // Empties the cart as the screen opens. The callback does nothing, so a failure here is
        // ignored.
        new CouponAbstract() {
            @Override
            public void getData(boolean status, String message) {
            }
        }.removeShoppingCar(this);
        // Views must be bound before initData, because refreshWidget and the coupon callback write
        // into them.
        initWidget();
        initData();
    }

    private void initWidget()
    {
        mBackBtn = (RelativeLayout) findViewById(R.id.back_but);
        mBackBtn.setOnClickListener(this);
        mMerchantNameTv = (TextView) findViewById(R.id.merchant_name);
        mMerchantAddressTv = (TextView) findViewById(R.id.merchant_address);
        mMerchantMobileTv = (TextView) findViewById(R.id.merchant_mobile);
        mBatteryModelTv = (TextView) findViewById(R.id.battery_model);
        mBatteryPriceTv = (TextView) findViewById(R.id.price);
        mBuyBtn = (TextView) findViewById(R.id.buy_btn);
        mBuyBtn.setOnClickListener(this);
        rlCoupon = (RelativeLayout) findViewById(R.id.rlCoupon);
        tvCoupon = (TextView) findViewById(R.id.tvCoupon);
        rlCoupon.setOnClickListener(this);
        tvTime = (TextView) findViewById(R.id.tvTime );
        tvTotal = (TextView) findViewById(R.id.tvTotal);
    }

    private void initData()
    {
        mIntent = getIntent();
        userName = mIntent.getStringExtra("user_name");
        userMobile = mIntent.getStringExtra("user_mobile");
        merchantId = mIntent.getStringExtra("merchant_id");
        merchantName = mIntent.getStringExtra("merchant_name");
        merchantAddress = mIntent.getStringExtra("merchant_address");
        merchantCode = mIntent.getStringExtra("merchant_code");
        merchantMobile = mIntent.getStringExtra("merchant_mobile");
        createTime = mIntent.getStringExtra("create_time");
        goodsId = mIntent.getStringExtra("goods_id");
        goodsName = mIntent.getStringExtra("goods_name");
        batteryModel = mIntent.getStringExtra("battery_model");
        batteryPrice = mIntent.getStringExtra("battery_price");
        product_id = mIntent.getStringExtra("product_id");
        // The coupon request is asynchronous. Its callback can therefore fire after refreshWidget
        // and set tvTotal and tvCoupon later.
        loadCouponInfo();
        refreshWidget();
    }

    private void loadCouponInfo() {
        new CouponAbstract() {
            @Override
            public void getData(boolean status, String message) {
                if (status) {
                    // On success, message holds the coupon list as JSON and is parsed straight
                    // into DataEntity.
                    CouponEntity.DataEntity couponEntity = new Gson().fromJson(message, CouponEntity.DataEntity.class);
                    // Only the first coupon is preselected. For example, with three coupons the
                    // first one's solution and value are applied to batteryPrice to produce total.
                    if (couponEntity.getDatas().size() >= 1) {
                        dataEntity = couponEntity.getDatas().get(0);
                        tvCoupon.setText(dataEntity.getMemc_code().toUpperCase());
                        CouponEntity.DataEntity.DatasEntity.DetailEntity detail = dataEntity.getDetail();
                        total= Calculate.calculatePrice(detail.getSolution(), detail.getValue(), batteryPrice);
                        tvTotal.setText("实付款：￥" + total + " 璞物币");
                        useCoupon = true;
                    } else {
                        tvTotal.setText("实付款：￥" + batteryPrice + " 璞物币");
                        tvCoupon.setText("没有优惠券");
                        useCoupon = false;
                    }
                } else {
                    // On a failed request, useCoupon keeps its false default and tvTotal is left
                    // unset, so a later purchase charges the plain price.
                    Toast.makeText(ChangeBatteryDetailCommitActivityAfter.this,message,Toast.LENGTH_SHORT ).show();
                }
            }
        }.getCouponList(this, 1);
    }

    private void refreshWidget()
    {
        mMerchantNameTv.setText(merchantName);
        mMerchantAddressTv.setText(merchantAddress);
        mMerchantMobileTv.setText(merchantMobile);
        mBatteryModelTv.setText(batteryModel);
        // The price text is shown as received in the intent extra, with no parsing or formatting.
        mBatteryPriceTv.setText("￥" + batteryPrice + " 璞物币");
        tvTime.setText(createTime);
    }


    /** 预约换电 **/
    private void makeBattery()
    {
        // APIUtils.params is a static map shared by every request in this class. Each method fills
        // it and calls getApi right away, and the chain's steps never overlap because each one
        // starts from the previous step's callback.
        APIUtils.getParams();
        APIUtils.params.put("method","mobileapp.bespeak.add_bespeak");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id",UserInfoConfig.getUSER_ID());
        APIUtils.params.put("mobile",userMobile);
        APIUtils.params.put("name",userName);
        // orderId holds the id that createOrder's response stored in the data field.
        APIUtils.params.put("order_id",orderId);
        APIUtils.params.put("business_id",merchantId);
        APIUtils.params.put("create_time",createTime);
        APIUtils.params.put("member_code",merchantCode);
        APIUtils.params.put("goods_id",goodsId);
        APIUtils.params.put("goods_name",goodsName);
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api,this,new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The server reports success with rsp equal to "succ". On any other value, the
                    // message shown to the user comes from res.
                    if ("succ".equals(jsonObject.getString("rsp"))) {
                        paymentOrder();
                    } else {
                        progressDialog.dismiss();
                        mBuyBtn.setEnabled(true);
                        Toast.makeText(ChangeBatteryDetailCommitActivityAfter.this,jsonObject.getString("res"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // Network failure ends the chain here. The dialog is closed and the button
                // re-enabled so the user can try again.
                progressDialog.dismiss();
                mBuyBtn.setEnabled(true);
                toast("预约换电失败");
            }
        });
    }

    private void createOrder() {
        // This is the first step that shows the loading dialog. addProduct and addCoupon run
        // before it without any progress indicator.
        progressDialog = ViewUtil.createLoadingDialog(
                this, this, "正在购买...");
        progressDialog.show();
        APIUtils.getParams();
        APIUtils.params.put("method","b2c.order.create");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id",UserInfoConfig.getUSER_ID());
        APIUtils.params.put("goods_id",goodsId);
        APIUtils.params.put("member_code",merchantCode);
        // The area, addr and zip fields are sent as fixed literals rather than values from the
        // intent.
        APIUtils.params.put("area","mainland:北京/北京市/东城区:3");
        APIUtils.params.put("addr","暂测");
        APIUtils.params.put("zip","200000");
        APIUtils.params.put("name",userName);
        APIUtils.params.put("mobile",userMobile);
        APIUtils.params.put("shipping_id","1");
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api,this,new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                Log.i("buy",json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if ("succ".equals(jsonObject.getString("rsp"))) {
                        // data carries the new order's id, which makeBattery and paymentOrder both
                        // send.
                        orderId = jsonObject.getString("data");
                        makeBattery();
                    } else {
                        // The dialog is closed on a rejected order because no later step will run
                        // to close it.
                        progressDialog.dismiss();
                        mBuyBtn.setEnabled(true);
                        toast("订单创建失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                progressDialog.dismiss();
                mBuyBtn.setEnabled(true);
                toast("订单创建失败");
            }
        });
    }

    // 使用后台优惠券
    private void addCoupon() {
        // Sends the chosen coupon's code to the server so the discount applies to the cart before
        // createOrder runs.
        new CouponAbstract() {
            @Override
            public void getData(boolean status, String message) {
                // The order is created only once the coupon is applied (data.status "true"), since
                // the balance was checked against the discounted total.
                try {
                    if (status && "true".equals(new JSONObject(message).getString("status"))) {
                        createOrder();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached when the request fails, when status is not "true", or when the JSON
                // cannot be parsed. The loading dialog does not exist yet at this point, so only
                // the button is restored.
                mBuyBtn.setEnabled(true);
                toast("订单创建失败");
            }
        }.addCoupon(this, dataEntity.getMemc_code().toUpperCase());
    }


    /**
     * Adds one unit of goodsId/product_id to the cart. A cart left over from an earlier failed
     * attempt has already been emptied in onClick.
     */
    private void addProduct() {
        APIUtils.getParams();
        APIUtils.params.put("method",
                "b2c.member.add_cart");
        APIUtils.params.put("member_id",
                UserInfoConfig.getUSER_ID());
        APIUtils.params.put("accesstoken",
                UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("goods_id",
                goodsId);
        APIUtils.params.put("product_id",
                product_id);
        APIUtils.params.put("type",
                "goods");
        APIUtils.params.put("num",
                "1");

        final String api = APIUtils.getApi(APIUtils.params);

        RequestManager.get(api, this, new RequestListener() {

            @Override
            public void requestSuccess(String json) {
                // The response body is not inspected. Any successful HTTP response moves the chain
                // on to the coupon or order step.
                if (useCoupon) {
                    addCoupon();
                } else {
                    createOrder();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // A failed cart add only re-enables the button and shows no message.
                mBuyBtn.setEnabled(true);
            }
        });
    }

    private void paymentOrder()
    {
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.dopayment");
        APIUtils.params.put("accesstoken",UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id",UserInfoConfig.getUSER_ID());
        // The payment JSON is built by string concatenation, with orderId inserted unquoted. For
        // example, orderId "123" yields
        // {"order_id":123,"def_pay":{"pay_app_id":"deposit","cur_money":""}}.
        APIUtils.params.put("payment","{\"order_id\":"+orderId+",\"def_pay\":{\"pay_app_id\":\"deposit\",\"cur_money\":\"\"}}");
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api,ChangeBatteryDetailCommitActivityAfter.this,new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.d("xxxxxxx",json);
                // The dialog is dismissed as soon as any success response arrives, before rsp is
                // checked.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if ("succ".equals(jsonObject.getString("rsp"))) {
                        toast("购买成功！");
                        // 余额已变，重新获取个人信息后返回
                        new ObtainUserInfoAbstract() {
                            @Override
                            public void getData(boolean isSuccess, String msg) {
                                if (!isSuccess) {
                                    toast(msg);
                                }
                                finish();
                            }
                        }.obtainUserInfo();
                    } else {
                        // On a rejected payment the button comes back, but the order and booking
                        // created by the earlier steps remain.
                        mBuyBtn.setEnabled(true);
                        toast(jsonObject.getString("res"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                progressDialog.dismiss();
                mBuyBtn.setEnabled(true);
                toast("支付单处理失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the result code does not match, the current coupon and total are left untouched.
        if (resultCode == REQUEST_CODE) {
            String info = data.getStringExtra("info");
            // An empty or missing info extra means no coupon was picked. The display and useCoupon
            // revert to the plain price.
            if (!TextUtils.isEmpty(info)) {
                // info is one coupon serialized as JSON. Its detail's solution and value are
                // applied to batteryPrice exactly as in loadCouponInfo.
                dataEntity = new Gson().fromJson(info, CouponEntity.DataEntity.DatasEntity.class);
                Log.e("coupon", dataEntity.getCpns_id() + "   --->" + info);
                tvCoupon.setText(dataEntity.getMemc_code().toUpperCase());
                total = Calculate.calculatePrice(dataEntity.getDetail().getSolution(), dataEntity.getDetail().getValue(), batteryPrice);
                tvTotal.setText("实付款：￥" + total +" 璞物币");
                useCoupon = true;
            }  else {
                tvCoupon.setText("没有优惠券");
                tvTotal.setText("实付款：￥" +batteryPrice +" 璞物币");
                useCoupon = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.back_but:
                this.finish();
                break;
            case R.id.rlCoupon:
                Intent intent = new Intent(this,CouponActivity.class);
                intent.putExtra("from","commit");
                // CouponActivity receives from="commit" and reports its choice back through
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.buy_btn:
                if (useCoupon) {
                    // The balance is the advance value from DataUtils.sUserInfoData, passed
                    // through DataUtils.getStringTwo with 2 and then parsed. For example, total
                    // "45.00" against a balance of "40.00" fails the check and opens
                    // RechargeActivity instead of buying.
                    if (Double.parseDouble(total) > Double.parseDouble(DataUtils.getStringTwo(DataUtils.sUserInfoData.getData().getAdvance(),2))) {
                        toast("您当前余额不足,请充值");
                        startActivity(new Intent(this, RechargeActivity.class));
                        return;
                    }
                } else {
                    // Without a coupon the check uses the undiscounted batteryPrice. Both values
                    // must be numeric strings, because Double.parseDouble throws on anything else.
                    if (Double.parseDouble(batteryPrice) > Double.parseDouble(DataUtils.getStringTwo(DataUtils.sUserInfoData.getData().getAdvance(),2))) {
                        toast("您当前余额不足,请充值");
                        startActivity(new Intent(this,RechargeActivity.class));
                        return;
                    }
                }
                // Off until the chain fails or the screen closes, so that one tap buys once. A unit
                // left in the cart by a failed try is removed before the new one is added.
                mBuyBtn.setEnabled(false);
                // The cart clear runs again here, and addProduct starts from its callback whether
                // the clear succeeded or not.
                new CouponAbstract() {
                    @Override
                    public void getData(boolean status, String message) {
                        addProduct();
                    }
                }.removeShoppingCar(this);
                break;
            default:
                break;
        }
    }
}
