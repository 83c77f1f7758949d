/*
 * Shows one merchant's details and lets the signed-in user book a repair with it. After the views
 * are bound, the merchant id and code from the launching intent drive a fetch whose result fills
 * the text widgets and the image slider. A popup picks a date, then a time, in two presses of one
 * confirm button; isDate and saveDate carry state between the presses, and the result goes into
 * store_create_time. Submitting checks the fields in a fixed order, then sends the repair request
 * and closes the screen on a reported success.
 */
package com.lorberio.batterycar.main.ui.activity;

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
import android.view.WindowManager;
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

import com.android.volley.VolleyError;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.DateTool;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.MerchantInfoMapData;
import com.lorberio.batterycar.main.abstractes.MerchantDatileAbstract;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;
import com.lorberio.batterycar.user.ui.activity.MerchantCommentListActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairDetailsActivity extends BaseActivity{

    private InfiniteIndicatorLayout mAnimCircleIndicator;
    private RelativeLayout button_back;
    private Button change_commit;
    private TextView store_create_time;
    private TextView store_time_picker;
    private TextView mMerchantName;
    private TextView mMerchantInfo;
    private TextView mMerchantAddress;
    private TextView mMerchantServer;
    private TextView mMerchantMobile;
    private TextView mMerchantBusinessHours;
    private RatingBar mMerchantRat;
    private TextView mMerchantRatText;
    private String mMerchantId;
    private EditText mProblemDescription;
    private EditText mUserName;
    private EditText mUserMobile;
    private String mMerchantCode;
    private Dialog progressDialog;
    /**
     * The launching intent, kept so onClick can reuse it to open the comment list with the
     * original extras still attached.
     */
    private Intent mIntent;
    private PopupWindow timePopupWindow;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private LayoutInflater mLayoutInflater;
    private Button timeConfirmBtn;
    /**
     * True while the next confirm press should read the date; set false after the date step and
     * reset to true whenever the popup is dismissed.
     */
    private boolean isDate=true;
    private int index=0;
    /**
     * Null until the merchant fetch succeeds; refreshWidget and getRoundImage dereference it, so
     * they must only run after that.
     */
    private MerchantInfoMapData mMerchantInfoMapData;
    private RelativeLayout goComment;
    /**
     * Holds the zero-padded year-month-day string from the date step until the time step appends
     * the hour and minute.
     */
    private String saveDate;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_repair_details);
        ActivityManager.instance().onCreate(this);
        mLayoutInflater=LayoutInflater.from(this);
        // initView must run before initData, because initData writes into the views that initView
        // looks up.
        initView();
        initData();
    }

    private void initView() {

        mAnimCircleIndicator=(InfiniteIndicatorLayout)findViewById(R.id.infinite_anim_circle);

        button_back=(RelativeLayout)findViewById(R.id.button_back);
        // Every clickable view registers this activity as its listener, so all taps funnel into
        // the single onClick switch.
        button_back.setOnClickListener(this);

        change_commit=(Button)findViewById(R.id.change_commit);
        change_commit.setOnClickListener(this);

        store_time_picker=(TextView)findViewById(R.id.store_time_picker);
        store_time_picker.setOnClickListener(this);

        store_create_time=(TextView)findViewById(R.id.store_create_time);

        mMerchantName=(TextView)findViewById(R.id.merchant_name);
        mMerchantInfo=(TextView)findViewById(R.id.merchant_info);
        mMerchantAddress=(TextView)findViewById(R.id.merchant_address);
        mMerchantServer=(TextView)findViewById(R.id.merchant_server);
        mMerchantMobile=(TextView)findViewById(R.id.merchant_mobile);
        mMerchantBusinessHours=(TextView)findViewById(R.id.merchant_time);
        mMerchantRat=(RatingBar)findViewById(R.id.rating_score);
        mMerchantRatText=(TextView)findViewById(R.id.text_score);

        mProblemDescription=(EditText)findViewById(R.id.problem_description);
        mUserName=(EditText)findViewById(R.id.user_name);
        mUserMobile=(EditText)findViewById(R.id.user_mobile);
        goComment=(RelativeLayout)findViewById(R.id.go_comment);
        goComment.setOnClickListener(this);
    }

    protected void initData() {
        mIntent=getIntent();
        mMerchantId=mIntent.getStringExtra("merchant_id");
        mMerchantCode=mIntent.getStringExtra("merchant_code");
        // Prefills the booking time with the current time, so the date check on submit passes even
        // if the user never opens the picker.
        store_create_time.setText(DateTool.getDateTimeWithoutSecondNow());
        // Relies on DataUtils.sUserInfoData already holding the logged-in user; its name fills the
        // name field and getUname fills the mobile field.
        mUserName.setText(DataUtils.sUserInfoData.getData().getName());
        mUserMobile.setText(DataUtils.sUserInfoData.getData().getUname());
        // The fetch starts only after both extras are read, since it sends them as its arguments.
        getMerchantData();
    }

    private void refreshWidget() {
        mMerchantName.setText(mMerchantInfoMapData.getData().getTitle());
        mMerchantInfo.setText(mMerchantInfoMapData.getData().getSummy());
        mMerchantAddress.setText(mMerchantInfoMapData.getData().getAddress());
        mMerchantServer.setText(mMerchantInfoMapData.getData().getVariety());
        mMerchantMobile.setText(mMerchantInfoMapData.getData().getMobile());
        // Business hours are shown as start and end joined by a tilde, for example 08:00~18:00.
        mMerchantBusinessHours.setText(mMerchantInfoMapData.getData().getService_start_time()+"~"+mMerchantInfoMapData.getData().getService_end_time());
        // The rank string is parsed as a float for the stars; a rank of "4.5" gives 4.5 stars and
        // the text "4.5分". A non-numeric rank throws here.
        mMerchantRat.setRating(Float.parseFloat(mMerchantInfoMapData.getData().getRank()));
        mMerchantRatText.setText(mMerchantInfoMapData.getData().getRank()+"分");
    }

    private void getMerchantData() {
        // The dialog is kept in a field so the asynchronous callback can dismiss it.
        progressDialog= ViewUtil.createLoadingDialog(RepairDetailsActivity.this,RepairDetailsActivity.this,"正在努力加载数据...");
        progressDialog.show();
        new MerchantDatileAbstract(){

            @Override
            public void getData(boolean status,String data) {
                // Dismissed before the status check, so the dialog closes on both success and
                // failure.
                progressDialog.dismiss();
                if(status) {
                    // On success, data is the raw JSON body, which is mapped to
                    // MerchantInfoMapData before any widget reads it.
                    mMerchantInfoMapData = JsonUtils.getObject(data, MerchantInfoMapData.class);
                    refreshWidget();
                    // An empty slider list falls back to placeholder images, so the indicator
                    // always has pages to scroll.
                    if(mMerchantInfoMapData.getData().getSlider().size()!=0) {
                        testAnimCircleIndicator();
                    }else{
                        noRoundImage();
                    }
                }else{
                    // On failure, data carries the message text, which is shown to the user as is.
                    toast(data);
                }
            }
        }.getMerchantData(mMerchantId,mMerchantCode);

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void testAnimCircleIndicator() {
        // Adds one slider page per slider entity; each image URL is a fixed host prefix plus the
        // entity's m_url path.
        for (MerchantInfoMapData.DataEntity.SliderEntity data : mMerchantInfoMapData.getData().getSlider()) {
            DefaultSliderView textSliderView=new DefaultSliderView(RepairDetailsActivity.this);
            textSliderView
                    .image("http://www.shop.example/" + data.getM_url())
                    .setScaleType(BaseSliderView.ScaleType.Fit);
            mAnimCircleIndicator.addSlider(textSliderView);
        }

        mAnimCircleIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        // Auto-scroll starts only after every page is added.
        mAnimCircleIndicator.startAutoScroll();
    }

    private void noRoundImage(){
        // Adds three copies of the same local placeholder image so the indicator still shows
        // several pages.
        for (int i = 0; i < 3; i++) {
            DefaultSliderView textSliderView=new DefaultSliderView(RepairDetailsActivity.this);
            textSliderView
                    .image(R.mipmap.button2)
                    .setScaleType(BaseSliderView.ScaleType.Fit);
            mAnimCircleIndicator.addSlider(textSliderView);
        }

        mAnimCircleIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        mAnimCircleIndicator.startAutoScroll();
    }

    private void getRoundImage() {
        // APIUtils.params is a static map that getParams prepares; each request fills it with a
        // method name, the user's token and id, then passes it to getApi to build the request
        // string.
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.business.get_slider");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("member_code",mMerchantCode );
        // Reads is_opening from the fetched merchant data, so this needs a successful fetch first.
        APIUtils.params.put("status", mMerchantInfoMapData.getData().getIs_opening());
        String api = APIUtils.getApi(APIUtils.params);

    }


    private void addRepair(){
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.repair.add_repair");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        // Name, mobile and description are read from the fields at send time, after onClick has
        // checked that none is empty.
        APIUtils.params.put("mobile",getStr(mUserMobile) );
        APIUtils.params.put("name",getStr(mUserName));
        APIUtils.params.put("business_id",mMerchantId);
        APIUtils.params.put("member_code",mMerchantCode );
        // Sends the displayed booking time as is, either the prefilled current time or the
        // picker's year-month-day hour:minute text.
        APIUtils.params.put("create_time",store_create_time.getText());
        APIUtils.params.put("description",getStr(mProblemDescription));

        String api = APIUtils.getApi(APIUtils.params);
        // Sends the request as a GET built from the parameter map, with this activity passed along
        // to RequestManager.
        RequestManager.get(api, RepairDetailsActivity.this, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.i("weixiu",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String succ = jsonObject.getString("rsp");
                    // Only rsp "succ" with data.status equal to the string "true" shows the
                    // success toast and closes the screen; "succ" with any other status shows the
                    // failure toast, other rsp values show nothing, and malformed JSON is caught
                    // and printed.
                    if (succ.equals("succ")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if("true".equals(data.getString("status"))){
                            toast("成功添加维修信息");
                            finish();
                        }else{
                            toast("添加维修信息失败");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void requestError(VolleyError error) {
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Restarts slider scrolling when the screen returns to the foreground; on first launch
        // this runs before the fetch has added any pages.
        mAnimCircleIndicator.startAutoScroll();

    }

    /**
     * 弹出时间日期选择控件
     */
    private void ejectTimePopup(){
        // Each call inflates a fresh layout, so the date picker starts visible and the time picker
        // starts in its layout state every time the popup opens.
        View popupWindowView=  mLayoutInflater.inflate(R.layout.popup_window_date_time,null);
        popupWindowView.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        // The final true makes the popup focusable so its pickers can take input.
        timePopupWindow =new PopupWindow(popupWindowView,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT,true);
        timePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        Button  timeCancelBtn=(Button)popupWindowView.findViewById(R.id.time_cancel);
        timeCancelBtn.setOnClickListener(this);
        timeConfirmBtn=(Button)popupWindowView.findViewById(R.id.time_confirm);
        timeConfirmBtn.setOnClickListener(this);
        mDatePicker=(DatePicker)popupWindowView.findViewById(R.id.date_picker);
        Log.d("time_s",""+System.currentTimeMillis());
        long now = System.currentTimeMillis();
        mDatePicker.setCalendarViewShown(false);
        long minDate=now-10000;
        mDatePicker.setMinDate(minDate);//最小预约日期为所获取系统时间的前10秒
        // The API level string is parsed to compare with Lollipop; older versions get
        // DateTool.getAfterDate(2) as the latest selectable date, newer ones getAfterDate(3).
        if(Integer.parseInt(Build.VERSION.SDK)<Build.VERSION_CODES.LOLLIPOP) {
            mDatePicker.setMaxDate(DateTool.getAfterDate(2));
        }else{
            mDatePicker.setMaxDate(DateTool.getAfterDate(3));
        }
        mTimePicker=(TimePicker)popupWindowView.findViewById(R.id.time_picker);
        // The 24-hour view keeps getCurrentHour in 0 to 23, matching the HH:mm text built on
        // confirm.
        mTimePicker.setIs24HourView(true);
        timePopupWindow.setAnimationStyle(R.style.popupTopAnimation);
        timePopupWindow.showAtLocation(popupWindowView, Gravity.TOP,0,0);
//         设置背景透明度
        ViewUtil.backgroundAlpha(RepairDetailsActivity.this,0.4f);
//        设置消失监听
        timePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 销毁时，背景变回来
                ViewUtil.backgroundAlpha(RepairDetailsActivity.this,1f);
                // Resetting here means a cancelled or finished popup always reopens at the date
                // step.
                isDate=true;
            }
        });
    }

    /**
     * Pads values below 10 to two digits, so 7 becomes "07" and 12 stays "12"; used for month,
     * day, hour and minute.
     */
    private String addZero(int data){
        if(data<10){
            return "0"+data;
        }else{
            return ""+data;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_back:
                finish();
                break;
            case R.id.go_comment:    // 查看全部点评
                // Reuses the launching intent, so its merchant_id extra is still attached
                // alongside the merchant_code set next.
                mIntent.setClass(RepairDetailsActivity.this,MerchantCommentListActivity.class);
                mIntent.putExtra("merchant_code",mMerchantCode);
                startActivity(mIntent);
                break;
            case R.id.store_time_picker: //弹出时间选择控件
                ejectTimePopup();
                break;
            case R.id.change_commit:// 提交添加用户维修服务信息
                // The checks run in order and only the first failing one shows a toast; a bound
                // car is required before any field is checked.
                if(DataUtils.isEmpty(UserInfoConfig.getUSER_CAR())){
                    toast("您还未绑定车辆,请先绑定车辆");
                }else if(DataUtils.isEmpty(getStr(mUserName))){
                        toast("请填写用户姓名");
                }else if(DataUtils.isEmpty(getStr(mUserMobile))){
                        toast("请填写用户联系方式");
                }else if(DataUtils.isEmpty(store_create_time.getText())){
                        toast("请选择维修日期");
                    }else if(DataUtils.isEmpty(getStr(mProblemDescription))){
                        toast("请填写问题描述");
                        }else{
                    addRepair();
                }
                break;
            case R.id.time_cancel:
                // Dismissing fires the listener set in ejectTimePopup, which restores the
                // background alpha and isDate.
                timePopupWindow.dismiss();
                break;
            case R.id.time_confirm:
                // 第一次确认选日期，第二次确认选时间
                if(isDate) {
                    // DatePicker months are zero-based, hence the +1; month index 2 with day 5
                    // gives "-03-05" after the year.
                    saveDate=mDatePicker.getYear()+"-"+addZero((mDatePicker.getMonth()+1))+"-"+addZero(mDatePicker.getDayOfMonth());
                    Log.i("selected", saveDate);
                    isDate=false;
                    // Changes the button label for the second press.
                    timeConfirmBtn.setText("确定");
                    mDatePicker.setVisibility(View.GONE);
                    mTimePicker.setVisibility(View.VISIBLE);
                }else{
                    // Joins the saved date with the padded time; hour 9 and minute 5 give the date
                    // followed by " 09:05".
                    store_create_time.setText(saveDate+" "+addZero(mTimePicker.getCurrentHour())+":"+addZero(mTimePicker.getCurrentMinute()));
                    timePopupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }
}
