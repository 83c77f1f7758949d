/*
 * Shows the alarm records in a list. initContentView sets the layout, registers the screen with
 * ActivityManager, wires the back button and then starts loading. A loading dialog is shown before
 * GetAlarmRecordAbs runs and is dismissed in its callback on either outcome. On success the
 * response is parsed into AlarmRecordData and the adapter is built; otherwise the response text is
 * shown as a toast.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.adapter.CommonAdapter;
import com.lorberio.batterycar.common.adapter.ViewHolder;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.gps.abstractes.GetAlarmRecordAbs;
import com.lorberio.batterycar.gps.entity.AlarmRecordData;

/**
 * 报警记录列表
 *
 */
public class AlarmRecordActivity extends BaseActivity {
    private RelativeLayout backBtn;
    private ListView mListView;
    private AlarmRecordData mAlarmRecordData;
    private CommonAdapter<AlarmRecordData.DataEntity> mCommonAdapter;
    private Dialog progressDialog;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alarm_record);
        ActivityManager.instance().onCreate(this);
        initWidget();
        initData();
    }

    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.list_view);
    }

    private void initData() {
        getAlarmRecord(); // 获取报警记录
    }

    private void getAlarmRecord() {
        // The dialog is kept in a field so the anonymous callback can dismiss it once the request
        // finishes.
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在努力加载数据中...");
        progressDialog.show();
        new GetAlarmRecordAbs() {             // 抽象报警记录列表
            @Override
            public void getData(boolean backState, String response) {
                progressDialog.dismiss();
                if (backState) {
                    // mAlarmRecordData is set only here, so initListView depends on this
                    // successful parse having run first.
                    mAlarmRecordData = JsonUtils.getObject(response, AlarmRecordData.class);
                    initListView();
                } else {
                    toast(response);
                }
            }
        }.getAlarmRecord();
    }

    private void initListView() {
        // The adapter is built on the list from getData directly; each load creates a new adapter
        // rather than updating an old one.
        mCommonAdapter = new CommonAdapter<AlarmRecordData.DataEntity>(this, mAlarmRecordData.getData(), R.layout.item_alarm_record) {
            @Override
            public void convert(ViewHolder helper, AlarmRecordData.DataEntity itemEntity) {
                helper.setText(R.id.time_alarm, "警报时间:" + "    " + itemEntity.getCreateDate());
                // The position is shown as latitude first, then longitude, separated by a comma.
                helper.setText(R.id.address_alarm, "报警位置:" + "    " + itemEntity.getLatitude() + " , " + itemEntity.getLongitude());
                helper.setText(R.id.type_alarm, "警报类型:" + "    " + itemEntity.getAlarmType());
            }
        };
        mListView.setAdapter(mCommonAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
