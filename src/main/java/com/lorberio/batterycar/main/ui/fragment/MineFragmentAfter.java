/*
 * Shows the signed-in user's "mine" page: an avatar, a nickname, a coupon count and a set of rows
 * that each open another screen. On resume, when the static tab index is 3, it shows the nickname
 * from DataUtils.sUserInfoData. On the first such resume it also downloads the stored avatar on a
 * worker thread and saves it to a fixed external-storage file, and mHandler loads that file into
 * the avatar when FileUtils reports SAVE_SUCCESS. Tapping the avatar opens a one-image picker. Its
 * result arrives in onActivityResult, which uploads the file that HDApp holds, binds the returned
 * id to the user and updates the cached picture path.
 */
package com.lorberio.batterycar.main.ui.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.FileUtils;
import com.lorberio.batterycar.common.tools.ImageUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.main.abstractes.BindingUserImageAbs;
import com.lorberio.batterycar.main.abstractes.CouponAbstract;
import com.lorberio.batterycar.main.abstractes.UpdateImageAbs;
import com.lorberio.batterycar.main.ui.activity.CarManageActivity;
import com.lorberio.batterycar.main.ui.activity.CouponActivity;
import com.lorberio.batterycar.main.ui.activity.InviteActivity;
import com.lorberio.batterycar.main.view.RoundImageView;
import com.lorberio.batterycar.user.model.CouponCountEntity;
import com.lorberio.batterycar.user.ui.activity.MyCollectionActivity;
import com.lorberio.batterycar.user.ui.activity.MyRescueActivity;
import com.lorberio.batterycar.user.ui.activity.OrderActivity;
import com.lorberio.batterycar.user.ui.activity.RepairRecordActivity;
import com.lorberio.batterycar.user.ui.activity.SettingActivity;
import com.lorberio.batterycar.user.ui.activity.UserDetailActivity;
import com.lorberio.batterycar.user.ui.activity.UserMessageActivity;
import com.lorberio.batterycar.user.ui.activity.UserMoneyActivity;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import me.nereo.imagechoose.MultiImageSelectorActivity;

import song.image.crop.HDApp;

/**
 * 我的页面
 */
public class MineFragmentAfter extends BaseFragment {
	private View contentView;
	private RoundImageView userHeader;
	private TextView userNickname;
	private RelativeLayout rlOrder, rlCollect, rlRepair, rlRescue, rlInvite,
			rlCoupon, rlManage, rlSetting, rlUserInfo,rlMsg,rlPuwu;
	private TextView tvCouponCount;
	/**
	 * Cleared after the first avatar download, so later refreshes of this instance only reset the
	 * nickname; a new fragment instance starts at true and downloads again.
	 */
	private boolean isFirst = true;
	/**
	 * Replaced on each upload and dismissed in that upload's callback.
	 */
	private Dialog progressDialog;

	/**
	 * Request code that onActivityResult matches to recognise the picker started from the avatar
	 * click.
	 */
	public static final int REQUEST_IMAGE = 18;
	/**
	 * saveUserHeader writes and settingHeader reads the same path built from these two constants,
	 * so both must change together.
	 */
	public static final String HEADERIMAGEPATH = Environment
			.getExternalStorageDirectory() + File.separator + "BatteryCar/image";
	public static final String HEADERIMAGENAME = "header_image.jpg";

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		// Inflated with a null parent, so container is not used as the parent and the root's
		// layout attributes are not taken from it.
		contentView = inflater.inflate(R.layout.fragment_mine_after, null);
		// mContext is set here, so onClick and upImage, which use it, depend on inflaterView
		// having run first.
		mContext = getActivity();
		return contentView;
	}

	@Override
	protected void initWidget(View view) {
		super.initWidget(view);

		userHeader = (RoundImageView) view.findViewById(R.id.user_image);
		// Each row and the avatar register this fragment as their listener, and onClick picks the
		// action by view id, so a new row needs both a listener here and a case there.
		userHeader.setOnClickListener(this);
		userNickname = (TextView) view.findViewById(R.id.user_nickname);
		rlOrder = (RelativeLayout) view.findViewById(R.id.rlOrder);
		rlCollect = (RelativeLayout) view.findViewById(R.id.rlCollect);
		rlRepair = (RelativeLayout) view.findViewById(R.id.rlRepair);
		rlRescue = (RelativeLayout) view.findViewById(R.id.rlRescue);
		rlInvite = (RelativeLayout) view.findViewById(R.id.rlInvite);
		rlCoupon = (RelativeLayout) view.findViewById(R.id.rlCoupon);
		rlManage = (RelativeLayout) view.findViewById(R.id.rlManage);
		rlSetting = (RelativeLayout) view.findViewById(R.id.rlSetting);
		rlUserInfo = (RelativeLayout) view.findViewById(R.id.rlUserInfo);
		rlMsg = (RelativeLayout) view.findViewById(R.id.rlMsg);
		rlPuwu = (RelativeLayout) view.findViewById(R.id.rlPuwu);
		tvCouponCount = (TextView) view.findViewById(R.id.tvCouponCount);

		rlMsg.setOnClickListener(this);
		rlPuwu.setOnClickListener(this);
		rlOrder.setOnClickListener(this);
		rlCollect.setOnClickListener(this);
		rlRepair.setOnClickListener(this);
		rlRescue.setOnClickListener(this);
		rlInvite.setOnClickListener(this);
		rlCoupon.setOnClickListener(this);
		rlManage.setOnClickListener(this);
		rlSetting.setOnClickListener(this);
		rlUserInfo.setOnClickListener(this);
	}

	/**
	 * Shows a loading dialog and uploads the file. The callback always dismisses the dialog. On
	 * success it passes msg to userBindingImage as the picture id, shows the local file instead of
	 * downloading it again, and stores picUrl minus its first 22 characters as the cached picture
	 * path. On failure it only toasts msg.
	 */
	private void upImage(final File file) {
		progressDialog = ViewUtil.createLoadingDialog(getActivity(), mContext, "正在上传图片...");
		progressDialog.show();
		new UpdateImageAbs() {

			@Override
			public void getData(boolean code, String msg, String picUrl) {
				progressDialog.dismiss();
				if (code) {
					userBindingImage(msg);
					userHeader
							.setImageBitmap(ImageUtils.getLoacalBitmap(file));
					// picUrl must be at least 22 characters or substring throws; a 30-character
					// picUrl keeps its last 8 characters.
					DataUtils.sUserInfoData.getData().setPic(
							picUrl.substring(22, picUrl.length()));
				} else {
					toast(msg);
				}

			}
		}.updateImage(getActivity(), file);
	}

	/**
	 * Sends picId through BindingUserImageAbs and toasts whatever message comes back, whether or
	 * not the call succeeded.
	 */
	private void userBindingImage(final String picId) {
		new BindingUserImageAbs() {

			@Override
			public void getData(boolean code, String msg) {
				toast(msg);
			}
		}.bindingUserImage(getActivity(), picId);
	}

	/**
	 * Reads DataUtils.sUserInfoData.getData() without a null check, so user data must already be
	 * loaded when this runs.
	 */
	private void refreshWidgetData() {
		if (isFirst) {
			// The full avatar URL is the fixed prefix followed by the stored picture path.
			saveUserHeader("http://www.shop.example/"
					+ DataUtils.sUserInfoData.getData().getPic());
			isFirst = false;
		}
		userNickname.setText(DataUtils.sUserInfoData.getData().getNickname());
	}

	private void saveUserHeader(final String headerUrl) {
		// Passes the same relative folder that ends HEADERIMAGEPATH; keep the two in step.
		FileUtils.getSaveFolder("BatteryCar/image");
		// The download and the write run off the calling thread, and the avatar view is touched
		// only later through mHandler. A null bitmap skips the save and leaves the avatar
		// unchanged; an IOException is only printed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = FileUtils.returnBitMap(headerUrl);
				if (bitmap != null)
					try {
						FileUtils.saveBitmap(bitmap, HEADERIMAGEPATH
								+ File.separator + HEADERIMAGENAME, mHandler);
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}).start();

	}

	/**
	 * Created with the default constructor, so it is tied to the looper of the thread that builds
	 * this fragment. settingHeader runs only when a message with what FileUtils.SAVE_SUCCESS arrives here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FileUtils.SAVE_SUCCESS:
				settingHeader();
				break;

			default:
				break;
			}
			
		};
	};

	/**
	 * If the file is missing, the avatar keeps its current image.
	 */
	private void settingHeader() {
		File mFile = new File(HEADERIMAGEPATH + File.separator
				+ HEADERIMAGENAME);
		if (mFile.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(HEADERIMAGEPATH
					+ File.separator + HEADERIMAGENAME);
			Drawable drawable = new BitmapDrawable(bm);
			userHeader.setImageDrawable(drawable);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes go only to super. A cancelled pick, no chosen file in HDApp, or a
		// reported total space of zero all skip the upload. The file comes from HDApp, not from
		// the returned Intent.
		if (requestCode == REQUEST_IMAGE) {
			if (getActivity().RESULT_OK == resultCode) {
				if (HDApp.getInstance().getSingleChooseFile() != null
						&& HDApp.getInstance().getSingleChooseFile()
								.getTotalSpace() > 0) {
					upImage(HDApp.getInstance().getSingleChooseFile());
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only when the shared static tab index equals 3; otherwise the nickname and avatar are
		// left as they are.
		if(FragmentTabAdapter.index == 3)
		refreshWidgetData();
		
		// Runs on every resume whatever the tab index. Gson parses the result, and the count is
		// shown with the "张" suffix only when rsp equals "succ"; any other value keeps the
		// previous text. A null or empty result makes fromJson return null.
		new CouponAbstract() {

			@Override
			public void getData(boolean code, String result) {
				Log.e("lifeCicle", result);
				CouponCountEntity couponCountEntity = new Gson()
						.fromJson(result, CouponCountEntity.class);
				if ("succ".equals(couponCountEntity.getRsp())) {
					tvCouponCount.setText(couponCountEntity.getData()
							.getPage_count() + "张");
				}
			}
		}.getCouponCount(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Some cases start activities from getActivity() and others from mContext; inflaterView sets
	 * both to the same activity.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;

		switch (v.getId()) {
		case R.id.rlUserInfo:
			intent = new Intent(getActivity(), UserDetailActivity.class);
			startActivity(intent);
			break;

		case R.id.rlPuwu:
			intent = new Intent(getActivity(), UserMoneyActivity.class);
			startActivity(intent);
			break;
		case R.id.rlMsg:
			intent = new Intent(mContext, UserMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.rlOrder:
			intent = new Intent(getActivity(), OrderActivity.class);
			startActivity(intent);
			break;

		case R.id.rlCollect:
			startActivity(new Intent(mContext, MyCollectionActivity.class));
			break;

		case R.id.rlRepair:
			startActivity(new Intent(mContext, RepairRecordActivity.class));
			break;

		case R.id.rlRescue:
			startActivity(new Intent(mContext, MyRescueActivity.class));
			break;

		case R.id.rlInvite:
			startActivity(new Intent(mContext, InviteActivity.class));
			break;

		case R.id.rlCoupon:
			startActivity(new Intent(mContext, CouponActivity.class));
			break;

		case R.id.rlManage:
			startActivity(new Intent(getActivity(), CarManageActivity.class));
			break;

		case R.id.rlSetting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		// The picker reports back to onActivityResult under REQUEST_IMAGE.
		case R.id.user_image:
			Intent pickerIntent = new Intent(mContext, MultiImageSelectorActivity.class);
			// whether show camera
			pickerIntent.putExtra("show_camera", true);
			// whether show selected tag
			pickerIntent.putExtra("show_text", false);
			// max image size
			pickerIntent.putExtra("max_select_count", 1);
			// select single image or multiple images
			pickerIntent.putExtra("select_count_mode", 2);
			startActivityForResult(pickerIntent, REQUEST_IMAGE);
			break;

		default:
			break;
		}
	}
}
