/*
 * Hosts a map and a list child fragment in one container, switched by a button, and a drop-down
 * selector of service type above them. onCreateView runs initData before initView. initData
 * requests battery models, finds or adds the two child fragments and appends the three selectable
 * patterns. The selector bar shows the current pattern while the three drop-down rows show the
 * others, and choosing a row swaps it with the current one. getRescueAddressData switches the top
 * bar, fetches merchant addresses and redraws the map markers; cleanAddressData empties the shared
 * DataUtils collections.
 */
package com.lorberio.batterycar.main.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.entity.local.LocalServicePattern;
import com.lorberio.batterycar.main.abstractes.BatteryModelAbstract;
import com.lorberio.batterycar.main.abstractes.MerchantDataAbstract;
import com.lorberio.batterycar.main.view.MorePopWindow;

import java.util.ArrayList;
import java.util.List;

public class ChangeElectricFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout mMap2ListBtn;//地图切换列表按钮
    private RelativeLayout mSelectServicePattern;//服务方式选择栏
    private RelativeLayout mElectricityServicePattern;//换电
    private RelativeLayout mRepairServicePattern;//维修
    private RelativeLayout mRescueServicePattern;//救援
    private LinearLayout mShowAllServicePattern;//显示的全部的服务方式

    private LinearLayout electricityTop;//换电顶部
    private LinearLayout rescueTop;//救援顶部

    /**
     * True while the list is showing; the map is shown at start, so it begins false.
     */
    private boolean isList = false;//是否是列表模式
    private boolean isShow = false;//是否显示全部的服务方式
    private MorePopWindow mMorePopWindow;
    private FragmentManager mFragmentManager;

    private ElecticMapFragment mElectticMapFragment;
    private ElecticListFragment mElecticListFragment;
    /**
     * Pattern currently shown on the selector bar; it starts as the all entry with id 0 and
     * changes on every swap.
     */
    private LocalServicePattern mLocalServicePattern = new LocalServicePattern(R.mipmap.all4map, "全部", 0);
    /**
     * Patterns shown in the drop-down rows, by row position: 0 electricity row, 1 rescue row, 2
     * repair row; swaps replace entries in place.
     */
    private List<LocalServicePattern> mLocalServicePatternList = new ArrayList<>();
    /**
     * Holds the previous selection while changeSelectedService swaps it into the list.
     */
    private LocalServicePattern mLocalServicePattern_z = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_electric_lauout, null);
        // initData touches no view fields, so it can run before initView binds them.
        initData();
        initView(view);
        return view;
    }

    public void initView(View v) {
        mMorePopWindow = new MorePopWindow(getActivity());

        mMap2ListBtn = (RelativeLayout) v.findViewById(R.id.map_list_btn);
        mMap2ListBtn.setOnClickListener(this);
        mSelectServicePattern = (RelativeLayout) v.findViewById(R.id.select_service_pattern);
        mSelectServicePattern.setOnClickListener(this);
        mShowAllServicePattern = (LinearLayout) v.findViewById(R.id.select_show_all_service);
        mElectricityServicePattern = (RelativeLayout) v.findViewById(R.id.for_electricity);
        mElectricityServicePattern.setOnClickListener(this);
        mRescueServicePattern = (RelativeLayout) v.findViewById(R.id.rescue);
        mRescueServicePattern.setOnClickListener(this);
        mRepairServicePattern = (RelativeLayout) v.findViewById(R.id.repair);
        mRepairServicePattern.setOnClickListener(this);

        electricityTop = (LinearLayout) v.findViewById(R.id.electricity_top);
        rescueTop = (LinearLayout) v.findViewById(R.id.rescue_top);

    }

    /**
     * 初始化数据
     */
    public void initData() {
        getBatteryModel();
        mFragmentManager = getFragmentManager();
        // A map and list already added (the view made again, or restored with the activity) are
        // reused, not added again.
        mElectticMapFragment = (ElecticMapFragment) mFragmentManager.findFragmentByTag("map");
        mElecticListFragment = (ElecticListFragment) mFragmentManager.findFragmentByTag("list");
        // Only the map's presence is checked; when it is absent, both children are created
        // together under the tags "map" and "list".
        if (mElectticMapFragment == null) {
            mElectticMapFragment = new ElecticMapFragment();//创建一个地图
            mElecticListFragment = new ElecticListFragment();//创建一个列表
            // Map starts visible and the list hidden. isList stays false while the map is shown.
            mFragmentManager.beginTransaction().add(R.id.electric_fragment, mElectticMapFragment, "map").
                    add(R.id.electric_fragment, mElecticListFragment, "list").
                    hide(mElecticListFragment).
                    show(mElectticMapFragment).
                    commit();
        }
        initServicePatterData();
    }

    /**
     * 初始化服务类型数据
     */
    private void initServicePatterData() {
        mLocalServicePatternList.add(new LocalServicePattern(R.mipmap.electricity4map, "换电", 1));
        mLocalServicePatternList.add(new LocalServicePattern(R.mipmap.rescue4map, "救援", 2));
        mLocalServicePatternList.add(new LocalServicePattern(R.mipmap.repair4map, "维修", 3));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_list_btn://地图切换列表事件
                // isList true means the list is showing. The button flips between the two and hides
                // the pattern selector while in list mode.
                if (isList) {
                    isList = false;
                    mSelectServicePattern.setVisibility(View.VISIBLE);
                    mFragmentManager.beginTransaction().hide(mElecticListFragment).show(mElectticMapFragment).commit();
                } else {
                    isList = true;
                    mSelectServicePattern.setVisibility(View.GONE);
                    mShowAllServicePattern.setVisibility(View.GONE);
                    mFragmentManager.beginTransaction().hide(mElectticMapFragment).show(mElecticListFragment).commit();
                    // Hiding and showing fragments does not resume them, so onResume is called
                    // directly to let the list refresh when it appears.
                    mElecticListFragment.onResume();
                }
                break;
            case R.id.select_service_pattern://显示全部的服务类型
                changeBg();
                break;
            case R.id.for_electricity://换电
                changeBg();
                // Rows are only visible when the drop-down is open, so changeBg here always closes
                // it before the swap.
                changeSelectedService(mElectricityServicePattern, 0);
                break;
            case R.id.rescue://救援
                changeBg();
                changeSelectedService(mRescueServicePattern, 1);
                break;
            case R.id.repair://维修
                changeBg();
                changeSelectedService(mRepairServicePattern, 2);
                break;
            default:
                break;
        }
    }

    /**
     * 改变选择服务栏布局
     */
    private void changeBg() {
        // isShow tracks the drop-down. Closed, the bar has a full outline; open, it has an outline
        // without a bottom edge so it joins the rows below. Padding is set again after each
        // background change.
        if (isShow) {
            isShow = false;
            mSelectServicePattern.setBackgroundResource(R.drawable.shape_all_line);
            mSelectServicePattern.setPadding((int) getResources().getDimension(R.dimen.DIMEN_10PX), 0,
                    (int) getResources().getDimension(R.dimen.DIMEN_10PX), 0);
            mShowAllServicePattern.setVisibility(View.GONE);
        } else {
            isShow = true;
            mSelectServicePattern.setBackgroundResource(R.drawable.shape_top_left_right_line);
            mSelectServicePattern.setPadding((int) getResources().getDimension(R.dimen.DIMEN_10PX), 0,
                    (int) getResources().getDimension(R.dimen.DIMEN_10PX), 0);
            mShowAllServicePattern.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 改变选中的内容布局
     */
    private void changeSelectedService(View view, int position) {
        // Worked example: the bar shows all (0) and the list is [electricity, rescue, repair].
        // Tapping the rescue row (position 1) puts rescue on the bar and all on that row, and the
        // list becomes [electricity, all, repair]. Tapping it again swaps them back. Child 0 of
        // the bar and rows is the icon and child 1 the name.
        mLocalServicePattern_z = mLocalServicePattern;

        ImageView imageView = (ImageView) mSelectServicePattern.getChildAt(0);
        imageView.setImageResource(mLocalServicePatternList.get(position).getPatternIconId());
        TextView textView = (TextView) mSelectServicePattern.getChildAt(1);
        textView.setText(mLocalServicePatternList.get(position).getPatternName());

        RelativeLayout itemView = (RelativeLayout) view;
        ImageView itemImageView = (ImageView) itemView.getChildAt(0);
        itemImageView.setImageResource(mLocalServicePattern.getPatternIconId());
        TextView itemTextView = (TextView) itemView.getChildAt(1);
        itemTextView.setText(mLocalServicePattern.getPatternName());
        mLocalServicePattern = mLocalServicePatternList.get(position);
        mLocalServicePatternList.remove(position);
        mLocalServicePatternList.add(position, mLocalServicePattern_z);
    }

    /**
     * 获得电池型号
     */
    private void getBatteryModel() {
        // The result is ignored here; the request is made each time initData runs.
        new BatteryModelAbstract() {
            @Override
            public void getData(boolean isSuccess, String data) {

            }
        }.getBatteryModel();

    }

    /**
     * 获取救援地址数据
     *
     * @param index(1换电，2救援)
     */
    public void getRescueAddressData(int index) {
        // Index 1 shows the electricity top bar and selector; 2 shows the rescue top bar and hides
        // the selector and drop-down. Other values leave the views as they are but still request
        // data.
        if (index == 1) {
            electricityTop.setVisibility(View.VISIBLE);
            rescueTop.setVisibility(View.GONE);
            mSelectServicePattern.setVisibility(View.VISIBLE);
        } else if (index == 2) {
            electricityTop.setVisibility(View.GONE);
            rescueTop.setVisibility(View.VISIBLE);
            mSelectServicePattern.setVisibility(View.GONE);
            mShowAllServicePattern.setVisibility(View.GONE);
        }
        new MerchantDataAbstract() {
            @Override
            public void isSuccess(boolean isSuccess) {
                if (isSuccess) {
                    // Old markers are removed before drawing, and only when the merchant request
                    // succeeds, so a failure leaves the previous markers.
                    mElectticMapFragment.cleanMapMarker();
                    mElectticMapFragment.drawMarker(index);
                }
            }
        }.getMerchantAddress(index);
    }
    public void cleanAddressData(){
        // Empties the static merchant data map and coordinate list held in DataUtils, shared with
        // whatever reads them.
        DataUtils.sDataEntityListMap.clear();
        DataUtils.sLatLngList.clear();
    }
}
