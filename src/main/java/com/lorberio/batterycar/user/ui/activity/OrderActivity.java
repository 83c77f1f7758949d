/*
 * Shows the member's orders in a pull-to-refresh list with four filter tabs: all orders, finished,
 * active, and finished orders not yet commented on. Each tab click or pull gesture resets or
 * advances pageNum and then calls initHttpData, which fills the shared APIUtils.params map,
 * fetches one page and appends its orders to mOrderDataEntityList. That same list backs the
 * adapter, so the callbacks only change the list and call notifyDataSetChanged. Row buttons either
 * delete an order on the server or open CommentActivity, whose result marks or removes the row;
 * tapping a row opens OrderDetailsActivity.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.adapter.CommonAdapter;
import com.lorberio.batterycar.common.adapter.ViewHolder;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.user.model.OrderDetailEntity;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单界面
 */
public class OrderActivity extends BaseActivity {

    /**
     * Underline markers, one per tab; initStatus hides all of them and each caller then shows only
     * the selected tab's marker.
     */
    private ImageView cursor1;
    private ImageView cursor2;
    private ImageView cursor3;

    private ImageView cursor4;

    /**
     * Tab labels; the selected one is drawn in SELECT_COLOR and the rest in DEFAULT_COLOR.
     */
    private TextView t1, t2, t3, t4;

    /**
     * Loading dialog shared by list loads and deletes; each new request replaces this reference.
     */
    private Dialog progressDialog;
    // 订单的状态
    private String status = "";
    /**
     * addListener sets mode BOTH, so pull-down reloads page 1 and pull-up fetches the next page.
     */
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Created lazily on the first successful load and null until then.
     */
    private CommonAdapter<OrderDetailEntity.DataEntity.OrderDataEntity> mCommonAdapter;

    private RelativeLayout backBtn;

    /**
     * pageNum is 1-based. It is reset to 1 by a tab switch or pull-down, and raised by one for
     * each pull-up (and lowered again when that load fails).
     */
    private int pageNum = 1, pageSize = 10;

    /**
     * Holds the rows of every page loaded since the last reset; the adapter holds this same list,
     * so it must be changed in place rather than replaced.
     */
    private List<OrderDetailEntity.DataEntity.OrderDataEntity> mOrderDataEntityList = new ArrayList<OrderDetailEntity.DataEntity.OrderDataEntity>();



    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // The layout must be set before initWidget, because every findViewById there reads from
        // it.
        setContentView(R.layout.order_item_layout);
        ActivityManager.instance().onCreate(this);
        initWidget();
        // The first load uses the defaults: status "" (all orders) and index 0.
        initData();
    }

    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.button_back);
        backBtn.setOnClickListener(this);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.order_listView);
        cursor1 = (ImageView) findViewById(R.id.cursor1);
        cursor2 = (ImageView) findViewById(R.id.cursor2);
        cursor3 = (ImageView) findViewById(R.id.cursor3);
        cursor4 = (ImageView) findViewById(R.id.cursor4);
        t1 = (TextView) findViewById(R.id.text1);
        t1.setOnClickListener(this);
        t2 = (TextView) findViewById(R.id.text2);
        t2.setOnClickListener(this);
        t3 = (TextView) findViewById(R.id.text3);
        t3.setOnClickListener(this);
        t4 = (TextView) findViewById(R.id.text4);
        t4.setOnClickListener(this);
        // initStatus clears every tab highlight, and the next two lines then mark the first tab as
        // selected.
        initStatus();
        cursor1.setVisibility(View.VISIBLE);
        t1.setTextColor(Color.parseColor(SELECT_COLOR));
        addListener();
    }

    private void initData() {
        initHttpData();
    }

    /**
     * 初始化状态
     */
    public void initStatus() {
        // Each tab switch restarts at page 1 with an empty list, so pages from the previous filter
        // are not mixed in.
        pageNum = 1;
        mOrderDataEntityList.clear();
        cursor1.setVisibility(View.GONE);
        cursor2.setVisibility(View.GONE);
        cursor3.setVisibility(View.GONE);
        cursor4.setVisibility(View.GONE);
        t1.setTextColor(Color.parseColor(DEFAULT_COLOR));
        t2.setTextColor(Color.parseColor(DEFAULT_COLOR));
        t3.setTextColor(Color.parseColor(DEFAULT_COLOR));
        t4.setTextColor(Color.parseColor(DEFAULT_COLOR));
    }

    /**
     * 设置监听
     */
    private void addListener() {
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down discards all loaded pages and reloads page 1 with the current tab's
                // filter.
                pageNum = 1;
                mOrderDataEntityList.clear();
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up requests the following page and its rows are appended. For example, with
                // pages 1 and 2 shown, this asks for page 3. If the request fails, requestError
                // lowers pageNum again.
                pageNum = pageNum + 1;
                initData();
            }
        });

    }

    // 1 表示只显示未评论的已完成订单
    private int index = 0;
    /**
     * 下载数据,刷新界面
     */
    private void initHttpData() {
        // A pull gesture already shows the list's own refresh indicator, so the dialog is shown
        // only for tab clicks and the first load.
        if (!mPullToRefreshListView.isRefreshing()) {
            progressDialog = ViewUtil.createLoadingDialog(this, this, "正在努力加载数据中...");
            progressDialog.show();
        }
        // Parameters are collected in the shared static APIUtils.params map, and getApi turns them
        // into the request URL.
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.get_order_list");// 订单列表
        APIUtils.params.put("accesstoken",UserInfoConfig.getUSER_TOKEN());// 账户凭证
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("page_no", pageNum);
        // The "all" tab has an empty status, so the request carries no status filter.
        if (!DataUtils.isEmpty(status)) {
            APIUtils.params.put("status", status);
        }
        String api = APIUtils.getApi(APIUtils.params);
        Log.i("order_s",api);
        RequestManager.get(api, this, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
                // When the raw response has a null orderData, this substring match skips parsing
                // and nothing is appended, but the adapter is still refreshed below.
                if(!result.contains("\"data\":{\"orderData\":null")){
                    OrderDetailEntity mOrderDetailEntity = JsonUtils.getObject(result, OrderDetailEntity.class);
                    // The fourth tab requests status "finish" and keeps only orders whose
                    // comment_status is false. For example, a page of 10 finished orders with 3
                    // already commented on adds 7 rows.
                    if(index == 1){
                        for (OrderDetailEntity.DataEntity.OrderDataEntity orderData : mOrderDetailEntity.getData().getOrderData()){
                            if(orderData.getComment_status()==false){
                                mOrderDataEntityList.add(orderData);
                            }
                        }
                    }else {
                        mOrderDataEntityList.addAll(mOrderDetailEntity.getData().getOrderData());
                    }

                }
                // Ends the pull indicator whether or not any rows were added.
                if (mPullToRefreshListView.isRefreshing()) {
                    mPullToRefreshListView.onRefreshComplete();
                }
                // The first success builds the adapter over the list; later successes only notify
                // it.
                if (mCommonAdapter == null) {
                    initListView();
                } else {
                    mCommonAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void requestError(VolleyError volleyError) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (mPullToRefreshListView.isRefreshing()) {
                    mPullToRefreshListView.onRefreshComplete();
                }
                // Undoes the pull-up increment so that the next pull-up retries the same page;
                // pageNum never drops below 1.
                if (pageNum > 1) {
                    pageNum = pageNum - 1;
                }
                toast("请检查网络连接");
            }
        });
    }

    /**
     * 初始化
     */
    private void initListView() {
        // The adapter reads mOrderDataEntityList directly, so every later add, remove or field
        // change appears after notifyDataSetChanged.
        mCommonAdapter = new CommonAdapter<OrderDetailEntity.DataEntity.OrderDataEntity>(this, mOrderDataEntityList, R.layout.order_list_item_layout) {
            @Override
            public void convert(ViewHolder helper, final OrderDetailEntity.DataEntity.OrderDataEntity item) {
                // This local status is the row's own order status and shadows the activity's
                // filter field.
                String status = item.getStatus();
                // Finished orders get a delete button, and the comment button appears only while
                // comment_status is false; active orders hide both buttons.
                if ("finish".equals(status)) {
                    helper.setText(R.id.tvOrderStatus, "完成");
                    helper.setViewVisible(R.id.btnDeleteOrder);
                    if(item.getComment_status()==false){
                        helper.setViewVisible(R.id.btnComment);
                        helper.setText(R.id.btnComment, "评论");
                    }else {
                        helper.setViewGone(R.id.btnComment);
                    }
                } else if ("active".equals(status)) {
                    helper.setText(R.id.tvOrderStatus, "未完成");
                    helper.setViewGone(R.id.btnComment);
                    helper.setViewGone(R.id.btnDeleteOrder);
                }
                List<OrderDetailEntity.DataEntity.OrderDataEntity.ItemEntity> items = item.getItem();
                // Only the first line item supplies the picture and battery name; rows with no
                // items skip both.
                if (items != null && !items.isEmpty()) {
                    String goods_pic = item.getItem().get(0).getGoods_pic().getM_url();
                    if (goods_pic != null) {
                        helper.setImageByUrl(R.id.ivLogo, goods_pic);
                    }
                    helper.setText(R.id.tvBatteryNum, "电池型号:" + item.getItem().get(0).getGoods_name());
                }
                helper.setText(R.id.tvOrderNumber, "订单号: " + item.getOrder_id());
                String amount = item.getAmount();
                // Drops the last character of the amount string (for example, "35.00" becomes
                // "35.0"), and the result is used for both the price and the summary line.
                amount = amount.substring(0, amount.length()-1);
                helper.setText(R.id.tvPrice, "￥" + amount);
                helper.setText(R.id.tvServiceTime, "服务时间：" + item.getService_time());
                helper.setText(R.id.tvDes, "共1件商品,实付:￥" + amount);
                //删除订单
                helper.setClickListener(R.id.btnDeleteOrder, (view) -> {
                    // Sends the row's order id as order_bn with status "dead"; the row is removed
                    // only after the server replies "succ".
                    updateOrder(item.getOrder_id(), item);
                });
                //跳转到评论界面
                helper.setClickListener(R.id.btnComment, (view) -> {
                    // helper.getPosition() travels through CommentActivity and back in the result,
                    // so that onActivityResult can find this row.
                    goComment(item,helper.getPosition());
                });
            }
        };
        mPullToRefreshListView.setAdapter(mCommonAdapter);
        mPullToRefreshListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(OrderActivity.this, OrderDetailsActivity.class);
                // Tap positions here are one ahead of indexes in mOrderDataEntityList, so position
                // 1 opens the first order.
                intent.putExtra("order_id", mOrderDataEntityList.get(position - 1).getOrder_id());
                List<OrderDetailEntity.DataEntity.OrderDataEntity.ItemEntity> items = mOrderDataEntityList.get(position - 1).getItem();
                // battery_name is empty when the order has no items; OrderDetailsActivity displays
                // this value as the battery model.
                intent.putExtra("battery_name", items == null || items.isEmpty() ? "" : items.get(0).getGoods_name());
                startActivity(intent);
            }
        });
    }

    /**
     * Starts CommentActivity with request code 8, which onActivityResult checks together with
     * result code 7.
     */
    final void goComment(OrderDetailEntity.DataEntity.OrderDataEntity item, int pos){
        Intent intent = new Intent();
        intent.setClass(this, CommentActivity.class);
        intent.putExtra("position",pos);
        intent.putExtra("comment_code", item.getBespeak_id());
        intent.putExtra("comment_type","bespeak");
        intent.putExtra("merchant_code", item.getMember_code());
        // product_id falls back to 0 when the order has no items.
        intent.putExtra("product_id", item.getItem() == null || item.getItem().isEmpty() ? 0 : item.getItem().get(0).getProduct_id());
        intent.putExtra("order_id", item.getOrder_id());
        intent.putExtra("data",item);
        startActivityForResult(intent, 8);
    }

    /**
     * Marks the order "dead" on the server and, on success, removes that exact object from the
     * list.
     */
    final void updateOrder(String order_id,OrderDetailEntity.DataEntity.OrderDataEntity item) {
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在删除...");
        progressDialog.show();
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.order.status_update");// 更新订单状态
        APIUtils.params.put("accesstoken",UserInfoConfig.getUSER_TOKEN());// 账户凭证
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("order_bn", order_id);
        APIUtils.params.put("status", "dead");
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, this, new RequestListener() {
            @Override
            public void requestSuccess(String s) {
                progressDialog.dismiss();
                Log.i("order",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Any rsp other than "succ" leaves the row in place with no message; an
                    // unparsable body is only logged.
                    if("succ".equals(jsonObject.getString("rsp"))){
                        mOrderDataEntityList.remove(item);
                        mCommonAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                progressDialog.dismiss();
                toast("请检查网络连接");
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request 8 with result code 7 changes the list; all other results are
        // ignored.
        if(requestCode == 8 && resultCode == 7){
            // On the uncommented tab, a commented order no longer belongs, so its row is removed.
            // On the other tabs it is kept with comment_status true, which hides its comment
            // button in convert.
            if(index == 1){
                mOrderDataEntityList.remove(mOrderDataEntityList.get(data.getIntExtra("position",0)));
            }else {
                mOrderDataEntityList.get(data.getIntExtra("position",0)).setComment_status(true);
            }

            mCommonAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityManager.instance().onDestroy(this);
        super.onDestroy();
    }

    // 点击状态
    public static final String SELECT_COLOR = "#FFB356", DEFAULT_COLOR = "#535353";

    @Override
    public void onClick(View v) {
        // Each tab sets the filter pair (index 0 or 1, and status "", "finish" or "active"), then
        // resets, highlights itself and reloads page 1.
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.text1: {
                index = 0;
                status = "";
                initStatus();
                cursor1.setVisibility(View.VISIBLE);
                t1.setTextColor(Color.parseColor(SELECT_COLOR));
                initHttpData();
                break;
            }
            case R.id.text2: {
                index = 0;
                status = "finish";
                initStatus();
                cursor2.setVisibility(View.VISIBLE);
                t2.setTextColor(Color.parseColor(SELECT_COLOR));
                initHttpData();
                break;
            }
            case R.id.text3: {
                index = 0;
                status = "active";
                initStatus();
                cursor3.setVisibility(View.VISIBLE);
                t3.setTextColor(Color.parseColor(SELECT_COLOR));
                initHttpData();
                break;
            }
            case R.id.text4: {
                // Uses the same status as the finished tab; index 1 adds the filter for
                // uncommented orders in requestSuccess.
                index = 1;
                status = "finish";
                initStatus();
                cursor4.setVisibility(View.VISIBLE);
                t4.setTextColor(Color.parseColor(SELECT_COLOR));
                initHttpData();
                break;
            }
        }
    }
}
