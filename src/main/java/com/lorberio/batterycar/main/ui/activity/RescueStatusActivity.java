/*
 * Shows the status log of one rescue as a list. The rescue id comes from the launching intent, and
 * the log is fetched once behind a loading dialog. On success the entries are appended to a field
 * list, and the adapter is then built on that list; a failed request only shows the error text.
 */
package com.lorberio.batterycar.main.ui.activity;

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
import com.lorberio.batterycar.common.adapter.ViewHolder;
import com.lorberio.batterycar.common.tools.DateTool;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.RescueStatusData;
import com.lorberio.batterycar.main.abstractes.ObtainRescueStatusAbs;

import java.util.ArrayList;
import java.util.List;

public class RescueStatusActivity extends BaseActivity {
    private RelativeLayout backBtn;
    private ListView statusListView;
    private Dialog progressDialog;
    private String rescueId;
    private Intent mIntent;
    /**
     * Backing list handed to the adapter; only the status callback fills it.
     */
    private List<RescueStatusData.DataEntity> mDataEntityList = new ArrayList<>();
    private CommonAdapter<RescueStatusData.DataEntity> mCommonAdapter;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rescue_status);
        ActivityManager.instance().onCreate(this);
        initWidget();
        initData();
    }

    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        statusListView = (ListView) findViewById(R.id.status_list);
    }

    private void initData() {
        mIntent = getIntent();
        rescueId = mIntent.getStringExtra("rescue_id");
        ObtainRescueStatus();
    }

    private void ObtainRescueStatus() {
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在努力加载数据中...");
        progressDialog.show();
        new ObtainRescueStatusAbs() {
            @Override
            public void getData(boolean status, String json) {
                progressDialog.dismiss();
                if (status) {
                    RescueStatusData rescueStatusData = JsonUtils.getObject(json, RescueStatusData.class);
                    mDataEntityList.addAll(rescueStatusData.getData());
                    // The adapter is created only after data arrives, so the list view stays empty
                    // until then and after a failure.
                    initListView();
                } else {
                    toast(json);
                }

            }
        }.ObtainRescueStatus(this, rescueId);
    }

    private void initListView() {
        mCommonAdapter = new CommonAdapter<RescueStatusData.DataEntity>(this, mDataEntityList, R.layout.item_rescue_status) {
            @Override
            public void convert(ViewHolder helper, RescueStatusData.DataEntity item) {
                helper.setText(R.id.content, item.getLog_text());
                // The entry's alttime timestamp is turned into display text by DateTool.
                helper.setText(R.id.time, DateTool.TimeStampToTime(item.getAlttime()));
                // Marks any row whose log id matches the first entry's: the status view turns red
                // and the gray connector line is hidden. Other entries that share that id are
                // marked too.
                if (item.getLog_id().equals(mDataEntityList.get(0).getLog_id())) {
                    helper.setBgColor(R.id.status_color, R.color.red);
                    helper.setViewGone(R.id.line_gray);
                }
            }
        };
        statusListView.setAdapter(mCommonAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
