/*
 * Shows one merchant's profile. On creation it binds the layout's views, shows a loading dialog
 * and asks the server for the merchant identified by the current user ID and
 * MerchantDataUtils.MerchantCode. The callback either parses the JSON reply into
 * mMerchantInfoMapData and copies its fields into the text views, rating bar and image carousel,
 * or toasts the message it received. From the header the user can go back, open
 * MerchantInfoEditActivity with the loaded data, or open the comment list. A successful save in
 * the editor makes this screen return result code 10 and close.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;
import cn.lightsky.infiniteindicator.slideview.DefaultSliderView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.MerchantInfoMapData;
import com.lorberio.batterycar.main.abstractes.MerchantDatileAbstract;
import com.lorberio.batterycar.main.tools.MerchantDataUtils;

import java.util.ArrayList;
import java.util.List;

public class MerchantDetailsActivity extends BaseActivity {


    private ImageButton backBtn;
    private ImageButton edtInfo;

    //自动滚动的轮播
    private InfiniteIndicatorLayout mAnimCircleIndicator;

    private TextView mMerchantName;//商户名称
    private TextView mMerchantInfo;//商户简介
    private TextView mMerchantAddress;//商户地址
    private TextView mMerchantServer;//服务种类
    private TextView mMerchantMobile;//商户联系方式
    private TextView mMerchantBusinessHours;//营业时间
    private RatingBar mMerchantRat;//商户评分
    private TextView mMerchantRatText;//商户评分文本
    private RelativeLayout goComment;

    /**
     * Last parsed server reply. It is null until the first successful load and is sent unchanged
     * to the editor.
     */
    private MerchantInfoMapData mMerchantInfoMapData;

    /**
     * Counts how many times the carousel has been filled. It only advances when a reply carried at
     * least one slide.
     */
    private int index = 0;
    /**
     * Working copy of the latest reply's slides. Each refresh clears and refills it before the
     * carousel reads it.
     */
    private List<MerchantInfoMapData.DataEntity.SliderEntity> mSliderEntities = new ArrayList<>();

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_merchant_details);
        // Views are bound before the request starts because the response callback writes straight
        // into them.
        initWidget();
        initData();
    }

    /**
     * Registers this activity as the click handler for the back, edit and comment controls, which
     * onClick then tells apart by view ID.
     */
    private void initWidget() {
        backBtn = (ImageButton) findViewById(R.id.action_back_btn);
        backBtn.setOnClickListener(this);
        edtInfo = (ImageButton) findViewById(R.id.edt_info);
        edtInfo.setOnClickListener(this);
        mAnimCircleIndicator = (InfiniteIndicatorLayout) findViewById(R.id.infinite_anim_circle);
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
    }

    private void initData() {
        getMerchantData();
    }

    private Dialog progressDialog;

    /**
     * 显示商店信息
     */

    private void getMerchantData() {
        // The dialog is kept in a field so the asynchronous callback can dismiss it on both
        // success and failure.
        progressDialog = ViewUtil.createLoadingDialog(this, MerchantDetailsActivity.this, "正在努力加载数据...");
        progressDialog.show();
        new MerchantDatileAbstract() {
            @Override
            public void getData(boolean b, String data) {
                progressDialog.dismiss();
                if (b) {
                    mMerchantInfoMapData = JsonUtils.getObject(data, MerchantInfoMapData.class);
                    refreshWidget();
                } else {
                    // On failure the callback's string is a message to show, not JSON.
                    toast(data);
                }
            }
        }.getMerchantData(UserInfoConfig.getUSER_ID(), MerchantDataUtils.MerchantCode);
    }

    private void refreshWidget() {
        mMerchantName.setText(mMerchantInfoMapData.getData().getTitle());
        mMerchantInfo.setText(mMerchantInfoMapData.getData().getSummy());
        mMerchantAddress.setText(mMerchantInfoMapData.getData().getAddress());
        mMerchantServer.setText(mMerchantInfoMapData.getData().getVariety());
        mMerchantMobile.setText(mMerchantInfoMapData.getData().getMobile());
        // Joins the two service times with a tilde, e.g. start "09:00" and end "18:00" give
        // "09:00~18:00".
        mMerchantBusinessHours.setText(mMerchantInfoMapData.getData().getService_start_time() + "~" + mMerchantInfoMapData.getData().getService_end_time());
        // Rank arrives as text and must parse as a float; e.g. "4.5" sets four and a half stars,
        // and the label below reads "4.5分".
        mMerchantRat.setRating(Float.parseFloat(mMerchantInfoMapData.getData().getRank()));
        mMerchantRatText.setText(mMerchantInfoMapData.getData().getRank() + "分");
        mSliderEntities.clear();
        // With no slides the carousel is left as it was and index is not advanced.
        if (mMerchantInfoMapData.getData().getSlider().size() > 0) {
            mSliderEntities.addAll(mMerchantInfoMapData.getData().getSlider());
            if (index == 0) {
                testAnimCircleIndicator();
            } else {
                // On every refresh after the first, the indicator view is looked up again from the
                // layout before slides are added.
                mAnimCircleIndicator = null;
                mAnimCircleIndicator = (InfiniteIndicatorLayout) findViewById(R.id.infinite_anim_circle);
                testAnimCircleIndicator();
            }
            index++;
        }

    }

    private void testAnimCircleIndicator() {
        // Each slide's image address is a fixed site prefix plus the entry's relative path, scaled
        // to fit the carousel.
        for (MerchantInfoMapData.DataEntity.SliderEntity SliderEntity : mSliderEntities) {
            DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView.image("http://www.shop.example/" + SliderEntity.getM_url())
                    .setScaleType(BaseSliderView.ScaleType.Fit);
            mAnimCircleIndicator.addSlider(textSliderView);
        }
        mAnimCircleIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
    }


    @Override
    public void onClick(android.view.View view) {
        switch (view.getId()) {
            case R.id.action_back_btn:
                finish();
                break;
            case R.id.edt_info:
                Intent intent = new Intent(this, MerchantInfoEditActivity.class);
                intent.putExtra("data", mMerchantInfoMapData);
                // Request code 18 pairs this launch with the matching branch in onActivityResult.
                startActivityForResult(intent, 18);
                break;
            case R.id.go_comment:
                //进入评价列表
                Intent mIntent=new Intent();
                mIntent.setClass(this,MerchantCommentListActivity.class);
                // The comment list receives the same merchant code that was used for the details
                // request.
                mIntent.putExtra("merchant_code", MerchantDataUtils.MerchantCode);
                startActivity(mIntent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 18:
                switch (resultCode) {
                    // Only a saved edit is handled; any other result code leaves this screen open
                    // with its current data.
                    case MerchantInfoEditActivity.RESULT_SAVED:
                        // Reports result code 10 to the screen that started this one, then closes
                        // rather than reloading the edited data.
                        setResult(10);
                        finish();
                        break;
                }
                break;
        }
    }
}
