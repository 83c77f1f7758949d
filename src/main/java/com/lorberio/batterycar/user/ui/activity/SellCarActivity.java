/*
 * Shows a paged list of cars for the current merchant, limited to the last one, two or three
 * months or not limited at all. The radio buttons set the date range through getAfterDate and
 * restart from page 1. Pull-down reloads page 1 and pull-up fetches the next page; both reuse the
 * last range unless "all" is checked. Every reply is appended to mDataEntityList, which backs the
 * single list adapter.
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
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.adapter.CommonAdapter;
import com.lorberio.batterycar.common.adapter.ViewHolder;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DateTool;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.SellCarData;
import com.lorberio.batterycar.main.tools.MerchantDataUtils;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SellCarActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private RelativeLayout backBtn;

    private RadioButton oneMonth;
    private RadioButton twoMonth;
    private RadioButton threeMonth;
    private RadioButton allMonth;

    private PullToRefreshListView carListView;

    private CommonAdapter<SellCarData.DataEntity> mDataEntityCommonAdapter;

    private Dialog progressDialog;

    /**
     * Page sent as page_no. It is reset to 1 by pull-down and by filter changes, and increased by
     * one on pull-up.
     */
    private int pageNo = 1;

    // 开始时间
    private String timeFrom = "";

    // 结束时间
    private String timeTo = "";

    /**
     * Rows of all pages loaded so far. It is cleared before any page-1 load so that replies do not
     * pile onto old rows.
     */
    private List<SellCarData.DataEntity> mDataEntityList = new ArrayList<>();

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sell_car);
        initWidget();
        initData();
    }

    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        oneMonth = (RadioButton) findViewById(R.id.one_month);
        oneMonth.setOnCheckedChangeListener(this);
        twoMonth = (RadioButton) findViewById(R.id.two_month);
        twoMonth.setOnCheckedChangeListener(this);
        threeMonth = (RadioButton) findViewById(R.id.three_month);
        threeMonth.setOnCheckedChangeListener(this);
        allMonth = (RadioButton) findViewById(R.id.all_month);
        allMonth.setOnCheckedChangeListener(this);

        carListView = (PullToRefreshListView) findViewById(R.id.car_listView);
        addListener();
    }

    /**
     * The first load uses the one-month range and page 1.
     */
    private void initData() {
        getAfterDate(1);
        getSellCarData(false);
        getAfterDate(1);
    }

    private void addListener() {
        carListView.setMode(PullToRefreshBase.Mode.BOTH);
        carListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                mDataEntityList.clear();
                // allMonth.isChecked() decides whether the date range is sent, so paging stays
                // within the selected filter.
                getSellCarData(allMonth.isChecked());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = pageNo + 1;
                getSellCarData(allMonth.isChecked());
            }
        });
    }

    /**
     * 请求网络获取车辆消息
     */
    private void getSellCarData(boolean isAll) {
        // The loading dialog is shown only for non-refresh loads; a pull shows its own indicator.
        if (!carListView.isRefreshing()) {
            progressDialog = ViewUtil.createLoadingDialog(this,this,"正在努力获取数据中...");
            progressDialog.show();
        }
        // The request parameters go into the static APIUtils.params map after
        // APIUtils.getParams(). The time_from and time_to keys are put only when isAll is false.
        // APIUtils.getApi then turns the map into the string passed to RequestManager.get.
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.car.get_car_list");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("member_code", MerchantDataUtils.MerchantCode);
        if (!isAll) {
            APIUtils.params.put("time_from", timeFrom);
            APIUtils.params.put("time_to", timeTo);
        }
        APIUtils.params.put("page_no", pageNo);
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, this, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                // The reply is logged, parsed as SellCarData, and its rows are appended to the
                // list.
                progressDialog.dismiss();
                Log.i("car_m",json);
                SellCarData sellCarData = JsonUtils.getObject(json, SellCarData.class);
                mDataEntityList.addAll(sellCarData.getData());
                // On refresh the existing adapter is notified (or built, if the first load
                // failed). Otherwise a new adapter is built over the same list.
                if (carListView.isRefreshing()) {
                    if (mDataEntityCommonAdapter == null) {
                        initListView();
                    } else {
                        mDataEntityCommonAdapter.notifyDataSetChanged();
                    }
                    carListView.onRefreshComplete();
                } else {
                    initListView();
                }
            }

            // On failure, any open dialog and refresh indicator are closed and a network hint is
            // shown; the rows already loaded stay.
            @Override
            public void requestError(VolleyError error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (carListView.isRefreshing()) {
                    carListView.onRefreshComplete();
                }
                toast("请检查网络连接...");
            }
        });
    }

    /**
     * 初始化车辆消息
     */
    private void initListView() {
        // Each row shows the car image (fixed host plus getPic()), the name, and the VIN in
        // car_code, which is made visible here. The car_master_mobile field shows the creation
        // timestamp as converted by DateTool.
        mDataEntityCommonAdapter = new CommonAdapter<SellCarData.DataEntity>(this,mDataEntityList,R.layout.item_car_master) {
            @Override
            public void convert(ViewHolder helper, SellCarData.DataEntity item) {
                helper.getView(R.id.car_code).setVisibility(View.VISIBLE);
                helper.setImageByUrl(R.id.car_master_image,"http://www.images.example/" + item.getPic());
                helper.setText(R.id.car_master_name,item.getName());
                helper.setText(R.id.car_code,item.getVin());
                helper.setText(R.id.car_master_mobile, DateTool.TimeStampToDate(item.getCreate_date()));
            }
        };
        carListView.setAdapter(mDataEntityCommonAdapter);
    }

    /**
     * 获取时间
     *
     * @param monthCount 向前推的月数
     */
    private void getAfterDate(int monthCount) {
        Date dNow = new Date();   //当前时间
        Date dBefore = new Date();
        Calendar calendar = Calendar.getInstance(); //得到日历
        calendar.setTime(dNow);//把当前时间赋给日历
        calendar.add(Calendar.MONTH, -monthCount);  //设置为前monthCount个月
        dBefore = calendar.getTime();   //得到前monthCount个月的时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); //设置时间格式
        timeFrom = sdf.format(dBefore);    //格式化开始时间
        timeTo = sdf.format(dNow);

    }

    @Override
    public void onClick(View view) {
        switch (R.id.back_btn) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.one_month:
                if (isChecked) {
                    pageNo = 1;
                    getAfterDate(1);
                    mDataEntityList.clear();
                    getSellCarData(false);
                }
                break;
            case R.id.two_month:
                if (isChecked) {
                    pageNo = 1;
                    getAfterDate(2);
                    mDataEntityList.clear();
                    getSellCarData(false);
                }
                break;
            case R.id.three_month:
                if (isChecked) {
                    pageNo = 1;
                    getAfterDate(3);
                    mDataEntityList.clear();
                    getSellCarData(false);
                }
                break;
            case R.id.all_month:
                if (isChecked) {
                    pageNo = 1;
                    mDataEntityList.clear();
                    getSellCarData(true);
                }
                break;
        }
    }
}
