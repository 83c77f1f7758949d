/*
 * Shows the signed-in user's repair records in a pull-to-refresh list. The list pages through
 * mobileapp.repair.get_my_repair results, and each row can cancel, complete, delete or comment on
 * its record. Every request here first calls APIUtils.getParams(), then fills the static
 * APIUtils.params map, sends the URL built by getApi through RequestManager.get, and gets its
 * answer through a RequestListener. mDataEntityList is the one list that every adapter built here
 * wraps, so handlers change it in place and then call notifyDataSetChanged. progressDialog is
 * shared by all requests and points at the dialog created last.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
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
import com.lorberio.batterycar.entity.internet.RepairRecordData;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;
import com.lorberio.batterycar.main.tools.CheckStatus;
import com.lorberio.batterycar.user.callback.LoginCallBack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairRecordActivity extends BaseActivity {

    /**
     * Sent as page_no. It starts at 1, and a pull down sets it back to 1. Each pull up adds one,
     * so the first load asks for page 1 and two pull ups then ask for pages 2 and 3.
     */
    private int pageNum = 1;
    private RelativeLayout backBrn;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Null until initListView first runs. That happens inside the first initRepairData, before its
     * request is sent, so the pull handlers and response callbacks that call notifyDataSetChanged
     * find an adapter.
     */
    private CommonAdapter<RepairRecordData.DataEntity> mEntityCommonAdapter;
    private Dialog progressDialog;
    /**
     * Backing list handed to every adapter that initListView builds. Pages are appended to it, and
     * rows are updated or removed in place, followed by notifyDataSetChanged.
     */
    private List<RepairRecordData.DataEntity> mDataEntityList = new ArrayList<>();

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_repair_record);
        // Widgets must be found before initData, because initRepairData reads
        // mPullToRefreshListView.isRefreshing() at once.
        initWidget();
        initData();
    }

    private void initWidget() {
        backBrn = (RelativeLayout) findViewById(R.id.back_btn);
        // The activity itself receives this click; onClick finishes the screen for back_btn.
        backBrn.setOnClickListener(this);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.repair_listView);
        addListener();
    }

    private void initData() {
        initRepairData();
    }

    private void addListener() {
        // Mode.BOTH turns on both gestures. A pull down reloads from page 1, and a pull up asks
        // for the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                // The list is emptied before the request, so the page 1 response appends into an
                // empty list and replaces the old rows instead of duplicating them.
                mDataEntityList.clear();
                mEntityCommonAdapter.notifyDataSetChanged();
                RepairRecordActivity.this.initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum += 1;
                RepairRecordActivity.this.initData();
            }
        });
    }

    private void initRepairData() {
        // During a pull gesture the list header already shows progress, so the dialog is only
        // created, and the adapter built, for the first load. progressDialog always holds the
        // most recently created dialog.
        if (!mPullToRefreshListView.isRefreshing()) {
            progressDialog = ViewUtil.createLoadingDialog(this, this, "正在努力获取数据中...");
            progressDialog.show();
            initListView();
        }
        // getParams is called before any put. getApi then turns the filled map into the GET URL.
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.repair.get_my_repair");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("page_no", pageNum);
        String Url = APIUtils.getApi(APIUtils.params);
        RequestManager.get(Url, this, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                // During a pull this dismisses the dialog created for the first load, since no new
                // dialog is made while refreshing.
                progressDialog.dismiss();
                Log.d("repair", result);
                // 登录过期时自动重新登录，成功后再取一次
                if (!CheckStatus.isToken(result, new LoginCallBack() {
                    @Override
                    public void success() {
                        initRepairData();
                    }

                    @Override
                    public void error() {
                        toast("数据异常，请重新登录");
                    }
                })) {
                    return;
                }
                // The whole page from getData() is appended. After a pull down the list was
                // cleared first; after a pull up the page lands after the rows already shown.
                RepairRecordData data = JsonUtils.getObject(result, RepairRecordData.class);
                mDataEntityList.addAll(data.getData());
                // The first load builds the adapter again over the list. Later pull loads reuse
                // the one built before the first request, as the pull handlers do.
                if (mPullToRefreshListView.isRefreshing()) {
                    mPullToRefreshListView.onRefreshComplete();
                    mEntityCommonAdapter.notifyDataSetChanged();
                } else {
                    initListView();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // The dialog is dismissed on both outcomes, so a failed first load does not leave
                // it on screen.
                progressDialog.dismiss();
                toast("请检查网络连接");
                if (mPullToRefreshListView.isRefreshing()) {
                    mPullToRefreshListView.onRefreshComplete();
                    // a failed pull up asks for the same page again
                    pageNum = Math.max(1, pageNum - 1);
                }
            }
        });
    }

    private void initListView() {
        // Builds a new adapter over the shared mDataEntityList and attaches it. Each row maps its
        // status code to a label and to what its buttons send.
        mEntityCommonAdapter = new CommonAdapter<RepairRecordData.DataEntity>(
                RepairRecordActivity.this, mDataEntityList, R.layout.item_repair_record) {

            @Override
            public void convert(ViewHolder helper, RepairRecordData.DataEntity item) {
                // Each bind starts from cancel visible and operation hidden, because ListView
                // reuses row views. Only completed rows without a comment show the operation
                // button again.
                helper.setViewVisible(R.id.cancel_btn);
                helper.setViewGone(R.id.operation_btn);
                helper.setText(R.id.repair_id, "维修编号:" + item.getRepair_id());
                String status = null;
                // Status "0" asks finish_repairs to set "2", which this list then shows as
                // cancelled by the user with a delete button.
                if ("0".equals(item.getStatus())) {
                    status = "商户未确认";
                    helper.setText(R.id.cancel_btn, "取消");
                    helper.setClickListener(R.id.cancel_btn, view -> {
                        finishRepair(item.getRepair_id(), item, "2");
                    });
                } else if ("1".equals(item.getStatus())) {
                    status = "已完成";
                    helper.setText(R.id.cancel_btn, "删除");
                    helper.setClickListener(R.id.cancel_btn, view -> {
                        deleteRepair(item);
                    });
                    // A false comment_status means the record has not been commented yet, so the
                    // comment button is offered.
                    if (!item.getComment_status()) {
                        helper.setViewVisible(R.id.operation_btn);
                        helper.setText(R.id.operation_btn, "评论");
                        helper.setClickListener(R.id.operation_btn, view -> {
                            // The row index from getPosition travels to CommentActivity and comes
                            // back in onActivityResult to mark this row.
                            goComment(item.getRepair_id(), item.getMember_code(), helper.getPosition());
                        });
                    } else {
                        helper.setViewGone(R.id.operation_btn);
                    }
                } else if ("2".equals(item.getStatus())) {
                    status = "用户取消维修";
                    helper.setText(R.id.cancel_btn, "删除");
                    helper.setClickListener(R.id.cancel_btn, view -> {
                        deleteRepair(item);
                    });
                } else if ("3".equals(item.getStatus())) {
                    status = "商户拒绝";
                    helper.setText(R.id.cancel_btn, "删除");
                    helper.setClickListener(R.id.cancel_btn, view -> {
                        deleteRepair(item);
                    });
                } else if ("4".equals(item.getStatus())) {
                    // Status "4" sends "1", so after success the row turns into a completed row
                    // with delete and, if uncommented, comment.
                    status = "商户已接单";
                    helper.setText(R.id.cancel_btn, "完成");
                    helper.setClickListener(R.id.cancel_btn, view -> {
                        finishRepair(item.getRepair_id(), item, "1");
                    });
                }
                helper.setText(R.id.repair_status, status);
                helper.setImageByUrl(R.id.ivLogo, "http://www.images.example/" + item.getBusiness_pic());
                helper.setText(R.id.merchant_name, item.getBusiness_name() + "\n联系方式:" + item.getBusiness_mobile() +
                        "\n地址:" + item.getBusiness_addr());
                helper.setText(R.id.subscribe_time, "预约时间:" + item.getSubscribe_time());
                helper.setText(R.id.repair_content, "问题描述:" + item.getDescription());
                // create_time is turned into readable text by DateTool.TimeStampToDate.
                helper.setText(R.id.create_time, DateTool.TimeStampToDate(item.getCreate_time()));
            }
        };
        mPullToRefreshListView.setAdapter(mEntityCommonAdapter);
    }

    /**
     * Sends the new status for one record. If the reply has rsp "succ", the server message is
     * shown. If data.status is also "true", the row changes locally without reloading. A reply
     * missing these keys throws JSONException, which is only printed; the dialog is already
     * dismissed by then.
     */
    final void finishRepair(String repairId, final RepairRecordData.DataEntity dataEntity, final String status) {
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在取消维修...");
        progressDialog.show();
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.repair.finish_repairs");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("member_code", dataEntity.getMember_code());
        APIUtils.params.put("repair_id", repairId);
        APIUtils.params.put("status", status);
        String url = APIUtils.getApi(APIUtils.params);
        RequestManager.get(url, this, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.i("finishi", result);
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    // Any rsp other than "succ" leaves the row as it was.
                    if ("succ".equals(object.getString("rsp"))) {
                        object = object.getJSONObject("data");
                        toast(object.getString("message"));
                        if ("true".equals(object.getString("status"))) {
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
     * The match uses ==, so only the very object bound to the clicked row is found. After a pull
     * down has replaced the list, an old object matches nothing and no row changes. The loop stops
     * at the first match.
     */
    private void finishRepairAfter(RepairRecordData.DataEntity data, String status) {
        for (int i = 0; i < mDataEntityList.size(); i++) {
            if (data == mDataEntityList.get(i)) {
                mDataEntityList.get(i).setStatus(status);
                mEntityCommonAdapter.notifyDataSetChanged();
                break;
            }
        }
    }


    /**
     * memberCode holds the row's member code and is sent as merchant_code. Request code 8 is the
     * one checked in onActivityResult.
     */
    final void goComment(String repair_id, String memberCode, int position) {
        Intent intent = new Intent();
        intent.setClass(RepairRecordActivity.this, CommentActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("comment_code", repair_id);
        intent.putExtra("comment_type", "repair");
        intent.putExtra("merchant_code", memberCode);
        intent.putExtra("product_id", "");
        intent.putExtra("order_id", "");
        startActivityForResult(intent, 8);
    }

    /**
     * The reply is checked the same way as in finishRepair. The record is dropped only when rsp is
     * "succ" and data.status is "true".
     */
    final void deleteRepair(final RepairRecordData.DataEntity data) {
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在删除维修...");
        progressDialog.show();
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.repair.del_repair");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("repair_id", data.getRepair_id());
        String url = APIUtils.getApi(APIUtils.params);
        RequestManager.get(url, this, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                progressDialog.dismiss();
                Log.i("ssssss", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if ("succ".equals(object.getString("rsp"))) {
                        object = object.getJSONObject("data");
                        toast(object.getString("message"));
                        if ("true".equals(object.getString("status"))) {
                            // List.remove(Object) drops the first element equal to data and leaves
                            // the list unchanged if none is.
                            mDataEntityList.remove(data);
                            mEntityCommonAdapter.notifyDataSetChanged();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result 7 from the comment screen marks the item at "position" as commented
        if (requestCode == 8 && resultCode == 7) {
            // Falls back to 0 when the extra is missing. The index is the one read when the
            // comment button was clicked.
            int position = intent.getIntExtra("position", 0);
            mDataEntityList.get(position).setComment_status(true);
            mEntityCommonAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Only back_btn is handled; clicks from other views do nothing here.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
