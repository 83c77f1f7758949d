/*
 * Shows the user's expired coupons in a pull-to-refresh list, loaded page by page. A pull-down
 * resets to page 1 and clears the list, and a pull-up requests the next page; each response is
 * appended to one backing list that the adapter wraps. The adapter is created on the first
 * successful load and only notified on later loads. When started with "from" set to "commit",
 * tapping a coupon returns it as JSON to the caller with result code 10001.
 */
package com.lorberio.batterycar.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.adapter.CommonAdapter;
import com.lorberio.batterycar.common.adapter.ViewHolder;
import com.lorberio.batterycar.common.tools.DateTool;
import com.lorberio.batterycar.main.abstractes.CouponAbstract;
import com.lorberio.batterycar.main.view.SelectableRoundedImageView;
import com.lorberio.batterycar.user.model.CouponEntity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 类的作用 过期优惠券列表
 */
public class OverdueCouponActivity extends BaseActivity {
    private PullToRefreshListView pullList;
    private CommonAdapter<CouponEntity.DataEntity.DatasEntity> commonAdapter;
    private RelativeLayout back_btn;
    private TextView tvExchange;
    /**
     * Page index sent with each request; it starts at 1, a pull-down resets it to 1, and a pull-up
     * increments it before loading.
     */
    private int pageNum = 1;
    /**
     * The adapter wraps this same list, so appending or clearing it and then notifying the adapter
     * is enough to refresh rows.
     */
    private List<CouponEntity.DataEntity.DatasEntity> data = new ArrayList<>();
    /**
     * Stays true until a load succeeds, so if the first request fails the next successful one
     * still creates the adapter.
     */
    private boolean isFirstLoad = true;
    private String from;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_overdue_coupon);
        back_btn = (RelativeLayout) findViewById(R.id.back_btn);
        pullList = (PullToRefreshListView) findViewById(R.id.pullList);
        tvExchange = (TextView) findViewById(R.id.tvExchange);
        tvExchange.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        // BOTH enables pull-down (reload from page 1) and pull-up (next page) gestures.
        pullList.setMode(PullToRefreshBase.Mode.BOTH);
        from = getIntent().getStringExtra("from");
        if ("commit".equals(from)) {
            pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position counts the pull-to-refresh header row at index 0, so one is
                    // subtracted to index into data.
                    CouponEntity.DataEntity.DatasEntity dataEntity = data.get(position - 1);
                    Intent intent = new Intent();
                    //把Bean类转换为String类型方法
                    String info = new Gson().toJson(dataEntity);
                    intent.putExtra("info", info);
                    setResult(10001, intent);
                    finish();
                }
            });
        }
        loadData();
        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉
                pageNum = 1;
                data.clear();
                // Notified right after clearing, so the old rows disappear before the new first
                // page arrives; the adapter is null if no load has succeeded yet.
                if (commonAdapter != null) {
                    commonAdapter.notifyDataSetChanged();
                }
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉
                pageNum++;
                loadData();
            }
        });


    }

    private void loadData() {
        new CouponAbstract() {
            @Override
            public void getData(boolean isSuccess, String result) {
                if (isSuccess) {
                    // The response body is parsed straight into DataEntity, and its page of items
                    // is appended to data.
                    CouponEntity.DataEntity couponEntity = new Gson().fromJson(result,CouponEntity.DataEntity.class);
                    Log.e("aa", "sdds");
                    data.addAll(couponEntity.getDatas());
                    if (isFirstLoad) {
                        setAdapter();
                        // onRefreshComplete is called on every path, including failure, so the
                        // refresh indicator never stays spinning.
                        pullList.onRefreshComplete();
                        isFirstLoad = false;
                    } else {
                        commonAdapter.notifyDataSetChanged();
                        pullList.onRefreshComplete();
                    }
                } else {
                    Toast.makeText(OverdueCouponActivity.this, result, Toast.LENGTH_SHORT).show();
                    pullList.onRefreshComplete();
                }
            }
        } .getOverdueCouponList(this, pageNum);
    }

    private void setAdapter() {

        commonAdapter = new CommonAdapter<CouponEntity.DataEntity.DatasEntity>(this, data, R.layout.youhui_item) {
            @Override
            public void convert(ViewHolder helper, CouponEntity.DataEntity.DatasEntity item) {
                helper.setText(R.id.tvName, item.getCoupons_info().getCpns_name());
                String time = DateTool.TimeStampToDate(item.getTime().getTo_time());
                helper.setText(R.id.tvStopTime, time);
                SelectableRoundedImageView ivBg= (SelectableRoundedImageView) helper.getView(R.id.ivBg);
                ivBg.setCornerRadiiDP(4,4,0,0);
                // Picks a background image from the coupon type; any type not listed, including
                // null, uses the same image as "reward".
                if ("share".equals(item.getMemc_type())) {
                    Picasso.with(OverdueCouponActivity.this).load(R.mipmap.fengxiang).into(ivBg);
                }else if ("reward".equals(item.getMemc_type())) {
                    Picasso.with(OverdueCouponActivity.this).load(R.mipmap.jiangli).into(ivBg);
                }else if ("cash".equals(item.getMemc_type())){
                    Picasso.with(OverdueCouponActivity.this).load(R.mipmap.xianjin).into(ivBg);
                }else if ("discount".equals(item.getMemc_type())){
                    Picasso.with(OverdueCouponActivity.this).load(R.mipmap.zhekou).into(ivBg);
                }else if ("goods".equals(item.getMemc_type())){
                    Picasso.with(OverdueCouponActivity.this).load(R.mipmap.shangpin).into(ivBg);
                }else {
                    Picasso.with(OverdueCouponActivity.this).load(R.mipmap.jiangli).into(ivBg);
                }
                helper.setText(R.id.tvFrom, item.getCoupons_info().getReferrer_area());
            }
        };
        pullList.setAdapter(commonAdapter);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.tvExchange:
                startActivity(new Intent(OverdueCouponActivity.this,ExchangeActivity.class));
                break;
        }
    }
}
