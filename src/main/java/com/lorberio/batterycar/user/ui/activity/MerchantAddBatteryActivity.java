/*
 * Lets a merchant set the battery stock for one battery model. On start, getBatteryModel loads the
 * model list, and only if that succeeds does getBatteryNum load the merchant's counts per
 * goods_id. refreshData then shows the model picked by battery_num and that model's counts.
 * Picking another model goes through SelectBatteryActivity, which returns an index into the same
 * shared DataUtils.sBatteryModelData list. Submitting sends the typed count for the chosen model's
 * goods_id and reloads the counts, so the fields end up showing the server's values.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.BatteryModelData;
import com.lorberio.batterycar.entity.internet.BatteryNumData;
import com.lorberio.batterycar.main.abstractes.BatteryModelAbstract;
import com.lorberio.batterycar.main.abstractes.ChangeBatteryNumAbs;
import com.lorberio.batterycar.main.abstractes.GetBatteryNumAbs;
import com.lorberio.batterycar.main.tools.MerchantDataUtils;
import com.lorberio.batterycar.main.ui.activity.SelectBatteryActivity;

/**
 * 商户换电-添加电池
 */
public class MerchantAddBatteryActivity extends BaseActivity {

    private RelativeLayout backBtn;//返回按钮
    private TextView titleName;//标题
    private TextView batteryModel;//电池型号
    private BatteryNumData batteryNumData;//电池数量数据实体类
    private EditText addNumEdt;//添加编辑框
    private TextView canUseTv;//可用数量
    private TextView usingTv;//已用存货
    private Button submitBtn;//提交按钮
    /**
     * Holds only the most recently created loading dialog, and that is the one getBatteryNum's
     * callback dismisses.
     */
    private Dialog progressDialog;//等待圆圈
    /**
     * Index into DataUtils.sBatteryModelData.getData(), not a count; 0 shows the first model until
     * another is picked.
     */
    private int battery_num = 0;//电池型号代号

    //关闭等待圆圈，弹出提交成功消息并关闭界面
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            toast("提交成功!");
            finish();
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_battery);
        initWidget();
        initData();
    }

    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.button_back);
        backBtn.setOnClickListener(this);
        titleName = (TextView) findViewById(R.id.title_name);
        batteryModel = (TextView) findViewById(R.id.battery_model);
        batteryModel.setOnClickListener(this);
        addNumEdt = (EditText) findViewById(R.id.battery_num);
        canUseTv = (TextView) findViewById(R.id.can_use);
        usingTv = (TextView) findViewById(R.id.using);
        submitBtn = (Button) findViewById(R.id.confirmation);
        submitBtn.setOnClickListener(this);

    }

    private void initData() {
        titleName.setText("添加电池");
        getBatteryModel();//获取电池型号数据
    }

    /**
     * 提交需要调整的电池数量
     */
    private void submitNum() {
        // An empty count is rejected before the model list is checked, so in either failing case
        // no dialog opens and no request is sent.
        if(DataUtils.isEmpty(getStr(addNumEdt))){
            toast("请输入电池数量");
        }else if(DataUtils.sBatteryModelData == null){
            toast("电池获取失败");
        }else{
            // Nothing in submitNum closes this dialog; getBatteryNum's callback does, and it runs
            // after the change request whatever its outcome.
            progressDialog = ViewUtil.createLoadingDialog(this, this, "正在提交数据...");
            progressDialog.show();
            new ChangeBatteryNumAbs() {
                @Override
                public void getData(boolean status, String s) {
                    // The server message is shown for both success and failure, and the counts are
                    // reloaded either way so the fields match the server.
                    toast(s);
                    getBatteryNum();//获取商户电池数据并填充到界面对应数据
                }
            }.changeBatteryNum(DataUtils.sBatteryModelData.getData().get(battery_num).getGoods_id(),
                    getStr(addNumEdt));
        }

    }

    /**
     * 先获取电池型号数据
     */
    private void getBatteryModel() {
        // This one dialog stays open across both requests: a model failure closes it below,
        // otherwise getBatteryNum closes it.
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在努力加载数据...");
        progressDialog.show();
        new BatteryModelAbstract() {
            @Override
            public void getData(boolean status, String s) {
                // Counts are fetched only once the model list exists, because refreshData looks up
                // the selected model in it.
                if (status) {//成功后获取电池数量
                    getBatteryNum();
                } else {//失败执行的操作
                    toast(s);
                    progressDialog.dismiss();
                }
            }
        }.getBatteryModel();
    }

    /**
     * 获取电池数量数据
     */
    private void getBatteryNum() {
        new GetBatteryNumAbs() {
            @Override
            public void getData(boolean status, String s) {
                if (status) {
                    progressDialog.dismiss();
                    // Kept in a field so refreshData can run again after a model change without
                    // another request.
                    batteryNumData = JsonUtils.getObject(s, BatteryNumData.class);
                    refreshData();
                } else {
                    progressDialog.dismiss();
                    toast(s);
                }
            }
        }.GetBatteryNum(UserInfoConfig.getUSER_ID(), MerchantDataUtils.MerchantCode);
    }

    /**
     * 加载获取的数据到界面
     */
    private void refreshData() {
        // The model name is set before the null check, so it updates even when no counts have
        // loaded yet.
        batteryModel.setText(DataUtils.sBatteryModelData.getData().get(battery_num).getName());
        // Only the entry whose goods_id matches the selected model updates the fields. If no entry
        // matches, or the counts have not loaded, the three fields keep whatever they showed before.
        if (batteryNumData == null) {
            return;
        }
        for (BatteryNumData.DataEntity dataEntity : batteryNumData.getData()) {
            if (dataEntity.getGoods_id().equals(DataUtils.sBatteryModelData.getData().get(battery_num).getGoods_id())) {
                // The edit box is pre-filled with the current total, so submitting without editing
                // sends that same total back.
                addNumEdt.setText(dataEntity.getInit_count());
                canUseTv.setText(dataEntity.getCount());
                // For example, an init_count of "10" and a count of "7" show 10 in the edit box, 7
                // as available and 3 as in use.
                usingTv.setText(Integer.parseInt(dataEntity.getInit_count()) - Integer.parseInt(dataEntity.getCount()) + "");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the launch in onClick, and only result code 1 is accepted, so
        // RESULT_OK (-1) and RESULT_CANCELED (0) leave the selection unchanged.
        if (requestCode == 0 && resultCode == 1) {
            // A missing "num" extra falls back to the first model.
            battery_num = data.getIntExtra("num", 0);
            // Redraws from the cached batteryNumData with the new index; no request is made.
            refreshData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.confirmation:
                submitNum();
                break;
            case R.id.battery_model:
                // Request code 0 is what onActivityResult checks before accepting the chosen
                // index.
                startActivityForResult(new Intent(this, SelectBatteryActivity.class), 0);
                break;
        }
    }
}
