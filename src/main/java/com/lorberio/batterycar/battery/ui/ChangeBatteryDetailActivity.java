/*
 * Shows one merchant's details and lets the user book a battery change there, then passes the
 * booking to a confirmation screen. initContentView binds the views, reads the launch extras and
 * pre-fills the user's name, phone and the current time, then loads the merchant asynchronously;
 * the callback fills the text views and the image slider. Every click goes through onClick: the
 * time popup picks a date and then a time in two presses of one button, and battery selection
 * returns through onActivityResult. The shared field batteryNum indexes
 * DataUtils.sBatteryModelData for the displayed model and for every battery extra sent on commit.
 */
package com.lorberio.batterycar.battery.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;
import cn.lightsky.infiniteindicator.slideview.DefaultSliderView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.DateTool;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.BatteryModelData;
import com.lorberio.batterycar.entity.internet.MerchantInfoMapData;
import com.lorberio.batterycar.main.abstractes.MerchantDatileAbstract;
import com.lorberio.batterycar.main.ui.activity.SelectBatteryActivity;
import com.lorberio.batterycar.user.ui.activity.MerchantCommentListActivity;

/**
 * 用户更换电池
 */
public class ChangeBatteryDetailActivity extends BaseActivity {

    private RelativeLayout button_back;
    /**
     * Holds the launching intent; onClick reuses it with setClass for the comment list and commit
     * screens, so the launch extras travel along with the new ones.
     */
    private Intent mIntent;
    private TextView mMerchantName, mMerchantInfo, mMerchantAddress, mMerchantServer, mMerchantMobile, mMerchantBusinessHours,
            mMerchantRatText, mMerchantBatteryModel;
    /**
     * Stays null until the merchant request succeeds; the commit branch checks this before reading
     * merchant fields.
     */
    private MerchantInfoMapData mMerchantInfoMapData;
    private RatingBar mMerchantRat;
    private InfiniteIndicatorLayout mAnimCircleIndicator;
    private TextView change, store_time_picker, store_create_time;
    private Button change_commit, timeConfirmBtn;
    private static final int AD_ONCLICK = 0x44;
    private Dialog progressDialog;
    private EditText mUserName, mUserMobile;
    private LayoutInflater mLayoutInflater;
    /**
     * Taken from the "merchant_id" and "merchant_code" launch extras and sent on to the request,
     * the comment list and the commit screen.
     */
    private String mMerchantId, mMerchantCode;
    /**
     * The popup and both pickers are rebuilt on every ejectTimePopup call, so they refer to the
     * latest popup only.
     */
    private PopupWindow timePopupWindow;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    /**
     * True while the popup is on its date step; the first confirm sets it false, and the dismiss
     * listener sets it back so the next popup starts at the date step again.
     */
    private boolean isDate = true;
    /**
     * Date part chosen in the first confirm step, kept until the second step joins it with the
     * chosen hour and minute.
     */
    private String saveDate = "";
    private RelativeLayout goComment;
    private LinearLayout selectBattery;
    /**
     * batteryNum starts from the "num" launch extra (0 when absent) and is replaced by the value
     * returned from the battery selection screen; it must stay below the size of the shared
     * battery model list.
     */
    private int batteryNum = 0, index = 0;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.change_battery_detail_layout);
        // Hands this activity to the shared ActivityManager right after the layout is set.
        ActivityManager.instance().onCreate(this);
        mLayoutInflater = LayoutInflater.from(this);

        change = (TextView) findViewById(R.id.change);
        // initView must run before initData, which writes into store_create_time and the two edit
        // fields found there.
        initView();
        initData();


    }

    /**
     * Finds the views and makes this activity the click listener for back, commit, time picker,
     * comment link and battery selector, so onClick receives all of them.
     */
    private void initView() {
        mAnimCircleIndicator = (InfiniteIndicatorLayout) findViewById(R.id.infinite_anim_circle);

        button_back = (RelativeLayout) findViewById(R.id.button_back);
        button_back.setOnClickListener(this);

        change_commit = (Button) findViewById(R.id.change_commit);
        change_commit.setOnClickListener(this);
        store_time_picker = (TextView) findViewById(R.id.store_time_picker);
        store_time_picker.setOnClickListener(this);
        store_create_time = (TextView) findViewById(R.id.store_create_time);
        mMerchantName = (TextView) findViewById(R.id.merchant_name);
        mMerchantInfo = (TextView) findViewById(R.id.merchant_info);
        mMerchantAddress = (TextView) findViewById(R.id.merchant_address);
        mMerchantServer = (TextView) findViewById(R.id.merchant_server);
        mMerchantMobile = (TextView) findViewById(R.id.merchant_mobile);
        mMerchantBusinessHours = (TextView) findViewById(R.id.merchant_time);
        mMerchantRat = (RatingBar) findViewById(R.id.rating_score);
        mMerchantRatText = (TextView) findViewById(R.id.text_score);
        mMerchantBatteryModel = (TextView) findViewById(R.id.battery_model);
        mUserName = (EditText) findViewById(R.id.user_name);
        mUserMobile = (EditText) findViewById(R.id.user_mobile);
        goComment = (RelativeLayout) findViewById(R.id.go_comment);
        goComment.setOnClickListener(this);
        selectBattery = (LinearLayout) findViewById(R.id.select_battery);
        selectBattery.setOnClickListener(this);
    }

    protected void initData() {
        mIntent = getIntent();
        mMerchantId = mIntent.getStringExtra("merchant_id");
        mMerchantCode = mIntent.getStringExtra("merchant_code");
        // Defaults to index 0, the first battery model, when the launcher sends no "num".
        batteryNum = mIntent.getIntExtra("num", 0);

        //获取自己的时间
        store_create_time.setText(DateTool.getDateTimeWithoutSecondNow());
        //获取用户详情数据
        mUserName.setText(DataUtils.sUserInfoData.getData().getName());
        // The contact field is filled from getUname of the cached user info.
        mUserMobile.setText(DataUtils.sUserInfoData.getData().getUname());

        // The network load starts last, after the local fields are already filled.
        getMerchantData();
    }

    private void getMerchantData() {
        // A loading dialog covers the screen until the callback below runs.
        progressDialog = ViewUtil.createLoadingDialog(ChangeBatteryDetailActivity.this, this, "正在努力加载数据...");
        progressDialog.show();

        new MerchantDatileAbstract() {
            @Override
            public void getData(boolean isSuccess, String msg) {
                // Dismissed before either branch, so a failed request also clears the dialog.
                progressDialog.dismiss();
                if (isSuccess) {
                    // On success msg is the JSON body, parsed into the merchant data used by
                    // refreshWidget, the slider and the commit step; on failure msg is shown as a
                    // toast.
                    mMerchantInfoMapData = JsonUtils.getObject(msg, MerchantInfoMapData.class);
                    refreshWidget();
                    // A non-empty slider list builds slides from the server images; an empty one
                    // falls back to local placeholder slides.
                    if (mMerchantInfoMapData.getData().getSlider().size() != 0) {
                        testAnimCircleIndicator();
                    } else {
                        //广告栏是空的图片
                        noRoundImage();
                    }

                } else {
                    toast(msg);
                }

            }
        }.getMerchantData(mMerchantId, mMerchantCode);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void testAnimCircleIndicator() {
        // Adds one slide per slider entry, each image address being a fixed base followed by the
        // entry's m_url, then centres the indicator and starts auto scrolling.
        for (MerchantInfoMapData.DataEntity.SliderEntity data : mMerchantInfoMapData.getData().getSlider()) {
            final DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView.image("http://www.mall.example/" + data.getM_url())
                    .setScaleType(BaseSliderView.ScaleType.Fit);
            mAnimCircleIndicator.addSlider(textSliderView);
        }
        mAnimCircleIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        mAnimCircleIndicator.startAutoScroll();
    }

    private void refreshWidget() {
        mMerchantName.setText(mMerchantInfoMapData.getData().getTitle());
        mMerchantInfo.setText(mMerchantInfoMapData.getData().getSummy());
        mMerchantAddress.setText(mMerchantInfoMapData.getData().getAddress());
        mMerchantServer.setText(mMerchantInfoMapData.getData().getVariety());
        mMerchantMobile.setText(mMerchantInfoMapData.getData().getMobile());
        mMerchantBusinessHours.setText(mMerchantInfoMapData.getData().getService_start_time() + "~"
                + mMerchantInfoMapData.getData().getService_end_time());
        mMerchantRat.setStepSize(0.1f);
        // The rank string is parsed to a float, so "4.5" shows four and a half stars with 0.1
        // steps, and the text beside it reads "4.5分".
        mMerchantRat.setRating(Float.parseFloat(mMerchantInfoMapData.getData().getRank()));
        mMerchantRatText.setText(mMerchantInfoMapData.getData().getRank() + "分");
        // The model name is shown only when the shared list has entries; batteryNum picks which
        // one.
        if (DataUtils.sBatteryModelData.getData().size() != 0) {
            mMerchantBatteryModel.setText(DataUtils.sBatteryModelData.getData().get(batteryNum).getName());
        }


    }

    private void noRoundImage() {
        // Three copies of the same local image stand in for an empty slider list.
        for (int i = 0; i < 3; i++) {
            final DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView.image(R.mipmap.button2)
                    .setScaleType(BaseSliderView.ScaleType.Fit);
            mAnimCircleIndicator.addSlider(textSliderView);
        }
        mAnimCircleIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        mAnimCircleIndicator.startAutoScroll();
    }

    private void ejectTimePopup() {
        //弹出popupWindow
        View popupWindowView = mLayoutInflater.inflate(R.layout.popup_window_date_time, null);
        popupWindowView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The last argument makes the popup focusable so its buttons and pickers receive input.
        timePopupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        timePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        //找到dismiss，confirm播放Id，并进行事件的监听
        Button timeCancelBtn = (Button) popupWindowView.findViewById(R.id.time_cancel);
        timeCancelBtn.setOnClickListener(this);
        timeConfirmBtn = (Button) popupWindowView.findViewById(R.id.time_confirm);
        timeConfirmBtn.setOnClickListener(this);
        mDatePicker = (DatePicker) popupWindowView.findViewById(R.id.date_picker);
        Log.d("time_s", System.currentTimeMillis() + "");
        mDatePicker.setCalendarViewShown(false);
        long now = System.currentTimeMillis();
        // Days before today cannot be chosen; the 10-second offset puts the minimum just before
        // the current moment.
        mDatePicker.setMinDate(now - 10000);
        // The upper bound is DateTool.getAfterDate(2) below Lollipop and getAfterDate(3) on
        // Lollipop and later.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.LOLLIPOP) {
            mDatePicker.setMaxDate(DateTool.getAfterDate(2));
        } else {
            mDatePicker.setMaxDate(DateTool.getAfterDate(3));
        }
        mTimePicker = (TimePicker) popupWindowView.findViewById(R.id.time_picker);
        // 24-hour mode lets getCurrentHour values 0 to 23 go straight into the time text.
        mTimePicker.setIs24HourView(true);
        //弹出位置
        timePopupWindow.setAnimationStyle(R.style.popupTopAnimation);
        timePopupWindow.showAtLocation(popupWindowView, Gravity.TOP, 0, 0);
        // Dims the activity to 0.4 alpha while the popup is open; the dismiss listener restores
        // full alpha.
        ViewUtil.backgroundAlpha(ChangeBatteryDetailActivity.this, 0.4f);
        timePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewUtil.backgroundAlpha(ChangeBatteryDetailActivity.this, 1f);
                isDate = true;
            }
        });
    }

    // 为Picker补零操作
    private String addZero(int data) {
        // Pads single digits so dates and times keep two places: 7 gives "07", 12 stays "12".
        if (data < 10) {
            return "0" + data;
        } else {
            return data + "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0, used by the battery selector, with result code 1 is handled; the
        // "num" extra becomes the new model index.
        if (requestCode == 0 && resultCode == 1) {
            batteryNum = data.getIntExtra("num", 0);
            mMerchantBatteryModel.setText(DataUtils.sBatteryModelData.getData().get(batteryNum).getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.go_comment:
                // The reused launch intent gets the merchant code added before the comment list
                // opens.
                mIntent.setClass(ChangeBatteryDetailActivity.this, MerchantCommentListActivity.class);
                mIntent.putExtra("merchant_code", mMerchantCode);
                startActivity(mIntent);
                break;
            case R.id.store_time_picker:
                ejectTimePopup();
                break;
            case R.id.time_cancel:
                timePopupWindow.dismiss();
                break;
            case R.id.time_confirm:
                // First press stores the date and swaps the date picker for the time picker;
                // second press writes the full time and closes the popup.
                if (isDate) {
                    // DatePicker months start at 0, so month 0 plus 1 becomes "01".
                    saveDate = mDatePicker.getYear() + "-" + addZero(mDatePicker.getMonth() + 1) + "-" + addZero(mDatePicker.getDayOfMonth());
                    Log.i("selected", saveDate);

                    isDate = false;
                    timeConfirmBtn.setText("确定");
                    mDatePicker.setVisibility(View.GONE);
                    mTimePicker.setVisibility(View.VISIBLE);

                } else {
                    // Hour 9 and minute 5 become "09:05" after the stored date and a space.
                    store_create_time.setText(saveDate + " " + addZero(mTimePicker.getCurrentHour()) + ":" + addZero(mTimePicker.getCurrentMinute()));

                    // Dismissing fires the listener, which resets isDate and the background alpha.
                    timePopupWindow.dismiss();
                }
                break;

            case R.id.change_commit:
                // The order needs the merchant loaded and a battery model to pick.
                if (mMerchantInfoMapData == null) {
                    toast("请检查网络链接");
                } else if (DataUtils.sBatteryModelData.getData().size() == 0) {
                    toast("请选择电池型号");
                //判断是否绑定车辆，如果未绑定车辆，提示
                } else if (!DataUtils.isEmpty(UserInfoConfig.getUSER_CAR())) {
                    // Checks run in order (vehicle bound, name, phone, time) and only the first
                    // failing one is reported by toast.
                    if (!DataUtils.isEmpty(getStr(mUserName))) {
                        if (!DataUtils.isEmpty(getStr(mUserMobile))) {
                            // initData fills this field with the current time, so it is empty only
                            // if cleared elsewhere.
                            if (!DataUtils.isEmpty(store_create_time.getText())) {
                                mIntent.setClass(ChangeBatteryDetailActivity.this, ChangeBatteryDetailCommitActivityAfter.class);
                                mIntent.putExtra("user_name", getStr(mUserName));
                                mIntent.putExtra("user_mobile", getStr(mUserMobile));
                                mIntent.putExtra("merchant_id", mMerchantId);
                                mIntent.putExtra("merchant_code", mMerchantCode);
                                mIntent.putExtra("merchant_name", mMerchantInfoMapData.getData().getTitle());
                                mIntent.putExtra("merchant_address", mMerchantInfoMapData.getData().getAddress());
                                mIntent.putExtra("merchant_mobile", mMerchantInfoMapData.getData().getMobile());
                                mIntent.putExtra("create_time", store_create_time.getText());
                                // All battery extras read the same entry at batteryNum; goods_name
                                // and battery_model both carry the model name.
                                mIntent.putExtra("goods_id", DataUtils.sBatteryModelData.getData().get(batteryNum).getGoods_id());
                                mIntent.putExtra("goods_name", DataUtils.sBatteryModelData.getData().get(batteryNum).getName());
                                mIntent.putExtra("battery_model", DataUtils.sBatteryModelData.getData().get(batteryNum).getName());
                                mIntent.putExtra("product_id", DataUtils.sBatteryModelData.getData().get(batteryNum).getDefault_product_id());
                                // The price goes through DataUtils.getStringTwo with 2 before
                                // being sent.
                                mIntent.putExtra("battery_price", DataUtils.getStringTwo(DataUtils.sBatteryModelData.getData().get(batteryNum).getPrice(),2));

                                startActivity(mIntent);

                            } else {
                                toast("请选择换电日期");
                            }

                        } else {
                            toast("请填写用户联系方式");
                        }
                    } else {
                        toast("请填写用户姓名");
                    }
                } else {
                    toast("您还未绑定车辆,请先绑定车辆");
                }


                break;
            case R.id.select_battery:
                // Request code 0 here is the value onActivityResult checks when the selection
                // screen returns.
                startActivityForResult(new Intent(ChangeBatteryDetailActivity.this, SelectBatteryActivity.class), 0);
                break;
            default:
                break;
        }
    }
}
