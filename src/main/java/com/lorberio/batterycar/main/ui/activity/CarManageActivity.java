/*
 * Shows four car-management rows and sends each tap to a screen, depending on whether the stored
 * user-car value is non-empty. The add-member and transfer rows also need the owner flag to equal
 * "1". initContentView makes this activity the click listener for the back button and every row,
 * so all taps go through onClick's switch on the view id. When no car is bound, three rows open
 * the scan screen through QRClick and show a bind-first toast, while the member-list row does
 * nothing.
 */
package com.lorberio.batterycar.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.user.ui.activity.CarMasterListActivity;
import com.lorberio.batterycar.user.ui.activity.UserAddCarActivity;
import com.lorberio.batterycar.user.ui.activity.UserCarDetailActivity;
import com.lorberio.batterycar.user.ui.activity.UserTransferCarActivity;

/**
 * 用户车辆管理
 */
public class CarManageActivity extends BaseActivity {

    /**
     * Rows found in initContentView; each is a click target that onClick tells apart by its id.
     */
    private RelativeLayout rlCarInfo;
    private RelativeLayout rlAddCarUser;
    private RelativeLayout rlCarZhuanRang;
    private RelativeLayout rlCarUserList;
    public static final int REQUEST_IMAGE = 18;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_car_manage);
        rlCarInfo= (RelativeLayout) findViewById(R.id.rlCarInfo);
        rlAddCarUser= (RelativeLayout) findViewById(R.id.rlAddCarUser);
        rlCarZhuanRang= (RelativeLayout) findViewById(R.id.rlCarZhuanRang);
        rlCarUserList= (RelativeLayout) findViewById(R.id.rlCarUserList);
        View action_back_btn = findViewById(R.id.action_back_btn);
        // The back button and all four rows share this activity as their listener, so a new row
        // also needs a case in onClick.
        action_back_btn.setOnClickListener(this);
        rlCarInfo.setOnClickListener(this);
        rlAddCarUser.setOnClickListener(this);
        rlCarZhuanRang.setOnClickListener(this);
        rlCarUserList.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back_btn:
                finish();
                break;
            case R.id.rlCarInfo:   //车辆信息查看(车主或车员查看车辆信息)
               // Viewing details needs only a bound car, not ownership.
               if (!DataUtils.isEmpty(UserInfoConfig.getUSER_CAR())) {
                    startActivity(new Intent(this, UserCarDetailActivity.class));
                }else {
                   // With no bound car, the user is sent to the scan screen and the toast explains
                   // why.
                   QRClick();
                   toast("您还未绑定车辆,请先绑定车辆");
                }
                break;
            case R.id.rlAddCarUser:  //添加车主成员
                if (!DataUtils.isEmpty(UserInfoConfig.getUSER_CAR())) {
                    // The owner flag is compared as the string "1", with the literal first so a
                    // null flag also falls through to the refusal toast.
                    if ("1".equals(UserInfoConfig.getIS_OWNER())) {
                        startActivity(new Intent(this, UserAddCarActivity.class));
                    }else {
                        toast("您不是车辆拥有者,不能进行添加车主");
                    }
                }else {
                    QRClick();
                    toast("您还未绑定车辆,请先绑定车辆");
                }
                break;
            case R.id.rlCarZhuanRang:   //车主转让(车主可进行转让操作)
                if (!DataUtils.isEmpty(UserInfoConfig.getUSER_CAR())) {
                    if ("1".equals(UserInfoConfig.getIS_OWNER())) {
                        startActivity(new Intent(this, UserTransferCarActivity.class));
                    }else {
                        toast("您不是车辆拥有者,不能进行添加车主");
                    }
                }else {
                    QRClick();
                    toast("您还未绑定车辆,请先绑定车辆");
                }

                break;
            case R.id.rlCarUserList:   //车员列表(车主或车主查看车辆使用者)
                // Unlike the other rows, tapping this one without a bound car is silent: no scan
                // screen, no toast.
                if (!DataUtils.isEmpty(UserInfoConfig.getUSER_CAR())) {
                    startActivity(new Intent(this, CarMasterListActivity.class));
                }
                break;
        }
    }


    /**
     * Opens the scan screen with extra "index" set to "0"; its result comes back under request
     * code 289 through the activity-result callback.
     */
    public void QRClick() {
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        intent.putExtra("index", "0");
        startActivityForResult(intent, 289);
    }
}
