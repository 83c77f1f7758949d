/*
 * Shows one merchant's details: it reads the merchant id and code from the launching intent,
 * requests the merchant's data through a MerchantDatileAbstract callback while a loading dialog is
 * up, then fills the text views and rating and builds an auto-scrolling image carousel. The
 * carousel uses the slider images from the response, or three copies of a local image when the
 * response has none. The intent that started the activity is kept and reused to open the
 * merchant's comment list. Auto scroll is stopped when the activity is destroyed.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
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
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.MerchantInfoMapData;
import com.lorberio.batterycar.main.abstractes.MerchantDatileAbstract;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心 商家详情显示
 */
public class UserMerchantDetailsActivity extends BaseActivity {

    /**
     * edtInfo gets this activity as its click listener but is hidden in initWidget, and onClick
     * has no case for its id.
     */
    private ImageButton backBtn,  // 返回按钮
                        edtInfo;  // 编辑信息按钮(设成隐藏)

    private InfiniteIndicatorLayout mAnimCircleIndicator;

    private TextView   mMerchantName,          //商家名称及详情
                       mMerchantInfo,
                       mMerchantAddress,          //商家地址
                       mMerchantServer,           //商家服务
                       mMerchantMobile,           //商家电话
                       mMerchantBusinessHours,
                       mMerchantRatText;

    private RatingBar  mMerchantRat;   // 评分

    private RelativeLayout goComment;  // 转到 商家评价的控件

    private int index = 0;

    // 轮播图
    private List<MerchantInfoMapData.DataEntity.SliderEntity> mSliderEntities = new ArrayList<>();

    /**
     * Set only when a request succeeds. refreshWidget and both carousel builders read from it, so
     * they run only after it is assigned.
     */
    private MerchantInfoMapData mMerchantInfoMapData;

    /**
     * The launching intent, kept so onClick can retarget it to the comment list.
     */
    private Intent mIntent;      // 传值的意图

    // 商家Id商家Code
    private String mMerchantId,
                   mMerchantCode;

    /**
     * A new dialog is created for each request in getMerchantData and dismissed at the start of
     * its callback.
     */
    private Dialog progressDialog;

    // 布局控件的加载
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_merchant_details);
        // initWidget must run before initData, because the request callback writes into the views
        // looked up there.
        initWidget();
        initData();
    }

    // 控件的加载
    private void initWidget() {
        backBtn = (ImageButton) findViewById(R.id.action_back_btn);
        backBtn.setOnClickListener(this);

        edtInfo = (ImageButton) findViewById(R.id.edt_info);
        edtInfo.setOnClickListener(this);
        // 设成隐藏
        edtInfo.setVisibility(View.GONE);

        mAnimCircleIndicator = (InfiniteIndicatorLayout) findViewById(R.id.infinite_anim_circle);


        mMerchantName            = (TextView)  findViewById(R.id.merchant_name);
        mMerchantInfo            = (TextView)  findViewById(R.id.merchant_info);
        mMerchantAddress         = (TextView)  findViewById(R.id.merchant_address);
        mMerchantServer          = (TextView)  findViewById(R.id.merchant_server);
        mMerchantMobile          = (TextView)  findViewById(R.id.merchant_mobile);
        mMerchantBusinessHours   = (TextView)  findViewById(R.id.merchant_time);
        mMerchantRat             = (RatingBar) findViewById(R.id.rating_score);
        mMerchantRatText         = (TextView)  findViewById(R.id.text_score);
        goComment                = (RelativeLayout) findViewById(R.id.go_comment);
        goComment.setOnClickListener(this);


    }

    // 数据的初始化
    private void initData() {
        mIntent = getIntent();
        //得到上一个页面传的商家ID及Code
        mMerchantId = mIntent.getStringExtra("merchant_id");
        mMerchantCode = mIntent.getStringExtra("merchant_code");

        getMerchantData(); //获取商家数据
    }

    // 获取商家请求的数据
    private void getMerchantData(){
        progressDialog = ViewUtil.createLoadingDialog(this,this,"正在努力加载数据...");
        progressDialog.show();
        // 参数为 商家Id商家Code
        new MerchantDatileAbstract(){

            @Override
            public void getData(boolean isSuccess, String message) {
                // Dismissed before checking the result, so the dialog closes on success and on
                // failure alike.
                progressDialog.dismiss();
                if(isSuccess) {
                    //  Json转成MerchantInfoMapData对象
                    mMerchantInfoMapData = JsonUtils.getObject(message,MerchantInfoMapData.class);
                    // The text fields are filled before the carousel is built, and both use the
                    // same parsed response.
                    refreshWidget();   //刷新数据
                    // 判断是否有轮播图
                    if(mMerchantInfoMapData.getData().getSlider().size()!= 0) {
                        testAnimCircleIndicator(); //初始化带图轮播
                    }else{
                        // An empty slider list still gets a carousel, made from placeholder
                        // images.
                        noRoundImage();
                    }
                }else{
                    toast(message);
                }
            }
        }.getMerchantData(mMerchantId,mMerchantCode);
    }

    /**
     * 刷新数据
     */
    private void refreshWidget(){
        mMerchantName.setText(mMerchantInfoMapData.getData().getTitle());
        mMerchantInfo.setText(mMerchantInfoMapData.getData().getSummy());
        mMerchantAddress.setText(mMerchantInfoMapData.getData().getAddress());
        mMerchantServer.setText(mMerchantInfoMapData.getData().getVariety());
        mMerchantMobile.setText(mMerchantInfoMapData.getData().getMobile());
        // Business hours are the start and end times joined by a tilde, for example "08:00" and
        // "18:00" give "08:00~18:00".
        mMerchantBusinessHours.setText(mMerchantInfoMapData.getData().getService_start_time()+"~"+mMerchantInfoMapData.getData().getService_end_time());
        // The rank arrives as a string. It is parsed to a float for the star bar and shown
        // unchanged with a suffix in the text, so "4.5" gives 4.5 stars and "4.5分".
        mMerchantRat.setRating(Float.parseFloat(mMerchantInfoMapData.getData().getRank()));
        mMerchantRatText.setText(mMerchantInfoMapData.getData().getRank()+"分");
    }

    /**
     * 带图轮播
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void testAnimCircleIndicator() {
        /**
         * 轮播图
         */
        for (MerchantInfoMapData.DataEntity.SliderEntity data : mMerchantInfoMapData.getData().getSlider()){
            // One slide per slider entry. The image address is a fixed host prefix plus the
            // entry's relative m_url, scaled to fit.
            DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView
                    .image("http://www.mall.example/"+data.getM_url())
                    .setScaleType(BaseSliderView.ScaleType.Fit);
            mAnimCircleIndicator.addSlider(textSliderView);
        }

        // The indicator is placed and auto scroll is started only after every slide has been
        // added.
        mAnimCircleIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        mAnimCircleIndicator.startAutoScroll();
    }

    // 没有轮播图的时候使用
    private void noRoundImage(){
        // Three slides of the same local image stand in when the merchant has no carousel images.
        for (int i = 0;i<3;i++){
            DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView
                    .image(R.mipmap.button2)
                    .setScaleType(BaseSliderView.ScaleType.Fit);
            mAnimCircleIndicator.addSlider(textSliderView);
        }

        mAnimCircleIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        mAnimCircleIndicator.startAutoScroll();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_back_btn:
                finish();
                break;
            case R.id.go_comment:
                // Reusing the launching intent means every extra it already carries goes along
                // too. merchant_code is put again so the comment list gets the current value.
                mIntent.setClass(UserMerchantDetailsActivity.this,MerchantCommentListActivity.class);
                mIntent.putExtra("merchant_code",mMerchantCode);
                startActivity(mIntent);
                break;
            default:break;
        }
    }

    @Override
    protected void onDestroy() {
        // The carousel's auto scroll is stopped after the base class teardown, so it does not keep
        // running once the activity is gone.
        super.onDestroy();
        // 停止轮播
        mAnimCircleIndicator.stopAutoScroll();
    }
}
