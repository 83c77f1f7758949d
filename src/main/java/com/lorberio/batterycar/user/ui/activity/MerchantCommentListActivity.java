/*
 * Shows one merchant's customer comments, with ratings, as a paged list. The merchant comes from
 * the "merchant_code" intent extra, and obtainComment fetches page pageNum for it through
 * ObtainCommentListAbs, appending the rows to mRowsEntityList. Pull down clears the list and
 * restarts at page 1, while pull up requests the next page. initListView binds an adapter to that
 * same list, so later pages need only a notify.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.adapter.CommonAdapter;
import com.lorberio.batterycar.common.adapter.ViewHolder;
import com.lorberio.batterycar.common.tools.DateTool;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.CommentListData;
import com.lorberio.batterycar.main.abstractes.ObtainCommentListAbs;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户评论列表
 */
public class MerchantCommentListActivity extends BaseActivity {
    private RelativeLayout backBtn;//返回按钮
    private PullToRefreshListView commentListView;//评论列表
    private CommonAdapter<CommentListData.DataEntity.RowsEntity> mCommonAdapter;//公共适配器
    private Dialog progressDialog;//等待圆圈
    /**
     * 1-based page number: pull down resets it, pull up raises it, and a failed later page lowers
     * it again.
     */
    private int pageNum = 1;//当前分页数
    private String merchantCode = "";//商户code
    private Intent mIntent;
    /**
     * Backing list for every adapter built in initListView; cleared in place, never replaced.
     */
    private List<CommentListData.DataEntity.RowsEntity> mRowsEntityList = new ArrayList<CommentListData.DataEntity.RowsEntity>();

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_comment_list);
        ActivityManager.instance().onCreate(this);
        mIntent = getIntent();
        initWidget();
        initData();
    }

    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        commentListView = (PullToRefreshListView) findViewById(R.id.comment_list_view);
        addListener();
    }

    private void initData() {
        // getStringExtra gives null when the extra is absent, and that value is then passed on to
        // the request.
        merchantCode = mIntent.getStringExtra("merchant_code");
        obtainComment();//获取指定商户的评论列表
    }

    private void addListener() {
        commentListView.setMode(PullToRefreshBase.Mode.BOTH);
        commentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                // Emptying the list before the request removes old rows at once, so page 1 does
                // not appear below them.
                mRowsEntityList.clear();
                if (mCommonAdapter != null) {
                    mCommonAdapter.notifyDataSetChanged();
                }
                obtainComment();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum += 1;
                obtainComment();
            }
        });
    }

    /**
     * 从后台获取评论列表
     */
    private void obtainComment() {
        // During a pull the list shows its own indicator, so the dialog is created only for the
        // first load.
        if (!commentListView.isRefreshing()) {
            progressDialog = ViewUtil.createLoadingDialog(this, this, "正在努力获取数据中...");
            progressDialog.show();
        }
        new ObtainCommentListAbs() {
            @Override
            public void getData(boolean status, String s) {
                // After a pull no new dialog exists, so this check applies to the one from the
                // first load.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (status) {//评论列表获取成功
                    CommentListData commentListData = JsonUtils.getObject(s, CommentListData.class);
                    // Rows are appended; for page 1 the list was cleared before the request.
                    mRowsEntityList.addAll(commentListData.getData().getRows());
                    // During a pull the adapter (built first if the first load failed) is notified
                    // and the refresh is completed. Otherwise, on the first load, the adapter is
                    // built over mRowsEntityList.
                    if (commentListView.isRefreshing()) {
                        if (mCommonAdapter == null) {
                            initListView();
                        }
                        mCommonAdapter.notifyDataSetChanged();
                        commentListView.onRefreshComplete();
                    } else {
                        initListView();
                    }
                } else {//失败，弹出失败信息
                    toast(s);
                    // A failed pull up asks for the same page again next time.
                    if (pageNum > 1) {
                        pageNum -= 1;
                    }
                    if (commentListView.isRefreshing()) {
                        commentListView.onRefreshComplete();
                    }
                }
            }
        }.obtainCommentData(this, merchantCode, pageNum);
    }

    //初始化ListView
    private void initListView() {
        mCommonAdapter = new CommonAdapter<CommentListData.DataEntity.RowsEntity>(
                this, mRowsEntityList, R.layout.item_merchant_comment) {
            @Override
            public void convert(ViewHolder helper, CommentListData.DataEntity.RowsEntity rowsEntity) {
                // The image URL is a fixed host followed by the row's pic path.
                helper.setImageByUrl(R.id.user_image, "http://www.shop.example/" + rowsEntity.getPic());
                helper.setText(R.id.user_name, rowsEntity.getMember_name());
                // The server's time value is turned into a readable date by
                // DateTool.TimeStampToDate.
                helper.setText(R.id.comment_time, DateTool.TimeStampToDate(rowsEntity.getTime()));
                helper.setText(R.id.comment_content, rowsEntity.getComment());
                RatingBar ratingBar = (RatingBar) helper.getView(R.id.rating_score);
                // rank arrives as text and is parsed to a float for the rating bar; for example
                // "4" becomes 4.0.
                ratingBar.setRating(Float.parseFloat(rowsEntity.getRank()));
            }
        };
        commentListView.setAdapter(mCommonAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
