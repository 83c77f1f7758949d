/*
 * Shows one merchant's details and lets the user request a rescue from that merchant. Startup
 * reads the merchant id, code and coordinates from the launching intent, then fetches the merchant
 * data. Its callback fills the text views, builds the image slider and keeps the parsed result in
 * a field that later steps read. The commit button first asks for the user's rescues and posts a
 * new rescue only when that list comes back empty. One loading dialog field is shared across both
 * requests, and whichever callback ends the chain dismisses it.
 */
package com.lorberio.batterycar.main.ui.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;
import cn.lightsky.infiniteindicator.slideview.DefaultSliderView;

import com.baidu.mapapi.model.LatLng;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.MerchantInfoMapData;
import com.lorberio.batterycar.entity.internet.MyRescueData;
import com.lorberio.batterycar.main.abstractes.AddRescueAbstract;
import com.lorberio.batterycar.main.abstractes.MerchantDatileAbstract;
import com.lorberio.batterycar.main.abstractes.ObtainMyRescueAbs;
import com.lorberio.batterycar.main.tools.AreaUtils;
import com.lorberio.batterycar.user.ui.activity.MerchantCommentListActivity;

public class RescueDetailsActivity extends BaseActivity {
    private InfiniteIndicatorLayout mAnimCircleIndicator;
    private RelativeLayout button_back;
    private int index = 0;
    private Button change_commit;
    private TextView mMerchantName, mMerchantInfo, mMerchantAddress, mMerchantServer, mMerchantMobile, mMerchantBusinessHours, mMerchantRatText;
    private RatingBar mMerchantRat;
    private RelativeLayout goComment;
    private TextView call;
    /**
     * Reassigned by each request that shows a loading dialog, so a callback dismisses the dialog
     * that was shown last.
     */
    private Dialog progressDialog;
    private String mMerchantId, mMerchantCode;
    private Intent mIntent;
    /**
     * Null until the merchant request succeeds; the text views and slider read it only inside that
     * callback, and the call button checks it for null.
     */
    private MerchantInfoMapData mMerchantInfoMapData;
    /**
     * Merchant position taken from the launching intent, used as the far end of the distance sent
     * with a new rescue.
     */
    private LatLng mMerchantLat;


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rescue_details);
        ActivityManager.instance().onCreate(this);
        initView();
        initData();
    }

    private void initView() {
        mAnimCircleIndicator = (InfiniteIndicatorLayout) findViewById(R.id.infinite_anim_circle);
        button_back = (RelativeLayout) findViewById(R.id.button_back);
        button_back.setOnClickListener(this);
        change_commit = (Button) findViewById(R.id.change_commit);
        change_commit.setOnClickListener(this);
        mMerchantName = (TextView) findViewById(R.id.merchant_name);
        mMerchantInfo = (TextView) findViewById(R.id.merchant_info);
        mMerchantAddress = (TextView) findViewById(R.id.merchant_address);
        mMerchantServer = (TextView) findViewById(R.id.merchant_server);
        mMerchantMobile = (TextView) findViewById(R.id.merchant_mobile);
        mMerchantBusinessHours = (TextView) findViewById(R.id.merchant_time);
        mMerchantRat = (RatingBar) findViewById(R.id.rating_score);
        mMerchantRatText = (TextView) findViewById(R.id.text_score);
        goComment = (RelativeLayout) findViewById(R.id.go_comment);
        goComment.setOnClickListener(this);
        call = (TextView) findViewById(R.id.call);
        call.setOnClickListener(this);
    }

    protected void initData() {
        mIntent = getIntent();
        mMerchantId = mIntent.getStringExtra("merchant_id");
        mMerchantCode = mIntent.getStringExtra("merchant_code");
        // The lat and lnt extras are parsed as doubles, so a missing or non-numeric extra throws
        // here before any request is sent.
        mMerchantLat = new LatLng(Double.parseDouble(mIntent.getStringExtra("lat")), Double.parseDouble(mIntent.getStringExtra("lnt")));
        getMerchantData();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void testAnimCircleIndicator() {
        // Adds one slider per entry, each loading its image from a fixed base address plus the
        // entry's relative path, scaled to fit.
        for (MerchantInfoMapData.DataEntity.SliderEntity data : mMerchantInfoMapData.getData().getSlider()) {
            DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView.image("http://www.shop.example/" + data.getM_url()).setScaleType(BaseSliderView.ScaleType.Fit);
            mAnimCircleIndicator.addSlider(textSliderView);
        }
        mAnimCircleIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        mAnimCircleIndicator.startAutoScroll();
    }

    /**
     * Fallback when the merchant has no slider images: three copies of a bundled image keep the
     * indicator populated.
     */
    private void noRoundImage() {
        for (int i = 0; i < 3; i++) {
            DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView.image(R.mipmap.button2).setScaleType(BaseSliderView.ScaleType.Fit);
            mAnimCircleIndicator.addSlider(textSliderView);
        }
        mAnimCircleIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        mAnimCircleIndicator.startAutoScroll();
    }

    private void getMerchantData() {
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在努力加载数据...");
        progressDialog.show();
        new MerchantDatileAbstract() {
            @Override
            public void getData(boolean status, String message) {
                progressDialog.dismiss();
                if (status) {
                    // Parsed before refreshWidget and the slider step, because both read this
                    // field.
                    mMerchantInfoMapData = JsonUtils.getObject(message, MerchantInfoMapData.class);
                    refreshWidget();
                    // An empty slider list selects the placeholders; for example, zero entries
                    // gives three bundled slides instead of none.
                    if (mMerchantInfoMapData.getData().getSlider().size() != 0) {
                        testAnimCircleIndicator();
                    } else {
                        noRoundImage();
                    }
                } else {
                    toast(message);
                }
            }
        }.getMerchantData(mMerchantId, mMerchantCode);
    }

    private void refreshWidget() {
        mMerchantName.setText(mMerchantInfoMapData.getData().getTitle());
        mMerchantInfo.setText(mMerchantInfoMapData.getData().getSummy());
        mMerchantAddress.setText(mMerchantInfoMapData.getData().getAddress());
        mMerchantServer.setText(mMerchantInfoMapData.getData().getVariety());
        mMerchantMobile.setText(mMerchantInfoMapData.getData().getMobile());
        // Opening hours are shown as start and end joined by a tilde, for instance 08:00~18:00.
        mMerchantBusinessHours.setText(mMerchantInfoMapData.getData().getService_start_time() + "~" + mMerchantInfoMapData.getData().getService_end_time());
        // The rank string must parse as a float; the same string with a score suffix fills the
        // text beside the bar.
        mMerchantRat.setRating(Float.parseFloat(mMerchantInfoMapData.getData().getRank()));
        mMerchantRatText.setText(mMerchantInfoMapData.getData().getRank() + "分");
    }

    private void getRoundImage() {
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.business.get_slider");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("member_code", mMerchantCode);
        APIUtils.params.put("status", mMerchantInfoMapData.getData().getIs_opening());
        String api = APIUtils.getApi(APIUtils.params);
        Log.i("qaqa", api);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts slider scrolling on each return to the screen; on first resume the slider may
        // still be empty because the data arrives asynchronously.
        mAnimCircleIndicator.startAutoScroll();
    }

    /**
     * 添加救援
     */
    private void addRescue() {
        // Posts only when a current address is known; otherwise the loading dialog left open by
        // isRescue is closed with no message.
        if (!DataUtils.isEmpty(DataUtils.nowAddress)) {
            new AddRescueAbstract() {
                @Override
                public void isSuccess(boolean isSuccess) {
                    // Closes the dialog opened in isRescue, which stays up across both requests.
                    progressDialog.dismiss();
                    if (isSuccess) {
                        toast("添加救援成功");
                        // Leaves the details screen after the rescue is added.
                        finish();
                    } else {
                        toast("添加救援失败");
                    }
                }
            }.addRescue(
                    this,
                    DataUtils.sUserInfoData.getData().getUname(),
                    DataUtils.nowAddress,
                    DataUtils.sUserInfoData.getData().getName(),
                    mMerchantId,
                    mMerchantCode,
                    AreaUtils.getDistance(new LatLng(Double.parseDouble(DataUtils.LAT), Double.parseDouble(DataUtils.LNG)), mMerchantLat) + ""
            );
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Guards against a second rescue: it fetches the user's rescues with the arguments "active"
     * and 1 and calls addRescue only when none come back.
     */
    private void isRescue() {
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在请求救援...");
        progressDialog.show();
        new ObtainMyRescueAbs() {
            @Override
            public void getData(boolean status, String json) {
                if (status) {
                    MyRescueData myRescueData = JsonUtils.getObject(json, MyRescueData.class);
                    // A non-empty list means a rescue is already under way, so the request stops
                    // here with a warning.
                    if (myRescueData.getData().size() > 0) {
                        progressDialog.dismiss();
                        toast("还有正在进行中的救援,请先完成");
                    } else {
                        // The dialog stays open here; addRescue dismisses it.
                        addRescue();
                    }
                } else {
                    progressDialog.dismiss();
                    toast(json);
                }
            }
        }.obtainMyRescue(this, "active", 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.go_comment:
                // Reuses the launching intent, so its merchant id and coordinate extras travel
                // along with the merchant code added below.
                mIntent.setClass(this, MerchantCommentListActivity.class);
                mIntent.putExtra("merchant_code", mMerchantCode);
                startActivity(mIntent);
                break;
            case R.id.call:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call. The number comes with the merchant data, which a failed load leaves null.
                if (mMerchantInfoMapData == null) {
                    toast("请检查网络链接");
                    break;
                }
                Uri uri = Uri.parse("tel:" + mMerchantInfoMapData.getData().getMobile());
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
                break;
            case R.id.change_commit:
                isRescue();
                break;
        }
    }
}
