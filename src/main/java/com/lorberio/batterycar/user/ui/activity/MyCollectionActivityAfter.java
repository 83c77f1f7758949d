/*
 * Hosts the collection screen as two swipeable tabs, a ViewPager fed by BlogFragmentListAdapter
 * and titled by a PagerSlidingTabStrip. Each page is a DisplayList fragment that receives its page
 * index as the string argument "type": "0" for the battery-swap tab and "1" for the repair tab.
 * Only the back button is wired in onClick.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.adapter.CommonAdapter;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.CollectionData;
import com.lorberio.batterycar.main.abstractes.ObtainCollectionAbs;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class MyCollectionActivityAfter extends BaseActivity {

    private TextView tvelectricity, tvrescue;
    private RelativeLayout backBtn;//返回按钮
    private PullToRefreshListView collectListView;//收藏
    private CommonAdapter<CollectionData.DataEntity> mCommonAdapter;//收藏适配器
    private Dialog progressDialog;
    private PagerSlidingTabStrip tabs;
    private ViewPager vpData;
    private CollectionData collectionData;
    private String type = "electricity";
    private int pageNum = 1;
    private List<CollectionData.DataEntity> mEntityList = new ArrayList<CollectionData.DataEntity>();

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_collection_after);
        ActivityManager.instance().onCreate(this);

        tvelectricity = (TextView) findViewById(R.id.tvelectricity);
        tvrescue = (TextView) findViewById(R.id.tvrescue);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        vpData = (ViewPager) findViewById(R.id.vp_data);
        initWidget();
    }

    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        // Tabs are stretched to share the strip's full width.
        tabs.setShouldExpand(true);
        vpData.setAdapter(new BlogFragmentListAdapter(getSupportFragmentManager()));
        // The strip is attached after the pager has its adapter, and it takes the tab titles from
        // that adapter's getPageTitle.
        tabs.setViewPager(vpData);
    }

    private void obtainCollectionData() {
        if (mEntityList != null) {
            mEntityList.clear();
        }
        if (!collectListView.isRefreshing()) {
            progressDialog = ViewUtil.createLoadingDialog(MyCollectionActivityAfter.this, MyCollectionActivityAfter.this, "正在努力加载数据中...");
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
                    if (collectListView.isRefreshing()) {
                        mCommonAdapter.notifyDataSetChanged();
                        collectListView.onRefreshComplete();
                    }
                } else {
                    toast(result);
                    if (collectListView.isRefreshing()) {
                        collectListView.onRefreshComplete();
                    }
                }
            }
        }.obtainCollection(MyCollectionActivityAfter.this, pageNum, type);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    /**
     * Supplies the two tab pages and their titles to the ViewPager.
     */
    class BlogFragmentListAdapter extends FragmentPagerAdapter {

        public BlogFragmentListAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new DisplayList is created on each call, and its position is passed as a string,
            // e.g. position 1 gives "type" = "1".
            Fragment fragment = new DisplayList();
            Bundle bundle = new Bundle();
            bundle.putString("type", position + "");
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {

            // Fixed at two pages, matching the cases 0 and 1 in getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            switch (position) {
                case 0:
                    title = "换电";
                    break;
                case 1:
                    title = "维修";
                    break;
                default:
                    // Any position outside 0 and 1 throws instead of returning a title.
                    throw new RuntimeException("页数不存在");
            }
            return title;
        }

    }
}
