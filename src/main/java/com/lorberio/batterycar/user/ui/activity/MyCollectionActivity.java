/*
 * Shows the user's saved merchants as a paged pull-to-refresh list and switches between two kinds
 * of collection through the type field ("electricity" or "repair"). obtainCollectionData fetches
 * page pageNum for the current type through ObtainCollectionAbs and appends the parsed entries to
 * mEntityList. During a pull gesture it refreshes the existing adapter; otherwise initListView
 * builds a new one. Pulling down restarts from page 1, pulling up requests the next page, and
 * tapping a tab resets to page 1 for the new type. A tapped row opens the battery-swap or the
 * repair detail screen, chosen by the current type.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.battery.ui.ChangeBatteryDetailActivity;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.adapter.CommonAdapter;
import com.lorberio.batterycar.common.adapter.ViewHolder;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.CollectionData;
import com.lorberio.batterycar.main.abstractes.ObtainCollectionAbs;
import com.lorberio.batterycar.main.ui.activity.RepairDetailsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity {

    private TextView tvelectricity, tvrescue;
    private RelativeLayout backBtn;//返回按钮
    private PullToRefreshListView collectListView;//收藏
    private CommonAdapter<CollectionData.DataEntity> mCommonAdapter;//收藏适配器
    private Dialog progressDialog;
    private CollectionData collectionData;
    /**
     * Sent with every fetch, and also chooses which detail screen a tapped row opens.
     */
    private String type = "electricity";
    /**
     * One-based page number; page 1 means the list is rebuilt from empty.
     */
    private int pageNum = 1;
    /**
     * Backing list handed to the adapter, so appending to it and then calling notifyDataSetChanged
     * shows the new rows.
     */
    private List<CollectionData.DataEntity> mEntityList = new ArrayList<CollectionData.DataEntity>();

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_collection);
        ActivityManager.instance().onCreate(this);

        tvelectricity = (TextView) findViewById(R.id.tvelectricity);
        tvrescue = (TextView) findViewById(R.id.tvrescue);
        tvelectricity.setOnClickListener(this);
        tvrescue.setOnClickListener(this);
        initWidget();
        initData();
    }

    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        collectListView = (PullToRefreshListView) findViewById(R.id.collect_listView);
        addListener();
    }

    private void initData() {
        obtainCollectionData();
    }

    private void addListener() {
        // BOTH enables pull-down (reload) and pull-up (next page).
        collectListView.setMode(PullToRefreshBase.Mode.BOTH);
        collectListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                mEntityList.clear();
                obtainCollectionData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, after pages 1 and 2 are loaded, pulling up requests page 3 and
                // appends its entries.
                pageNum = pageNum + 1;
                obtainCollectionData();
            }
        });
    }

    private void obtainCollectionData() {
        // Clearing on page 1 also covers tab switches, which reset pageNum without clearing the
        // list themselves.
        if (pageNum == 1) {
            mEntityList.clear();
        }
        // The loading dialog is shown only when the fetch was not started by a pull gesture.
        if (!collectListView.isRefreshing()) {
            progressDialog = ViewUtil.createLoadingDialog(MyCollectionActivity.this, MyCollectionActivity.this, "正在努力加载数据中...");
            progressDialog.show();
        }
        new ObtainCollectionAbs() {
            @Override
            public void getData(boolean statusSuccess, String result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (statusSuccess) {
                    collectionData = JsonUtils.getObject(result, CollectionData.class);
                    mEntityList.addAll(collectionData.getData());
                    // During a pull gesture the adapter is kept and notified, or created first if
                    // none exists yet; onRefreshComplete then ends the gesture.
                    if (collectListView.isRefreshing()) {
                        if (mCommonAdapter == null) {
                            initListView();
                        }
                        mCommonAdapter.notifyDataSetChanged();
                        collectListView.onRefreshComplete();
                    } else {
                        // On the first load or after a tab switch, a new adapter is built over the
                        // same mEntityList.
                        initListView();
                    }
                } else {
                    toast(result);
                    // On failure the pull gesture is still ended, so the list does not stay in its
                    // refreshing state.
                    if (collectListView.isRefreshing()) {
                        collectListView.onRefreshComplete();
                    }
                }
            }
        }.obtainCollection(MyCollectionActivity.this, pageNum, type);
    }

    private void initListView() {
        mCommonAdapter = new CommonAdapter<CollectionData.DataEntity>(MyCollectionActivity.this, mEntityList, R.layout.electic_list_item_layout) {
            @Override
            public void convert(ViewHolder helper, CollectionData.DataEntity item) {
                // The image address is the item's pic value appended to a fixed base address; the
                // distance field is hidden for collection rows.
                helper.setImageByUrl(R.id.merchant_image, "http://www.merchant-images.example/" + item.getPic());
                helper.setText(R.id.store_name, item.getBusiness_name());
                helper.setText(R.id.merchant_address, item.getBusiness_addr());
                helper.setText(R.id.merchant_phone, item.getBusiness_mobile());
                helper.getView(R.id.merchant_distance).setVisibility(View.GONE);
            }
        };
        collectListView.setAdapter(mCommonAdapter);
        collectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Any type other than "electricity" opens the repair detail screen.
                if (type.equals("electricity")) {
                    intent.setClass(MyCollectionActivity.this, ChangeBatteryDetailActivity.class);
                } else {
                    intent.setClass(MyCollectionActivity.this, RepairDetailsActivity.class);
                }
                intent.putExtra("type", type);
                // Click positions are one higher than indexes into mEntityList, so the first data
                // row arrives as position 1 and reads index 0.
                intent.putExtra("merchant_id", mEntityList.get(position - 1).getBusiness_id());
                intent.putExtra("merchant_code", mEntityList.get(position - 1).getMember_code());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.tvelectricity:
                tvelectricity.setTextColor(Color.parseColor("#FF0000"));
                tvrescue.setTextColor(Color.parseColor("#999999"));
                // Switching tabs highlights the chosen label, sets the type, resets to page 1 and
                // reloads through initData.
                type = "electricity";
                pageNum = 1;
                initData();
                break;
            case R.id.tvrescue:
                tvelectricity.setTextColor(Color.parseColor("#999999"));
                tvrescue.setTextColor(Color.parseColor("#FF0000"));
                type = "repair";
                pageNum = 1;
                initData();
                break;
        }
    }
}
