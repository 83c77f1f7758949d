/*
 * Settings screen for a signed-in user. Every row uses the activity as its click listener, so each
 * tap lands in onClick, which switches on the view id. From there it can open the help, about or
 * add-battery screens, show a share sheet, open the dialer, wipe two folders under external
 * storage, or sign out. Sign-out resets the user, merchant, GPS and location values held in static
 * fields of GPSData, MerchantDataUtils, DataUtils and UserInfoConfig, then calls
 * ActivityManager.finishActivities.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.FileUtils;
import com.lorberio.batterycar.gps.model.GPSData;
import com.lorberio.batterycar.main.tools.MerchantDataUtils;
import com.lorberio.batterycar.main.ui.activity.GuideActivity;
import com.lorberio.share.onekeyshare.OnekeyShare;

import java.io.File;

public class SettingActivity extends BaseActivity {
    private RelativeLayout button_back;//返回键
    private RelativeLayout logout;//注销按钮
    private TextView title_name;
    private RelativeLayout settingShare;//设置分享
    /**
     * Both cache folders sit directly under the external storage root. StoreHomeActivity's header
     * picture folder, BatteryCar/image, lies inside the first one, so clearing the cache also
     * deletes the saved merchant header image.
     */
    public static final String HEADERIMAGEPATH = Environment.getExternalStorageDirectory() + File.separator + "BatteryCar";
    public static final String HEADERIMAGEPATH_S = Environment.getExternalStorageDirectory() + File.separator + "battery";
    private RelativeLayout clearCache;
    //添加电瓶
    private RelativeLayout addBattery;
    //拨打电话
    private RelativeLayout callPhone;
    private RelativeLayout rlHelp,rlAbout;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views, and initView must run before
        // inieData, because inieData reads the addBattery field that initView assigns.
        setContentView(R.layout.setting_layout);
        ActivityManager.instance().onCreate(this);
        initView();
        inieData();
    }

    /**
     * Every row registers this activity as its listener, so all taps are handled by the single
     * onClick switch; a row added to the layout needs both a lookup here and a case there.
     */
    public void initView() {
        button_back = (RelativeLayout) findViewById(R.id.button_back);
        logout = (RelativeLayout) findViewById(R.id.logout);
        title_name = (TextView) findViewById(R.id.title_name);
        logout.setOnClickListener(this);
        button_back.setOnClickListener(this);
        title_name.setText("设置");
        addBattery = (RelativeLayout) findViewById(R.id.add_battery);
        addBattery.setOnClickListener(this);
        clearCache = (RelativeLayout) findViewById(R.id.clear_cache);
        clearCache.setOnClickListener(this);
        callPhone = (RelativeLayout) findViewById(R.id.tell_phone);
        callPhone.setOnClickListener(this);
        settingShare = (RelativeLayout) findViewById(R.id.setting_share);
        settingShare.setOnClickListener(this);
        rlHelp = (RelativeLayout) findViewById(R.id.rlHelp);
        rlAbout = (RelativeLayout) findViewById(R.id.rlAbout);
        rlHelp.setOnClickListener(this);
        rlAbout.setOnClickListener(this);

    }

    /**
     * 根据情况隐藏添加电瓶按钮
     */
    private void inieData() {
        // Sign-out sets MerchantCode to an empty string, so any settings screen opened after a
        // sign-out, with no new code set, hides the add-battery row.
        if (DataUtils.isEmpty(MerchantDataUtils.MerchantCode)) {
            addBattery.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a one-key share sheet with fixed title, text, image and links and shows it over this
     * activity; nothing about the current user is included.
     */
    private void shareSDK() {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("示例");
        oks.setText("示例APP");
        oks.setImageUrl("www.shop.example");
        oks.setUrl("www.shop.example");
        oks.setTitleUrl("http://www.shop.example/data/app/App.apk");
        oks.show(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through without effect.
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.add_battery:
                startActivity(new Intent(SettingActivity.this, MerchantAddBatteryActivity.class));
                break;
            case R.id.logout:
                // GuideActivity is requested before the static state is reset and before the other
                // activities are finished.
                startActivity(new Intent(SettingActivity.this, GuideActivity.class));
                // Identity and token values are blanked, and isFirst is set back to true, so later
                // code sees the same values as on a fresh start.
                GPSData.DriverId = "";
                GPSData.userName = "";
                GPSData.isFirst = true;
                GPSData.userToken = "";
                GPSData.sDriverData = null;
                GPSData.historicalTrackList = null;
                MerchantDataUtils.MerchantCode = "";
                // Merchant status returns to "0", the value StoreHomeActivity treats as closed.
                MerchantDataUtils.MerchantStatus = "0";
                DataUtils.carId = "";
                DataUtils.nowAddress = "";
                DataUtils.LNG = "";
                DataUtils.LAT = "";
                DataUtils.sUserInfoData = null;
                DataUtils.sBatteryModelData = null;
                // These collections are emptied in place rather than replaced, so any code still
                // holding a reference sees them empty instead of keeping stale entries.
                DataUtils.sDataEntityListMapIndex.clear();
                DataUtils.sLatLngListIndex.clear();
                DataUtils.sDataEntityListList.clear();
                DataUtils.sDataEntityListMap.clear();
                DataUtils.sLatLngList.clear();
                UserInfoConfig.setUSER_CAR("");
                ActivityManager.instance().finishActivities();
                break;
            case R.id.clear_cache:
                // The toast follows both delete calls without checking any outcome from them.
                FileUtils.deleteFolderFile(HEADERIMAGEPATH, true);
                FileUtils.deleteFolderFile(HEADERIMAGEPATH_S, true);
                toast("清除成功!");
                break;
            case R.id.setting_share:
                shareSDK();
                break;
            case R.id.rlHelp:
                startActivity(new Intent(this, HelpCenterActivity.class));
                break;
            case R.id.rlAbout:
                Intent msIntent = new Intent();
                msIntent.setClass(SettingActivity.this, HelpContentActivity.class);
                msIntent.putExtra("title", "关于我们");
                // The about page reuses HelpContentActivity, with its title and article id passed
                // as string extras.
                msIntent.putExtra("article_id", "60");
                startActivity(msIntent);
                break;
            case R.id.tell_phone:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-000-0000"));
                startActivity(mIntent);
                break;
        }
    }
}
