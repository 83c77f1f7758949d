/*
 * Hosts the main screen with four bottom tabs, each backed by a fragment. The RadioGroup's
 * checked-change callback recolours the tab labels and turns the checked button's position into a
 * page index for FragmentTabAdapter, which switches the visible fragment. The back key must be
 * pressed twice within two seconds to finish.
 */
package com.lorberio.batterycar.main.ui.activity;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.main.ui.fragment.FindFragment;
import com.lorberio.batterycar.main.ui.fragment.ForElectricityFragment;
import com.lorberio.batterycar.main.ui.fragment.FragmentTabAdapter;
import com.lorberio.batterycar.main.ui.fragment.MineFragment;
import com.lorberio.batterycar.main.ui.fragment.RescueFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：会员登录或注册后进入，底部四个标签（换电、救援、发现、我的）
 */
public class IndexActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private FragmentTabAdapter mTabAdapter;
    private long mExitTime;// 程序两次退出控制时间

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_index);
        // Paired with the ActivityManager.instance().onDestroy call in onDestroy.
        ActivityManager.instance().onCreate(this);
        // The list order must match the order of the RadioGroup's children, because
        // onCheckedChanged uses a child's position as the page index.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new ForElectricityFragment());
        fragments.add(new RescueFragment());
        fragments.add(new FindFragment());
        fragments.add(new MineFragment());
        mTabAdapter = new FragmentTabAdapter(this, fragments, R.id.index_content);
        ((RadioGroup) findViewById(R.id.index_tabs)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // 选中的标签文字变红，其余恢复默认色
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child of the group is cast to RadioButton, so that layout group must hold only
            // RadioButtons.
            RadioButton tab = (RadioButton) group.getChildAt(i);
            if (tab.getId() == checkedId) {
                tab.setTextColor(Color.parseColor(AppHomeActivity.FONT_COLOR_CLICK));
                mTabAdapter.showTab(i);
            } else {
                tab.setTextColor(Color.parseColor(AppHomeActivity.FONT_COLOR_DEFAULT));
            }
        }
    }

    /**
     * Nothing on this screen registers the activity as a click listener, so there is nothing to
     * handle.
     */
    @Override
    public void onClick(View v) {
    }

    /*
     * 连续点击两次，退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mExitTime starts at 0, so the first press always shows the hint. For example, a
            // press at 10,000 ms records that time, a press at 11,500 ms (1,500 ms later)
            // finishes, and a press at 12,500 ms would show the hint again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the key so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.instance().onDestroy(this);
        super.onDestroy();
    }
}
