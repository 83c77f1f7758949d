/*
 * Shows the bound GPS device's address, battery and lock state, and lets the user lock or unlock
 * it. initData checks GPSData.DriverId and, if a device is bound, starts the position fetch and
 * the status fetch. Each tracking result fills the battery text, sends the coordinates to
 * mGeoCoder, whose listener writes the address, and starts a 15 s MyCount whose onFinish fetches
 * again, so polling repeats until onDestroyView cancels the timer. The lock button shows a loading
 * dialog and calls SwitchLockAbs. On success, isLock, which the status fetch and each lock result
 * keep in step with the labels, picks lockCar or unlockCar.
 */
package com.lorberio.batterycar.main.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.gps.abstractes.GetEquipmentStatusAbs;
import com.lorberio.batterycar.gps.abstractes.GetTrackingAbs;
import com.lorberio.batterycar.gps.abstractes.LockDevicesAbs;
import com.lorberio.batterycar.gps.abstractes.SwitchLockAbs;
import com.lorberio.batterycar.gps.abstractes.UnlockDevicesAbs;
import com.lorberio.batterycar.gps.entity.EquipmentStatusData;
import com.lorberio.batterycar.gps.model.GPSData;
import com.lorberio.batterycar.gps.model.GPSUtils;
import com.lorberio.batterycar.user.ui.activity.EquipmentStatusActivity;

/**
 * 车况
 */
public class CarConditionFragment extends BaseFragment {
    private View contentView;
    private TextView carAddress;
    private TextView electricityTv;
    private TextView lockStatusTv;
    private TextView daysTv;
    private TextView speedLimitBtn;
    private Button mapBtn;
    private Dialog progressDialog;
    private TextView lockCarBtn;
    /**
     * One geocoder serves every reverse lookup; getAddress sets its result listener on each
     * request.
     */
    private GeoCoder mGeoCoder = GeoCoder.newInstance();
    /**
     * True while the device is locked. Only changeLock and changeUnlock set it, and getSwitchLock
     * reads it to choose the direction of the next command.
     */
    private boolean isLock = false;
    private EquipmentStatusData mEquipmentStatusData;//车况实体类
    private FrameLayout mFrameLayout;
    private TextView carCheck;
    private PopupWindow mPopupWindow;
    private Thread mThread;
    /**
     * Lets the thread's loop fetch once per pass: the loop clears it after one fetch, and the
     * timer's onFinish sets it again before the next pass.
     */
    private boolean flag = true;
    private TextView addDriveBtn;
    private RelativeLayout noDriveImage;
    private LayoutInflater layoutInflater;
    private int i = 0;
    /**
     * onFinish only polls again while this is true. If it is false when a new tracking result
     * arrives, the timer is finished first and the flag is set back to true before restarting.
     */
    private boolean isCountDownTimer = true;
    /**
     * Delay in milliseconds between a tracking result and the next fetch (15000 ms = 15 s);
     * MyCount ticks every 1000 ms, but its onTick does nothing.
     */
    private long time = 15000;
    private MyCount mMyCount = null;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        contentView = inflater.inflate(R.layout.fragment_car_condition, null);
        // mContext holds the host activity and is later used by onClick for intents and the
        // loading dialog.
        mContext = getActivity();
        layoutInflater = LayoutInflater.from(getActivity());
        return contentView;
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initWidget(View view) {
        super.initWidget(view);
        mapBtn = (Button) view.findViewById(R.id.go_map);
        mapBtn.setOnClickListener(this);
        carAddress = (TextView) view.findViewById(R.id.car_address);
        electricityTv = (TextView) view.findViewById(R.id.electricity);
        lockStatusTv = (TextView) view.findViewById(R.id.lock_status);
        daysTv = (TextView) view.findViewById(R.id.days);
        carCheck = (TextView) view.findViewById(R.id.car_check);
        carCheck.setOnClickListener(this);
        lockCarBtn = (TextView) view.findViewById(R.id.lock_car_btn);
        lockCarBtn.setOnClickListener(this);
        speedLimitBtn = (TextView) view.findViewById(R.id.speed_limit_btn);
        speedLimitBtn.setOnClickListener(this);
        noDriveImage = (RelativeLayout) view.findViewById(R.id.no_gps_image);
        addDriveBtn = (TextView) view.findViewById(R.id.add_gps);
        addDriveBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // With no bound device, isBindingDrive shows the no-device image and neither fetch starts.
        if (isBindingDrive()) {
            RealTimePositioning();
            getCarStatus();
        }
    }

    /**
     * 是否绑定设备
     */
    private boolean isBindingDrive() {
        boolean isBound = false;
        // An empty driver id means no device is bound, so the placeholder image covers the screen.
        if (DataUtils.isEmpty(GPSData.DriverId)) {
            noDriveImage.setVisibility(View.VISIBLE);
        } else {
            noDriveImage.setVisibility(View.GONE);
            isBound = true;
        }
        return isBound;
    }

    /**
     * 设备的位置和电量
     */
    private void RealTimePositioning() {
        // The first call creates and starts a background thread whose loop fetches once, since
        // flag is cleared after one pass. Later calls, with the thread already created, fetch
        // directly on the calling thread.
        if (mThread == null) {
            mThread = new Thread(() -> {
                while (flag && !DataUtils.isEmpty(GPSData.DriverId)) {
                    getRealTimePositioningData();
                    flag = false;
                }
            });
            mThread.start();
        } else {
            if (!DataUtils.isEmpty(GPSData.DriverId)) {
                getRealTimePositioningData();
            }
        }
    }

    /**
     * 开关锁
     */
    private void getSwitchLock(int index) {
        new SwitchLockAbs() {
            @Override
            public void getData(boolean isSuccess, String data) {
                // Index 1 is the lock toggle and the only value onClick sends. If the device is
                // locked, it is unlocked; otherwise it is locked.
                if (isSuccess) {
                    if (index == 1) {
                        if (isLock) {
                            unlockCar();
                        } else {
                            lockCar();
                        }
                    } else if (index == 2) {

                    }

                } else {
                    // On failure, the message is shown and the dialog is closed only while it is
                    // still on screen. On success, lockCar or unlockCar closes it instead.
                    if (progressDialog.isShowing()) {
                        toast(data);
                        progressDialog.dismiss();
                    }
                }
            }
        }.switchLock();
    }

    /**
     * 获取实时数据
     */
    private void getRealTimePositioningData() {
        new GetTrackingAbs() {

            @Override
            public void getData(boolean isSuccess, String data) {
                // A reply that comes after the view is gone is dropped, so it re-arms no timer.
                if (isSuccess && getView() != null) {
                    // Only the first record is used. If there are no records, a toast is shown and
                    // no timer is started here, so polling pauses until initData runs again.
                    if (GPSData.sDriverData != null && GPSData.sDriverData.getData().size() > 0) {
                        // Raw GPS coordinates are converted with GPSUtils.Gps2Baidu before the
                        // Baidu reverse geocode.
                        LatLng latLng = GPSUtils.Gps2Baidu(new LatLng(GPSData.sDriverData.getData().get(0)
                                .getLatitude(), GPSData.sDriverData.getData().get(0).getLongitude()));
                        //将经纬度解析成文字
                        getAddress(latLng.latitude, latLng.longitude);
                        // An empty battery value shows 0% plus a toast instead of a blank
                        // percentage.
                        if (DataUtils.isEmpty(GPSData.sDriverData.getData().get(0).getBattery())){
                            electricityTv.setText("0%");
                            toast("gps设备未绑定到车辆");
                        }else {
                            electricityTv.setText(GPSData.sDriverData.getData().get(0).getBattery() + "%");
                        }
                        // The first result builds the timer. After 15 s, onFinish sets flag and
                        // calls mThread.run(), which runs the lambda on the calling thread instead
                        // of starting the thread again. That fetch's result restarts this same
                        // timer, giving a cycle of fetch, wait 15 s, fetch.
                        if (mMyCount == null) {
                            mMyCount = new MyCount(time, 1000) {
                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    if (isCountDownTimer) {
                                        flag = true;
                                        Log.d("ssssss", "sssss");
                                        mThread.run();
                                    }
                                }
                            };
                            mMyCount.start();
                        } else {
                            if (!isCountDownTimer) {
                                mMyCount.onFinish();
                                isCountDownTimer = true;
                            }
                            mMyCount.start();
                        }
                    } else {
                        toast("暂无实时数据");
                    }

                }

            }
        }.GetTracking();
    }

    /**
     * Empty base timer; the polling work lives in the anonymous subclass built in
     * getRealTimePositioningData.
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * 百度地图逆解析
     */
    public void getAddress(double latitude, double lontitude) {
        // The request is sent before the listener is set. The result arrives asynchronously
        // through mOnGetGeoCoderResultListener, which only writes carAddress.
        LatLng mLatLng = new LatLng(latitude, lontitude);
        //逆编码
        ReverseGeoCodeOption mReverseGeoCodeOption = new ReverseGeoCodeOption();
        mReverseGeoCodeOption.location(mLatLng);
        //发起反编码，就是从地理位置到文字描述的过程
        mGeoCoder.reverseGeoCode(mReverseGeoCodeOption);
        //获得反编码结果
        mGeoCoder.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener);
    }

    /**
     * 逆解析获取到的结果(文字)
     */
    private OnGetGeoCoderResultListener mOnGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            carAddress.setText(reverseGeoCodeResult.getAddress());
        }
    };

    /**
     * 获取车况
     */
    private void getCarStatus() {
        new GetEquipmentStatusAbs() {
            @Override
            public void getData(boolean isSuccess, String data) {
                if (isSuccess) {
                    // Only the first device's remote anti-theft field decides the display. An
                    // exact match with the non-anti-theft text shows unlocked, and any other value
                    // shows locked.
                    mEquipmentStatusData = JsonUtils.getObject(data, EquipmentStatusData.class);
                    if (mEquipmentStatusData.getDeviceStatus().get(0).getStatus().getPowerRemoteAntiTheft().equals("非防盗状态")) {
                        changeUnlock();
                    } else {
                        changeLock();
                    }
                } else {
                    toast(data);
                }

            }
        }.getEquipmentStatus();
    }

    /**
     * 解锁后的显示
     */
    private void changeUnlock() {
        // isLock changes together with the label and icon, so the button text and the next click's
        // direction always agree.
        isLock = false;
        lockStatusTv.setText("未锁定");
        lockCarBtn.setText("一键控车");
        Drawable drawableA = getResources().getDrawable(R.mipmap.marker_car);
        drawableA.setBounds(0, 0, drawableA.getMinimumWidth(), drawableA.getMinimumHeight());
        lockStatusTv.setCompoundDrawables(drawableA, null, null, null);
    }

    private void changeLock() {
        isLock = true;
        lockStatusTv.setText("已锁定");
        lockCarBtn.setText("一键解锁");
        Drawable drawableA = getResources().getDrawable(R.mipmap.marker_end);
        drawableA.setBounds(0, 0, drawableA.getMinimumWidth(), drawableA.getMinimumHeight());
        lockStatusTv.setCompoundDrawables(drawableA, null, null, null);
    }


    /**
     * 锁车
     */

    private void lockCar() {
        new LockDevicesAbs() {
            @Override
            public void getData(boolean isSuccess, String data) {
                // The dialog, created in onClick before the command, is closed whatever the
                // result; the labels change only on success.
                progressDialog.dismiss();
                if (isSuccess) {
                    toast("锁定成功");
                    changeLock();
                } else {
                    toast(data);
                }
            }
        }.lockDevices();
    }

    /**
     * 解锁车
     */

    private void unlockCar() {
        new UnlockDevicesAbs() {
            @Override
            public void getData(boolean isSuccess, String data) {
                // As in lockCar, the dialog closes first; only success flips the display to
                // unlocked through changeUnlock.
                progressDialog.dismiss();
                if (isSuccess) {
                    toast("解锁成功!");
                    changeUnlock();
                } else {
                    toast(data);
                }
            }
        }.unlockDevices();
    }

    private void ejectProduct() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The position polling stops with the view; initData starts it again with the next one.
        if (mMyCount != null) {
            mMyCount.cancel();
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Map, add-device and check buttons open screens; only the lock button sends a device
        // command.
        switch (v.getId()) {
            case R.id.go_map:
                startActivity(new Intent(mContext, FindMapActivity.class));
                break;
            case R.id.add_gps:
                QRClick();
                break;
            case R.id.car_check:
                startActivity(new Intent(mContext, EquipmentStatusActivity.class));
                break;
            case R.id.lock_car_btn:
                // Both branches send index 1 and differ only in the dialog text. The actual
                // direction is decided later from isLock inside getSwitchLock's success callback.
                if (isLock) {
                    progressDialog = ViewUtil.createLoadingDialog(getActivity(), mContext, "正在解锁...");
                    progressDialog.show();
                    getSwitchLock(1);
                } else {
                    progressDialog = ViewUtil.createLoadingDialog(getActivity(), mContext, "正在锁定车辆...");
                    progressDialog.show();
                    getSwitchLock(1);
                }
                break;
        }
    }

}
