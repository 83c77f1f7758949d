/*
 * Shows the member's orders in a list that reloads from the first page on pull-down and appends
 * the next page on pull-up, optionally filtered by a status string. initData builds a
 * b2c.member.get_order_list request in the shared static APIUtils.params map and adds each
 * returned page to the field data. On success it signals mHandler, which ends the refresh and
 * rebuilds the adapter over that same list. Each row's delete button calls updateOrder, which
 * sends status "dead" for that order and drops the row only when the reply's rsp is "succ".
 */
package com.lorberio.batterycar.user.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.adapter.CommonAdapter;
import com.lorberio.batterycar.common.adapter.ViewHolder;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.user.model.OrderDetailEntity;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**我的订单Fragment
 *
 */
public class OrderInfoFragment extends Fragment {

    /**
     * Loading dialog for the current request; initData and updateOrder each replace it, and their
     * callbacks dismiss whichever one is stored here.
     */
    private Dialog progressDialog;
    private PullToRefreshListView order_listView;
    private String status = "";

    private final int LOAD_SUCCESS = 102;
    /**
     * 1-based page number sent as page_no; pull-down resets it to 1 and pull-up adds 1.
     */
    int startNum = 1;
    private CommonAdapter<OrderDetailEntity.DataEntity.OrderDataEntity> mCommonAdapter;

    /**
     * Used by the framework to recreate the fragment; the status comes back from the arguments.
     */
    public OrderInfoFragment() {
    }

    /**
     * Keeps the filter in the arguments as well as the field, so a copy recreated through the
     * no-argument constructor gets it back in onCreateView.
     */
    public OrderInfoFragment(String statu) {
        this.status = statu;
        Bundle bundle = new Bundle();
        bundle.putString("status", statu);
        setArguments(bundle);
    }

    /**
     * All rows loaded so far. Each page is appended here and the adapter reads from this list, so
     * deleting a row means removing it here.
     */
    List<OrderDetailEntity.DataEntity.OrderDataEntity> data = new ArrayList<OrderDetailEntity.DataEntity.OrderDataEntity>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments win over the field; if none are set, the empty default means no status filter
        // is sent.
        if (getArguments() != null) {
            status = getArguments().getString("status");
        }
        View view = inflater.inflate(R.layout.order_item_layout, null);
        initView(view);
        initData();
        return view;
    }

    public void initView(View v) {
        order_listView = (PullToRefreshListView) v
                .findViewById(R.id.order_listView);

        order_listView.setMode(PullToRefreshBase.Mode.BOTH);
        order_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A fresh load starts again at page 1 and empties the list first, so rows from
                // earlier pages are not shown twice.
                startNum = 1;
                data.clear();
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loads the next page and appends it to what is already listed; requestError takes
                // the page number back down if the request fails.
                startNum++;
                initData();

            }
        });

    }

    public void initData() {
        progressDialog = ViewUtil.createLoadingDialog(getActivity(),
                getActivity(), "正在努力加载数据中...");
        progressDialog.show();
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.get_order_list");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        // The status parameter is sent only when a filter is set; an empty status asks for orders
        // of every status.
        if (!DataUtils.isEmpty(status)) {
            APIUtils.params.put("status", status);
        }
        APIUtils.params.put("page_no", startNum);
        String url = APIUtils.getApi(APIUtils.params);
        Log.i("order", "order URL:" + url);
        RequestManager.get(url, this, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.d("aa", "order list:"+json);
                progressDialog.dismiss();
                // A reply whose orderData is null is not parsed, so nothing is added to the list.
                // The handler is still signalled so the refresh indicator stops.
                if (!json.contains("\"data\":{\"orderData\":null")){
                    final OrderDetailEntity bean = new Gson().fromJson(json,
                            OrderDetailEntity.class);
                    data.addAll(bean.getData().getOrderData());
                }
                // The list is redrawn through mHandler instead of directly inside this callback.
                mHandler.sendEmptyMessage(LOAD_SUCCESS);
            }

            @Override
            public void requestError(VolleyError e) {
                progressDialog.dismiss();
                order_listView.onRefreshComplete();
                // Undoes the pull-up increment so the next pull-up asks for the same page again.
                // Page 1 is never lowered.
                if (startNum > 1) {
                    startNum--;
                }
                Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * A created adapter is required before updateOrder's success callback, which calls
     * notifyDataSetChanged on it.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    order_listView.onRefreshComplete();
                    setAdapter();
                    // Scrolls to the first row of the page just loaded, at position (startNum - 1)
                    // * 10. For example, after page 3 the list jumps to row 20.
                    order_listView.getRefreshableView().setSelection(startNum* 10 - 10);
                    break;
                default:

                    break;
            }
        }
    };
    private void setAdapter() {

        // A new adapter is built on every load, always over the shared data list, so the list
        // shows every page appended so far.
        mCommonAdapter = new CommonAdapter<OrderDetailEntity.DataEntity.OrderDataEntity>(
                getActivity(), data, R.layout.order_list_item_layout) {

            @Override
            public void convert(ViewHolder helper,
                                OrderDetailEntity.DataEntity.OrderDataEntity item) {
                String status = item.getStatus();

                // Only "finish" and "active" set the status text; any other value leaves the
                // view's current text unchanged.
                if ("finish".equals(status)) {
                    helper.setText(R.id.tvOrderStatus, "完成");
                } else if ("active".equals(status)) {
                    helper.setText(R.id.tvOrderStatus, "未完成");
                }

                List<OrderDetailEntity.DataEntity.OrderDataEntity.ItemEntity> itemEntities = item.getItem();
                // Picture and goods name come from the first item only; an order with no items
                // skips both.
                if (itemEntities != null && !itemEntities.isEmpty()) {
                    String m_url = item.getItem().get(0).getGoods_pic().getM_url();
                    if (m_url != null) {
                        helper.setImageByUrl(R.id.ivLogo, m_url);
                    }
                    helper.setText(R.id.tvBatteryNum, "电池型号:" + item.getItem().get(0).getGoods_name());
                }


                helper.setText(R.id.tvOrderNumber, "订单号: " + item.getOrder_id());
                String amount = item.getAmount();
                // Drops the last character of the amount string, so "12.000" is shown as "12.00".
                amount = amount.substring(0, amount.length()-1);
                helper.setText(R.id.tvPrice, "￥" + amount);
                String createtime = item.getCreatetime();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // createtime holds seconds, and Date expects milliseconds: "1500000000" becomes
                // 1500000000000.
                String date = format.format(new Date(Long.parseLong(createtime) * 1000));
                helper.setText(R.id.tvCreateTime, date);
                helper.setText(R.id.tvDes, "共1件商品,实付:￥" + amount);

                helper.setClickListener(R.id.btnDeleteOrder, v -> deleteOrder(item,v));
            }

            void deleteOrder(OrderDetailEntity.DataEntity.OrderDataEntity dataEntity, View view) {
                Toast.makeText(getActivity(), dataEntity.getOrder_id(), Toast.LENGTH_SHORT).show();
                updateOrder(dataEntity.getOrder_id(),dataEntity);
            }

        };
        order_listView.setAdapter(mCommonAdapter);
    }

    /**
     * 删除订单
     *
     */
    final void updateOrder(String orderId,OrderDetailEntity.DataEntity.OrderDataEntity dataEntity) {
        progressDialog = ViewUtil.createLoadingDialog(getActivity(),
                getActivity(), "正在删除...");
        progressDialog.show();
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.order.status_update");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("order_bn", orderId);
        APIUtils.params.put("status", "dead");
        String url = APIUtils.getApi(APIUtils.params);

        RequestManager.get(url, this, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                progressDialog.dismiss();
                Log.i("order", json);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                    String rsp = jsonObject.getString("rsp");
                    if ("succ".equals(rsp)) {
                        // The row is removed only after the server reports success, and the list
                        // is redrawn in place without reloading. Any other rsp value leaves the
                        // list unchanged.
                        data.remove(dataEntity);
                        mCommonAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or has no rsp field, is only logged; the row stays
                    // in the list.
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });

    }

}
