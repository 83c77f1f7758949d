/*
 * Drives a purchase screen that shows the merchant and battery passed in by the launching Intent,
 * then turns a buy tap into three chained server calls: create an order, book the battery change
 * against that order, then pay the order. Each step starts only from the success callback of the
 * one before, and the order id returned by the first call is kept in a field for the later two.
 * The progress dialog opened when the order is created is shared by all three steps. It is
 * dismissed when a step fails with a handled error or when the payment reply arrives. A first
 * coupon entry is fetched as the screen opens, and the coupon row opens a separate coupon picker.
 */
package com.lorberio.batterycar.battery.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.lorberio.batterycar.main.ui.activity.CouponActivity;
import com.lorberio.batterycar.user.model.CouponEntity;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;
import com.lorberio.batterycar.user.ui.activity.RechargeActivity;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeBatteryDetailCommitActivity extends BaseActivity {
	/**
	 * Passed to startActivityForResult for the coupon picker; onActivityResult compares it with
	 * the result code.
	 */
	public static final int REQUEST_CODE = 10001;
	private Intent mIntent;
	private RelativeLayout mBackBtn;
	private TextView mMerchantNameTv;
	private TextView mMerchantAddressTv;
	private TextView mMerchantMobileTv;
	private TextView mBatteryModelTv;
	private TextView mBatteryPriceTv;
	private Button mBuyBtn;
	private String userName;
	private String userMobile;
	private String merchantId;
	private String merchantName;
	private String merchantAddress;
	private String merchantCode;
	private String merchantMobile;
	private String createTime;
	private String goodsId;
	private String goodsName;
	private String batteryModel;
	private String batteryPrice;
	private String orderId;
	/**
	 * Created only in createOrder, so the later steps can dismiss it only if an order request was
	 * started first.
	 */
	private Dialog progressDialog;
	private RelativeLayout rlCoupon;
	private TextView tvCoupon;
	private TextView tvTime;
	/**
	 * First coupon returned by loadCouponInfo; it stays null when the request fails or the list is
	 * empty.
	 */
	private CouponEntity.DataEntity.DatasEntity dataEntity;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.change_batter_order_commit_layout);
		ActivityManager.instance().onCreate(this);
		initWidget();
		// Widgets must be bound before initData, because refreshWidget writes into them.
		initData();
	}

	private void initWidget() {
		mBackBtn = (RelativeLayout) findViewById(R.id.back_but);
		mBackBtn.setOnClickListener(this);
		mMerchantNameTv = (TextView) findViewById(R.id.merchant_name);
		mMerchantAddressTv = (TextView) findViewById(R.id.merchant_address);
		mMerchantMobileTv = (TextView) findViewById(R.id.merchant_mobile);
		mBatteryModelTv = (TextView) findViewById(R.id.battery_model);
		mBatteryPriceTv = (TextView) findViewById(R.id.price);
		mBuyBtn = (Button) findViewById(R.id.buy_btn);
		mBuyBtn.setOnClickListener(this);
		
		rlCoupon = (RelativeLayout) findViewById(R.id.rlCoupon);
		tvCoupon = (TextView) findViewById(R.id.tvCoupon);
		rlCoupon.setOnClickListener(this);
	}

	private void initData() {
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
		// The coupon request is asynchronous, so the text fields are filled at once and do not
		// wait for it.
		loadCouponInfo();
		refreshWidget();
	}

	private void loadCouponInfo() {
		new CouponAbstract() {
			
			@Override
			public void getData(boolean suc, String info) {
				if (suc) {
					// On success, info is JSON for a CouponEntity.DataEntity; only its first
					// element is kept.
					CouponEntity.DataEntity couponEntity = new Gson().fromJson(info, CouponEntity.DataEntity.class);
					if (!couponEntity.getDatas().isEmpty()) {
						dataEntity = couponEntity.getDatas().get(0);
					}
				} else {
					Toast.makeText(ChangeBatteryDetailCommitActivity.this, info, Toast.LENGTH_SHORT).show();
				}
			}
		}.getCouponList(this, 1);
	}

	private void refreshWidget() {
		mMerchantNameTv.setText(merchantName);
		mMerchantAddressTv.setText(merchantAddress);
		mMerchantMobileTv.setText(merchantMobile);
		mBatteryModelTv.setText(batteryModel);
		mBatteryPriceTv.setText(batteryPrice);
	}
	
	/**
	 * Second step, reached only after createOrder has stored orderId; it sends the booking with
	 * that order id plus the merchant and goods extras.
	 */
	private void makeBattery() {
		// Every request calls APIUtils.getParams() and then fills the static APIUtils.params map.
		// This works here because each step begins only after the previous reply.
		APIUtils.getParams();
		APIUtils.params.put("method", "mobileapp.bespeak.add_bespeak");
		APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
		APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
		APIUtils.params.put("mobile", userMobile);
		APIUtils.params.put("name", userName);
		APIUtils.params.put("order_id", orderId);
		APIUtils.params.put("business_id", merchantId);
		APIUtils.params.put("create_time", createTime);
		APIUtils.params.put("member_code", merchantCode);
		APIUtils.params.put("goods_id", goodsId);
		APIUtils.params.put("goods_name", goodsName);
		String api = APIUtils.getApi(APIUtils.params);
		Log.i("buy", api);
		RequestManager.get(api, this, new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("succ".equals(jsonObject.getString("rsp"))) {
						jsonObject = jsonObject.getJSONObject("data");
						// Payment is attempted only when data.status is the string "true"; any
						// other value shows data.message and stops the chain.
						if ("true".equals(jsonObject.getString("status"))) {
							paymentOrder();
						}else {
							progressDialog.dismiss();
							toast(jsonObject.getString("message"));
						}
					} else {
						progressDialog.dismiss();
						// A non-"succ" rsp carries its error text in the res field rather than in
						// data.
						Toast.makeText(ChangeBatteryDetailCommitActivity.this, jsonObject.getString("res"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestError(VolleyError e) {
				progressDialog.dismiss();
				toast("预约换电失败");
			}
		});
	}

	private void createOrder() {
		// The dialog opened here stays up through makeBattery and paymentOrder until the last
		// reply or a handled failure.
		progressDialog = ViewUtil.createLoadingDialog(this, this, "正在购买...");
		progressDialog.show();
		APIUtils.getParams();
		APIUtils.params.put("method", "b2c.order.create");
		APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
		APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
		APIUtils.params.put("goods_id", goodsId);
		APIUtils.params.put("member_code", merchantCode);
		// Area, address, zip and shipping id are fixed literals; only the goods, merchant code and
		// user's name and mobile come from the Intent.
		APIUtils.params.put("area", "mainland:北京/北京市/东城区:3");
		APIUtils.params.put("addr", "暂测");
		APIUtils.params.put("zip", "200000");
		APIUtils.params.put("name", userName);
		APIUtils.params.put("mobile", userMobile);
		APIUtils.params.put("shipping_id", "1");
		String api = APIUtils.getApi(APIUtils.params);
		Log.i("buy", api);
		RequestManager.get(api, this, new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				Log.i("buy", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("succ".equals(jsonObject.getString("rsp"))) {
						jsonObject = jsonObject.getJSONObject("data");
						// The server's order id is stored for makeBattery and paymentOrder to use.
						orderId = jsonObject.getString("order_id");
						makeBattery();
					} else {
						progressDialog.dismiss();
						toast("订单创建失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestError(VolleyError e) {
				progressDialog.dismiss();
				toast("订单创建失败");
			}
		});
	}

	/**
	 * Final step: pays the stored order with the deposit pay app, and the screen closes on
	 * success.
	 */
	private void paymentOrder() {
		APIUtils.getParams();
		APIUtils.params.put("method", "b2c.member.dopayment");
		APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
		APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
		// orderId is spliced in without quotes, so "123" becomes {"order_id":123,...}. This only
		// gives valid JSON when the id is numeric; cur_money is sent empty.
		APIUtils.params.put("payment", "{\"order_id\":" + orderId + ",\"def_pay\":{\"pay_app_id\":\"deposit\",\"cur_money\":\"\"}}");
		String api = APIUtils.getApi(APIUtils.params);
		Log.i("buy", api);
		RequestManager.get(api, this, new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				Log.d("xxxxxxx", result);
				// The dialog is dismissed before the reply is parsed, because this is the last
				// step of the chain.
				progressDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("succ".equals(jsonObject.getString("rsp"))) {
						toast("购买成功！");
						finish();
					} else {
						toast(jsonObject.getString("res"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestError(VolleyError e) {
				progressDialog.dismiss();
				toast("支付单处理失败");
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code, not the request code, is compared with REQUEST_CODE. The coupon picker
		// must therefore finish with 10001 as its result code, along with an "info" extra.
		if (resultCode == REQUEST_CODE) {
			String info = data.getStringExtra("info");
			CouponEntity.DataEntity coupon = new Gson().fromJson(info, CouponEntity.DataEntity.class);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_but:
			finish();
			break;
		case R.id.rlCoupon:
			Intent intent = new Intent(ChangeBatteryDetailCommitActivity.this,CouponActivity.class);
			// The "commit" extra tells the coupon screen it was opened from this purchase flow.
			intent.putExtra("from", "commit");
			
			startActivityForResult(intent,REQUEST_CODE);
			break;
		case R.id.buy_btn:
			// Both sides are parsed as doubles, so batteryPrice must be a numeric string. For
			// example, a price of "50" against an advance formatted to "30.00" fails the check,
			// shows the notice and opens RechargeActivity instead of ordering.
			if (Double.parseDouble(batteryPrice) > Double.parseDouble(DataUtils.getStringTwo(DataUtils.sUserInfoData.getData().getAdvance(), 2))) {
				toast("您当前余额不足,请充值");
				startActivity(new Intent(this, RechargeActivity.class));
			} else {
				// Enough balance starts the chain createOrder → makeBattery → paymentOrder.
				createOrder();
			}
			break;
		default:
			break;
		}
	}
}
