/*
 * Shows the signed-in user's profile page and routes its menu taps to other screens. The layout is
 * inflated, each clickable view gets this fragment as its listener, and onClick picks an activity,
 * often after checking that a car is bound and that the user owns it. On resume, when tab index 3
 * is selected, the nickname, balance and car name are filled from the static user data in
 * DataUtils; the first such refresh also downloads the stored avatar on a background thread, and
 * mHandler's save-success message then loads the saved file into the avatar view. Tapping the
 * avatar opens a one-image picker; the file handed back through HDApp is uploaded, and the
 * returned id is then bound to the user. Logout starts GuideActivity, resets shared static state
 * in GPSData, MerchantDataUtils, DataUtils and UserInfoConfig, and then calls
 * ActivityManager.finishActivities.
 */
package com.lorberio.batterycar.main.ui.fragment;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.FileUtils;
import com.lorberio.batterycar.common.tools.ImageUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.common.view.CircleImageView;
import com.lorberio.batterycar.gps.model.GPSData;
import com.lorberio.batterycar.main.abstractes.BindingUserImageAbs;
import com.lorberio.batterycar.main.abstractes.UpdateImageAbs;
import com.lorberio.batterycar.main.tools.MerchantDataUtils;
import com.lorberio.batterycar.main.ui.activity.CouponActivity;
import com.lorberio.batterycar.main.ui.activity.ExchangeActivity;
import com.lorberio.batterycar.main.ui.activity.GuideActivity;
import com.lorberio.batterycar.main.ui.activity.InviteActivity;
import com.lorberio.batterycar.user.ui.activity.CarMasterListActivity;
import com.lorberio.batterycar.user.ui.activity.EquipmentLoginActivity;
import com.lorberio.batterycar.user.ui.activity.HelpCenterActivity;
import com.lorberio.batterycar.user.ui.activity.HelpContentActivity;
import com.lorberio.batterycar.user.ui.activity.MyCollectionActivity;
import com.lorberio.batterycar.user.ui.activity.MyRescueActivity;
import com.lorberio.batterycar.user.ui.activity.OrderActivity;
import com.lorberio.batterycar.user.ui.activity.RechargeActivity;
import com.lorberio.batterycar.user.ui.activity.RepairRecordActivity;
import com.lorberio.batterycar.user.ui.activity.SettingActivity;
import com.lorberio.batterycar.user.ui.activity.UserAddCarActivity;
import com.lorberio.batterycar.user.ui.activity.UserCarDetailActivity;
import com.lorberio.batterycar.user.ui.activity.UserDetailActivity;
import com.lorberio.batterycar.user.ui.activity.UserMessageActivity;
import com.lorberio.batterycar.user.ui.activity.UserMoneyActivity;
import com.lorberio.batterycar.user.ui.activity.UserTransferCarActivity;

import java.io.File;
import java.io.IOException;

import me.nereo.imagechoose.MultiImageSelectorActivity;

import song.image.crop.HDApp;

/**
 * 个人页
 */
public class MineFragment extends BaseFragment {

    /**
     * Root view inflated in inflaterView and returned to BaseFragment, which passes it on to
     * initWidget for the view lookups.
     */
    private View contentView;
    private CircleImageView userHeader;
    private LinearLayout user_order, user_bar_detail, user_add, user_monery;
    private RelativeLayout user_setting, user_detail, repair_record, add_usercar, user_trans_car, rlInvite, rlExchange, rlCoupon;
    private ImageButton messageBtn;
    private TextView userNickname, userMoney, carName;
    private Button logoutBtn;
    private RelativeLayout carMasterList, helpCenter, aboutMine, myRescue, myCollection, myAccountRecharge, switchingEquipment;
    private Dialog progressDialog;
    /**
     * Both startActivityForResult and onActivityResult use this code, so the picker's result is
     * recognised only through this value.
     */
    public static final int REQUEST_IMAGE = 18;
    /**
     * Built once, when the class loads, from the external storage root. saveUserHeader writes
     * HEADERIMAGENAME into this folder and settingHeader reads it back, so both must keep using
     * the same folder and name.
     */
    public static final String HEADERIMAGEPATH = Environment.getExternalStorageDirectory() + File.separator + "BatteryCar/image";// 头像路径
    public static final String HEADERIMAGENAME = "header_image.jpg";// 头像图片名称
    /**
     * Makes the avatar download run only on the first refreshWidgetData of this fragment instance;
     * later resumes only refresh the text fields.
     */
    private boolean isFirst = true;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // With a null parent, any layout params set on the layout's root are not applied. The
        // inherited mContext is set here so the later intent and dialog calls have a context.
        contentView = inflater.inflate(R.layout.fragment_mine, null);
        mContext = getActivity();
        return contentView;
    }

    @Override
    protected void initWidget(View view) {
        // The base setup runs first; after it, each view is looked up and given this fragment as
        // listener, and its id must match a case in onClick or a tap reaches the default case and
        // does nothing.
        super.initWidget(view);
        userHeader = (CircleImageView) view.findViewById(R.id.user_image);
        userHeader.setOnClickListener(this);
        user_order = (LinearLayout) view.findViewById(R.id.user_order);
        user_bar_detail = (LinearLayout) view.findViewById(R.id.user_bar_detail);
        user_add = (LinearLayout) view.findViewById(R.id.user_add);
        user_monery = (LinearLayout) view.findViewById(R.id.user_monery);
        user_setting = (RelativeLayout) view.findViewById(R.id.user_setting);
        user_detail = (RelativeLayout) view.findViewById(R.id.user_detail);
        repair_record = (RelativeLayout) view.findViewById(R.id.repair_record);
        add_usercar = (RelativeLayout) view.findViewById(R.id.add_usercar);
        user_trans_car = (RelativeLayout) view.findViewById(R.id.user_trans_car);
        rlInvite = (RelativeLayout) view.findViewById(R.id.rlInvite);
        rlExchange = (RelativeLayout) view.findViewById(R.id.rlExchange);
        rlCoupon = (RelativeLayout) view.findViewById(R.id.rlCoupon);
        user_order.setOnClickListener(this);
        user_bar_detail.setOnClickListener(this);
        user_add.setOnClickListener(this);
        user_monery.setOnClickListener(this);
        user_setting.setOnClickListener(this);
        user_detail.setOnClickListener(this);
        repair_record.setOnClickListener(this);
        add_usercar.setOnClickListener(this);
        user_trans_car.setOnClickListener(this);
        rlInvite.setOnClickListener(this);
        rlExchange.setOnClickListener(this);
        rlCoupon.setOnClickListener(this);
        messageBtn = (ImageButton) view.findViewById(R.id.message_btn);
        messageBtn.setOnClickListener(this);
        userNickname = (TextView) view.findViewById(R.id.user_nickname);
        userMoney = (TextView) view.findViewById(R.id.money);
        carName = (TextView) view.findViewById(R.id.car_name);
        logoutBtn = (Button) view.findViewById(R.id.logout_btn);
        logoutBtn.setOnClickListener(this);
        carMasterList = (RelativeLayout) view.findViewById(R.id.car_master_list);
        carMasterList.setOnClickListener(this);
        helpCenter = (RelativeLayout) view.findViewById(R.id.help_center);
        helpCenter.setOnClickListener(this);
        aboutMine = (RelativeLayout) view.findViewById(R.id.about_mine);
        aboutMine.setOnClickListener(this);
        myRescue = (RelativeLayout) view.findViewById(R.id.my_rescue);
        myRescue.setOnClickListener(this);
        myCollection = (RelativeLayout) view.findViewById(R.id.my_collection);
        myCollection.setOnClickListener(this);
        myAccountRecharge = (RelativeLayout) view.findViewById(R.id.money_add);
        myAccountRecharge.setOnClickListener(this);
        switchingEquipment = (RelativeLayout) view.findViewById(R.id.switching_equipment);
        switchingEquipment.setOnClickListener(this);
        // The row still gets a listener but stays hidden, so its switching_equipment case in
        // onClick is not reached while the view is GONE.
        switchingEquipment.setVisibility(View.GONE);
    }

    /**
     * 上传图片
     */
    private void upImage(final File file) {
        // The dialog is shown before the upload starts and is dismissed first in the callback, on
        // success and on failure alike.
        progressDialog = ViewUtil.createLoadingDialog(getActivity(), mContext, "正在上传图片...");
        progressDialog.show();
        new UpdateImageAbs() {
            @Override
            public void getData(boolean isSuccess, String msg, String imagePath) {
                progressDialog.dismiss();
                // On success, msg carries the id to bind to the user, and imagePath updates the
                // picture path kept in the static user data.
                if (isSuccess) {
                    userBindingImage(msg);
                    // The avatar is drawn from the local file that was just uploaded, so no second
                    // download is needed to show it.
                    userHeader.setImageBitmap(ImageUtils.getLoacalBitmap(file));
                    // Keeps the part of imagePath from index 22 to the end as the stored picture
                    // path. An imagePath shorter than 22 characters throws
                    // StringIndexOutOfBoundsException here, after the dialog is already dismissed.
                    DataUtils.sUserInfoData.getData().setPic(imagePath.substring(22, imagePath.length()));

                } else {
                    // On failure, only msg is shown; the avatar and the stored path stay as they
                    // were.
                    toast(msg);
                }
            }
        }.updateImage(getActivity(), file);
    }

    /**
     * Binds an uploaded picture id to the user. Both outcomes only show msg, and the avatar
     * already set in upImage is not reverted on failure.
     */
    private void userBindingImage(String picId) {
        new BindingUserImageAbs() {

            @Override
            public void getData(boolean isSuccess, String msg) {
                toast(msg);
            }
        }.bindingUserImage(getActivity(), picId);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the tap first; the switch below then acts on the view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.car_master_list:// 车主名单
                // Opens only when a car is bound; otherwise the tap does nothing, unlike the other
                // car-gated rows, which call QRClick and show a toast.
                if (!DataUtils.isEmpty(UserInfoConfig.getUSER_CAR())) {
                    startActivity(new Intent(getActivity(), CarMasterListActivity.class));
                }
                break;
            case R.id.rlCoupon:
                startActivity(new Intent(mContext, CouponActivity.class));

                break;
            case R.id.message_btn:// 消息
                startActivity(new Intent(mContext, UserMessageActivity.class));
                break;
            case R.id.user_image:// 头像选择
                // The picker is set to show the camera and allow at most one selection. The chosen
                // file is not read from the result intent but from HDApp in onActivityResult.
                Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("show_text", false);
                intent.putExtra("max_select_count", 1);
                intent.putExtra("select_count_mode", 2);
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
            case R.id.user_order:// 订单列表
                startActivity(new Intent(getActivity(), OrderActivity.class));
                break;
            case R.id.user_bar_detail:// 爱车详情
                // An empty USER_CAR counts as no bound car: QRClick runs and the user is asked to
                // bind a car first.
                if (!DataUtils.isEmpty(UserInfoConfig.getUSER_CAR())) {
                    startActivity(new Intent(getActivity(), UserCarDetailActivity.class));
                } else {
                    QRClick();
                    toast("您还未绑定车辆,请先绑定车辆");
                }
                break;
            case R.id.user_add:// 添加车主
                if (!DataUtils.isEmpty(UserInfoConfig.getUSER_CAR())) {
                    // Only the exact string "1" counts as owner. Because the comparison is called
                    // on the literal, a null or any other value goes to the toast and does not
                    // throw.
                    if ("1".equals(UserInfoConfig.getIS_OWNER())) {
                        startActivity(new Intent(getActivity(), UserAddCarActivity.class));
                    } else {
                        toast("您不是车辆拥有者,不能进行添加车主");
                    }
                } else {
                    QRClick();
                    toast("您还未绑定车辆,请先绑定车辆");
                }
                break;
            case R.id.user_monery:// 我的钱包
                startActivity(new Intent(getActivity(), UserMoneyActivity.class));
                break;

            case R.id.money_add:// 账户充值
                startActivity(new Intent(mContext, RechargeActivity.class));
                break;
            case R.id.user_detail:// 个人资料
                startActivity(new Intent(getActivity(), UserDetailActivity.class));
                break;
            case R.id.my_collection:// 我的收藏
                startActivity(new Intent(mContext, MyCollectionActivity.class));
                break;
            case R.id.repair_record:// 维修记录
                startActivity(new Intent(mContext, RepairRecordActivity.class));
                break;
            case R.id.my_rescue:// 我的救援
                startActivity(new Intent(mContext, MyRescueActivity.class));
                break;
            // Uses the same two checks as user_add and opens the same activity.
            case R.id.add_usercar:
                if (!DataUtils.isEmpty(UserInfoConfig.getUSER_CAR())) {
                    if ("1".equals(UserInfoConfig.getIS_OWNER())) {
                        startActivity(new Intent(getActivity(), UserAddCarActivity.class));
                    } else {
                        toast("您不是车辆拥有者,不能进行添加车主");
                    }
                } else {
                    QRClick();
                    toast("您还未绑定车辆,请先绑定车辆");
                }
                break;
            // Uses the same car and owner checks; a non-owner gets the same toast text as the
            // add-owner rows.
            case R.id.user_trans_car:// 过户申请
                if (!DataUtils.isEmpty(UserInfoConfig.getUSER_CAR())) {
                    if ("1".equals(UserInfoConfig.getIS_OWNER())) {
                        startActivity(new Intent(getActivity(), UserTransferCarActivity.class));
                    } else {
                        toast("您不是车辆拥有者,不能进行添加车主");
                    }
                } else {
                    QRClick();
                    toast("您还未绑定车辆,请先绑定车辆");
                }
                break;
            case R.id.rlInvite:// 邀请有礼
                startActivity(new Intent(mContext, InviteActivity.class));
                break;
            case R.id.rlExchange:// 兑换中心
                startActivity(new Intent(mContext, ExchangeActivity.class));
                break;
            case R.id.about_mine:// 关于我们
                // The about page reuses HelpContentActivity, which gets a title and an article id
                // as extras.
                Intent mIntent = new Intent();
                mIntent.setClass(mContext, HelpContentActivity.class);
                mIntent.putExtra("title", "关于我们");
                mIntent.putExtra("article_id", "60");
                startActivity(mIntent);
                break;
            case R.id.help_center:// 帮助中心
                startActivity(new Intent(getActivity(), HelpCenterActivity.class));
                break;
            case R.id.user_setting:// 设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.switching_equipment:// 切换设备
                startActivity(new Intent(mContext, EquipmentLoginActivity.class));
                break;
            case R.id.logout_btn:// 退出登录
                // GuideActivity is started before the static state below is cleared and before
                // finishActivities runs.
                startActivity(new Intent(mContext, GuideActivity.class));
                //清除静态变量
                GPSData.DriverId = "";
                GPSData.userName = "";
                GPSData.isFirst = true;
                GPSData.userToken = "";
                // Single references are set to null, while the collections below are cleared in
                // place, so any code that still holds a reference to them sees them empty.
                GPSData.sDriverData = null;
                GPSData.historicalTrackList = null;
                MerchantDataUtils.MerchantCode = "";
                // MerchantStatus is reset to "0" rather than to an empty string, unlike
                // MerchantCode.
                MerchantDataUtils.MerchantStatus = "0";
                DataUtils.carId = "";

                DataUtils.nowAddress = "";
                DataUtils.LNG = "";
                DataUtils.LAT = "";

                DataUtils.sUserInfoData = null;
                DataUtils.sBatteryModelData = null;

                DataUtils.sDataEntityListMapIndex.clear();
                DataUtils.sLatLngListIndex.clear();
                DataUtils.sDataEntityListList.clear();
                DataUtils.sDataEntityListMap.clear();
                DataUtils.sLatLngList.clear();

                // Emptying USER_CAR makes every car-gated row in onClick treat the next session as
                // having no bound car.
                UserInfoConfig.setUSER_CAR("");
                ActivityManager.instance().finishActivities();
                break;
            default:
                break;
        }
    }

    /**
     * Every field is read through DataUtils.sUserInfoData.getData(), so the user data must be
     * loaded before onResume reaches this call.
     */
    private void refreshWidgetData() {
        if (isFirst) {
            // The download address is a fixed base joined with the stored pic path, and it is
            // fetched only on the first call.
            saveUserHeader("http://www.app.example/" + DataUtils.sUserInfoData.getData().getPic());
            isFirst = false;
        }
        userNickname.setText(DataUtils.sUserInfoData.getData().getNickname());
        // The balance gets a fixed label prefix; the raw advance value is formatted by
        // DataUtils.getStringTwo with an argument of 2.
        userMoney.setText("星贝币:" + DataUtils.getStringTwo(DataUtils.sUserInfoData.getData().getAdvance(), 2));
        // An empty alias shows a placeholder that says no car has been added yet, in place of the
        // car name.
        if (!DataUtils.isEmpty(DataUtils.sUserInfoData.getData().getAlias())) {
            carName.setText("车辆名称:" + DataUtils.sUserInfoData.getData().getAlias());
        } else {
            carName.setText("暂时没有添加任何车辆");
        }
    }

    /**
     * 保存头像到本地
     *
     * @param headerUrl 头像地址
     */
    private void saveUserHeader(final String headerUrl) {
        // The folder is created on the calling thread before the download thread starts, so it
        // already exists when saveBitmap writes the file.
        FileUtils.getSaveFolder("BatteryCar/image");
        new Thread(() -> {
            // The network fetch runs off the calling thread. A null bitmap skips the save, so no
            // message is sent and the avatar keeps its current image.
            Bitmap bitmap = FileUtils.returnBitMap(headerUrl);
            if (bitmap != null) {
                try {
                    // saveBitmap gets mHandler so it can report SAVE_SUCCESS. An IOException is
                    // only printed, and the avatar is left unchanged.
                    FileUtils.saveBitmap(bitmap, HEADERIMAGEPATH + File.separator + HEADERIMAGENAME, mHandler);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment, so settingHeader runs there and not on the download thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only SAVE_SUCCESS triggers settingHeader; all other codes are ignored.
            switch (msg.what) {
                case FileUtils.SAVE_SUCCESS:// 保存成功
                    settingHeader();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * 设置头像
     */
    private void settingHeader() {
        // Checks again that the file exists, then decodes it, rounds it through
        // FileUtils.getRoundedCornerBitmap and wraps the result in a BitmapDrawable for the
        // avatar.
        File mFile = new File(HEADERIMAGEPATH + File.separator + HEADERIMAGENAME);
        if (mFile.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(HEADERIMAGEPATH + File.separator + HEADERIMAGENAME);
            Drawable mDrawable = new BitmapDrawable(FileUtils.getRoundedCornerBitmap(bm));
            userHeader.setImageDrawable(mDrawable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An upload needs four checks to pass in order: a matching request code, RESULT_OK, a
        // non-null file in HDApp, and a nonzero File.getTotalSpace, which returns the size of the
        // file's partition and is 0 when the path names no partition.
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                if (HDApp.getInstance().getSingleChooseFile() != null) {
                    if (HDApp.getInstance().getSingleChooseFile().getTotalSpace() > 0) {
                        upImage(HDApp.getInstance().getSingleChooseFile());
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is refreshed only while tab 3 is selected, so a resume under another selected
        // tab leaves the text fields as they were.
        if (FragmentTabAdapter.index == 3) {
            refreshWidgetData();
        }
    }

    /**
     * Only calls the superclass; the download thread and mHandler are not touched here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
