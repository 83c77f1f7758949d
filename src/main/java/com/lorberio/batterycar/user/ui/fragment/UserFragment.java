/*
 * Shows the user-center screen, a grid of tappable entries that each open another activity.
 * onCreateView inflates the layout, and initView looks up every entry and registers this fragment
 * as its click listener. onClick then picks the target activity from the tapped view's id. Two
 * pairs of entries open the same screen: user_bar_detail and car_detail both go to the car-detail
 * activity, and user_add and add_usercar both go to the add-car activity.
 */
package com.lorberio.batterycar.user.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.user.ui.activity.SettingActivity;
import com.lorberio.batterycar.user.ui.activity.UserAddCarActivity;
import com.lorberio.batterycar.user.ui.activity.UserCarDetailActivity;
import com.lorberio.batterycar.user.ui.activity.UserDetailActivity;
import com.lorberio.batterycar.user.ui.activity.UserMoneyActivity;
import com.lorberio.batterycar.user.ui.activity.OrderActivity;
import com.lorberio.batterycar.user.ui.activity.UserTransferCarActivity;

/**用户中心
 */
public class UserFragment extends Fragment implements View.OnClickListener {
    /**
     * Entries are kept as fields after lookup; they are used only in initView to attach the shared
     * click listener.
     */
    private LinearLayout user_order;
    private LinearLayout user_bar_detail;
    private LinearLayout user_add;
    private LinearLayout user_monery;
    private RelativeLayout user_detail;
    private RelativeLayout add_usercar;
    private RelativeLayout user_trans_car;
    private RelativeLayout car_detail;
    private RelativeLayout user_setting;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent. initView must run before the view is returned,
        // so that every entry already has its listener.
        View view = inflater.inflate(R.layout.user_layout, null);
        initView(view);
        initData();
        return view;
    }

    public void initView(View v) {
        user_order = (LinearLayout) v.findViewById(R.id.user_order);
        user_bar_detail = (LinearLayout) v.findViewById(R.id.user_bar_detail);
        user_add = (LinearLayout) v.findViewById(R.id.user_add);
        user_monery = (LinearLayout) v.findViewById(R.id.user_monery);
        user_setting = (RelativeLayout) v.findViewById(R.id.user_setting);
        user_detail = (RelativeLayout) v.findViewById(R.id.user_detail);
        car_detail = (RelativeLayout) v.findViewById(R.id.car_detail);
        add_usercar = (RelativeLayout) v.findViewById(R.id.add_usercar);
        user_trans_car = (RelativeLayout) v.findViewById(R.id.user_trans_car);

        // All nine entries share this fragment as their listener, so onClick must tell them apart
        // by view id.
        user_order.setOnClickListener(this);
        user_bar_detail.setOnClickListener(this);
        user_add.setOnClickListener(this);
        user_monery.setOnClickListener(this);
        user_setting.setOnClickListener(this);
        user_detail.setOnClickListener(this);
        car_detail.setOnClickListener(this);
        add_usercar.setOnClickListener(this);
        user_trans_car.setOnClickListener(this);
    }

    /**
     * Called right after initView, but it does nothing, so the screen loads no data of its own.
     */
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        // Each case builds an intent for the target activity and starts it from this fragment.
        // Nothing is passed as an extra, so every target screen gets only the class name.
        switch (v.getId()) {
            case R.id.user_order:
                i = new Intent(getActivity(), OrderActivity.class);
                this.startActivity(i);
                break;
            // Opens the same screen as the car_detail case below.
            case R.id.user_bar_detail:
                i = new Intent(getActivity(), UserCarDetailActivity.class);
                this.startActivity(i);
                break;
            // Opens the same screen as the add_usercar case.
            case R.id.user_add:
                i = new Intent(getActivity(), UserAddCarActivity.class);
                this.startActivity(i);
                break;
            case R.id.user_monery:
                i = new Intent(getActivity(), UserMoneyActivity.class);
                this.startActivity(i);
                break;
            case R.id.user_detail:
                i = new Intent(getActivity(), UserDetailActivity.class);
                this.startActivity(i);
                break;
            case R.id.add_usercar:
                i = new Intent(getActivity(), UserAddCarActivity.class);
                this.startActivity(i);
                break;
            case R.id.user_trans_car:
                i = new Intent(getActivity(), UserTransferCarActivity.class);
                this.startActivity(i);
                break;
            case R.id.user_setting:
                i = new Intent(getActivity(), SettingActivity.class);
                this.startActivity(i);
                break;

            case R.id.car_detail:
                i = new Intent(getActivity(), UserCarDetailActivity.class);
                this.startActivity(i);
                break;
            // Ids other than the nine registered entries fall through here and start nothing.
            default:
                break;
        }
    }

}
