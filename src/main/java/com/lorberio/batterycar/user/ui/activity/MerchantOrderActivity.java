/*
 * Shows a merchant's three kinds of work (battery sales orders, repair bookings and rescue
 * requests) in one pull-to-refresh list, with radio buttons picking which kind is loaded. Each
 * loader fills the shared static APIUtils.params map, sends a GET through RequestManager and
 * appends the parsed page to that tab's own list. The tab's adapter is built on its first load and
 * only notified after that. Pulling down resets the page number, lists and adapters through
 * initializationData, then reloads page 1; pulling up asks for the next page. Row buttons send
 * status changes and, on success, update or remove the same entity object in memory. Tapping a
 * rescue row opens a sheet for navigation or dialing.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.DateTool;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.common.view.ActionSheet;
import com.lorberio.batterycar.entity.internet.MaintenanceRecordData;
import com.lorberio.batterycar.entity.internet.MerchantRescueData;
import com.lorberio.batterycar.main.abstractes.ChangeRescueStatusMerAbs;
import com.lorberio.batterycar.main.abstractes.DeleteRescueStatusAbs;
import com.lorberio.batterycar.main.tools.MerchantDataUtils;
import com.lorberio.batterycar.user.model.OrderDetailEntity;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 商家订单界面
 */
public class MerchantOrderActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, ActionSheet.MenuItemClickListener {

    private RelativeLayout backBtn;
    /**
     * Which of these is checked decides the loader a refresh calls; rescue is the fallback
     * whenever neither battery nor repair is checked.
     */
    private RadioButton electricityRb, repairRb,rescueRb;
    /**
     * One list view serves all three tabs, so switching tabs replaces its adapter rather than
     * adding a second list.
     */
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * A null adapter means the current tab has not loaded since the last reset; the next
     * successful load then builds and attaches a fresh adapter.
     */
    private CommonAdapter<OrderDetailEntity.DataEntity.OrderDataEntity> mCommonAdapter;
    private CommonAdapter<MaintenanceRecordData.DataEntity> mCommonAdapterRepair;
    private CommonAdapter<MerchantRescueData.DataEntity> mRescueAdapter;
    /**
     * One-based page_no sent by all three loaders and shared between tabs; initializationData
     * resets it to 1 and pull-up adds 1, so two pull-ups after a reset request page 3.
     */
    private int pageNum = 1;
    /**
     * Replaced by each request that shows a dialog; callbacks dismiss whatever dialog this field
     * holds when the response arrives.
     */
    private Dialog progressDialog;
    /**
     * Index order matters: onItemClick treats item 0 as navigation and any other index as a phone
     * call.
     */
    private String[] operationContent = new String[]{"导航", "拨打电话"};
    /**
     * Filled from the tapped rescue row just before the sheet is shown, and read later by
     * onItemClick.
     */
    private String mobile2Call = "", lat2Navigation = "", lng2Navigation = "";//打电话的对象，导航的经纬度
    /**
     * These three lists are only mutated in place (appended, cleared, removed from) and never
     * reassigned, and each is the list passed to its tab's adapter.
     */
    private List<OrderDetailEntity.DataEntity.OrderDataEntity> mOrderDataEntityList = new ArrayList<>();
    private List<MaintenanceRecordData.DataEntity> mDataEntityList = new ArrayList<>();
    private List<MerchantRescueData.DataEntity> mRescueList = new ArrayList<>();

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // The layout must be set before initWidget looks up views; initData then loads the first
        // page of the battery order tab.
        setContentView(R.layout.store_order_layout);
        initWidget();
        initData();
    }

    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.button_back);
        backBtn.setOnClickListener(this);
        electricityRb = (RadioButton) findViewById(R.id.electricity_rb);
        electricityRb.setOnCheckedChangeListener(this);
        repairRb = (RadioButton) findViewById(R.id.repair_rb);
        repairRb.setOnCheckedChangeListener(this);
        rescueRb = (RadioButton) findViewById(R.id.rescue_rb);
        rescueRb.setOnCheckedChangeListener(this);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.order_listView);
        // Needs mPullToRefreshListView to be assigned first, since the refresh mode and listener
        // are set on it.
        addListener();
        //联系人具体的操作
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Acts only on the rescue tab; battery and repair rows do nothing when tapped.
                if (!(electricityRb.isChecked() || repairRb.isChecked())) {
                    // The first data row is taken to arrive as position 1, so position minus 1
                    // indexes mRescueList; a tap at position 3 reads element 2.
                    mobile2Call=mRescueList.get(position-1).getMobile();
                    lat2Navigation=mRescueList.get(position-1).getLatitude();
                    lng2Navigation=mRescueList.get(position-1).getLongitude();
                    showActionSheet();
                }
            }
        });
    }

    private void initData() {
        initElectricityData();
    }

    private void addListener() {
        // BOTH enables the pull-down gesture for a full reload and the pull-up gesture for the
        // next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clears all three lists, drops all adapters and sets pageNum to 1 before
                // reloading, so the reload rebuilds the current tab from scratch.
                initializationData();
                if (electricityRb.isChecked()) {
                    initElectricityData();
                } else if (repairRb.isChecked()) {
                    initRepairsData();
                } else {
                    obtainMyRescueData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raises the page before loading, and the loader appends that page to the existing
                // list without clearing it.
                pageNum++;
                if (electricityRb.isChecked()) {
                    initElectricityData();
                } else if (repairRb.isChecked()) {
                    initRepairsData();
                } else {
                    obtainMyRescueData();
                }
            }
        });
    }

    /**
     * @description 卖出电池数据初始化
     */
    private void initElectricityData() {
        // A pull gesture already shows its own refresh indicator, so the dialog is created only
        // for loads that start without one.
        if (!mPullToRefreshListView.isRefreshing()) {
            progressDialog = ViewUtil.createLoadingDialog(this, this, "正在努力加载数据中...");
            progressDialog.show();
        }
        // getParams is called before the shared static params map is filled; getApi then builds
        // the request string from that map, and the same map is reused by every request in this
        // class.
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.get_business_order_list");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("member_code", MerchantDataUtils.MerchantCode);
        APIUtils.params.put("page_no", pageNum);
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, this, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
                // A page whose body contains the exact text "data":{"orderData":null is skipped
                // rather than parsed, so an empty page adds no rows; the match depends on the
                // server writing those keys in that order with no spaces.
                if (!json.contains("\"data\":{\"orderData\":null")) {
                    OrderDetailEntity orderDetailEntity = new Gson().fromJson(json, OrderDetailEntity.class);
                    // Appends instead of replacing, which is how pull-up paging builds one growing
                    // list.
                    mOrderDataEntityList.addAll(orderDetailEntity.getData().getOrderData());
                }
                // Ends the pull gesture's indicator once the page has been handled.
                if (mPullToRefreshListView.isRefreshing()) {
                    mPullToRefreshListView.onRefreshComplete();
                }
                // After a reset the adapter is null, so the first page builds and attaches a new
                // adapter; later pages only notify the existing one.
                if (mCommonAdapter == null) {
                    initElectricityListView();
                } else {
                    mCommonAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // The null check guards the case where no dialog was ever created because the very
                // first load came from a pull gesture.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (mPullToRefreshListView.isRefreshing()) {
                    mPullToRefreshListView.onRefreshComplete();
                }
                toast("请检查网络连接");
            }
        });
    }

    /**
     * @description 卖出电池的列表初始化
     */
    private void initElectricityListView() {
        // Rows bind from mOrderDataEntityList, the list the loader appends to and the status
        // updates change.
        mCommonAdapter = new CommonAdapter<OrderDetailEntity.DataEntity.OrderDataEntity>(this, mOrderDataEntityList, R.layout.item_merchant_electricity) {
            @Override
            public void convert(ViewHolder helper, OrderDetailEntity.DataEntity.OrderDataEntity item) {
                // Maps the server status to a label and button text: finish shows completed with a
                // delete button, active shows incomplete with a complete button, and any other
                // value sets neither text.
                if ("finish".equals(item.getStatus())) {//如果为完成状态
                    helper.setText(R.id.tvOrderStatus, "完成");
                    helper.setText(R.id.operation_order, "删除");
                } else if ("active".equals(item.getStatus())) {//如果为未完成状态
                    helper.setText(R.id.tvOrderStatus, "未完成");
                    helper.setText(R.id.operation_order, "完成");
                }
                List<OrderDetailEntity.DataEntity.OrderDataEntity.ItemEntity> items = item.getItem();
                if(items!=null && !items.isEmpty()){
                    // Only the first goods entry supplies the logo and the battery model line.
                    String goods_pic = item.getItem().get(0).getGoods_pic().getM_url();
                    // A null picture URL leaves the logo view unchanged.
                    if(goods_pic!=null){
                        helper.setImageByUrl(R.id.ivLogo, goods_pic);
                    }
                    helper.getView(R.id.battery_model).setVisibility(View.VISIBLE);
                    helper.setText(R.id.battery_model, "电池型号:" + item.getItem().get(0).getGoods_name());
                }
                helper.setText(R.id.tvOrderNumber, "订单号: " + item.getOrder_id());
                helper.setText(R.id.user_name,item.getName());
                helper.setText(R.id.mobile, "联系方式:" + item.getMobile());
                String createTime = item.getCreatetime();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // createtime is seconds since the epoch as a string, so it is parsed and
                // multiplied by 1000 for Date; "1500000000" becomes 1500000000000 ms and is
                // formatted in the device time zone. A null or non-numeric value makes parseLong
                // throw.
                String date = format.format(new Date(Long.parseLong(createTime) * 1000));
                helper.setText(R.id.tvCreateTime, date);
                // Passes the entity object itself, because synchronousListData later finds the row
                // by object identity rather than by id.
                helper.setClickListener(R.id.operation_order, v -> operationOrder(item.getOrder_id(),item));
            }
        };
        mPullToRefreshListView.setAdapter(mCommonAdapter);
    }

    /**
     * @description 操作订单（完成/删除）
     *
     * @param orderId 操作订单的id
     * @param dataEntity 订单对象
     */
    final void operationOrder(String orderId, OrderDetailEntity.DataEntity.OrderDataEntity dataEntity) {
        // Defaults to deleting: a finished order is sent as dead, an active order as finish, and
        // any other status also falls back to dead.
        String tips = "正在删除...";
        String status = "dead";
        if ("finish".equals(dataEntity.getStatus())) {//如果为完成状态，就删除该订单
            tips = "正在删除...";
            status = "dead";
        } else if ("active".equals(dataEntity.getStatus())) {//如果为未完成状态。
            tips = "正在完成...";
            status = "finish";
        }
        progressDialog = ViewUtil.createLoadingDialog(this, this, tips);
        progressDialog.show();
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.order.status_update");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("order_bn", orderId);
        APIUtils.params.put("status", status);
        String api = APIUtils.getApi(APIUtils.params);
        // A final copy is needed for the callback, because status is reassigned above and cannot
        // be captured directly.
        String finalStatus = status;
        RequestManager.get(api, this, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                progressDialog.dismiss();
                Log.i("order",json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Only an rsp of succ changes the list; any other rsp, and a body that fails
                    // to parse, leave the list as it was with no message.
                    if ("succ".equals(jsonObject.getString("rsp"))) {
                        synchronousListData(finalStatus, dataEntity);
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

    /**
     * @description 修改集合内的数据，之后刷新数据
     *
     * @param status 需要修改的状态
     * @param dataEntity 订单的对象
     */
    private void synchronousListData(String status, OrderDetailEntity.DataEntity.OrderDataEntity dataEntity) {
        // finish marks the same object as finished so its row shows complete and the delete
        // button; dead removes that object. Matching is by reference, so an object no longer in
        // the list after a reload changes nothing.
        if (!"dead".equals(status)) {
            for (int i = 0; i < mOrderDataEntityList.size(); i++) {
                if (dataEntity == mOrderDataEntityList.get(i)) {
                    mOrderDataEntityList.get(i).setStatus("finish");
                    mCommonAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else {
            mOrderDataEntityList.remove(dataEntity);
            mCommonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @description 维修记录数据初始化
     */
    private void initRepairsData() {
        // Same loading pattern as the battery tab: dialog only outside a pull gesture, shared
        // params map, page appended to mDataEntityList.
        if (!mPullToRefreshListView.isRefreshing()) {
            progressDialog = ViewUtil.createLoadingDialog(this, this, "正在努力加载数据中...");
            progressDialog.show();
        }
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.repair.get_business_repairs");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("member_code", MerchantDataUtils.MerchantCode);
        APIUtils.params.put("page_no", pageNum);
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, this, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                if (mPullToRefreshListView.isRefreshing()) {
                    mPullToRefreshListView.onRefreshComplete();
                }
                // Checks the same orderData null marker text as the battery tab before parsing the
                // repair page.
                if (!json.contains("\"data\":{\"orderData\":null")) {
                    MaintenanceRecordData maintenanceRecordData = JsonUtils.getObject(json, MaintenanceRecordData.class);
                    mDataEntityList.addAll(maintenanceRecordData.getData());
                }
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // Builds the repair adapter on the first page after a reset, otherwise just
                // refreshes the existing one.
                if (mCommonAdapterRepair == null) {
                    initRepairsListView();
                } else {
                    mCommonAdapterRepair.notifyDataSetChanged();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                if (mPullToRefreshListView.isRefreshing()) {
                    mPullToRefreshListView.onRefreshComplete();
                }
                toast("请检查网络连接");
            }
        });
    }

    /**
     * @description 维修记录的列表初始化
     */
    private void initRepairsListView() {
        // Repair rows reuse the battery order row layout; only the text given to its views
        // differs.
        mCommonAdapterRepair = new CommonAdapter<MaintenanceRecordData.DataEntity>(this, mDataEntityList, R.layout.item_merchant_electricity) {
            @Override
            public void convert(ViewHolder helper, MaintenanceRecordData.DataEntity item) {
                // The refuse button is hidden on every bind and shown again only for status 0, so
                // only unconfirmed bookings offer it.
                helper.setViewGone(R.id.refuse_order);
                // Status codes map to labels: 1 completed, 0 unconfirmed, 2 cancelled, 3 refused,
                // 4 confirmed; 1, 2 and 3 offer delete, 0 offers accept and 4 offers complete.
                if ("1".equals(item.getStatus())) {
                    helper.setText(R.id.tvOrderStatus, "完成");
                    helper.setText(R.id.operation_order, "删除");
                } else if ("0".equals(item.getStatus())) {//如果为未完成状态,进行和拒绝操作
                    helper.setText(R.id.tvOrderStatus, "未确定");
                    helper.setText(R.id.operation_order, "接受");
                    helper.setViewVisible(R.id.refuse_order);
                    // Refusing goes through the same finishRepair request as accepting and
                    // completing, with status 3.
                    helper.setClickListener(R.id.refuse_order, v -> finishRepair(item.getRepair_id(), item, "3"));
                }else if("2".equals(item.getStatus())){
                    helper.setText(R.id.tvOrderStatus, "已取消");
                    helper.setText(R.id.operation_order, "删除");
                } else if("3".equals(item.getStatus())){
                    helper.setText(R.id.tvOrderStatus, "已拒绝");
                    helper.setText(R.id.operation_order, "删除");
                }else if("4".equals(item.getStatus())){
                    helper.setText(R.id.tvOrderStatus, "已确认");
                    helper.setText(R.id.operation_order, "完成");
                }
                // The name view also carries the phone number, and the mobile view is used for the
                // booking time and problem description instead.
                helper.setText(R.id.user_name, item.getName()+"\n联系方式:" + item.getMobile());
                helper.setText(R.id.mobile, "预约时间:" + item.getSubscribe_time()+"\n问题描述:" + item.getDescription());
                helper.setFontColor(R.id.mobile,getResources().getColor(R.color.gray_text));
                helper.setText(R.id.tvCreateTime, DateTool.TimeStampToDate(item.getCreate_time()));
                // The main button's action is chosen by operationRepair from the row's status at
                // click time.
                helper.setClickListener(R.id.operation_order, v -> operationRepair(item.getRepair_id(), item));
            }
        };
        mPullToRefreshListView.setAdapter(mCommonAdapterRepair);
    }

    /**
     * Picks the status to send from the current one: confirmed 4 is completed with 1, unconfirmed
     * 0 is accepted with 4, and every other status (1, 2, 3 or unknown) deletes the booking. For
     * example, a cancelled row with status 2 goes to deleteRepair.
     */
    final void operationRepair(String repairId, MaintenanceRecordData.DataEntity dataEntity) {
        if ("4".equals(dataEntity.getStatus())) {//已确认，完成维修
            finishRepair(repairId, dataEntity, "1");
        }else if("0".equals(dataEntity.getStatus())){//未确定，接受维修
            finishRepair(repairId, dataEntity, "4");
        } else {//其余状态删除该维修
            deleteRepair(repairId, dataEntity);
        }
    }

    /**
     * One request serves accept, refuse and complete, differing only in the status sent;
     * finish_time carries the current time on each call.
     */
    final void finishRepair(String repairId, MaintenanceRecordData.DataEntity dataEntity,String status) {
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在完成维修...");
        progressDialog.show();
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.repair.finish_repairs");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("member_code", MerchantDataUtils.MerchantCode);
        APIUtils.params.put("repair_id", repairId);
        APIUtils.params.put("finish_time", DateTool.getDateTimeWithoutSecondNow());
        APIUtils.params.put("status", status);
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, this, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.i("finishi",json);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The server's message is shown whenever rsp is succ, but the row changes only
                    // when data.status is the string true.
                    if ("succ".equals(jsonObject.getString("rsp"))) {
                        jsonObject = jsonObject.getJSONObject("data");
                        toast(jsonObject.getString("message"));
                        if ("true".equals(jsonObject.getString("status"))) {
                            // Sets the row to the status just sent, so accepting a status 0 row
                            // turns it into 4, labelled confirmed with a complete button.
                            finishRepairAfter(dataEntity, status);
                        }
                    } else {
                        toast("请求失败...");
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

    /**
     * @description 救援记录数据初始化
     */
    private void obtainMyRescueData() {
        // Rescue loading follows the same steps as the other tabs, appending each page to
        // mRescueList.
        if (!mPullToRefreshListView.isRefreshing()) {
            progressDialog = ViewUtil.createLoadingDialog(this, this, "正在努力加载数据中...");
            progressDialog.show();
        }
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.rescue.get_business_rescue");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("member_code", MerchantDataUtils.MerchantCode);
        APIUtils.params.put("page_no", pageNum);
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, this, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // Unlike the other two tabs, the rescue response is parsed with no null-data text
                // check first.
                MerchantRescueData merchantRescueData = JsonUtils.getObject(json, MerchantRescueData.class);
                mRescueList.addAll(merchantRescueData.getData());
                if(mPullToRefreshListView.isRefreshing()){
                    mPullToRefreshListView.onRefreshComplete();
                }
                if(mRescueAdapter==null){
                    initListView();
                }else {
                    mRescueAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // Shows the error's own message instead of the fixed network text the other
                // loaders use.
                toast(error.getMessage());
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                if(mPullToRefreshListView.isRefreshing()){
                    mPullToRefreshListView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * @description 救援记录的列表初始化
     */
    private void initListView() {
        // Rescue rows use their own layout, whose views are filled with rescue fields below.
        mRescueAdapter =new CommonAdapter<MerchantRescueData.DataEntity>(this,mRescueList,R.layout.item_repair_record) {
            @Override
            public void convert(ViewHolder helper, MerchantRescueData.DataEntity item) {
                helper.setText(R.id.repair_id, "救援编号:" + item.getRescue_id());
                // state drives only the label (active, dead, finish); the buttons below depend on
                // the separate status field.
                if ("active".equals(item.getState())) {
                    helper.setText(R.id.repair_status, "正在进行");
                } else if ("dead".equals(item.getState())) {
                    helper.setText(R.id.repair_status, "已作废");
                } else if ("finish".equals(item.getState())) {
                    helper.setText(R.id.repair_status, "已完成");
                }
                // Status 0 offers accept, which sends 4, and refuse, which sends 3.
                if ("0".equals(item.getStatus())) {//未接受
                    helper.setViewVisible(R.id.operation_btn);
                    helper.setViewVisible(R.id.cancel_btn);
                    helper.setText(R.id.operation_btn, "接受");
                    helper.setText(R.id.cancel_btn, "拒绝");
                    helper.setClickListener(R.id.operation_btn, v -> changeRescueStatus(item, item.getRescue_id(),4));
                    helper.setClickListener(R.id.cancel_btn, v -> changeRescueStatus(item, item.getRescue_id(),3));
                } else if ("6".equals(item.getStatus())) {//删除了
                    helper.setViewGone(R.id.cancel_btn);
                    helper.setViewVisible(R.id.operation_btn);
                    helper.setText(R.id.operation_btn, "删除");
                    helper.setClickListener(R.id.operation_btn, v ->deleteRescue(item,MerchantDataUtils.MerchantCode,item.getRescue_id()));
                } else if ("5".equals(item.getStatus())) {//已完成
                    helper.setViewGone(R.id.cancel_btn);
                    helper.setViewVisible(R.id.operation_btn);
                    helper.setText(R.id.operation_btn, "删除");
                    helper.setClickListener(R.id.operation_btn, v -> deleteRescue(item,MerchantDataUtils.MerchantCode,item.getRescue_id()));
                }else if ("3".equals(item.getStatus())) {//拒绝后
                    helper.setViewGone(R.id.cancel_btn);
                    helper.setViewVisible(R.id.operation_btn);
                    helper.setText(R.id.operation_btn, "删除");
                    helper.setClickListener(R.id.operation_btn, v -> deleteRescue(item,MerchantDataUtils.MerchantCode,item.getRescue_id()));
                }else{
                    helper.setViewGone(R.id.operation_btn);
                    helper.setViewGone(R.id.cancel_btn);
                }
                helper.setText(R.id.merchant_name,item.getName()+"\n联系方式:"+item.getMobile());
                // The rescue layout's booking time view is hidden, since rescue rows show address
                // and creation time instead.
                helper.getView(R.id.subscribe_time).setVisibility(View.GONE);
                helper.setText(R.id.repair_content,"位置:"+item.getAddress());
                helper.setText(R.id.create_time, DateTool.TimeStampToDate(item.getCreate_date()));
            }
        };
        mPullToRefreshListView.setAdapter(mRescueAdapter);
    }

    /**
     * Sends the new status through a ChangeRescueStatusMerAbs whose getData callback reports
     * success and an error text; the row is updated only when that callback reports true.
     */
    final void changeRescueStatus(MerchantRescueData.DataEntity data,String rescueId,int status_s){
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在努力加载数据...");
        progressDialog.show();
        new ChangeRescueStatusMerAbs() {
            @Override
            public void getData(boolean status, String errorText) {
                progressDialog.dismiss();
                if(status){
                    finishRepairAfterRescue(data, status_s);
                }else {
                    toast(errorText);
                }
            }
        }.changeRescueStatus(rescueId, MerchantDataUtils.MerchantCode,status_s);
    }

    /**
     * Finds the same object by reference and stores the int status as text, so 4 becomes "4",
     * which binds as a row with no buttons, while 3 becomes "3", which shows delete.
     */
    private void finishRepairAfterRescue(MerchantRescueData.DataEntity dataEntity,int status){
        for (int i = 0; i < mRescueList.size(); i++) {
            if (dataEntity == mRescueList.get(i)) {
                mRescueList.get(i).setStatus(status+"");
                mRescueAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * @description 删除救援纪录
     */
    final void deleteRescue(MerchantRescueData.DataEntity dataEntity,String memberCode,String rescueId){
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在删除...");
        progressDialog.show();
        new DeleteRescueStatusAbs() {

            @Override
            public void getData(boolean status, String errorText) {
                progressDialog.dismiss();
                if (status) {
                    deleteAfter(dataEntity);
                } else {
                    toast(errorText);
                }
            }
        }.deleteRescueStatus(memberCode,rescueId);
    }

    /**
     * Removes the object only if that exact instance is still in mRescueList, so a reload between
     * request and response leaves the list unchanged.
     */
    private void deleteAfter(MerchantRescueData.DataEntity dataEntity){
        for (int i = 0; i < mRescueList.size(); i++) {
            if (dataEntity == mRescueList.get(i)) {
                mRescueList.remove(dataEntity);
                mRescueAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * @description 修改数据，之后刷新列表
     *
     * @param dataEntity 需要修改的对象
     * @param status 修改后的状态
     */
    private void finishRepairAfter(MaintenanceRecordData.DataEntity dataEntity, String status) {
        for (int i = 0; i < mDataEntityList.size(); i++) {
            if (dataEntity == mDataEntityList.get(i)) {
                mDataEntityList.get(i).setStatus(status);
                mCommonAdapterRepair.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * @description 删除维修信息
     *
     * @param repairId 需要删除的id
     * @param dataEntity 需要删除的对象
     */
    private void deleteRepair(String repairId, MaintenanceRecordData.DataEntity dataEntity) {
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在删除维修...");
        progressDialog.show();
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.repair.del_repair");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("member_code", MerchantDataUtils.MerchantCode);
        APIUtils.params.put("repair_id", repairId);
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, this, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                progressDialog.dismiss();
                Log.i("ssssss",json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if ("succ".equals(jsonObject.getString("rsp"))) {
                        jsonObject = jsonObject.getJSONObject("data");
                        toast(jsonObject.getString("message"));
                        if ("true".equals(jsonObject.getString("status"))) {
                            mDataEntityList.remove(dataEntity);
                            mCommonAdapterRepair.notifyDataSetChanged();
                        }
                    } else {
                        toast("请求失败...");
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

    /**
     * @description 初始化数据
     */
    private void initializationData() {
        pageNum = 1;
        if (mCommonAdapter != null) {
            mCommonAdapter.notifyDataSetChanged();
        }
        if (mCommonAdapterRepair != null) {
            mCommonAdapterRepair.notifyDataSetChanged();
        }
        // Nulling the adapters makes the next successful load attach a fresh adapter to the shared
        // list view instead of notifying a stale one.
        mCommonAdapter = null;
        mCommonAdapterRepair = null;
        mRescueAdapter=null;
        mRescueList.clear();
        mOrderDataEntityList.clear();
        mDataEntityList.clear();
        // The refresh header is closed here, before the reload request is sent.
        if (mPullToRefreshListView.isRefreshing()) {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * @description 拨打电话/导航菜单
     */
    public void showActionSheet() {
        // The theme is applied before the sheet is built; its item clicks come back to onItemClick
        // with the item index.
        setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet menuView = new ActionSheet(this);
        menuView.setCancelButtonTitle("cancel");// before add items
        menuView.addItems(operationContent);// 设置选择内容
        menuView.setItemClickListener(this);// 监听
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();// 显示
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.repair_rb:
                if(isChecked){
                    mDataEntityList.clear();
                    initializationData();
                    initRepairsData();
                }
                break;
            case R.id.rescue_rb:
                if(isChecked){
                    mRescueList.clear();
                    initializationData();
                    obtainMyRescueData();
                }
                break;
            case R.id.electricity_rb:
                if(isChecked){
                    mOrderDataEntityList.clear();
                    initializationData();
                    initElectricityData();
                }
                break;
        }
    }

    @Override
    public void onItemClick(int itemPosition) {
        // Item 0 navigates from DataUtils.LAT and LNG to the tapped rescue's coordinates; any
        // other index dials mobile2Call.
        if(itemPosition==0){//导航
            try {
                // With the map app installed, a bdapp intent URI opens driving directions in it;
                // otherwise the same route opens as a web page and a toast suggests installing the
                // app.
                if(DataUtils.isInstalled("com.baidu.BaiduMap")){
                    Intent intent = Intent.getIntent("intent://map/direction?" +
                            "origin=latlng:"+ DataUtils.LAT+","+DataUtils.LNG+"|name:我家" +
                            "&destination="+lat2Navigation+","+lng2Navigation+"" +
                            "&mode=driving&" +
                            "referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                    startActivity(intent);
                }else {
                    Intent intent = Intent.getIntent("http://api.map.baidu.com/direction?" +
                            "origin=latlng:"+DataUtils.LAT+","+DataUtils.LNG+"|name:我家" +
                            "&destination="+lat2Navigation
                            +","+lng2Navigation
                            +"&mode=driving&" +
                            "region=杭州&" +
                            "output=html");
                    startActivity(intent);
                    toast("建议您安装百度地图APP");
                }

            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }else {//打电话
            Uri uri = Uri.parse("tel:"+mobile2Call);
            // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
            // to the user.
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
        }
    }
}
