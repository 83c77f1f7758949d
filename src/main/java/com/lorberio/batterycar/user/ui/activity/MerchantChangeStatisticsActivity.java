/*
 * Shows the merchant's battery-swap bookings as a paged list, filtered by state through two radio
 * buttons. Every load goes through getHttpData, which sends pageNo and status with the user and
 * merchant identifiers and appends the returned page to mDataEntityList. Pull down and tab
 * switches clear that list and restart at page 1, while pull up adds the next page to its end.
 * Each adapter wraps that same list, so clearing or appending followed by a notify is enough to
 * redraw.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.adapter.CommonAdapter;
import com.lorberio.batterycar.common.adapter.ViewHolder;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.ChangeBatteryStatistics;
import com.lorberio.batterycar.main.tools.MerchantDataUtils;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户换电统计
 */
public class MerchantChangeStatisticsActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {
    private RelativeLayout backBtn;//返回按钮
    private PullToRefreshListView mPullToRefreshListView;//刷新ListView
    private RadioButton notFinishedRb;//未完成按钮
    private RadioButton finishedRb;//已完成按钮
    private Dialog progressDialog;//等待圆圈
    private CommonAdapter<ChangeBatteryStatistics.DataEntity> mDataEntityCommonAdapter;
    /**
     * 1-based page sent as page_no; reset to 1 whenever the list is cleared.
     */
    private int pageNo = 1;//当前记录页
    /**
     * Sent as the state parameter; only onCheckedChanged changes it.
     */
    private String status = "active";//active为激活 finish为完成
    /**
     * Backing list for every adapter built in initListView; it is cleared in place, never
     * replaced.
     */
    private List<ChangeBatteryStatistics.DataEntity> mDataEntityList = new ArrayList<>();

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_statistics);
        ActivityManager.instance().onCreate(this);
        initWidget();
        initData();
    }

    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.data_listView);
        addListener();
        notFinishedRb = (RadioButton) findViewById(R.id.not_finished);
        notFinishedRb.setOnCheckedChangeListener(this);
        finishedRb = (RadioButton) findViewById(R.id.finished);
        finishedRb.setOnCheckedChangeListener(this);
    }

    private void initData() {
        getHttpData();
    }

    private void addListener() {
        // BOTH turns on pull down to reload from the start and pull up to fetch the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                // The list is emptied and the adapter notified before the request, so old rows
                // vanish at once instead of sitting above the new first page.
                mDataEntityList.clear();
                if (mDataEntityCommonAdapter != null) {
                    mDataEntityCommonAdapter.notifyDataSetChanged();
                }
                getHttpData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 2, 3 and so on are appended after the rows already shown.
                pageNo += 1;
                getHttpData();
            }
        });
    }

    private void getHttpData() {
        // A pull already shows the list's own refresh indicator, so the loading dialog is created
        // only for the first load and for tab switches.
        if (!mPullToRefreshListView.isRefreshing()) {
            progressDialog = ViewUtil.createLoadingDialog(this, this, "正在努力获取数据中...");
            progressDialog.show();
        }
        // The request parameters live in the shared static map APIUtils.params, filled here before
        // getApi turns them into the GET URL.
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.bespeak.get_bespeak_list");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("state", status);
        APIUtils.params.put("member_code", MerchantDataUtils.MerchantCode);
        APIUtils.params.put("page_no", pageNo);
        String url = APIUtils.getApi(APIUtils.params);
        Log.i("Statistics", url);
        RequestManager.get(url, this, new RequestListener() {
            @Override
            public void requestSuccess(String s) {
                // After a pull no new dialog was created, so this checks the one left from an
                // earlier load.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.i("Statistics", s);
                ChangeBatteryStatistics changeBatteryStatistics = JsonUtils.getObject(s, ChangeBatteryStatistics.class);
                // New rows go after existing ones; for page 1 the caller already cleared the list.
                mDataEntityList.addAll(changeBatteryStatistics.getData());
                // isRefreshing separates the two load paths. During a pull the adapter is only
                // notified (created first if no load has succeeded yet) and the refresh indicator
                // is stopped. The first load and tab switches build a new adapter over the same list.
                if (mPullToRefreshListView.isRefreshing()) {
                    if (mDataEntityCommonAdapter == null) {
                        initListView();
                    }
                    mDataEntityCommonAdapter.notifyDataSetChanged();
                    mPullToRefreshListView.onRefreshComplete();
                } else {
                    initListView();
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                // On failure the list keeps what it held, and a running pull is ended so its
                // indicator stops.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (mPullToRefreshListView.isRefreshing()) {
                    mPullToRefreshListView.onRefreshComplete();
                }
                toast("请检查网络连接...");
            }
        });
    }

    private void initListView() {
        mDataEntityCommonAdapter = new CommonAdapter<ChangeBatteryStatistics.DataEntity>(this,
                mDataEntityList, R.layout.item_car_master) {
            @Override
            public void convert(ViewHolder helper, ChangeBatteryStatistics.DataEntity dataEntity) {
                // car_code is made visible in every row because it carries the goods name here.
                helper.getView(R.id.car_code).setVisibility(View.VISIBLE);
                helper.setText(R.id.car_master_name, dataEntity.getName());
                helper.setText(R.id.car_code, dataEntity.getGoods_name());
                // The booking's creation time goes into the car_master_mobile view of the row
                // layout.
                helper.setText(R.id.car_master_mobile, dataEntity.getCreate_time());
                // The image URL is a fixed host with the server's picture path appended.
                helper.setImageByUrl(R.id.car_master_image, "http://www.shop.example/" + dataEntity.getPic());
            }
        };
        mPullToRefreshListView.setAdapter(mDataEntityCommonAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Uncheck events are ignored, so only the button that becomes checked starts a reload.
        if (b) {
            switch (compoundButton.getId()) {
                case R.id.not_finished:
                    // Same reset as pull down, in the same order: page 1, empty list, redraw, then
                    // the request with the new state.
                    pageNo = 1;
                    mDataEntityList.clear();
                    if (mDataEntityCommonAdapter != null) {
                        mDataEntityCommonAdapter.notifyDataSetChanged();
                    }
                    status = "active";
                    getHttpData();
                    break;
                case R.id.finished:
                    pageNo = 1;
                    mDataEntityList.clear();
                    if (mDataEntityCommonAdapter != null) {
                        mDataEntityCommonAdapter.notifyDataSetChanged();
                    }
                    status = "finish";
                    getHttpData();
                    break;
            }
        }
    }
}
