/*
 * Lists the user's messages page by page in a pull-to-refresh list and marks a message read when
 * it is tapped. A pull down resets to page 1 and clears the rows; a pull up asks for the next
 * page. Both go through obtainMessageData, which appends results to mListEntityList, the same list
 * the adapter wraps. The adapter is built on the first plain load, or on a refresh if it is still
 * null, and is only notified after that. A tap sends a read request, and on success the row's read
 * status is set locally so it redraws in gray.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.adapter.CommonAdapter;
import com.lorberio.batterycar.common.adapter.ViewHolder;
import com.lorberio.batterycar.common.tools.DateTool;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.MessageData;
import com.lorberio.batterycar.main.abstractes.ObtainMessageAbs;
import com.lorberio.batterycar.main.abstractes.ReaderMessageAbs;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户消息页面
 */
public class UserMessageActivity extends BaseActivity {

    private RelativeLayout backBtn; // 返回按钮

    private PullToRefreshListView messageListView;

    // 分页页码
    private int pageNum = 1;
    private CommonAdapter<MessageData.DataEntity.ListEntity> mCommonAdapter;
    /**
     * The adapter holds this same list instance, so clearing or appending it and then calling
     * notifyDataSetChanged updates the rows without a new adapter.
     */
    private List<MessageData.DataEntity.ListEntity> mListEntityList = new ArrayList<>();
    private Dialog progressDialog;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_message);
        // Registers the activity with the shared ActivityManager right after its layout is set.
        ActivityManager.instance().onCreate(this);

        initWidget();
        initData();
    }

    // 初始化控件
    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        messageListView = (PullToRefreshListView) findViewById(R.id.message_list_view);

        addListener();
    }

    private void initData() {
        obtainMessageData();
    }

    private void addListener() {
        // BOTH turns on pull down and pull up, which map to the two callbacks below.
        messageListView.setMode(PullToRefreshBase.Mode.BOTH);
        messageListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                // Rows are cleared and the adapter notified before the request, so the list
                // empties at once. The null check covers a pull before any load has succeeded.
                mListEntityList.clear();
                if (mCommonAdapter != null) {
                    mCommonAdapter.notifyDataSetChanged();
                }
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request and stepped back in the callback if the
                // request fails.
                pageNum += 1;  // 单元+1
                initData();
            }
        });
    }

    private void obtainMessageData() {
        // During a pull, the list's own indicator shows progress, so the dialog is shown only for
        // the initial load.
        if (!messageListView.isRefreshing()) {
            progressDialog = ViewUtil.createLoadingDialog(UserMessageActivity.this, UserMessageActivity.this,"正在努力加载数据中...");
            progressDialog.show();
        }

        new ObtainMessageAbs() {

            @Override
            public void getData(boolean isSuccess, String jsonData) {

                // Checked because a pull refresh shows no new dialog, and the field then still
                // holds an earlier dialog that was already dismissed.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (isSuccess) {
                    MessageData messageData = JsonUtils.getObject(jsonData, MessageData.class);
                    // 如果data=null 删除
                    if (messageData.getData() == null) {
                        // A response with null data removes all rows, including rows from earlier
                        // pages.
                        mListEntityList.clear();
                    } else {
                        // 加入数据队列
                        mListEntityList.addAll(messageData.getData().getList());
                    }
                    //如果是刷新数据
                    if (messageListView.isRefreshing()) {
                        // Refreshes reuse the adapter and just notify it of changes; a refresh
                        // after a failed first load builds it through initListView first.
                        if (mCommonAdapter == null) {
                            initListView();
                        }
                        mCommonAdapter.notifyDataSetChanged();
                        messageListView.onRefreshComplete();
                    } else {
                        // Reached on the initial load, which creates the adapter over the shared
                        // list.
                        initListView();
                    }
                } else {
                    toast(jsonData);
                    // A failed pull up asks for the same page again next time.
                    if (pageNum > 1) {
                        pageNum -= 1;
                    }

                    if (messageListView.isRefreshing()) {
                        // The indicator is ended on failure as well, or the list would stay in its
                        // refreshing state.
                        messageListView.onRefreshComplete();
                    }
                }
            }
        }.obtainMessage(UserMessageActivity.this, pageNum, "false");
    }

    private void initListView() {
         // Each row shows the title and content with prefixes and the timestamp formatted by
         // DateTool. Rows whose read status is the string "true" get gray content and time.
         mCommonAdapter = new CommonAdapter<MessageData.DataEntity.ListEntity>(UserMessageActivity.this, mListEntityList, R.layout.item_user_message) {
            @Override
            public void convert(ViewHolder helper, MessageData.DataEntity.ListEntity item) {
                helper.setText(R.id.title, "标题:" + item.getTitle());
                helper.setText(R.id.comment, "内容:" + item.getComment());
                helper.setText(R.id.time, DateTool.TimeStampToDate(item.getTime()));
                //判断当前消息是否已读过 如果已读过则改变展示
                if("true".equals(item.getMem_read_status())){
                    helper.setFontColor(R.id.comment,getResources().getColor(R.color.gray_text));
                    helper.setFontColor(R.id.time,getResources().getColor(R.color.gray_text));
                }
            }
        };
        messageListView.setAdapter(mCommonAdapter);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one higher than the message's index in the list, so
                // position 1 maps to index 0. The same index is passed on so the callback updates
                // the right entry.
                readerMessage(mListEntityList.get(position-1).getComment_id(),position-1);
            }
        });
    }

    // 将消息标记为已读
    private void readerMessage(String comment_id,final int position){
        // Each read request replaces the dialog field with a new dialog.
        progressDialog = ViewUtil.createLoadingDialog(UserMessageActivity.this, UserMessageActivity.this,"正在阅读...");
        progressDialog.show();
        new ReaderMessageAbs(){

            @Override
            public void getData(boolean isSuccess, String message) {
                progressDialog.dismiss();
                if(isSuccess){
                    //重新写入View
                    mListEntityList.get(position).setMem_read_status("true");
                    mCommonAdapter.notifyDataSetChanged();
                }else{
                    toast(message);
                }
            }
        }.readerMessage(UserMessageActivity.this,comment_id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
