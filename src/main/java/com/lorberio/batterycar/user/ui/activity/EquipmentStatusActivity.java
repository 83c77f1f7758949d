/*
 * Shows the latest reported status of one vehicle device as a two-column list, and sends lock,
 * unlock and speed-limit commands to it. On creation the activity sets its layout, registers with
 * ActivityManager and binds its widgets. It then starts a status query behind a loading dialog.
 * The query's callback parses the JSON into mEquipmentStatusData and calls dataProcessing, which
 * flattens the first status record into title/value rows for a SimpleAdapter. Clicks go through
 * onClick to one command method each; every command shows its own loading dialog in the shared
 * progressDialog field and toasts the returned message only on failure.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.gps.abstractes.DeviceSpeedLimitAbs;
import com.lorberio.batterycar.gps.abstractes.GetEquipmentStatusAbs;
import com.lorberio.batterycar.gps.abstractes.LockDevicesAbs;
import com.lorberio.batterycar.gps.abstractes.UnlockDevicesAbs;
import com.lorberio.batterycar.gps.entity.EquipmentStatusData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 *    设备详细状态
 */
public class EquipmentStatusActivity extends BaseActivity {

    private RelativeLayout backBtn;

    /**
     * Each of these buttons sends one device command through onClick; none of them changes the
     * rows already shown.
     */
    private Button lockCarBtn,unlockCarBtn,speedLimitBtn;

    /**
     * Holds the most recently created loading dialog; each request method replaces it before
     * showing it, and each callback dismisses whichever dialog the field holds when the callback
     * runs.
     */
    private Dialog progressDialog;

    private ListView equipmentListView;

    /**
     * List rows, each a map with the keys "title" and "values"; dataProcessing builds a new list
     * on each run, and the field stays null until a non-empty status record arrives.
     */
    private List<Map<String,String>> equipmentData;
    /**
     * Parsed status response; it is set only in the query's success callback, just before
     * dataProcessing reads it.
     */
    private EquipmentStatusData mEquipmentStatusData;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_equipment_status);
        /**
         * 添加活动的入栈
         */
        ActivityManager.instance().onCreate(this);
        // Widgets must be bound before initData, because the status callback reaches
        // equipmentListView through dataProcessing.
        initWidget();
        initData();
    }

    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        // The activity is itself the click listener, so every registered view ends up in onClick,
        // which dispatches on the view id.
        backBtn.setOnClickListener(this);

        lockCarBtn = (Button) findViewById(R.id.lock_car);
        lockCarBtn.setOnClickListener(this);

        unlockCarBtn = (Button) findViewById(R.id.unlock_car);
        unlockCarBtn.setOnClickListener(this);

        speedLimitBtn = (Button) findViewById(R.id.speed_limit);
        speedLimitBtn.setOnClickListener(this);

        equipmentListView = (ListView) findViewById(R.id.equipment_content);
    }

    private void initData() {
        progressDialog= ViewUtil.createLoadingDialog(EquipmentStatusActivity.this,this,"正在努力加载数据中...");
        progressDialog.show();
        /**
         * 1.查询设备状态
         */
        new GetEquipmentStatusAbs() {
            @Override
            public void getData(boolean b, String data) {
                // Dismissed before branching, so the dialog closes on both success and failure.
                progressDialog.dismiss();
                if (b){
                    // On success, data is the JSON body; on failure, the same string is shown to
                    // the user as a toast.
                    mEquipmentStatusData = JsonUtils.getObject(data, EquipmentStatusData.class);
                    dataProcessing();
                }else {
                    toast(data);
                }
            }
        }.getEquipmentStatus();
    }

    /**
     * 车辆状态数据处理
     * */
    private void dataProcessing(){
        // Only element 0 of getDeviceStatus() is displayed. An empty list shows a toast and leaves
        // the list view as it was, with no adapter on first load.
        if (mEquipmentStatusData.getDeviceStatus().size()>0){
            // Rows appear in insertion order: report time first, then each state field in the
            // fixed order below.
            equipmentData = new ArrayList<Map<String, String>>();
            Map<String, String> map = new HashMap<String, String>();
            map.put("title","设备上报时间");
            map.put("values", mEquipmentStatusData.getDeviceStatus().get(0).getCreateDate());
            equipmentData.add(map);

            Map<String, String> map1 = new HashMap<String, String>();
            map1.put("title","过压状态");
            map1.put("values", mEquipmentStatusData.getDeviceStatus().get(0).getStatus().getOverVoltageCondition());
            equipmentData.add(map1);

            Map<String, String> map2 = new HashMap<String, String>();
            map2.put("title","欠压状态");
            map2.put("values", mEquipmentStatusData.getDeviceStatus().get(0).getStatus().getUndervoltageState());
            equipmentData.add(map2);

            Map<String, String> map3 = new HashMap<String, String>();
            map3.put("title","远程断电防盗");
            map3.put("values", mEquipmentStatusData.getDeviceStatus().get(0).getStatus().getPowerRemoteAntiTheft());
            equipmentData.add(map3);

            Map<String, String> map4 = new HashMap<String, String>();
            map4.put("title","电机霍尔状态");
            map4.put("values", mEquipmentStatusData.getDeviceStatus().get(0).getStatus().getMotorFaultHall());
            equipmentData.add(map4);

            Map<String, String> map5 = new HashMap<String, String>();
            map5.put("title","刹车故障");
            map5.put("values", mEquipmentStatusData.getDeviceStatus().get(0).getStatus().getBrake());
            equipmentData.add(map5);

            Map<String, String> map6 = new HashMap<String, String>();
            map6.put("title","转把故障");
            map6.put("values", mEquipmentStatusData.getDeviceStatus().get(0).getStatus().getTurnFault());
            equipmentData.add(map6);

            Map<String, String> map7 = new HashMap<String, String>();
            map7.put("title","控制器故障");
            map7.put("values", mEquipmentStatusData.getDeviceStatus().get(0).getStatus().getControllerFault());
            equipmentData.add(map7);

            Map<String, String> map8 = new HashMap<String, String>();
            map8.put("title","档位状态");
            // The gear row checks the highest gear first, and the first field equal to its own
            // label wins. If both the four-gear and the two-gear fields match, the row shows "4档".
            // If no field matches, the value stays an empty string.
            String currentGear="";
            if (mEquipmentStatusData.getDeviceStatus().get(0).getStatus().getFourGearStatus().equals("4档")){
                currentGear = "4档";
            }else if (mEquipmentStatusData.getDeviceStatus().get(0).getStatus().getThreeGearStatus().equals("3档")){
                currentGear = "3档";
            }else if (mEquipmentStatusData.getDeviceStatus().get(0).getStatus().getTwoGearStatus().equals("2档")){
                currentGear = "2档";
            }else if (mEquipmentStatusData.getDeviceStatus().get(0).getStatus().getOneGearStatus().equals("1档")){
                currentGear = "1档";
            }
            map8.put("values",currentGear);
            equipmentData.add(map8);

            Map<String, String> map9 = new HashMap<String, String>();
            map9.put("title","反充电状态");
            map9.put("values", mEquipmentStatusData.getDeviceStatus().get(0).getStatus().getChargingStatus());
            equipmentData.add(map9);

            Map<String, String> map10 = new HashMap<String, String>();
            map10.put("title","助力状态");
            map10.put("values", mEquipmentStatusData.getDeviceStatus().get(0).getStatus().getPower());
            equipmentData.add(map10);

            Map<String, String> map11 = new HashMap<String, String>();
            map11.put("title","实时状态");
            map11.put("values", mEquipmentStatusData.getDeviceStatus().get(0).getStatus().getRealTimeStatus());
            equipmentData.add(map11);

            Map<String, String> map12 = new HashMap<String, String>();
            map12.put("title","巡航状态");
            map12.put("values", mEquipmentStatusData.getDeviceStatus().get(0).getStatus().getCruise());
            equipmentData.add(map12);

            Map<String, String> map13 = new HashMap<String, String>();
            map13.put("title","限速模式");
            map13.put("values", mEquipmentStatusData.getDeviceStatus().get(0).getStatus().getSpeedLimitMode());
            equipmentData.add(map13);

            Map<String, String> map14 = new HashMap<String, String>();
            map14.put("title","车辆修复状态");
            map14.put("values", mEquipmentStatusData.getDeviceStatus().get(0).getStatus().getStateOfVehicleRepair());
            equipmentData.add(map14);

            Map<String, String> map15 = new HashMap<String, String>();
            map15.put("title","整车故障状态");
            map15.put("values", mEquipmentStatusData.getDeviceStatus().get(0).getStatus().getVehicleState());
            equipmentData.add(map15);

            // Each row's "title" value goes into R.id.title_name and its "values" value into
            // R.id.values of item_equipment_status.
            SimpleAdapter simpleAdapter=new SimpleAdapter(EquipmentStatusActivity.this,equipmentData,
                    R.layout.item_equipment_status,
                    new String[]{"title","values"},
                    new int[]{R.id.title_name,R.id.values});
            equipmentListView.setAdapter(simpleAdapter);
        }else{
            toast("暂无车况");
        }
    }

    /**
     * 2.锁定设备
     * */
    private void lockCar(){
        // Success only closes the dialog; the status list is not requeried after the command.
        progressDialog= ViewUtil.createLoadingDialog(EquipmentStatusActivity.this,this,"正在锁车...");
        progressDialog.show();
        new LockDevicesAbs() {
            @Override
            public void getData(boolean b, String data) {
                progressDialog.dismiss();
                if (!b){
                    toast(data);
                }
            }
        }.lockDevices();
    }

    /**
     * 3.解锁设备
     * */
    private void unlockCar(){
        // Follows the same pattern as lockCar, using UnlockDevicesAbs.
        progressDialog= ViewUtil.createLoadingDialog(EquipmentStatusActivity.this,this,"正在锁车...");
        progressDialog.show();
        new UnlockDevicesAbs() {
            @Override
            public void getData(boolean b, String data) {
                progressDialog.dismiss();
                if (!b){
                    toast(data);
                }
            }
        }.unlockDevices();
    }

    /**
     * 4.设备限速
     * */
    private void speedLimit(){
        // deviceSpeedLimit takes no arguments here, so no speed value is sent from this screen.
        progressDialog= ViewUtil.createLoadingDialog(EquipmentStatusActivity.this,this,"正在限速...");
        progressDialog.show();
        new DeviceSpeedLimitAbs() {
            @Override
            public void getData(boolean b, String data) {
                progressDialog.dismiss();
                if (!b){
                    toast(data);
                }
            }
        }.deviceSpeedLimit();
    }


    @Override
    public void onClick(View v) {
        // Ids without a matching case are ignored.
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.lock_car:
                lockCar();
                break;
            case R.id.unlock_car:
                unlockCar();
                break;
            case R.id.speed_limit:
                speedLimit();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from ActivityManager, pairing with the onCreate call in initContentView,
        // before the superclass teardown runs.
        ActivityManager.instance().onDestroy(this);
        super.onDestroy();
    }


}
