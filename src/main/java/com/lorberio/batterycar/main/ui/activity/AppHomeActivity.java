/*
 * Hosts the app's bottom tab bar over one fragment container. initData adds the user fragment and
 * ChangeElectricFragment once, and switches between them only by hiding and showing. Each tab
 * click first resets every label and icon to its default, then highlights the clicked tab. Two
 * tabs reuse ChangeElectricFragment, asking it for address data of type 1 or 2. The back key needs
 * a second press within two seconds to finish.
 */
package com.lorberio.batterycar.main.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.main.ui.fragment.ChangeElectricFragment;
import com.lorberio.batterycar.user.ui.fragment.UserFragment;

public class AppHomeActivity extends BaseActivity {



	private LinearLayout change_electric,app_maintenance,app_rescue,app_user;
	private TextView change_electric_txt,app_maintenance_txt,app_rescue_txt,app_user_txt;
	private ImageView change_electric_img,app_maintenance_img,app_rescue_img,app_user_img;
	
	/**
	 * Highlight and default text colours, parsed with Color.parseColor on every use.
	 */
	public static final String FONT_COLOR_CLICK="#F91916";
	public static final String FONT_COLOR_DEFAULT="#575757";
	
	private UserFragment mUserFragment;
	private ChangeElectricFragment mChangeElectricFragment;

	/**
	 * Static, so it outlives this instance. It starts at 1, and the two ChangeElectricFragment
	 * tabs set it to 2.
	 */
	public static int flag = 1;
	/**
	 * Time of the last back press that showed the exit hint. It is 0 at first, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;

	private FragmentManager mFragmentManager;
	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.app_layout);
		
		initView();
		
		initData();
	}
	
	public void initView() {

		change_electric=(LinearLayout) findViewById(R.id.change_electric);
		app_maintenance=(LinearLayout) findViewById(R.id.app_maintenance);
		app_rescue=(LinearLayout) findViewById(R.id.app_rescue);
		app_user=(LinearLayout) findViewById(R.id.app_user);
		
		change_electric_txt=(TextView) findViewById(R.id.change_electric_txt);
		app_maintenance_txt=(TextView) findViewById(R.id.app_maintenance_txt);
		app_rescue_txt=(TextView) findViewById(R.id.app_rescue_txt);
		app_user_txt=(TextView) findViewById(R.id.app_user_txt);
		
		change_electric_img=(ImageView) findViewById(R.id.change_electric_img);
		app_maintenance_img=(ImageView) findViewById(R.id.app_maintenance_img);
		app_rescue_img=(ImageView) findViewById(R.id.app_rescue_img);
		app_user_img=(ImageView) findViewById(R.id.app_user_img);
		//默认首页选中换电
		change_electric_img.setBackgroundResource(R.drawable.ellipse_10_2);
		change_electric_txt.setTextColor(Color.parseColor(FONT_COLOR_CLICK));
	}

	protected void initData() {
		change_electric.setOnClickListener(this);
		app_maintenance.setOnClickListener(this);
		app_rescue.setOnClickListener(this);
		app_user.setOnClickListener(this);
		mUserFragment = new UserFragment();
		mChangeElectricFragment = new ChangeElectricFragment();
		mFragmentManager=getSupportFragmentManager();
		// Both fragments are added once. Tabs only hide and show them, so each keeps its state.
		// replace drops the ones a recreated activity gets back, so that only these two are there.
		mFragmentManager.beginTransaction()
				.replace(R.id.home_fragment, mUserFragment).add(R.id.home_fragment, mChangeElectricFragment)
				.hide(mUserFragment)
				.show(mChangeElectricFragment)
				.commit();
	}

	

	
    /**
     * Restores the default colours and icons on all four tabs; onClick then re-highlights one.
     */
    private void fontIocClear(){
    	change_electric_txt.setTextColor(Color.parseColor(FONT_COLOR_DEFAULT));
    	app_maintenance_txt.setTextColor(Color.parseColor(FONT_COLOR_DEFAULT));
    	app_rescue_txt.setTextColor(Color.parseColor(FONT_COLOR_DEFAULT));
    	app_user_txt.setTextColor(Color.parseColor(FONT_COLOR_DEFAULT));
    	
    	change_electric_img.setBackgroundResource(R.mipmap.ellipse);
    	app_maintenance_img.setBackgroundResource(R.mipmap.service);
    	app_rescue_img.setBackgroundResource(R.mipmap.expand_fullscreen);
    	app_user_img.setBackgroundResource(R.mipmap.profile);
    	
    }

	
	@Override
	public void onClick(View v) {
		// Resetting all four tabs first leaves only the clicked one highlighted.
		fontIocClear();
		switch (v.getId()) {
		case R.id.change_electric:
			flag=2;
    		change_electric_img.setBackgroundResource(R.drawable.ellipse_10_2);
    		change_electric_txt.setTextColor(Color.parseColor(FONT_COLOR_CLICK));
			mFragmentManager.beginTransaction().hide(mUserFragment).show(mChangeElectricFragment).commit();
			// The same fragment serves this tab and maintenance. Its current address data is
			// cleared, then the argument 1 or 2 picks which data it loads.
			mChangeElectricFragment.cleanAddressData();
			mChangeElectricFragment.getRescueAddressData(1);
			break;
		case R.id.app_maintenance:
			flag=2;
			mChangeElectricFragment.cleanAddressData();
			mChangeElectricFragment.getRescueAddressData(2);
    		app_maintenance_img.setBackgroundResource(R.mipmap.weixiu);
    		app_maintenance_txt.setTextColor(Color.parseColor(FONT_COLOR_CLICK));
			mFragmentManager.beginTransaction().hide(mUserFragment).show(mChangeElectricFragment).commit();
			break;
		// This tab only changes its highlight; the visible fragment stays as it was.
		case R.id.app_rescue:
    		app_rescue_img.setBackgroundResource(R.mipmap.expand_fullscreen2);
    		app_rescue_txt.setTextColor(Color.parseColor(FONT_COLOR_CLICK));
			break;
		case R.id.app_user:
    		app_user_img.setBackgroundResource(R.mipmap.profile2);
    		app_user_txt.setTextColor(Color.parseColor(FONT_COLOR_CLICK));
			mFragmentManager.beginTransaction().hide(mChangeElectricFragment).show(mUserFragment).commit();
			break;
		}
	}

	/*
	 * 连续点击两次，退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For example, presses 1500 ms apart finish the activity. Presses 2500 ms apart just
			// show the hint again and restart the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Consumes every back press, so the default back handling never finishes the activity
			// here.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
