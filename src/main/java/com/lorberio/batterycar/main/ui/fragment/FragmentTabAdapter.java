/*
 * Switches the main screen between tab fragments inside one container. Each fragment is added the
 * first time it is shown and is afterwards only hidden and shown. Because hide and show run no
 * lifecycle callbacks, showTab calls onPause and onResume by hand, and the static index records
 * the visible page for every fragment to read.
 */
package com.lorberio.batterycar.main.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import java.util.List;

/**
 * 首页底部标签切换：标签页是框架 Fragment（BaseFragment），第一次选中时添加，之后只隐藏/显示。
 */
public class FragmentTabAdapter {

    /**
     * 当前显示的标签页：0 换电，1 救援，2 发现，3 我的。各标签页的 onResume 只在与自己相等时工作，
     * 所以它总在标签页的 onResume 之前设好。
     */
    public static int index = 0;

    private Activity mActivity;
    private List<Fragment> mFragments;
    private int mContainerId;

    public FragmentTabAdapter(Activity activity, List<Fragment> fragments, int containerId) {
        mActivity = activity;
        mFragments = fragments;
        mContainerId = containerId;
        // 首先创建并显示第 0 页
        index = 0;
        // The first page is added here, so showTab never sees page 0 as not yet added.
        activity.getFragmentManager().beginTransaction().add(containerId, fragments.get(0)).commit();
    }

    /**
     * 切换到第 idx 页：隐藏的页暂停，显示的页恢复（hide/show 本身不走生命周期）
     */
    public void showTab(int idx) {
        if (idx == index) {
            return;
        }
        Fragment current = mFragments.get(index);
        Fragment next = mFragments.get(idx);
        current.onPause();
        index = idx;
        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction().hide(current);
        if (next.isAdded()) {
            ft.show(next);
            next.onResume();
        } else {
            // A newly added fragment gets its onResume from the normal lifecycle once the commit
            // runs, so it is not called by hand here.
            ft.add(mContainerId, next);
        }
        ft.commit();
    }
}
