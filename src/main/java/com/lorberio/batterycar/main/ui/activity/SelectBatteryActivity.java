/*
 * Lists the battery models already held in DataUtils.sBatteryModelData and returns the tapped one
 * to the caller. Picking a row sends back result code 1 with the row position under "num", which
 * indexes that same shared list. Leaving by the back button sets no result.
 */
package com.lorberio.batterycar.main.ui.activity;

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
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.entity.internet.BatteryModelData;

public class SelectBatteryActivity extends BaseActivity {
    private RelativeLayout backBtn;
    private ListView batteryListView;
    private CommonAdapter<BatteryModelData.DataEntity> mCommonAdapter;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_battery_selected);
        ActivityManager.instance().onCreate(this);
        initWidget();
        initData();
    }

    private void initWidget(){
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        batteryListView = (ListView) findViewById(R.id.battery_list);
    }

    private void initData(){
        // DataUtils.sBatteryModelData is dereferenced here without a check, so it has to be set
        // before this screen starts.
        mCommonAdapter = new CommonAdapter<BatteryModelData.DataEntity>(this, DataUtils.sBatteryModelData.getData(), R.layout.item_battery_select) {
            @Override
            public void convert(ViewHolder helper, BatteryModelData.DataEntity item) {
                helper.setText(R.id.battery_name, item.getName());
            }
        };
        batteryListView.setAdapter(mCommonAdapter);
        batteryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                // The position indexes sBatteryModelData.getData(); for example, tapping the third
                // row returns 2.
                intent.putExtra("num",position);
                setResult(1,intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
                break;
        }
    }
}
