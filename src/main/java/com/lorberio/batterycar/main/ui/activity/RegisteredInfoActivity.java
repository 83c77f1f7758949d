/*
 * Shows the registration details passed in by the previous screen and, when the user confirms,
 * runs a chain of calls. The chain registers the account, logs in, optionally binds a car taken
 * from scanned QR text, loads the user's info and finally opens the index screen. Each step starts
 * the next one from its callback, so the order is fixed: register, then login, then bind (only
 * with QR text), then user info. One progress dialog is shown at the start and stays open across
 * all steps. It is dismissed only where the chain stops or when user info returns.
 */
package com.lorberio.batterycar.main.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.Dir;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.DateTool;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.gps.model.GPSData;
import com.lorberio.batterycar.main.abstractes.BindingCarAbstract;
import com.lorberio.batterycar.main.abstractes.LoginAbstract;
import com.lorberio.batterycar.main.abstractes.ObtainUserInfoAbstract;
import com.lorberio.batterycar.main.abstractes.RegisterAbstract;
import com.lorberio.batterycar.main.tools.JFileManager;
import com.lorberio.batterycar.user.model.LoginEntity;
import com.lorberio.batterycar.user.ui.activity.UserLoginActivity;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredInfoActivity extends BaseActivity {
    // UI references.
    private TextView nicknameTv, nameTv, phoneTv, sexTv, idCodeTv, addressTv, carModelTv,
            frameCodeTv, gpsCodeTv, activationDateTv, batteryModel;
    private LinearLayout qrView;
    private Button determineBtn;
    private ImageButton backBtn;
    //data
    private Intent mIntent;
    private Dialog progressDialog;
    private MaterialDialog mMaterialDialog;
    /**
     * All values come from intent extras in initData; qrData decides whether the car section is
     * shown and whether login is followed by car binding. carModel, frameCode, gpsCode and
     * activationDate are filled only by getQRData.
     */
    private String qrData = "", mobile, nickname, sex, name, passWord, idCode, area, address, verCode, gpsCode = "", gender, carModel = "", frameCode = "", activationDate, goods_name, goods_id;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_registered_info);
        ActivityManager.instance().onCreate(this);
        initWidget();
        initData();
    }

    private void initWidget() {
        nicknameTv = (TextView) findViewById(R.id.nickname);
        nameTv = (TextView) findViewById(R.id.name);
        sexTv = (TextView) findViewById(R.id.sex);
        phoneTv = (TextView) findViewById(R.id.phone);
        idCodeTv = (TextView) findViewById(R.id.id_code);
        addressTv = (TextView) findViewById(R.id.address);
        //二维码
        qrView = (LinearLayout) findViewById(R.id.qr_widget);
        // The car section starts hidden and is made visible in initData only when QR text was
        // passed in.
        qrView.setVisibility(View.GONE);
        carModelTv = (TextView) findViewById(R.id.car_model);

        frameCodeTv = (TextView) findViewById(R.id.frame_code);
        gpsCodeTv = (TextView) findViewById(R.id.gps_code);
        activationDateTv = (TextView) findViewById(R.id.activation_date);

        determineBtn = (Button) findViewById(R.id.determine);
        determineBtn.setOnClickListener(this);

        backBtn = (ImageButton) findViewById(R.id.action_back_btn);
        backBtn.setOnClickListener(this);

        batteryModel = (TextView) findViewById(R.id.batteryModel);
    }

    private void initData() {
        mIntent = getIntent();
        qrData = mIntent.getStringExtra("qr");
        mobile = mIntent.getStringExtra("phone");
        nickname = mIntent.getStringExtra("nickname");
        sex = mIntent.getStringExtra("sex");
        name = mIntent.getStringExtra("name");
        passWord = mIntent.getStringExtra("password");
        idCode = mIntent.getStringExtra("idCode");
        area = mIntent.getStringExtra("area");
        address = mIntent.getStringExtra("address");
        verCode = mIntent.getStringExtra("verCode");
        goods_name = mIntent.getStringExtra("goods_name");
        goods_id = mIntent.getStringExtra("goods_id");
        // sex must not be null or this throws; any value other than "男" is sent to the server as
        // "female".
        if (sex.equals("男")) {
            gender = "male";
        } else {
            gender = "female";
        }

        nicknameTv.setText(nickname);
        nameTv.setText(name);
        phoneTv.setText(mobile);
        sexTv.setText(sex);
        idCodeTv.setText(idCode);
        addressTv.setText(address);

        // 二维码
        if (!DataUtils.isEmpty(qrData)) {
            qrView.setVisibility(View.VISIBLE);
            getQRData();
            carModelTv.setText(carModel);
            frameCodeTv.setText(frameCode);
            gpsCodeTv.setText(gpsCode);
            activationDateTv.setText(activationDate);
            activationDateTv.setText(activationDate);
            batteryModel.setText(goods_name);
        }
    }

    /**
     * 整理二维码扫描数据
     */
    private void getQRData() {
        // Fixed positions require qrData to be at least 31 characters or substring throws; gpsCode
        // is characters 0 to 15 and carModel characters 22 and 23, while the whole string is used
        // as the frame code.
        gpsCode = qrData.substring(0, 16);
        carModel = qrData.substring(22, 24);
        frameCode = qrData;
        // The single character at index 27 gives the month: "A", "B" and "C" become "10", "11" and
        // "12", and anything else gets a leading zero, so "7" becomes "07".
        String month = qrData.substring(27, 28);
        if (month.equals("A")) {
            month = "10";
        } else if (month.equals("B")) {
            month = "11";
        } else if (month.equals("C")) {
            month = "12";
        } else {
            month = "0" + month;
        }
        // The date is characters 25 and 26, the month, then characters 28 to 30. For example "xy",
        // month "07" and "abc" give "xy-07-abc".
        activationDate = qrData.substring(25, 27) + "-" + month + "-" + qrData.substring(28, 31);
        Log.i("qr_data", qrData);
        Log.i("qr_data", gpsCode);
        Log.i("qr_data", carModel);
        Log.i("qr_data", frameCode);
        Log.i("qr_data", activationDate);
    }

    /**
     * 获取用户注册
     */
    private void getRegister() {

        // This dialog stays open through every later step; each callback that ends the chain calls
        // dismiss on this same field.
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在注册...");
        progressDialog.show();

        // 密码加密与上传的注册时间须是同一个值，服务器登录时用它校验
        String createTime = DateTool.getTenTimeStamp();
        new RegisterAbstract() {
            @Override
            public void getData(boolean isSuccess, String message) {
                toast(message);
                // On success the dialog is left open, because login and the following steps
                // continue to use it.
                if (isSuccess) {
                    userLogin();
                } else {
                    progressDialog.dismiss();
                }
            }
        }.register(this, mobile, APIUtils.extendsPassMd5(passWord, mobile, createTime), nickname, name, area, address,
                gender, idCode, createTime, verCode);
    }

    /**
     * 用户登录方法
     */
    private void userLogin() {
        // 与登录界面一样保存账号，令牌过期时据此自动登录
        JFileManager.getInstance().getFolder(Dir.Object).writeObjectToFile(new LoginEntity(mobile, passWord), UserLoginActivity.FILE_ACCOUNT);
        // The login response arrives as raw JSON in getJson. Success needs rsp equal to "succ" and
        // data.status equal to the string "true"; every other outcome toasts and closes the
        // dialog.
        new LoginAbstract(this, mobile, passWord) {
            @Override
            public void getJson(String json) {
                try {
                    JSONObject obj = new JSONObject(json);
                    if (obj.getString("rsp").equals("succ")) {
                        obj = obj.getJSONObject("data");
                        if ("true".equals(obj.getString("status"))) {
                            String TOKEN = obj.getString("accesstoken");
                            String ID = obj.getString("member_id");
                            UserInfoConfig.setUSER_TOKEN(TOKEN);
                            UserInfoConfig.setUSER_ID(ID);
                            UserInfoConfig.setUSER_NAME(mobile);
                            // The previous member's car and owner flag are cleared; car_id and
                            // is_owner are stored only when the login response carries a non-empty vin.
                            UserInfoConfig.setUSER_CAR("");
                            UserInfoConfig.setIS_OWNER("");
                            if (!DataUtils.isEmpty(obj.getString("vin"))) {
                                DataUtils.carId = obj.getString("car_id");
                                UserInfoConfig.setUSER_CAR(obj.getString("vin"));
                                UserInfoConfig.setIS_OWNER(obj.getString("is_owner"));
                            }
                            // Without QR text the chain goes straight to user info. With QR text,
                            // bindingCar runs first and uses the member id and token stored just
                            // above.
                            if (DataUtils.isEmpty(qrData)) {
                                getUserInfo();
                            } else {
                                bindingCar();
                            }
                        } else {
                            toast(obj.getString("message"));
                            progressDialog.dismiss();
                        }
                    } else {
                        toast("登陆失败");
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    toast("登陆失败");
                }
            }
        };
    }

    /**
     * 获取用户的信息
     */
    private void getUserInfo() {
        String user_car = UserInfoConfig.getUSER_CAR();
        if (!TextUtils.isEmpty(user_car)) {
            // The first 16 characters of the stored car are used for both GPS fields. After a QR
            // binding the stored car is qrData itself, so this equals gpsCode.
            GPSData.userName = UserInfoConfig.getUSER_CAR().substring(0, 16);
            GPSData.DriverId = UserInfoConfig.getUSER_CAR().substring(0, 16);
        }

        new ObtainUserInfoAbstract() {
            @Override
            public void getData(boolean isSuccess, String message) {
                // This callback is where the progress dialog closes on the success and bind paths;
                // only success moves on to the index screen.
                progressDialog.dismiss();
                if (isSuccess) {
                    jumpIndex();
                } else {
                    toast(message);
                }
            }
        }.obtainUserInfo();
    }

    /**
     * 跳转首页
     */
    private void jumpIndex() {
        startActivity(new Intent(RegisteredInfoActivity.this, IndexActivity.class));
        // The index activity is started before finishActivities is called, so the new screen is
        // already requested when the stack is cleared.
        ActivityManager.instance().finishActivities();
    }

    /**
     * 绑定车辆
     */
    private void bindingCar() {
        new BindingCarAbstract() {
            @Override
            public void getData(boolean isSuccess, String message, String car_id, String count) {
                if (isSuccess) {
                    String msg;
                    // count must be numeric or valueOf throws. For example "3" produces the coupon
                    // message with 3, while "0" produces the plain success text.
                    Integer couponCount = Integer.valueOf(count);
                    if (couponCount > 0) {
                        msg = "车辆绑定成功, 系统赠送了您" + count + "张优惠券, 可在我的优惠券进行查看!";
                    } else {
                        msg = "绑定成功!";
                    }
                    // The scanned QR text replaces any car stored by login, and the owner flag is
                    // set to "1". This happens before getUserInfo reads USER_CAR below.
                    DataUtils.carId = car_id;
                    UserInfoConfig.setUSER_CAR(qrData);
                    UserInfoConfig.setIS_OWNER("1");
                    mMaterialDialog = new MaterialDialog(RegisteredInfoActivity.this)
                            .setTitle("提示").setMessage(msg).setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                }
                            });
                    mMaterialDialog.show();
                    // The result dialog and the user-info request start together. The progress
                    // dialog closes in getUserInfo's callback, not here.
                    getUserInfo();
                } else {
                    // On failure, the chain still continues to user info when the server returned
                    // a car_id. In that case dismiss is called here and again in getUserInfo's
                    // callback.
                    if (!TextUtils.isEmpty(car_id)) {
                        getUserInfo();
                    }

                    progressDialog.dismiss();

                    mMaterialDialog = new MaterialDialog(RegisteredInfoActivity.this)
                            .setTitle("提示").setMessage(message).setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                }
                            });
                    mMaterialDialog.show();
                }
            }
        }.bindingCar(this, UserInfoConfig.getUSER_ID(), UserInfoConfig.getUSER_TOKEN(), qrData, goods_name, goods_id);
    }

    @Override
    public void onClick(View v) {
        // Back just closes this screen; the confirm button starts the whole register-login chain
        // through getRegister.
        switch (v.getId()) {
            case R.id.action_back_btn:
                this.finish();
                break;
            case R.id.determine:
                getRegister();
                break;
        }
    }
}
