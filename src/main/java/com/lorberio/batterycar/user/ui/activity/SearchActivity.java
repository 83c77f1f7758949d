/*
 * Lists merchants in one of three categories, either as keyword search results or, when the query
 * is blank, as the general merchant list, with paging by pull-to-refresh. The query arrives in the
 * launching intent and can be replaced from the keyboard. index and pageNum are shared by every
 * loader and sent with each request. Search rows live in mDataEntities behind mAdapter, while
 * merchant rows live in the shared DataUtils.sDataEntityListList behind mCommonAdapter. Each
 * loader builds its adapter before sending the request, so later notify calls have an adapter to
 * use. Tapping a row opens the detail screen for the current category, taking the ids from
 * whichever list backs the screen.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.battery.ui.ChangeBatteryDetailActivity;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.adapter.CommonAdapter;
import com.lorberio.batterycar.common.adapter.ViewHolder;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.MerchantInfoListData;
import com.lorberio.batterycar.entity.internet.SearchData;
import com.lorberio.batterycar.main.abstractes.MerchantDataAbstract;
import com.lorberio.batterycar.main.abstractes.SearchAbs;
import com.lorberio.batterycar.main.ui.activity.RepairDetailsActivity;
import com.lorberio.batterycar.main.ui.activity.RescueDetailsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows search results or, with an empty query, the merchant list. The battery, repair and rescue
 * buttons switch the category. Every load path (first open, pull down, pull up, category change,
 * keyboard search) goes to one of two list/adapter pairs, chosen by whether searchContent is
 * blank.
 */
public class SearchActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    // 控件相关
    private ImageView backBtn;
    private EditText searchEdt;
    private RadioButton batteryRb;
    private RadioButton repairRb;
    private RadioButton rescueRb;
    private PullToRefreshListView mListView;
    private CommonAdapter<SearchData.DataEntity> mAdapter;

    /**
     * Adapter over the shared DataUtils.sDataEntityListList, used for the blank-query merchant
     * list; mAdapter serves the search results.
     */
    private CommonAdapter<MerchantInfoListData.DataEntity> mCommonAdapter;
    private Dialog progressDialog;
    /**
     * Category sent with every request and read on row taps: 0 battery, 1 repair, 2 rescue, set by
     * the matching radio button.
     */
    private int index = 0;
    /**
     * Page requested next. It starts at 1, is reset to 1 by pull-down, category change and new
     * search, and grows by one on each pull-up.
     */
    private int pageNum = 1;

    /**
     * The launching intent, kept to read the query and reused to open every detail screen, so its
     * original extras such as "content" travel along with the merchant ids.
     */
    private Intent mIntent;
    /**
     * Query that picks the data path: blank means the merchant list, anything else means search.
     */
    private String searchContent = "";

    private List<SearchData.DataEntity> mDataEntities = new ArrayList<>();

    /**
     * Gate for keyboard searches. It is cleared when a search is sent and set again when any
     * search reply arrives, so a second Enter while a reply is pending sends nothing.
     */
    private boolean isFirstSearch = true;

    /**
     * Widgets are bound before initData runs, because initData writes to searchEdt and the loaders
     * use mListView.
     */
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        initWidget();
        initData();
    }

    private void initWidget() {
        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        searchEdt = (EditText) findViewById(R.id.search_edt);
        searchEdt.setOnEditorActionListener(new SearchEditAction());
        batteryRb = (RadioButton) findViewById(R.id.battery_rb);
        batteryRb.setOnCheckedChangeListener(this);
        repairRb = (RadioButton) findViewById(R.id.repair_rb);
        repairRb.setOnCheckedChangeListener(this);
        rescueRb = (RadioButton) findViewById(R.id.rescue_rb);
        rescueRb.setOnCheckedChangeListener(this);

        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        addListener();
    }

    /**
     * Loads the first page for the query passed in as "content". A blank query goes to the
     * merchant list after the shared list is emptied; any other query goes to search.
     */
    private void initData() {
        mIntent = getIntent();
        searchContent = mIntent.getStringExtra("content");
        searchEdt.setText(searchContent);
        if (TextUtils.isEmpty(searchContent.trim())) {
            // the shared list still holds the rows of the last time the list was open
            DataUtils.sDataEntityListList.clear();
            getMerchantData();
        } else {
            getHttpData();
        }
    }

    /**
     * Mode BOTH enables pull-down, which reloads page 1, and pull-up, which asks for the next
     * page. On pull-down the backing list is emptied right after the request is sent, so the
     * page-1 rows are not shown after the old ones. Pull-up keeps the current rows.
     */
    private void addListener() {
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                if (TextUtils.isEmpty(searchContent.trim())) {
                    getMerchantData();
                    DataUtils.sDataEntityListList.clear();
                    mCommonAdapter.notifyDataSetChanged();
                } else {
                    getHttpData();
                    mDataEntities.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = pageNum + 1;
                if (TextUtils.isEmpty(searchContent.trim())) {
                    getMerchantData();
                } else {
                    getHttpData();
                }
            }
        });
    }

    /**
     * 请求网络
     */
    private void getHttpData() {
        // During a pull-to-refresh the list shows its own indicator, so the loading dialog is only
        // created, and the adapter built, for other loads.
        if (!mListView.isRefreshing()) {
            progressDialog = ViewUtil.createLoadingDialog(this,this,"正在努力加载数据中...");
            progressDialog.show();
            initListView();
        }
        // The reply's rows are appended to mDataEntities. A non-refresh load rebuilds the adapter
        // over that list, while a refresh only notifies it. On failure the json text is shown as a
        // toast. In both cases the dialog and the refresh indicator are closed.
        new SearchAbs() {
            @Override
            public void getData(boolean status, String json) {
                // Reopens the keyboard search gate whether or not the request succeeded.
                isFirstSearch = true;
                if (status) {
                    SearchData searchData = JsonUtils.getObject(json, SearchData.class);
                    mDataEntities.addAll(searchData.getData());
                    if (mListView.isRefreshing()) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        initListView();
                    }
                } else {
                    toast(json);
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (mListView.isRefreshing()) {
                    mListView.onRefreshComplete();
                }
            }
        }.search(searchContent, index,pageNum);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        // Binds each search row to the list item layout: the image URL is the fixed host plus
        // item.getPic(), followed by title, address, phone and a distance line. The item click
        // listener is set again each time a new adapter replaces the old one.
        mAdapter = new CommonAdapter<SearchData.DataEntity>(this, mDataEntities, R.layout.electic_list_item_layout) {
            @Override
            public void convert(ViewHolder helper, SearchData.DataEntity item) {
                helper.setImageByUrl(R.id.merchant_image, "http://www.images.example/" + item.getPic());
                helper.setText(R.id.store_name, item.getTitle());
                helper.setText(R.id.merchant_address, item.getAddress());
                helper.setText(R.id.merchant_phone, item.getMobile());
                // The distance follows the "距离：" label and ends with "km"; the number is formatted
                // by DataUtils.getStringTwo with 2.
                helper.setText(R.id.merchant_distance, "距离：" + DataUtils.getStringTwo(item.getDistance(), 2) + "km");

            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new MerchantClick());
    }

    /**
     * 请求商户信息
     */
    private void getMerchantData() {
        // Same dialog rule as getHttpData: only non-refresh loads get the dialog and a fresh
        // adapter.
        if (!mListView.isRefreshing()) {
            progressDialog = ViewUtil.createLoadingDialog(this,this,"正在努力加载数据中...");
            progressDialog.show();
            initListViewMerchant();
        }
        // The callback only carries a success flag. The screen shows whatever
        // DataUtils.sDataEntityListList holds when the adapter is notified (on a refresh) or
        // rebuilt (otherwise). The request takes pageNum, the category index and 10.
        new MerchantDataAbstract() {
            @Override
            public void isSuccess(boolean isSuccess) {
                progressDialog.dismiss();
                if (isSuccess) {
                    if (isSuccess) {
                        if (mListView.isRefreshing()) {
                            mCommonAdapter.notifyDataSetChanged();
                        } else {
                            initListViewMerchant();
                        }
                    }
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (mListView.isRefreshing()) {
                    mListView.onRefreshComplete();
                }
            }
        }.getMerchantData(pageNum,index,10);
    }

    /**
     * 初始化商户信息列表
     */
    private void initListViewMerchant() {
        // Same row binding as initListView, but over DataUtils.sDataEntityListList.
        mCommonAdapter = new CommonAdapter<MerchantInfoListData.DataEntity>(this, DataUtils.sDataEntityListList, R.layout.electic_list_item_layout) {

            @Override
            public void convert(ViewHolder helper, MerchantInfoListData.DataEntity item) {
                helper.setImageByUrl(R.id.merchant_image, "http://www.images.example/" + item.getPic());
                helper.setText(R.id.store_name, item.getTitle());
                helper.setText(R.id.merchant_address, item.getAddress());
                helper.setText(R.id.merchant_phone, item.getMobile());
                helper.setText(R.id.merchant_distance, "距离：" + DataUtils.getStringTwo(item.getDistance(), 2) + "km");

            }
        };
        mListView.setAdapter(mCommonAdapter);
        mListView.setOnItemClickListener(new MerchantClick());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    /**
     * This runs for both check and uncheck events; the isChecked guard makes only the newly
     * selected button load. Each case sets index (battery 0, repair 1, rescue 2), restarts at page
     * 1 and reloads with the same blank-query split as pull-down. For example, tapping repair with
     * a blank query gives index 1, pageNum 1, a merchant request and an emptied shared list.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            switch (compoundButton.getId()) {
                case R.id.battery_rb:
                    index = 0;
                    pageNum = 1;
                    if (TextUtils.isEmpty(searchContent.trim())) {
                        getMerchantData();
                        DataUtils.sDataEntityListList.clear();
                        mCommonAdapter.notifyDataSetChanged();
                    } else {
                        getHttpData();
                        mDataEntities.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.repair_rb:
                    index = 1;
                    pageNum = 1;
                    if (TextUtils.isEmpty(searchContent.trim())) {
                        getMerchantData();
                        DataUtils.sDataEntityListList.clear();
                        mCommonAdapter.notifyDataSetChanged();
                    } else {
                        getHttpData();
                        mDataEntities.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.rescue_rb:
                    index = 2;
                    pageNum = 1;
                    if (TextUtils.isEmpty(searchContent.trim())) {
                        getMerchantData();
                        DataUtils.sDataEntityListList.clear();
                        mCommonAdapter.notifyDataSetChanged();
                    } else {
                        getHttpData();
                        mDataEntities.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                   break;
            }
        }
    }

    /**
     * 搜索框的搜索动作
     *
     */
    private class SearchEditAction implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Accepts the IME search action or a hardware Enter key. keyEvent is null for IME
            // actions, hence the null check before reading its key code.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // A blank box only shows a hint toast; the current list and query stay as they
                // are.
                if (DataUtils.isEmpty(searchEdt.getText().toString().trim())) {
                    toast("请填写搜索内容");
                } else {
                    // A new search starts from page 1 with an empty result list. searchContent is
                    // replaced by the untrimmed text, which also sends later pulls and category
                    // changes down the search path.
                    if (isFirstSearch) {
                        pageNum = 1;
                        mDataEntities.clear();
                        searchContent = searchEdt.getText().toString();
                        getHttpData();
                        isFirstSearch = false;
                    }

                }
            }
            // Returning false leaves the event unconsumed, so the default editor handling still
            // runs.
            return false;
        }
    }

    /**
     * Opens the detail screen for the current category. position - 1 skips the refresh header row
     * of PullToRefreshListView, so the first data row, at position 1, reads list index 0. The
     * blank-query branch reads the shared merchant list and the other branch reads mDataEntities,
     * matching the adapter on screen.
     */
    private class MerchantClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (TextUtils.isEmpty(searchContent.trim())) {
                if (index == 0) {
                    mIntent.setClass(SearchActivity.this, ChangeBatteryDetailActivity.class);
                    mIntent.putExtra("merchant_id", DataUtils.sDataEntityListList.get(position - 1).getMember_id());
                    mIntent.putExtra("merchant_code", DataUtils.sDataEntityListList.get(position - 1).getMember_code());
                    // "num" is the battery model shown first: always model 0.
                    mIntent.putExtra("num", 0);
                    // Battery details are started for a result with request code 11; repair and
                    // rescue details are started plainly.
                    startActivityForResult(mIntent, 11);
                } else if (index == 1) {
                    mIntent.setClass(SearchActivity.this, RepairDetailsActivity.class);
                    mIntent.putExtra("merchant_id", DataUtils.sDataEntityListList.get(position - 1).getMember_id());
                    mIntent.putExtra("merchant_code", DataUtils.sDataEntityListList.get(position - 1).getMember_code());
                    startActivity(mIntent);

                } else if (index == 2) {
                    mIntent.setClass(SearchActivity.this, RescueDetailsActivity.class);
                    mIntent.putExtra("merchant_id", DataUtils.sDataEntityListList.get(position - 1).getMember_id());
                    mIntent.putExtra("merchant_code", DataUtils.sDataEntityListList.get(position - 1).getMember_code());
                    // Rescue also passes latitude and longitude under the keys "lat" and "lnt",
                    // each turned into a string by appending "".
                    mIntent.putExtra("lat", DataUtils.sDataEntityListList.get(position - 1).getLatitude() + "");
                    mIntent.putExtra("lnt", DataUtils.sDataEntityListList.get(position - 1).getLongitude() + "");
                    startActivity(mIntent);
                }
            } else {
                if (index == 0) {
                    mIntent.setClass(SearchActivity.this, ChangeBatteryDetailActivity.class);
                    mIntent.putExtra("merchant_id", mDataEntities.get(position - 1).getMember_id());
                    mIntent.putExtra("merchant_code", mDataEntities.get(position - 1).getMember_code());
                    mIntent.putExtra("num", 0);
                    startActivityForResult(mIntent, 11);
                } else if (index == 1) {
                    mIntent.setClass(SearchActivity.this, RepairDetailsActivity.class);
                    mIntent.putExtra("merchant_id", mDataEntities.get(position - 1).getMember_id());
                    mIntent.putExtra("merchant_code", mDataEntities.get(position - 1).getMember_code());
                    startActivity(mIntent);

                } else if (index == 2) {
                    mIntent.setClass(SearchActivity.this, RescueDetailsActivity.class);
                    mIntent.putExtra("merchant_id", mDataEntities.get(position - 1).getMember_id());
                    mIntent.putExtra("merchant_code", mDataEntities.get(position - 1).getMember_code());
                    mIntent.putExtra("lat", mDataEntities.get(position - 1).getLatitude() + "");
                    mIntent.putExtra("lnt", mDataEntities.get(position - 1).getLongitude() + "");
                    startActivity(mIntent);
                }
            }
        }
    }
}
