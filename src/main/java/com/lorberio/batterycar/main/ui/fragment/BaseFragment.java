/*
 * Abstract base for the app's fragments: onCreateView asks the subclass for its view through
 * inflaterView, then runs initWidget and initData, and initData starts a GPS login from the stored
 * car code only while GPSData.isFirst is set. A car is bound by QRClick starting CaptureActivity
 * with request code 289, after which onActivityResult pads 18-character results, showSelect lets
 * the user pick a battery model, and bindingCar sends the request and stores the car code. After a
 * successful GPS login, setTag turns the GPS token into JPush tags and posts them to mHandler,
 * whose message 1002 calls JPushInterface; mTagsCallback re-posts that message after 60 s on code
 * 6002 when a network is connected.
 */
package com.lorberio.batterycar.main.ui.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lorberio.batterycar.broadcastreceiver.utils.BroadcastUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.BatteryModelData;
import com.lorberio.batterycar.gps.abstractes.GPSLoginAbs;
import com.lorberio.batterycar.gps.model.GPSData;
import com.lorberio.batterycar.main.abstractes.BindingCarAbstract;
import com.lorberio.batterycar.main.ui.activity.CaptureActivity;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import me.drakeet.materialdialog.MaterialDialog;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected Context mContext;

    public static int indexMarkerIcon = 1;
    /**
     * Shared by the bindingCar result dialogs and showSelect; each new dialog replaces the
     * reference, so any dismiss button closes whichever dialog was assigned last.
     */
    private MaterialDialog mMaterialDialog;
    /**
     * Loading dialog for gpsLogin, kept as a field so the login callback can dismiss it;
     * bindingCar uses a local dialog of its own.
     */
    private Dialog progressDialog;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * both setTag and the 6002 retry reach JPush on that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1002 carries the tag Set in obj; the alias is passed as null, so only
                // tags are given.
                case 1002:
                    Log.d("JPush", "Set tags in handler.");
                    JPushInterface.setAliasAndTags(mContext, null, (Set<String>) msg.obj, mTagsCallback);
                    break;

                default:
                    Log.i("JPush", "Unhandled msg - " + msg.what);
            }
        }
    };
    /**
     * Receives the setAliasAndTags result: 0 is logged as success, 6002 (a timeout per its log) is
     * retried, and any other code is only logged as an error.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("JPush", logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("JPush", logs);
                    // Retries only when connected, reposting the same tags as a 1002 message
                    // delayed 1000 * 60 = 60,000 ms; when offline the tags are dropped.
                    if (BroadcastUtils.isConnected(mContext)) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(1002, tags), 1000 * 60);
                    } else {
                        Log.i("JPush", "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("JPush", logs);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the view must exist before initWidget wires it, and initData runs after
        // the widgets are set up.
        View mContextView = inflaterView(inflater, container, savedInstanceState);
        initWidget(mContextView);
        initData();
        return mContextView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every activity creation and keeps this fragment instance, with fields such as
        // mHandler, across activity recreation.
        setRetainInstance(true);
    }

    /**
     * when setContentView then call it
     *
     * @param view
     */
    protected void initWidget(View view) {
    }

    /**
     * @param parentsView
     * @param view
     * @param resId       绑定点击事件
     */
    protected void initWidgets(View parentsView, View view, int resId) {
        parentsView.findViewById(resId).setOnClickListener(this);
    }

    /**
     * inflaterView
     *
     * @param inflater           参数
     * @param container
     * @param savedInstanceState
     * @return
     */
    protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * when setContentView or initWidget then call it
     */
    protected void initData() {
        // isFirst is cleared before the car check, so even with no stored car a login is attempted
        // only on the first initData; driver id and user name both take the first 16 characters of
        // the stored car code.
        if (GPSData.isFirst) {
            GPSData.isFirst = false;
            if (!DataUtils.isEmpty(UserInfoConfig.getUSER_CAR())) {
                GPSData.DriverId = UserInfoConfig.getUSER_CAR().substring(0, 16);
                GPSData.userName = UserInfoConfig.getUSER_CAR().substring(0, 16);
                Log.i("id_gps", GPSData.DriverId);
                gpsLogin();
            }
        }
    }

    /**
     * @Description 简化Toast
     */
    protected void toast(Object data) {
        // Appending "" turns any object into its string form, including null, which shows as
        // "null".
        Toast.makeText(mContext, data + "", Toast.LENGTH_SHORT).show();
    }

    /**
     * @Description: 通过Class跳转界面
     */
    public void gotoActivity(Class<?> cls) {
        Intent intent = new Intent(mContext, cls);
        startActivity(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /************************* 连接扫描车辆识别码 ***********************/
    public void QRClick() {
        // 打开扫描界面扫描条形码或二维码
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, CaptureActivity.class);
        // Request code 289 is the one matched in onActivityResult; "index" is passed to the scan
        // screen as a string extra.
        mIntent.putExtra("index", "0");
        startActivityForResult(mIntent, 289);
    }

    /**
     * 发送车辆绑定请求
     *
     * @param qrData 扫描结果
     */
    private void bindingCar(final String qrData, final String goods_name, final String goods_id) {
        // This local dialog shadows the progressDialog field; the callback dismisses it first,
        // before gpsLogin may assign the field its own loading dialog.
        final Dialog progressDialog = ViewUtil.createLoadingDialog(getActivity(), mContext, "正在绑定...");
        progressDialog.show();
        new BindingCarAbstract() {
            @Override
            public void getData(boolean isSuccess, String message, String car_id, String count) {
                toast(isSuccess + "");
                progressDialog.dismiss();
                if (isSuccess) {
                    String msg;
                    // count arrives as a string: for example "3" gives the coupon message and "0"
                    // gives the plain one.
                    if (Integer.valueOf(count) > 0) {
                        msg = "车辆绑定成功, 系统赠送了您" + count + "张优惠券, 可在我的优惠券进行查看!";
                    } else {
                        msg = "绑定成功!";
                    }
                    // Hides FindFragment's no-GPS view when no driver id exists yet and
                    // FragmentTabAdapter.index is 2, because a car code is about to be stored.
                    if (DataUtils.isEmpty(GPSData.DriverId) && FragmentTabAdapter.index == 2) {
                        FindFragment.noGPSView.setVisibility(View.GONE);
                    }
                    // On success the car id, car code and owner flag are saved before the GPS
                    // login, which reads the code back from UserInfoConfig.
                    DataUtils.carId = car_id;
                    UserInfoConfig.setUSER_CAR(qrData);
                    UserInfoConfig.setIS_OWNER("1");
                    if (!DataUtils.isEmpty(UserInfoConfig.getUSER_CAR())) {
                        GPSData.userName = UserInfoConfig.getUSER_CAR().substring(0, 16);
                        GPSData.DriverId = UserInfoConfig.getUSER_CAR().substring(0, 16);
                        gpsLogin();
                    }
                    // Refreshes by calling this fragment's own onResume when
                    // FragmentTabAdapter.index is 2; in this class onResume only calls super.
                    if (FragmentTabAdapter.index == 2) {
                        onResume();
                    }
                    mMaterialDialog = new MaterialDialog(mContext)
                            .setTitle("提示")
                            .setMessage(msg)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                }
                            });
                    mMaterialDialog.show();
                } else {
                    // A failed bind that still returns a car id stores the car code and logs in to
                    // GPS as on success, but leaves carId and the owner flag unchanged.
                    if (!TextUtils.isEmpty(car_id)) {
                        if (DataUtils.isEmpty(GPSData.DriverId) && FragmentTabAdapter.index == 2) {
                            FindFragment.noGPSView.setVisibility(View.GONE);
                        }
                        UserInfoConfig.setUSER_CAR(qrData);
                        if (!DataUtils.isEmpty(UserInfoConfig.getUSER_CAR())) {
                            GPSData.userName = UserInfoConfig.getUSER_CAR().substring(0, 16);
                            GPSData.DriverId = UserInfoConfig.getUSER_CAR().substring(0, 16);
                            gpsLogin();
                        }
                        if (FragmentTabAdapter.index == 2) {
                            onResume();
                        }
                    }
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    mMaterialDialog = new MaterialDialog(mContext)
                            .setTitle("提示")
                            .setMessage(message)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                }
                            });
                    mMaterialDialog.show();
                }
            }
        }.bindingCar(getActivity(), UserInfoConfig.getUSER_ID(), UserInfoConfig.getUSER_TOKEN(), qrData, goods_name, goods_id);
    }

    protected void gpsLogin() {
        // Skipped when DriverId is the sixteen-zero string; an 18-character scan padded in
        // onActivityResult produces exactly that id, so it starts no login.
        if (!"0000000000000000".equals(GPSData.DriverId)) {
            // Logs in only while no GPS token is held, so calls made after a token exists do
            // nothing.
            if (DataUtils.isEmpty(GPSData.userToken)) {
                // 只有真正发起登录时才显示加载框，由回调负责关闭
                progressDialog = ViewUtil.createLoadingDialog(getActivity(), mContext, "正在获取GPS...");
                progressDialog.show();
                new GPSLoginAbs() {
                    @Override
                    public void getData(boolean status, String message) {
                        // Dismissed whatever the outcome; only on success does setTag run with
                        // GPSData.userToken.
                        progressDialog.dismiss();
                        if (status) {
                            Log.i("gps_find", message);
                            setTag(GPSData.userToken);
                        }
                    }
                }.GPSLogin();
            }
        }
    }


    //用GPS token设置JPush tag
    private void setTag(String gpsToken) {
        // 检查 tag 的有效性
        String tag = gpsToken;
        if (TextUtils.isEmpty(tag)) {
            toast("tag为空");
            return;
        }

        // ","隔开的多个 转换成 Set
        String[] sArray = tag.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            if (!BroadcastUtils.isValidTagAndAlias(sTagItme)) {
                toast("格式不对");
                return;
            }
            tagSet.add(sTagItme);
        }

        //调用JPush API设置Tag
        mHandler.sendMessage(mHandler.obtainMessage(1002, tagSet));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            /**
             *扫描二维码
             */
            case 289:
                // A cancelled or failed scan does nothing; RESULT_OK is the static Activity
                // constant, reached here through an instance.
                if (resultCode == getActivity().RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    // For example, an 18-character code gets sixteen '0' characters prepended,
                    // giving 34 characters; codes of any other length pass through unchanged.
                    if (scanResult.length() == 18) {
                        scanResult = "0000000000000000" + scanResult;
                    }
                    showSelect(scanResult);
                }
                break;
        }
    }

    /**
     * Position in the battery model list chosen in showSelect; it is reset to 0 each time the
     * dialog is built.
     */
    private int selectedIndex = 0;

    private void showSelect(final String carCode) {
        final List<BatteryModelData.DataEntity> data = DataUtils.sBatteryModelData.getData();
        // 默认选中第一项，与界面保持一致
        selectedIndex = 0;
        RadioGroup group = new RadioGroup(mContext);
        for (int i = 0; i < data.size(); i++) {
            RadioButton tempButton = new RadioButton(mContext);
            tempButton.setPadding(10, 0, 0, 0);
            tempButton.setText(data.get(i).getName());
            // Each button's id equals its list position, so checkedId in the listener is the list
            // index itself.
            tempButton.setId(i);
            if (i == 0) tempButton.setChecked(true);
            group.addView(tempButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedIndex = checkedId;
            }
        });
        mMaterialDialog = new MaterialDialog(mContext)
                .setTitle("请选择电池型号")
                .setContentView(group);
        mMaterialDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position last recorded by the listener, or 0 if the user kept the
                // default first item.
                BatteryModelData.DataEntity dataEntity = data.get(selectedIndex);
                bindingCar(carCode, dataEntity.getName(), dataEntity.getGoods_id());
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.show();
    }

    /**
     * The switch has no cases, so clicks wired through initWidgets do nothing unless a subclass
     * overrides onClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }

    }


}
