/*
 * Merchant home screen. On creation it starts periodic Baidu location updates and fills the
 * nickname and status background from static user and merchant data. It also downloads the header
 * picture on a worker thread, and the save is reported back to the main thread through mHandler.
 * Taps go to onClick, which opens other merchant screens, toggles the open or closed status on the
 * server, picks a new header image, or starts a code scan. onActivityResult continues these flows:
 * a scanned code is normalised to 34 characters and cut into car fields for the add-car request,
 * and a picked image is uploaded and then bound to the user. Pressing back twice within two
 * seconds ends the process.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.FileUtils;
import com.lorberio.batterycar.common.tools.ImageUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.common.view.CircleImageView;
import com.lorberio.batterycar.main.abstractes.BindingUserImageAbs;
import com.lorberio.batterycar.main.abstractes.UpdateImageAbs;
import com.lorberio.batterycar.main.tools.MerchantDataUtils;
import com.lorberio.batterycar.main.ui.activity.CaptureActivity;
import com.lorberio.batterycar.server.NoMapLocalListener;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import java.io.File;
import java.io.IOException;

import me.nereo.imagechoose.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

import song.image.crop.HDApp;

public class StoreHomeActivity extends BaseActivity {
    private ImageButton settingBtn;//设置
    private ImageButton messageBtn;//消息
    private CircleImageView merchantIamge;//商家头像
    private ImageView store_order;
    private ImageView user_store;
    private ImageView change_battery;
    private ImageView store_bar_count;
    private ImageView maiche_count;
    private TextView merchantNickName;//商家昵称
    private TextView batteryNumTv;//电瓶个数
    /**
     * A single Animation instance is attached to all five icons in initData.
     */
    private Animation mAnimation = null;
    private RelativeLayout re_order;//订单
    private RelativeLayout re_store, re_bar_write;
    private RelativeLayout sellCarBtn;
    private RelativeLayout changeBatteryBtn;
    private LocationClient mLocationClient;
    private NoMapLocalListener myListener = new NoMapLocalListener();
    /**
     * The picker uses request code 18; onActivityResult tells its result apart from the scan (8)
     * and store-details (9) requests by this value.
     */
    public static final int REQUEST_IMAGE = 18;//请求获取图片
    public static final String HEADERIMAGENAME = "merchant_image.jpg";//图片的名称
    /**
     * saveUserHeader writes this file and settingHeader reads it back from the same path.
     */
    public static final String HEADERIMAGEPATH = Environment.getExternalStorageDirectory() + File.separator + "BatteryCar/image";//图片的路径
    /**
     * One Intent is reused by several buttons and only its class is changed each time. Extras put
     * on it, such as "index" from the scan button, therefore stay on every later launch made
     * through it.
     */
    private Intent mIntent;
    //Merchant Status
    private LinearLayout merchantStatus;
    private TextView doBusiness, rest;
    //扫码
    private String qrData = "";
    /**
     * One dialog field is shared by the status, car-input and upload requests. Each request
     * replaces it, then dismisses it in its own callbacks.
     */
    private Dialog progressDialog;

    /**
     * The Handler is created without a Looper argument while the activity is being constructed, so
     * it is bound to the main thread. That lets handleMessage touch views even though the message
     * comes from the download thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A message with what FileUtils.SAVE_SUCCESS reloads the header picture from disk.
                case FileUtils.SAVE_SUCCESS:
                    settingHeader();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // initLocal starts location first. initView finds the views and immediately calls
        // refreshWidgetData. initData must come after initView because it attaches the animation
        // to icons found there.
        setContentView(R.layout.store_home_layout);
        ActivityManager.instance().onCreate(this);
        initLocal();
        initView();
        initData();
    }

    private void initView() {
        store_order = (ImageView) findViewById(R.id.store_order);
        user_store = (ImageView) findViewById(R.id.user_store);
        change_battery = (ImageView) findViewById(R.id.change_battery);
        store_bar_count = (ImageView) findViewById(R.id.store_bar_count);
        maiche_count = (ImageView) findViewById(R.id.maiche_count);
        re_order = (RelativeLayout) findViewById(R.id.re_order);
        re_store = (RelativeLayout) findViewById(R.id.re_store);
        re_bar_write = (RelativeLayout) findViewById(R.id.re_bar_write);
        re_order.setOnClickListener(this);
        re_store.setOnClickListener(this);
        re_bar_write.setOnClickListener(this);
        settingBtn = (ImageButton) findViewById(R.id.setting_btn);
        settingBtn.setOnClickListener(this);
        merchantStatus = (LinearLayout) findViewById(R.id.home_layout);
        doBusiness = (TextView) findViewById(R.id.do_business);
        doBusiness.setOnClickListener(this);
        rest = (TextView) findViewById(R.id.rest);
        rest.setOnClickListener(this);
        merchantIamge = (CircleImageView) findViewById(R.id.merchant_image);
        merchantIamge.setOnClickListener(this);
        merchantNickName = (TextView) findViewById(R.id.merchant_nickname);
        sellCarBtn = (RelativeLayout) findViewById(R.id.sell_car);
        sellCarBtn.setOnClickListener(this);
        changeBatteryBtn = (RelativeLayout) findViewById(R.id.change_battery_statistics);
        changeBatteryBtn.setOnClickListener(this);
        messageBtn = (ImageButton) findViewById(R.id.message_btn);
        messageBtn.setOnClickListener(this);
        batteryNumTv = (TextView) findViewById(R.id.battery_num);
        batteryNumTv.setOnClickListener(this);
        // 刷新数据
        refreshWidgetData();
    }

    /**
     * The client started here runs until onDestroy stops it, delivering fixes to myListener.
     */
    private void initLocal() {
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 是否打开GPS
        option.setCoorType("bd09ll");// 设置返回值的坐标类型。
        option.setScanSpan(3000);// 设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位
        // Address lookup is switched on so that each fix also carries address details.
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }


    public void initData() {
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.store_ioc_anim);
        store_order.setAnimation(mAnimation);
        user_store.setAnimation(mAnimation);
        change_battery.setAnimation(mAnimation);
        store_bar_count.setAnimation(mAnimation);
        maiche_count.setAnimation(mAnimation);
        // mIntent is only created here, so the mIntent-based branches of onClick depend on
        // initData having run.
        mIntent = new Intent();
    }

    private void refreshWidgetData() {
        // This needs DataUtils.sUserInfoData and its data to be non-null. Sign-out sets it to
        // null, so it must be loaded again before this screen opens. The picture URL is the site
        // base followed by the stored pic path.
        saveUserHeader("http://www.shop.example/" + DataUtils.sUserInfoData.getData().getPic());
        merchantNickName.setText(DataUtils.sUserInfoData.getData().getName());
        refreshStatus();
    }

    //刷新商家状态
    private void refreshStatus() {
        // "0" shows the closed background; any other value, including "1", shows the open one.
        if ("0".equals(MerchantDataUtils.MerchantStatus)) {
            merchantStatus.setBackgroundResource(R.mipmap.button2);
        } else {
            merchantStatus.setBackgroundResource(R.mipmap.button);
        }
    }

    /**
     * 设置头像
     */
    private void settingHeader() {
        // If the file is missing, the current image is left as it is; otherwise the decoded bitmap
        // is shown with rounded corners.
        File mFile = new File(HEADERIMAGEPATH + File.separator + HEADERIMAGENAME);
        if (mFile.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(HEADERIMAGEPATH + File.separator + HEADERIMAGENAME);
            Drawable drawable = new BitmapDrawable(FileUtils.getRoundedCornerBitmap(bm));
            merchantIamge.setImageDrawable(drawable);
        }
    }

    /**
     * 保存用户头像（在子线程中下载）
     */
    private void saveUserHeader(final String headerUrl) {
        // Prepares the folder named by the same relative path that HEADERIMAGEPATH ends with,
        // before the worker thread writes into it.
        FileUtils.getSaveFolder("BatteryCar/image");
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The download runs off the main thread. A null bitmap means nothing is saved
                    // and no SAVE_SUCCESS message reaches mHandler.
                    Bitmap bitmap = FileUtils.returnBitMap(headerUrl);
                    if (bitmap != null) {
                        FileUtils.saveBitmap(FileUtils.returnBitMap(headerUrl), HEADERIMAGEPATH + File.separator + HEADERIMAGENAME, mHandler);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 修改商家状态
     */
    private void modifyMerchantStatus() {
        // Example: with MerchantStatus "0", status becomes "1" with an opening message. With "1"
        // or any other value, "0" is requested with a closing message.
        String status = "0";
        String message = "正在打烊...";
        if ("0".equals(MerchantDataUtils.MerchantStatus)) {
            status = "1";
            message = "正在营业";
        }
        progressDialog = ViewUtil.createLoadingDialog(this, this, message);
        progressDialog.show();
        // getParams is called before filling the shared APIUtils.params map, and getApi then
        // builds the request URL from that map.
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.business.set_status");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("member_code", MerchantDataUtils.MerchantCode);
        APIUtils.params.put("status", status);
        String api = APIUtils.getApi(APIUtils.params);
        // A final copy is needed because status is reassigned above and the anonymous listener can
        // only capture effectively final locals.
        final String finalStatus = status;
        RequestManager.get(api, this, new RequestListener() {

            @Override
            public void requestSuccess(String response) {
                progressDialog.dismiss();
                Log.i("merchantS", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The local status changes only when rsp is "succ" and the data status is
                    // "true". Any other reply keeps the old status and background.
                    if ("succ".equals(jsonObject.getString("rsp"))) {
                        jsonObject = jsonObject.getJSONObject("data");
                        toast(jsonObject.getString("message"));
                        if ("true".equals(jsonObject.getString("status"))) {
                            MerchantDataUtils.MerchantStatus = finalStatus;
                            refreshStatus();
                        }
                    } else {
                        toast("请求数据失败");
                    }
                } catch (JSONException e) {
                    // On malformed JSON the dialog is already dismissed and the status stays
                    // unchanged; nothing is shown to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                progressDialog.dismiss();
                toast("请检查网络连接");
            }
        });

    }

    /**
     * 车辆录入
     */
    private void carInput() {
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在录入...");
        progressDialog.show();
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.car.add_car");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("member_code", MerchantDataUtils.MerchantCode);
        // The full 34-character code is sent as code, and fixed slices of it fill the other
        // fields.
        APIUtils.params.put("code", qrData);
        // Slice layout: gps 0–10, origin 10–12, factory 12–14, factory_type 14–16, model 16–18,
        // type 18–19, year 19–21, month 21, day 22–24, serial 24–28. Characters 28–34 are sent
        // only inside the full code.
        APIUtils.params.put("model", qrData.substring(16, 18));
        APIUtils.params.put("origin", qrData.substring(10, 12));
        APIUtils.params.put("factory", qrData.substring(12, 14));
        APIUtils.params.put("factory_type", qrData.substring(14, 16));
        APIUtils.params.put("type", qrData.substring(18, 19));
        APIUtils.params.put("year", qrData.substring(19, 21));
        // The month is a single character: A, B and C map to 10, 11 and 12, and any other
        // character is zero-padded, so "7" becomes "07".
        String month = qrData.substring(21, 22);
        if (month.equals("A")) {
            month = "10";
        } else if (month.equals("B")) {
            month = "11";
        } else if (month.equals("C")) {
            month = "12";
        } else {
            month = "0" + month;
        }
        APIUtils.params.put("month", month);
        APIUtils.params.put("day", qrData.substring(22, 24));
        APIUtils.params.put("serial", qrData.substring(24, 28));
        APIUtils.params.put("gps", qrData.substring(0, 10));
        // The activation date joins the year slice, the converted month and the day slice with
        // hyphens.
        APIUtils.params.put("activation_date", qrData.substring(19, 21) + "-" + month + "-" + qrData.substring(22, 24));
        String api = APIUtils.getApi(APIUtils.params);
        Log.i("merchant_car", api);
        RequestManager.get(api, this, new RequestListener() {

            @Override
            public void requestSuccess(String response) {
                Log.i("merchant_car", response);
                progressDialog.dismiss();
                // The dialog is dismissed before the reply is parsed, so a parse failure cannot
                // leave it on screen.
                isSuccessInput(response);
            }

            @Override
            public void requestError(VolleyError error) {
                progressDialog.dismiss();
                toast("请检查网络连接");
            }
        });
    }

    /**
     * 商家出租车辆录入
     *
     * @param jsonData
     */
    private void isSuccessInput(String jsonData) {
        // The only visible result is a toast of the server message when rsp is "succ". Other
        // replies and JSON errors show nothing.
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            if ("succ".equals(jsonObject.getString("rsp"))) {
                jsonObject = jsonObject.getJSONObject("data");
                toast(jsonObject.getString("message"));
                boolean isStatusTrue = "true".equals(jsonObject.getString("status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 上传图片
     *
     * @param file
     */
    private void upImage(final File file) {
        // The upload reports through getData. On success, message carries the uploaded image's
        // identifier.
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在上传图片...");
        progressDialog.show();
        new UpdateImageAbs() {

            @Override
            public void getData(boolean status, String message, String imagePath) {
                progressDialog.dismiss();
                if (status) {
                    // The identifier from the upload is bound to the user, and the chosen local
                    // file is shown right away without waiting for the binding reply.
                    userBindingImage(message);
                    merchantIamge.setImageBitmap(ImageUtils.getLoacalBitmap(file));
                } else {
                    toast(message);
                }
            }
        }.updateImage(this, file);
    }

    /**
     * 上传成功后保存头像
     *
     * @param imageId
     */
    private void userBindingImage(String imageId) {
        new BindingUserImageAbs() {

            @Override
            public void getData(boolean status, String message) {
                // Whether binding succeeds or fails, only the server message is shown; the header
                // set in upImage is kept either way.
                toast(message);
            }
        }.bindingUserImage(this, imageId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.battery_num:
                startActivity(new Intent(this, MerchantAddBatteryActivity.class));
                break;
            case R.id.merchant_image:
                // The picker is limited to one image with the camera option on. Its result is read
                // from HDApp in onActivityResult, not from the returned Intent.
                Intent intent = new Intent(StoreHomeActivity.this, MultiImageSelectorActivity.class);
                // 是否显示调用相机拍照
                intent.putExtra("show_camera", true);
                // 是否带文本
                intent.putExtra("show_text", false);
                // 最大可选择图片数量
                intent.putExtra("max_select_count", 1);
                // 选择模式
                intent.putExtra("select_count_mode", 2);
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
            case R.id.message_btn:
                mIntent.setClass(StoreHomeActivity.this, UserMessageActivity.class);
                startActivity(mIntent);
                break;
            case R.id.setting_btn:
                mIntent.setClass(StoreHomeActivity.this, SettingActivity.class);
                startActivity(mIntent);
                break;
            case R.id.do_business:
                // Each status button sends a request only when the status differs from the one it
                // represents. Example: tapping do_business while the status is "1" does nothing.
                if (!"1".equals(MerchantDataUtils.MerchantStatus)) {
                    modifyMerchantStatus();
                }
                break;
            case R.id.rest:
                if (!"0".equals(MerchantDataUtils.MerchantStatus)) {
                    modifyMerchantStatus();
                }
                break;
            case R.id.re_order:
                startActivity(new Intent(StoreHomeActivity.this, MerchantOrderActivity.class));
                break;
            case R.id.re_store:
                mIntent.setClass(StoreHomeActivity.this, MerchantDetailsActivity.class);
                // Request code 9; a result code of 10 from the details screen reopens it in
                // onActivityResult.
                startActivityForResult(mIntent, 9);
                break;

            case R.id.sell_car:
                mIntent.setClass(StoreHomeActivity.this, SellCarActivity.class);
                startActivity(mIntent);
                break;
            case R.id.change_battery_statistics:
                mIntent.setClass(StoreHomeActivity.this, MerchantChangeStatisticsActivity.class);
                startActivity(mIntent);
                break;
            case R.id.re_bar_write:
                mIntent.setClass(StoreHomeActivity.this, CaptureActivity.class);
                mIntent.putExtra("index", "0");
                // Request code 8; the scanned text comes back in the "result" extra.
                startActivityForResult(mIntent, 8);
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8 && resultCode == RESULT_OK) {
            qrData = data.getExtras().getString("result");
            // An 18-character code gets sixteen zeros in front, making 16 + 18 = 34. Its gps,
            // origin, factory and factory_type slices are then all zeros, and its model is its own
            // first two characters.
            if (qrData.length() == 18) {
                qrData = "0000000000000000" + qrData;
            }
            // Any length other than 34 after padding, such as 20, is rejected without a request.
            if (qrData.length() != 34) {
                toast("非法信息");
            } else {
                carInput();
            }
        }
        // Every time the details screen returns result code 10 it is opened again with the same
        // request code.
        if (requestCode == 9 && resultCode == 10) {
            mIntent.setClass(StoreHomeActivity.this, MerchantDetailsActivity.class);
            startActivityForResult(mIntent, 9);
        }
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode != RESULT_OK) {
            } else {
                // The picked file is taken from the HDApp singleton, and only a non-null file
                // whose getTotalSpace is above zero is uploaded. A cancelled picker does nothing.
                if (HDApp.getInstance().getSingleChooseFile() != null && HDApp.getInstance().getSingleChooseFile().getTotalSpace() > 0) {
                    upImage(HDApp.getInstance().getSingleChooseFile());
                }
            }
        }
    }

    /**
     * Starts at zero, so the first back press always falls into the toast branch, because the
     * current time minus zero is far above 2000 ms.
     */
    private long exitTime = 0;//退出时间

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Example: a press at time t shows the toast and stores t. A second press before t +
            // 2000 ms exits, and a later one shows the toast again with the new time.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(StoreHomeActivity.this, "再按一次退出程序", Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
                // The home screen is brought up first, then the whole process ends. The back event
                // is consumed in both branches.
                System.exit(0);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 停止定位
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates that initLocal started, so fixes stop reaching myListener
        // once this screen is destroyed.
        mLocationClient.stop();
    }

}
