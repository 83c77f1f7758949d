/*
 * Lists help articles fetched by ObtainArticleListAbs with the argument "1", and opens
 * HelpContentActivity for the tapped one. initData shows a loading dialog and starts the request.
 * On success, the parsed entries are appended to mDataEntityList, and initListView builds a
 * CommonAdapter over that same list that shows each title in an item_area row. A tap passes the
 * row's title and article_id to the detail screen through the shared mIntent.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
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
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.ArticleListData;
import com.lorberio.batterycar.main.abstractes.ObtainArticleListAbs;

import java.util.ArrayList;
import java.util.List;

/***
 *   帮助中心
 */
public class HelpCenterActivity extends BaseActivity {

    private RelativeLayout backBtn;

    private ListView helpListView;

    /**
     * Backs the adapter directly, and item clicks index into it by position, so its order must
     * match the rows on screen.
     */
    private List<ArticleListData.DataEntity> mDataEntityList=new ArrayList<ArticleListData.DataEntity>();
    private CommonAdapter<ArticleListData.DataEntity> mDataEntityCommonAdapter;
    private Intent mIntent;
    private Dialog progressDialog;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_help_center);
         /**
           * 添加活动的入栈
        */
        ActivityManager.instance().onCreate(this);
        initWidget();
        initData();
    }

    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        helpListView = (ListView) findViewById(R.id.help_list);

    }

    private void initData() {
        // Created before the request so that it already exists when the item listener, set later
        // in initListView, uses it.
        mIntent = new Intent();
        progressDialog = ViewUtil.createLoadingDialog(this, HelpCenterActivity.this, "正在努力加载数据中...");
        progressDialog.show();
        /**
         * 1. 通过列表id获取列表信息
         */
        new ObtainArticleListAbs(){
            @Override
            public void getData(boolean b, String data) {
                progressDialog.dismiss();
                if (b){
                    ArticleListData mArticleListData= JsonUtils.getObject(data,ArticleListData.class);
                    // addAll appends, so the list holds the entries from every successful load;
                    // this screen loads once.
                    mDataEntityList.addAll(mArticleListData.getData());
                    initListView();
                }else {
                    toast(data);
                }
            }
        }.obtainArticleList(this, "1");
    }

    private void initListView() {
        // The adapter and the click listener are attached only after data arrives, so the list
        // stays empty on failure.
        mDataEntityCommonAdapter = new CommonAdapter<ArticleListData.DataEntity>(this,mDataEntityList,R.layout.item_area) {
            @Override
            public void convert(ViewHolder helper, ArticleListData.DataEntity item) {
                helper.setText(R.id.name, item.getTitle());
            }
        };
        helpListView.setAdapter(mDataEntityCommonAdapter);
        helpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One Intent serves every tap; putExtra overwrites the previous title and
                // article_id.
                mIntent.setClass(HelpCenterActivity.this,HelpContentActivity.class);
                mIntent.putExtra("title", mDataEntityList.get(position).getTitle());
                mIntent.putExtra("article_id",mDataEntityList.get(position).getArticle_id());
                startActivity(mIntent);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
