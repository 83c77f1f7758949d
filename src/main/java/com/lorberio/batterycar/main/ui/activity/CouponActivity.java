/*
 * Lists the user's coupons in a pull-to-refresh list that pages through
 * CouponAbstract.getCouponList. When started with extra "from" equal to "commit", tapping a coupon
 * returns it to the caller. Every load appends to the shared data list; the first successful load
 * builds the adapter over that list, and later loads only notify it. Pulling down resets pageNum
 * to 1 and empties data before loading, while pulling up moves to the next page. The exchange and
 * expired-coupon links open their own screens.
 */
package com.lorberio.batterycar.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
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
 * 优惠券
 */
public class CouponActivity extends BaseActivity {

    private RelativeLayout back_btn;
    private PullToRefreshListView pullList;
    private TextView tvExchange;
    private TextView tvOverdueCoupon;

    /**
     * 1-based page number sent to getCouponList; pull-down sets it back to 1, and pull-up
     * increments it before loading.
     */
    private int pageNum=1;
    /**
     * The one list the adapter wraps; it is only cleared and appended in place, never reassigned,
     * so the adapter always sees current rows.
     */
    private List<CouponEntity.DataEntity.DatasEntity> data=new ArrayList<>();
    private CommonAdapter<CouponEntity.DataEntity.DatasEntity> commonAdapter;

    /**
     * Stays true until a load succeeds; a failed first load leaves it true, so the next success
     * still creates the adapter.
     */
    private boolean isFirstLoad = true;
    private String from;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_coupon);
        back_btn =(RelativeLayout) findViewById(R.id.back_btn);
        pullList =(PullToRefreshListView) findViewById(R.id.pullList);
        tvExchange = (TextView) findViewById(R.id.tvExchange);
        tvExchange.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        // BOTH turns on pull-down (reload from page 1) and pull-up (next page).
        pullList.setMode(PullToRefreshBase.Mode.BOTH);
        from=getIntent().getStringExtra("from");
        tvOverdueCoupon = (TextView) findViewById(R.id.tvOverdueCoupon);
        tvOverdueCoupon.setOnClickListener(this);
        // Tapping to select only works in the "commit" mode; otherwise a tap on a row does
        // nothing.
        if ("commit".equals(from)) {
            pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position counts the pull-to-refresh header as row 0, so the first coupon
                    // arrives as position 1 and maps to data.get(0).
                    CouponEntity.DataEntity.DatasEntity item = data.get(position - 1);
                    Intent intent = new Intent();
                    // The coupon travels as JSON under extra "info" with result code 10001, and
                    // the caller parses it back into a DatasEntity.
                    String info = new Gson().toJson(item);
                    intent.putExtra("info", info);
                    setResult(10001, intent);
                    finish();
                }
               });
        }
        // The first load runs before the refresh listener is attached, with pageNum still 1.
        loadData();

        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                // Clearing and notifying at once empties the visible list before the reload; the
                // adapter is still null if no load has succeeded yet.
                data.clear();
                if (commonAdapter != null) {
                    commonAdapter.notifyDataSetChanged();
                }
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page's rows are appended below the ones already shown.
                pageNum++;
                loadData();
            }
        });

    }

    private void loadData(){
        new CouponAbstract(){
            @Override
            public void getData(boolean ret, String result) {
                if (ret) {
                    CouponEntity.DataEntity entity = new Gson().fromJson(result, CouponEntity.DataEntity.class);
                    // After a pull-down, data was emptied first, so this page becomes the whole
                    // list.
                    data.addAll(entity.getDatas());
                    if (isFirstLoad) {
                        // setAdapter wraps the same data list, so the rows just appended show up
                        // at once.
                        setAdapter();
                        // onRefreshComplete is called on both success paths and on failure, so the
                        // refresh indicator stops either way.
                        pullList.onRefreshComplete();
                        isFirstLoad = false;
                    } else {
                        commonAdapter.notifyDataSetChanged();
                        pullList.onRefreshComplete();
                    }
                }else{
                    // On failure, the result string itself is shown as the toast text.
                    Toast.makeText(CouponActivity.this,result,Toast.LENGTH_SHORT).show();
                    pullList.onRefreshComplete();
                }
            }
        }.getCouponList(this,pageNum);
    }

    private void setAdapter(){
         commonAdapter=new CommonAdapter<CouponEntity.DataEntity.DatasEntity>(this,data,R.layout.youhui_item) {
            @Override
            public void convert(ViewHolder helper, CouponEntity.DataEntity.DatasEntity item) {
                helper.setText(R.id.tvName,item.getCoupons_info().getCpns_name());
                // The coupon's to_time is converted by DateTool.TimeStampToDate into the shown
                // expiry text.
                String time = DateTool.TimeStampToDate(item.getTime().getTo_time());
                helper.setText(R.id.tvStopTime,time);
                SelectableRoundedImageView  ivBg = (SelectableRoundedImageView) helper.getView(R.id.ivBg);
                // Rounds only the top two corners, 4dp each, so the image sits flush with the card
                // below it.
                ivBg.setCornerRadiiDP(4, 4, 0, 0);
                // memc_type picks the background image; an unrecognised type gets the same image
                // as "reward".
                if ("share".equals(item.getMemc_type())) {
                    Picasso.with(CouponActivity.this).load(R.mipmap.fengxiang).into(ivBg);
                }else if("reward".equals(item.getMemc_type())){
                    Picasso.with(CouponActivity.this).load(R.mipmap.jiangli).into(ivBg);
                }else if("cash".equals(item.getMemc_type())){
                    Picasso.with(CouponActivity.this).load(R.mipmap.xianjin).into(ivBg);
                }else if("discount".equals(item.getMemc_type())){
                    Picasso.with(CouponActivity.this).load(R.mipmap.zhekou).into(ivBg);
                }else if("goods".equals(item.getMemc_type())){
                    Picasso.with(CouponActivity.this).load(R.mipmap.shangpin).into(ivBg);
                }else{
                    Picasso.with(CouponActivity.this).load(R.mipmap.jiangli).into(ivBg);
                }

                helper.setText(R.id.tvFrom,item.getCoupons_info().getReferrer_area());
            }
        };

        pullList.setAdapter(commonAdapter);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.tvExchange:
                startActivity(new Intent(this, ExchangeActivity.class));
                break;
            case R.id.tvOverdueCoupon:
                startActivity(new Intent(this, OverdueCouponActivity.class));
                break;
        }
    }
}
