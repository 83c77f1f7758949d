/*
 * Shows the user's rescue records in a pull-to-refresh list, loads them a page at a time from a
 * remote call, and lets each row cancel, confirm, delete or comment on its record. Paging state
 * lives in pageNum and in the record list, which the adapter and the list callbacks both read and
 * change. A pull down resets to page 1, and a pull up appends the next page. Row buttons in
 * MyRescueAdapter call the package-private methods here, whose success handlers change the
 * matching entry in place and notify the adapter instead of reloading.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.adapter.CommonAdapter;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.MyRescueData;
import com.lorberio.batterycar.main.abstractes.ChangeRescueStatusAbs;
import com.lorberio.batterycar.main.abstractes.DeleteRescueStatusAbs;
import com.lorberio.batterycar.main.abstractes.ObtainMyRescueAbs;
import com.lorberio.batterycar.main.ui.activity.RescueStatusActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyRescueActivity extends BaseActivity {

    private PullToRefreshListView myRescueListView;
    private CommonAdapter<MyRescueData.DataEntity> mCommonAdapter;
    /**
     * Next page to request, counting from 1. A pull down resets it and a pull up advances it.
     */
    private int pageNum = 1;
    /**
     * The adapter draws from this same list, so changes show after notifyDataSetChanged. Pages are
     * appended, not replaced.
     */
    private List<MyRescueData.DataEntity> mDataEntityList = new ArrayList<>();
    private RelativeLayout backBtn;
    /**
     * Holds the loading dialog shown last, and each request's callback dismisses the one in this
     * field.
     */
    private Dialog progressDialog;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Views are bound before the first load, because obtainMyRescueData reads the refreshing
        // state of myRescueListView.
        setContentView(R.layout.activity_my_rescue);
        ActivityManager.instance().onCreate(this);
        initWidget();
        initData();
    }

    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        myRescueListView = (PullToRefreshListView) findViewById(R.id.repair_listView);
        addListener();
    }

    private void initData() {
        obtainMyRescueData();
    }

    /**
     * 添加监听
     */
    private void addListener() {
        // BOTH enables pulling down to reload and pulling up to fetch more.
        myRescueListView.setMode(PullToRefreshBase.Mode.BOTH);
        myRescueListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                // Clearing and notifying before the request removes the old rows at once, so the
                // reloaded page 1 is not appended after them.
                mDataEntityList.clear();
                if (mCommonAdapter != null) {
                    mCommonAdapter.notifyDataSetChanged();
                }
                obtainMyRescueData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances before the request. For example, with pages 1 and 2 shown, this asks
                // for page 3, and its records are appended.
                pageNum++;
                obtainMyRescueData();
            }
        });
    }

    /**
     * 获取我的救援
     */
    private void obtainMyRescueData() {
        // A pull gesture already shows its own indicator, so the dialog appears only for a load
        // not started by pulling.
        if (!myRescueListView.isRefreshing()) {
            progressDialog = ViewUtil.createLoadingDialog(this, this, "正在努力加载数据中...");
            progressDialog.show();
        }

        new ObtainMyRescueAbs() {
            @Override
            public void getData(boolean status, String json) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (status) {
                    MyRescueData myRescueData = JsonUtils.getObject(json, MyRescueData.class);
                    // Appends rather than replaces. A pull down has already emptied the list, so
                    // its page 1 starts fresh.
                    mDataEntityList.addAll(myRescueData.getData());

                    // The adapter is only created by initListView, so a refresh that succeeds
                    // before any non-refresh load has finished builds it first.
                    if (myRescueListView.isRefreshing()) {
                        if (mCommonAdapter == null) {
                            initListView();
                        }
                        mCommonAdapter.notifyDataSetChanged();
                        myRescueListView.onRefreshComplete();
                    } else {
                        // A plain load builds a new adapter and item listener over the same list.
                        initListView();
                    }

                } else {
                    toast(json);
                    // A failed pull up asks for the same page again next time.
                    if (pageNum > 1) {
                        pageNum--;
                    }
                    if (myRescueListView.isRefreshing()) {
                        myRescueListView.onRefreshComplete();
                    }
                }
            }
        }.obtainMyRescue(this, "", pageNum);
    }

    /**
     * 初始化listView
     */
    private void initListView() {
        // Passes the activity so that row buttons can call changeRescueStatus, deleteRescue and
        // goComment.
        mCommonAdapter = new MyRescueAdapter(this, this, mDataEntityList, R.layout.item_repair_record);
        myRescueListView.setAdapter(mCommonAdapter);

        myRescueListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.setClass(MyRescueActivity.this, RescueStatusActivity.class);
            // The list reports positions one past the data index, so tapping the first record
            // gives position 1 and reads entry 0.
            intent.putExtra("rescue_id", mDataEntityList.get(position - 1).getRescue_id());
            startActivity(intent);
        });
    }


    /**
     * 更改我的救援状态
     *
     * @param data      本条记录数据
     * @param rescueId  救援id
     * @param status_s  将要变成什么状态
     */
    final void changeRescueStatus(final MyRescueData.DataEntity data, String rescueId, final int status_s) {
        // Sends the new status code for the record. On success it updates only the local entry, so
        // the row redraws without a reload. On failure it shows the returned message and leaves
        // the row as it was.
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在努力加载数据...");
        progressDialog.show();
        new ChangeRescueStatusAbs() {
            @Override
            public void getData(boolean status, String message) {
                progressDialog.dismiss();
                if (status) {
                    finishRepairAfter(data, status_s);
                } else {
                    toast(message);
                }
            }
        }.changeRescueStatus(rescueId, status_s);
    }

    /**
     * 完成救援
     *
     * @param dataEntity 完成救援数据
     * @param status     将要变成什么状态
     */
    private void finishRepairAfter(MyRescueData.DataEntity dataEntity, final int status) {
        for (int i = 0; i < mDataEntityList.size(); i++) {
            // Matches by reference, so only the object the row passed is updated. If a pull down
            // has replaced the list since, nothing matches and nothing changes. The int is stored
            // as text: 6 becomes "6", which the adapter then reads to show a delete button.
            if (dataEntity == mDataEntityList.get(i)) {
                mDataEntityList.get(i).setStatus(status + "");
                mCommonAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 删除救援记录
     *
     * @param dataEntity  相关记录的数据
     * @param memberCode  会员ID
     * @param rescueId    救援id
     */
    final void deleteRescue(final MyRescueData.DataEntity dataEntity, String memberCode, String rescueId) {
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在删除...");
        // Asks for the record's deletion, and on success drops that same object from the shared
        // list.
        progressDialog.show();
        new DeleteRescueStatusAbs() {
            @Override
            public void getData(boolean status, String message) {
                progressDialog.dismiss();
                if (status) {
                    deleteAfter(dataEntity);
                } else {
                    toast(message);
                }
            }
        }.deleteRescueStatus("", rescueId);
    }

    /**
     * 删除救援记录后刷新界面
     *
     * @param dataEntity 数据
     */
    private void deleteAfter(MyRescueData.DataEntity dataEntity) {
        for (int i = 0; i < mDataEntityList.size(); i++) {
            if (dataEntity == mDataEntityList.get(i)) {
                // The break ends the loop right after the removal, before the shifted indexes are
                // read.
                mDataEntityList.remove(dataEntity);
                mCommonAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 去评价
     *
     * @param commentCode  相关订单的id
     * @param merchantCode 商家代码
     */
    final void goComment(String commentCode, String merchantCode, int position) {
        // Opens the comment screen for a rescue record. It passes the row position so the result
        // can flag that same row, and sends the product and order extras empty.
        Intent intent = new Intent();
        intent.setClass(MyRescueActivity.this, CommentActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("comment_code", commentCode);
        intent.putExtra("comment_type", "rescue");
        intent.putExtra("merchant_code", merchantCode);
        intent.putExtra("product_id", "");
        intent.putExtra("order_id", "");
        startActivityForResult(intent, 8);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 7 for request 8 marks the record at the returned position as commented,
        // which hides its comment button on redraw. A missing position extra falls back to 0.
        if (requestCode == 8 && resultCode == 7) {
            mDataEntityList.get(data.getIntExtra("position", 0)).setComment_status(true);
            mCommonAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View view) {
        // Only the back button is handled, and it closes the screen.
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }

    }

}
