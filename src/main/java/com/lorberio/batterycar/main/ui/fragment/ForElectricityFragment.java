/*
 * Shows a Baidu map centred on the device's location and plots nearby merchants for the chosen
 * service type, where index 1 is battery swap and index 3 is repair. The first location fix
 * centres the map and calls getAroundData, which fetches merchants, then drawMarker feeds their
 * positions from the DataUtils lists to a ClusterManager. Tapping a single-merchant marker opens a
 * bottom PopupWindow and chains getMerchantData, then getBatteryNum, then
 * refreshPopupWindowWidget, which fills the battery, repair and experience tabs. The current
 * location lives in DataUtils.LAT and DataUtils.LNG, and the popup's widgets are reached through
 * one ViewHolder, so the popup must be built in initWidget before any marker is tapped.
 */
package com.lorberio.batterycar.main.ui.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;
import cn.lightsky.infiniteindicator.slideview.DefaultSliderView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.battery.ui.ChangeBatteryDetailActivity;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.ImageUtils;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.BatteryNumData;
import com.lorberio.batterycar.entity.internet.MerchantInfoMapData;
import com.lorberio.batterycar.entity.internet.MerchantLocationData;
import com.lorberio.batterycar.entity.local.LocalServicePattern;
import com.lorberio.batterycar.main.abstractes.AddFavAbs;
import com.lorberio.batterycar.main.abstractes.BatteryModelAbstract;
import com.lorberio.batterycar.main.abstractes.DeleteFavAbs;
import com.lorberio.batterycar.main.abstractes.GetBatteryNumAbs;
import com.lorberio.batterycar.main.abstractes.MerchantDataAbstract;
import com.lorberio.batterycar.main.abstractes.MerchantDatileAbstract;
import com.lorberio.batterycar.main.tools.AreaUtils;
import com.lorberio.batterycar.main.ui.activity.AppHomeActivity;
import com.lorberio.batterycar.main.ui.activity.RepairDetailsActivity;
import com.lorberio.batterycar.map.clusterutil.clustering.ClusterManager;
import com.lorberio.batterycar.map.clusterutil.entity.MyItem;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;
import com.lorberio.batterycar.user.ui.activity.SearchActivity;
import com.lorberio.share.onekeyshare.OnekeyShare;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnMapLoadedCallback so that onMapLoaded can place the scale control once the map has
 * finished loading; initMap registers this fragment for that callback.
 */
public class ForElectricityFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback {

    private Dialog progressDialog;
    /**
     * Held statically; onDestroy sets it to null, and MyLocationListener treats a null map view as
     * a failed fix.
     */
    public static MapView mMapView;
    private BaiduMap mBaiduMap;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private LocationClient mLocationClient;
    /**
     * Created with the fragment and registered on the LocationClient in initMap before the client
     * is started.
     */
    private MyLocationListener myListener = new MyLocationListener();
    private EditText searchEdt;
    private View shapeBlack;
    public static RelativeLayout mMapMain;
    private ImageButton QRCode;
    private RelativeLayout Map2List;
    private RelativeLayout mSelectServicePattern;
    private LinearLayout mShowAllServicePattern;
    private RelativeLayout mElectricityServicePattern;
    private RelativeLayout mRepairServicePattern;
    private ImageView backMine;
    /**
     * Service pattern shown in the selector header, starting as the one with identification 0;
     * changeSelectedService swaps it with an entry of mLocalServicePatternList.
     */
    private LocalServicePattern mLocalServicePattern = new LocalServicePattern(R.mipmap.all4map, "全部", 0);
    /**
     * Holds the outgoing header pattern during a swap so it can be put back into the list at the
     * tapped position.
     */
    private LocalServicePattern mLocalServicePattern_z = null;
    /**
     * Patterns shown in the two dropdown rows; position 0 matches the for_electricity row and
     * position 1 the repair row, as onClick passes those indexes.
     */
    private List<LocalServicePattern> mLocalServicePatternList = new ArrayList<>();
    /**
     * Stays true until the first location fix arrives; that fix alone recentres the map and loads
     * merchants, while later fixes (one per second) only move the location dot.
     */
    private boolean isFirstLoc = true;
    /**
     * Tracks whether the service dropdown is open; changeBg flips it on each call.
     */
    private boolean isShow = false;

    BitmapDescriptor electricityMarkerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.electricity4map);
    BitmapDescriptor repairMarkerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.repair4map);

    /**
     * Service type passed to getMerchantAddress: 1 for battery swap, 3 for repair. Starts at 1, so
     * the first load fetches battery-swap merchants.
     */
    private int index = 1;

    private List<Marker> mMarkerList = new ArrayList<>();
    /**
     * Built once in ejectProduct, shown by popupShow on each merchant tap, and dismissed when a
     * detail or stock request fails.
     */
    private PopupWindow mPopupWindow;
    private View contentView;
    private LinearLayout mPopupWindowView;

    private LayoutInflater layoutInflater;
    /**
     * Battery tab content, inflated once in initWidget; initBatteryMain empties and refills it for
     * each merchant.
     */
    private LinearLayout mBatteryMain;
    private TextView repairContent;
    private TextView repairMobile;
    private TextView repairTime;
    private Button reservationService;

    /**
     * Last battery row built by initBatteryMain; onActivityResult checks it is still a child of
     * mBatteryMain.
     */
    LinearLayout itemBattery;
    /**
     * Generated view ids of the battery buttons, in model order, so position i in this list is
     * battery model i; onClick matches clicks against it.
     */
    List<Integer> batteryId = new ArrayList<>();
    private LinearLayout mRepairMain;
    /**
     * Built lazily for a merchant whose is_store is "1", and set back to null when the popup is
     * dismissed so the next merchant gets a fresh slider.
     */
    private LinearLayout mExperienceMain;

    /**
     * Reused for every activity launch; setClass and putExtra replace earlier values stored under
     * the same keys.
     */
    private Intent mIntent;
    /**
     * Position and ids of the tapped merchant, created fresh in the marker click listener; detail,
     * navigation, favourite and booking calls read it.
     */
    private MerchantLocationData.DataEntity mDataEntity;
    private MerchantInfoMapData mMerchantInfoMapData;
    private BatteryNumData mBatteryNumData;
    private InfiniteIndicatorLayout mAnimCircleIndicator;
    /**
     * Groups merchant positions into clusters; it is also the map's status change listener, so
     * clusters are recomputed when the user pans or zooms.
     */
    private ClusterManager<MyItem> mClusterManager;
    private SDKReceiver mReceiver;
    private int paused = 0;
    private Marker marker;
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Stops a second SearchActivity launch from the search box until onActivityResult receives
     * request 4370 and sets it back to true.
     */
    private boolean isFirstSearch = true;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext and layoutInflater are set here because initWidget uses mContext to inflate the
        // map and ejectProduct uses layoutInflater to build the popup.
        contentView = inflater.inflate(R.layout.fragment_pu_wu, null);
        mContext = getActivity();
        layoutInflater = LayoutInflater.from(getActivity());
        return contentView;
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        mIntent = new Intent();
        searchEdt = (EditText) parentView.findViewById(R.id.search_edt);
        // The IME search action is handled in SearchEditAction, which opens SearchActivity with
        // the typed text.
        searchEdt.setOnEditorActionListener(new SearchEditAction());
        mMapMain = (RelativeLayout) parentView.findViewById(R.id.map_main);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.include_map_view, null);
        mMapView = (MapView) view.findViewById(R.id.bai_du_map);
        // The MapView comes from its own layout and is inserted at position 0 of map_main, so it
        // is drawn beneath every other child of that layout.
        mMapMain.addView(mMapView, 0);
        shapeBlack = parentView.findViewById(R.id.shape_black);
        QRCode = (ImageButton) parentView.findViewById(R.id.QR_Code);
        // Every clickable widget in this fragment and its popup uses the fragment as listener, and
        // onClick dispatches on the view id.
        QRCode.setOnClickListener(this);
        Map2List = (RelativeLayout) parentView.findViewById(R.id.map_list_btn);
        Map2List.setOnClickListener(this);
        mSelectServicePattern = (RelativeLayout) parentView.findViewById(R.id.select_service_pattern);
        mSelectServicePattern.setOnClickListener(this);
        mShowAllServicePattern = (LinearLayout) parentView.findViewById(R.id.select_show_all_service);
        backMine = (ImageView) parentView.findViewById(R.id.back_mine);
        backMine.setOnClickListener(this);

        mElectricityServicePattern = (RelativeLayout) parentView.findViewById(R.id.for_electricity);
        mElectricityServicePattern.setOnClickListener(this);
        mRepairServicePattern = (RelativeLayout) parentView.findViewById(R.id.repair);
        mRepairServicePattern.setOnClickListener(this);
        // Builds the popup and its ViewHolder now, because the marker listener and onClick both
        // use mViewHolder and mPopupWindow.
        ejectProduct();
        mBatteryMain = (LinearLayout) layoutInflater.inflate(R.layout.include_popup_battery, null);
        // Requests the battery model list on its own; initBatteryMain later reads models from
        // DataUtils.sBatteryModelData and skips the tab when that is null.
        getBatteryModel();
    }

    @Override
    protected void initData() {
        super.initData();
        // The pattern list has to be filled before any dropdown row is tapped, because
        // changeSelectedService reads it by position.
        initServicePatterData();
        initMap();

    }

    private void initMap() {
        mMapView.showScaleControl(true);
        mMapView.showZoomControls(true);
        mMapView.removeViewAt(1);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // Starts fully zoomed out; the first location fix then moves to zoom 13 through
        // backMinLocal.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(0);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
        // NORMAL mode keeps the camera still while the location dot moves; true shows direction
        // and null keeps the SDK's default location icon.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setOnMapLoadedCallback(this);
        mLocationClient = new LocationClient(getActivity().getApplicationContext());
        // The listener is registered before start() so the first fix, which triggers the first
        // merchant load, reaches MyLocationListener.
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll coordinates are Baidu's own latitude/longitude system, so fixes are plotted on
        // this map without conversion.
        option.setCoorType("bd09ll");
        // Requests a fix every 1000 ms; every fix updates DataUtils.LAT and DataUtils.LNG, but
        // only the first triggers loading.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
        iFilter.addAction(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR);
        mReceiver = new SDKReceiver();
        // Registered on the host activity and unregistered through mContext in onDestroy;
        // SDKReceiver reacts only to the network error action.
        getActivity().registerReceiver(mReceiver, iFilter);
        //添加marker点击添加监听
        mClusterManager = new ClusterManager<MyItem>(mContext, mBaiduMap);
        mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
        // Taps are ignored while AppHomeActivity.flag is 2 and for markers at latitude or
        // longitude 0.0; a marker carrying a bundle with member_id and member_code counts as one
        // merchant.
        mBaiduMap.setOnMarkerClickListener(marker -> {
            if (AppHomeActivity.flag != 2) {
                if (marker.getPosition().latitude != 0.0 && marker.getPosition().longitude != 0.0) {
                    mDataEntity = new MerchantLocationData.DataEntity();
                    mDataEntity.setLatitude(marker.getPosition().latitude + "");
                    mDataEntity.setLongitude(marker.getPosition().longitude + "");
                    Bundle bundle = marker.getExtraInfo();
                    if (bundle != null) {
                        String Member_id = bundle.getString("member_id");
                        String Member_code = bundle.getString("member_code");
                        mDataEntity.setMember_id(Member_id);
                        mDataEntity.setMember_code(Member_code);
                        // popupShow runs first, so the sheet opens with its progress view while
                        // getMerchantData fetches details and then stock.
                        popupShow();
                        getMerchantData();
                    } else {
                        // 点击的是聚合点，放大一级
                        MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLngZoom(marker.getPosition(), mBaiduMap.getMapStatus().zoom + 1);
                        mBaiduMap.animateMapStatus(mapStatus);

                    }

                }

            }
            return false;
        });
    }

    /**
     * Order matters: position 0 has identification 1 (battery swap) and position 1 has
     * identification 3 (repair), matching the indexes onClick passes to changeSelectedService.
     */
    private void initServicePatterData() {
        mLocalServicePatternList.add(new LocalServicePattern(R.mipmap.electricity4map, "换电", 1));
        mLocalServicePatternList.add(new LocalServicePattern(R.mipmap.repair4map, "维修", 3));
    }

    /**
     * Opens or closes the service dropdown. Padding is set again after each background change
     * because setting a background resource applies the drawable's own padding.
     */
    private void changeBg() {
        if (isShow) {
            isShow = false;
            mSelectServicePattern.setBackgroundResource(R.drawable.shape_all_line);
            mSelectServicePattern.setPadding((int) getResources().getDimension(R.dimen.DIMEN_10PX), 0, (int) getResources().getDimension(R.dimen.DIMEN_10PX), 0);
            mShowAllServicePattern.setVisibility(View.GONE);
        } else {
            isShow = true;
            mSelectServicePattern.setBackgroundResource(R.drawable.shape_top_left_right_line);
            mSelectServicePattern.setPadding((int) getResources().getDimension(R.dimen.DIMEN_10PX), 0, (int) getResources().getDimension(R.dimen.DIMEN_10PX), 0);
            mShowAllServicePattern.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the tapped row with the header. Example: the header holds identification 0 and the
     * list holds [1, 3]; tapping the repair row (indexA 1) puts 3 in the header, shows 0 on that
     * row, and leaves the list as [1, 0], so index becomes 3. Tapping that row again restores 0 to
     * the header, and the else branch sets index to 1.
     */
    private void changeSelectedService(View view, int indexA) {

        mLocalServicePattern_z = mLocalServicePattern;
        ImageView imageView = (ImageView) mSelectServicePattern.getChildAt(0);
        imageView.setImageResource(mLocalServicePatternList.get(indexA).getPatternIconId());
        TextView textView = (TextView) mSelectServicePattern.getChildAt(1);
        textView.setText(mLocalServicePatternList.get(indexA).getPatternName());
        RelativeLayout itemView = (RelativeLayout) view;
        ImageView itemImageView = (ImageView) itemView.getChildAt(0);
        itemImageView.setImageResource(mLocalServicePattern.getPatternIconId());
        TextView itemTextView = (TextView) itemView.getChildAt(1);
        itemTextView.setText(mLocalServicePattern.getPatternName());

        mLocalServicePattern = mLocalServicePatternList.get(indexA);
        mLocalServicePatternList.remove(indexA);
        mLocalServicePatternList.add(indexA, mLocalServicePattern_z);

        if (mLocalServicePattern.getPattterIdentification() == 3) {
            index = 3;
            indexMarkerIcon = 2;
        } else {
            index = 1;
            indexMarkerIcon = 1;
        }
        // Runs before getAroundData, which reloads merchants for the new index and redraws the
        // markers.
        DataUtils.cleanLatLngList();
        getAroundData();
    }

    /**
     * 地图加载完成后设置比例尺位置
     */
    @Override
    public void onMapLoaded() {
        // Places the scale control 20 px from the right and 200 px above the bottom, so a
        // 1080x1920 screen gives (1060, 1720).
        Point point = new Point();
        point.x = ViewUtil.screenWidth - 20;
        point.y = ViewUtil.screenHeight - 200;
        mMapView.setScaleControlPosition(point);
    }

    /**
     * 回到我的位置
     *
     * @param lat
     * @param lng
     */
    private void backMinLocal(String lat, String lng) {
        // Parsing needs numeric strings. The first update pans to the arguments and the second
        // moves to DataUtils.LAT and DataUtils.LNG at zoom 13; both callers pass those same
        // values, so the map ends on the device at zoom 13.
        LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(DataUtils.LAT), Double.parseDouble(DataUtils.LNG)), 13);
        mBaiduMap.animateMapStatus(u);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
    }

    /**
     * 获取周边商家数据并绘制标记
     */
    private void getAroundData() {
        // Keeps indexMarkerIcon in step with index: 2 for repair (index 3), 1 otherwise.
        if (index == 3)
            indexMarkerIcon = 2;
        else
            indexMarkerIcon = 1;
        // The dialog is dismissed in the callback whether the request succeeds or fails.
        progressDialog = ViewUtil.createLoadingDialog(getActivity(), mContext, "正在努力加载数据...");
        progressDialog.show();
        new MerchantDataAbstract() {
            @Override
            public void isSuccess(boolean isSuccess) {
                progressDialog.dismiss();
                if (isSuccess) {
                    // On success it recentres on the device at zoom 13, clears the old markers and
                    // cluster items, then rebuilds them so the clusters hold only the new service
                    // type.
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(DataUtils.LAT), Double.parseDouble(DataUtils.LNG)), 13);
                    mBaiduMap.animateMapStatus(mapStatusUpdate);
                    cleanMarker();
                    mClusterManager.clearItems();
                    drawMarker(index);
                }
            }
        }.getMerchantAddress(index);
    }

    /**
     * 不请求网络，用已有数据重绘标记
     */
    private void getAroundData_noNetWork() {
        if (index == 3)
            indexMarkerIcon = 2;
        else
            indexMarkerIcon = 1;
        mClusterManager.clearItems();
        drawMarker(index);
    }

    /**
     * 清除Marker标记
     */
    private void cleanMarker() {
        if (mMarkerList.size() > 0) {
            for (Marker data : mMarkerList) {
                data.remove();
            }
        }
    }

    /**
     * 将商家位置加入聚合管理器并绘制
     */
    public void drawMarker(int index) {
        // clear() removes every overlay on the map. The loop then reads sLatLngListIndex and
        // sDataEntityListMapIndex at the same position i, so the second list must be at least as
        // long as the first.
        mBaiduMap.clear();
        List<MyItem> items = new ArrayList<>();

        for (int i = 0; i < DataUtils.sLatLngListIndex.size(); i++) {
            LatLng data = DataUtils.sLatLngListIndex.get(i);
            Bundle bundle = new Bundle();
            String member_id = DataUtils.sDataEntityListMapIndex.get(i).getMember_id();
            String member_code = DataUtils.sDataEntityListMapIndex.get(i).getMember_code();
            bundle.putString("member_id", member_id);
            bundle.putString("member_code", member_code);
            // The bundle is the extra info that the marker click listener reads to tell one
            // merchant from a cluster.
            MyItem item = new MyItem(data, bundle);
            items.add(item);
        }
        mClusterManager.addItems(items);
        // Clusters at the current map status straight away instead of waiting for the user to pan
        // or zoom.
        mClusterManager.onMapStatusChangeFinish(mBaiduMap.getMapStatus());

    }

    /**
     * 获取商家详情
     */
    private void getMerchantData() {
        // On success it parses the details and chains getBatteryNum(false), which fills the popup;
        // on failure it shows the server message and closes the popup.
        new MerchantDatileAbstract() {
            @Override
            public void getData(boolean code, String data) {
                if (code) {
                    mMerchantInfoMapData = JsonUtils.getObject(data, MerchantInfoMapData.class);
                    getBatteryNum(false);
                } else {
                    toast(data);
                    mPopupWindow.dismiss();
                }
            }
        }.getMerchantData(mDataEntity.getMember_id(), mDataEntity.getMember_code());
    }

    /**
     * 获取商家电池库存数量
     *
     * @param isRefresh
     */
    private void getBatteryNum(boolean isRefresh) {
        // isRefresh is true only from onActivityResult, which shows the progress view and then
        // rebuilds only the battery tab; false, from getMerchantData, fills the whole popup. The
        // request reads member_code from mMerchantInfoMapData, so it must run after
        // getMerchantData has succeeded.
        if (isRefresh)
            mViewHolder.sProgressLoad.setVisibility(View.VISIBLE);
        new GetBatteryNumAbs() {
            @Override
            public void getData(boolean code, String data) {
                mViewHolder.sProgressLoad.setVisibility(View.GONE);
                if (code) {
                    mBatteryNumData = JsonUtils.getObject(data, BatteryNumData.class);
                    if (isRefresh) {
                        mViewHolder.sProgressLoad.setVisibility(View.GONE);
                        initBatteryMain();
                    } else {
                        refreshPopupWindowWidget();
                    }
                } else {
                    toast(data);
                    mPopupWindow.dismiss();
                }
            }
        }.GetBatteryNum(UserInfoConfig.getUSER_ID(), mMerchantInfoMapData.getData().getMember_code());
    }

    private void getStoreData(String member_id, String member_code) {
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.business.get_slider");
        APIUtils.params.put("member_id", member_id);
        APIUtils.params.put("member_code", member_code);
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, this, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
            }

            @Override
            public void requestError(VolleyError e) {

            }
        });
    }

    /**
     * 获取电池型号
     */
    private void getBatteryModel() {
        new BatteryModelAbstract() {


            @Override
            public void getData(boolean code, String data) {

            }
        }.getBatteryModel();
    }

    /**
     * 用商家详情刷新弹窗内容
     */
    private void refreshPopupWindowWidget() {
        // AreaUtils gives the distance from the device to the tapped merchant. distance / 1000
        // goes to the km field and the raw value to the m field, each formatted by getStringTwo
        // with 2.
        double distance = AreaUtils.getDistance(new LatLng(Double.parseDouble(DataUtils.LAT), Double.parseDouble(DataUtils.LNG)),
                new LatLng(Double.parseDouble(mDataEntity.getLatitude()), Double.parseDouble(mDataEntity.getLongitude())));
        mViewHolder.sDistanceKm.setText(DataUtils.getStringTwo(distance / 1000 + "", 2));
        ImageUtils.displayImage("http://www.store.example/" + mMerchantInfoMapData.getData().getPic(), mViewHolder.sMerchantImage);
        mViewHolder.sMerchantName.setText(mMerchantInfoMapData.getData().getTitle());
        mViewHolder.sMerchantAddress.setText(mMerchantInfoMapData.getData().getSummy());
        // getRank must be a numeric string, or Float.parseFloat throws.
        mViewHolder.sMerchantScore.setRating(Float.parseFloat(mMerchantInfoMapData.getData().getRank()));
        mViewHolder.sDistanceM.setText(DataUtils.getStringTwo(distance + "", 2));

        // is_fav 1 shows the filled icon; onClick reads the same flag to choose between adding and
        // removing the favourite.
        if (1 == mMerchantInfoMapData.getData().getIs_fav()) {
            mViewHolder.sCollectionBtn.setImageResource(R.mipmap.collection_icon_pre);
        } else {
            mViewHolder.sCollectionBtn.setImageResource(R.mipmap.collection_icon);
        }

        // The battery and repair tabs are refilled for every merchant, while the experience tab is
        // built only when is_store is "1".
        initBatteryMain();

        initRepairMain();

        if ("1".equals(mMerchantInfoMapData.getData().getIs_store())) {
            initExperienceMain();
        }

    }

    /**
     * Holds the popup's widgets; an instance is stored as the popup root's tag so ejectProduct can
     * reuse it.
     */
    class ViewHolder {
        LinearLayout sProgressLoad;
        TextView sStopBtn;
        TextView sDistanceKm;
        TextView sNavigationBtn;
        ImageView sMerchantImage;
        TextView sMerchantName;
        TextView sMerchantAddress;
        RatingBar sMerchantScore;
        TextView sBatteryNum;
        TextView sDistanceM;
        ImageButton sShareBtn;
        ImageButton sCollectionBtn;
        LinearLayout sElectricitySelected;
        ImageView sSelected_A;
        LinearLayout sRepairSelected;
        ImageView sSelected_B;
        LinearLayout sExperienceSelected;
        ImageView sSelected_C;
        FrameLayout fContentView;
    }

    private ViewHolder mViewHolder;

    /**
     * Inflates the popup only when mPopupWindowView is null. Height is screenHeight / 100 * 66 in
     * integer arithmetic, so 1920 gives 19 * 66 = 1254 px, slightly under two thirds.
     */
    private void ejectProduct() {
        if (mPopupWindowView == null) {
            mViewHolder = new ViewHolder();
            mPopupWindowView = (LinearLayout) layoutInflater.inflate(R.layout.popup_window_goods, null);
            initViewHolder(mPopupWindowView);
            mPopupWindowView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) mPopupWindowView.getTag();
        }


        mPopupWindowView.getBackground().setAlpha(255);
        mPopupWindowView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.screenHeight / 100 * 66));

        mPopupWindow = new PopupWindow(mPopupWindowView, LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.screenHeight / 100 * 66, true);

        // A PopupWindow needs a background drawable to close on outside touches and the back key;
        // true makes it focusable.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.popupAnimation);

        // On close it restores the window alpha, hides the dark overlay, and makes the progress
        // view visible again for the next open. It also drops the experience views so the next
        // merchant does not add slides to the old indicator.
        mPopupWindow.setOnDismissListener(() -> {
            ViewUtil.backgroundAlpha(getActivity(), 1f);
            shapeBlack.setVisibility(View.GONE);

            mViewHolder.sProgressLoad.setVisibility(View.VISIBLE);
            mExperienceMain = null;
            mAnimCircleIndicator = null;
        });
    }

    /**
     * Opens with the battery tab selected: its content is placed in fContentView and only the
     * first red marker is shown. The window behind is dimmed to 0.8 alpha.
     */
    private void popupShow() {
        mViewHolder.fContentView.removeAllViews();
        mViewHolder.fContentView.addView(mBatteryMain);

        cleanRedIdentification();
        mViewHolder.sSelected_A.setVisibility(View.VISIBLE);
        ViewUtil.backgroundAlpha(getActivity(), 0.8f);
        shapeBlack.setVisibility(View.VISIBLE);
        mPopupWindow.showAtLocation(mPopupWindowView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 初始化 PopupWindow 中的控件
     *
     * @param popupWindowView
     */
    private void initViewHolder(View popupWindowView) {
        mViewHolder.sProgressLoad = (LinearLayout) popupWindowView.findViewById(R.id.progress_loading);
        mViewHolder.sStopBtn = (TextView) popupWindowView.findViewById(R.id.stop_popup);
        mViewHolder.sStopBtn.setOnClickListener(this);
        mViewHolder.sDistanceKm = (TextView) popupWindowView.findViewById(R.id.distance_km);
        mViewHolder.sNavigationBtn = (TextView) popupWindowView.findViewById(R.id.navigation);
        mViewHolder.sNavigationBtn.setOnClickListener(this);
        mViewHolder.sMerchantImage = (ImageView) popupWindowView.findViewById(R.id.merchant_image);
        mViewHolder.sMerchantName = (TextView) popupWindowView.findViewById(R.id.merchant_name);
        mViewHolder.sMerchantAddress = (TextView) popupWindowView.findViewById(R.id.merchant_address);
        mViewHolder.sMerchantScore = (RatingBar) popupWindowView.findViewById(R.id.rating);
        mViewHolder.sBatteryNum = (TextView) popupWindowView.findViewById(R.id.battery_num);
        mViewHolder.sDistanceM = (TextView) popupWindowView.findViewById(R.id.distance_m);
        mViewHolder.sShareBtn = (ImageButton) popupWindowView.findViewById(R.id.share);
        mViewHolder.sShareBtn.setOnClickListener(this);
        mViewHolder.sCollectionBtn = (ImageButton) popupWindowView.findViewById(R.id.collection);
        mViewHolder.sCollectionBtn.setOnClickListener(this);
        mViewHolder.sElectricitySelected = (LinearLayout) popupWindowView.findViewById(R.id.electricity_selected);
        mViewHolder.sElectricitySelected.setOnClickListener(this);
        mViewHolder.sSelected_A = (ImageView) popupWindowView.findViewById(R.id.selected_0);
        mViewHolder.sRepairSelected = (LinearLayout) popupWindowView.findViewById(R.id.repair_selected);
        mViewHolder.sRepairSelected.setOnClickListener(this);
        mViewHolder.sSelected_B = (ImageView) popupWindowView.findViewById(R.id.selected_1);
        mViewHolder.sExperienceSelected = (LinearLayout) popupWindowView.findViewById(R.id.experience_selected);
        mViewHolder.sExperienceSelected.setOnClickListener(this);
        mViewHolder.sSelected_C = (ImageView) popupWindowView.findViewById(R.id.selected_2);
        mViewHolder.fContentView = (FrameLayout) popupWindowView.findViewById(R.id.menu_content);
    }

    /**
     * Hides the red marker under all three tabs before the caller shows the selected one.
     */
    private void cleanRedIdentification() {
        mViewHolder.sSelected_A.setVisibility(View.INVISIBLE);
        mViewHolder.sSelected_B.setVisibility(View.INVISIBLE);
        mViewHolder.sSelected_C.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds one row per battery model, each a third of the screen wide (1080 px gives 360). A
     * row's count is set only when a stock entry has the same goods_id; otherwise the layout's
     * default text stays. batteryId is cleared and refilled so button i still means model i. If
     * sBatteryModelData is null, the old rows remain.
     */
    private void initBatteryMain() {
        LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(ViewUtil.screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT);
        if (DataUtils.sBatteryModelData != null) {
            mBatteryMain.removeAllViews();
            batteryId.clear();
            for (int i = 0; i < DataUtils.sBatteryModelData.getData().size(); i++) {
                itemBattery = (LinearLayout) layoutInflater.inflate(R.layout.include_popup_item_battery, null);
                itemBattery.setLayoutParams(lLayoutParams);
                TextView textView = (TextView) itemBattery.findViewById(R.id.battery_name);
                textView.setText(DataUtils.sBatteryModelData.getData().get(i).getName());
                TextView batteryNum = (TextView) itemBattery.findViewById(R.id.battery_num);
                ImageView batteryImage = (ImageView) itemBattery.findViewById(R.id.image_ba);
                if (DataUtils.sBatteryModelData.getData().get(i).getImage() != null)
                    ImageUtils.displayImage("http://www.store.example/" + DataUtils.sBatteryModelData.getData().get(i).getImage().getM_url(), batteryImage);
                for (BatteryNumData.DataEntity dataEntity : mBatteryNumData.getData()) {
                    if (dataEntity.getGoods_id().equals(DataUtils.sBatteryModelData.getData().get(i).getGoods_id())) {
                        batteryNum.setText("剩余:" + dataEntity.getCount() + "个");
                    }
                }
                // The button is the row's child at position 2; it gets a generated id so onClick
                // can map a click back to model i.
                Button battery = (Button) itemBattery.getChildAt(2);
                batteryId.add(DataUtils.generateViewId());
                battery.setId(batteryId.get(i));
                battery.setOnClickListener(this);
                mBatteryMain.addView(itemBattery);
            }
        }
    }

    /**
     * The repair view is inflated once and reused; its texts are overwritten for each merchant.
     */
    private void initRepairMain() {
        if (mRepairMain == null) {
            mRepairMain = (LinearLayout) layoutInflater.inflate(R.layout.include_popup_repair, null);
            repairContent = (TextView) mRepairMain.findViewById(R.id.repair_content);
            repairMobile = (TextView) mRepairMain.findViewById(R.id.repair_mobile);
            repairTime = (TextView) mRepairMain.findViewById(R.id.repair_time);
            reservationService = (Button) mRepairMain.findViewById(R.id.reservation_service);
            reservationService.setOnClickListener(this);
        }
        repairContent.setText("门店服务：" + mMerchantInfoMapData.getData().getSummy());
        repairMobile.setText(mMerchantInfoMapData.getData().getMobile());
        repairTime.setText("营业时间：" + mMerchantInfoMapData.getData().getService_start_time() + " - " + mMerchantInfoMapData.getData().getService_end_time());
    }

    private void initExperienceMain() {
        if (mExperienceMain == null) {
            mExperienceMain = (LinearLayout) layoutInflater.inflate(R.layout.include_popup_store, null);
            mAnimCircleIndicator = (InfiniteIndicatorLayout) mExperienceMain.findViewById(R.id.infinite_anim_circle);
            mAnimCircleIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        }

        // With no slider images the indicator gets three placeholder slides; otherwise it gets one
        // slide per image URL.
        if (mMerchantInfoMapData.getData().getSlider().size() == 0) {
            for (int i = 0; i < 3; i++) {
                DefaultSliderView textSliderView = new DefaultSliderView(mContext);
                textSliderView.image(R.mipmap.button2).setScaleType(BaseSliderView.ScaleType.Fit);
                mAnimCircleIndicator.addSlider(textSliderView);
            }
        } else {
            for (MerchantInfoMapData.DataEntity.SliderEntity swepImagesData : mMerchantInfoMapData.getData().getSlider()) {
                DefaultSliderView textSliderView = new DefaultSliderView(mContext);
                textSliderView.image("http://www.store.example/" + swepImagesData.getM_url()).setScaleType(BaseSliderView.ScaleType.Fit);
                mAnimCircleIndicator.addSlider(textSliderView);
            }
        }
        mAnimCircleIndicator.startAutoScroll();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The switch handles fixed ids; the loop after it handles the generated battery button
        // ids, which no case names.
        switch (v.getId()) {
            case R.id.map_list_btn:
                mIntent.setClass(mContext, SearchActivity.class);
                mIntent.putExtra("content", "");
                // Request 4370 makes onActivityResult clear the search box and allow another
                // search.
                startActivityForResult(mIntent, 4370);
                break;
            case R.id.QR_Code:
                QRClick();
                break;
            case R.id.select_service_pattern:
                changeBg();
                break;
            case R.id.for_electricity:
                changeBg();
                changeSelectedService(mElectricityServicePattern, 0);
                break;
            case R.id.repair:
                changeBg();
                changeSelectedService(mRepairServicePattern, 1);
                break;
            case R.id.back_mine:
                backMinLocal(DataUtils.LAT, DataUtils.LNG);
                break;
            case R.id.reservation_service:
                mIntent.setClass(mContext, RepairDetailsActivity.class);
                mIntent.putExtra("merchant_id", mDataEntity.getMember_id());
                mIntent.putExtra("merchant_code", mDataEntity.getMember_code());
                startActivity(mIntent);
                break;
            case R.id.stop_popup:
                mPopupWindow.dismiss();
                break;
            case R.id.navigation:
                try {
                    // Starts Baidu Map's driving directions when that app is installed; otherwise
                    // it opens the web directions page and suggests installing the app.
                    // Intent.getIntent throws URISyntaxException on a malformed URI.
                    if (DataUtils.isInstalled("com.baidu.BaiduMap")) {
                        Intent intent = Intent.getIntent("intent://map/direction?" +
                                "origin=latlng:" + DataUtils.LAT + "," + DataUtils.LNG + "|name:我家" +
                                "&destination=" + mDataEntity.getLatitude() + "," + mDataEntity.getLongitude() +
                                "&mode=driving&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                        startActivity(intent); //启动调用
                    } else {
                        Intent intent = Intent.getIntent("http://api.map.baidu.com/direction?" +
                                "origin=latlng:" + DataUtils.LAT + "," + DataUtils.LNG + "|name:我家" + "&destination=" +
                                mDataEntity.getLatitude() + "," + mDataEntity.getLongitude() + "&mode=driving&region=杭州" + "&output=html");
                        startActivity(intent);
                        toast("建议您安装百度地图APP");

                    }

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.share:
                shareSDK();
                break;
            case R.id.collection:
                // is_fav 0 adds the favourite and any other value removes it; the add and delete
                // callbacks update is_fav, so the next tap does the opposite.
                if (mMerchantInfoMapData.getData().getIs_fav() == 0) {
                    addFav(mDataEntity.getMember_id(), mDataEntity.getMember_code());
                } else {
                    deleteFav(mDataEntity.getMember_code());
                }
                break;
            case R.id.electricity_selected:
                cleanRedIdentification();
                mViewHolder.sSelected_A.setVisibility(View.VISIBLE);
                mViewHolder.fContentView.removeAllViews();
                mViewHolder.fContentView.addView(mBatteryMain);
                break;
            case R.id.repair_selected:
                cleanRedIdentification();
                mViewHolder.sSelected_B.setVisibility(View.VISIBLE);
                mViewHolder.fContentView.removeAllViews();
                mViewHolder.fContentView.addView(mRepairMain);
                break;
            case R.id.experience_selected:
                // Stops here when is_store is "0" or no experience page is built for this
                // merchant (still loading, or is_store not "1"), so the battery id loop below is
                // skipped.
                if (mExperienceMain == null || "0".equals(mMerchantInfoMapData.getData().getIs_store())) {
                    toast("暂不支持体验店");
                    return;
                }
                cleanRedIdentification();
                mViewHolder.sSelected_C.setVisibility(View.VISIBLE);
                mViewHolder.fContentView.removeAllViews();
                mViewHolder.fContentView.addView(mExperienceMain);
                break;

            default:
                break;
        }
        for (int i = 0; i < batteryId.size(); i++) {
            if (v.getId() == batteryId.get(i)) {
                mIntent.setClass(mContext, ChangeBatteryDetailActivity.class);
                mIntent.putExtra("merchant_id", mDataEntity.getMember_id());
                mIntent.putExtra("merchant_code", mDataEntity.getMember_code());
                mIntent.putExtra("num", i);
                // Request 11 makes onActivityResult reload stock counts; num is the model's
                // position in the battery list.
                startActivityForResult(mIntent, 11);
            }
        }
    }

    /**
     * Shares a fixed title and text with the tapped merchant's picture through OnekeyShare's share
     * dialog.
     */
    private void shareSDK() {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("换电宝");
        oks.setText("换电宝APP");
        oks.setImageUrl("http://www.store.example/" + mMerchantInfoMapData.getData().getPic());
        oks.setUrl("www.store.example");
        oks.setTitleUrl("www.store.example");
        // 启动分享GUI
        oks.show(mContext);
    }

    /**
     * 添加收藏
     *
     * @param member_id
     * @param member_code
     */
    private void addFav(String member_id, String member_code) {
        progressDialog = ViewUtil.createLoadingDialog(getActivity(), mContext, "正在添加收藏...");
        progressDialog.show();
        new AddFavAbs() {
            @Override
            public void getData(boolean code, String data) {
                progressDialog.dismiss();
                toast(data);
                if (code) {
                    mViewHolder.sCollectionBtn.setImageResource(R.mipmap.collection_icon_pre);
                    mMerchantInfoMapData.getData().setIs_fav(1);
                }
            }
        }.addFav(getActivity(), member_id, member_code);
    }

    /**
     * 删除收藏
     *
     * @param member_code
     */
    private void deleteFav(String member_code) {
        progressDialog = ViewUtil.createLoadingDialog(getActivity(), mContext, "正在删除收藏...");
        progressDialog.show();
        new DeleteFavAbs() {
            @Override
            public void getData(boolean code, String data) {
                progressDialog.dismiss();
                toast(data);
                if (code) {
                    mViewHolder.sCollectionBtn.setImageResource(R.mipmap.collection_icon);
                    mMerchantInfoMapData.getData().setIs_fav(0);
                }
            }
        }.deleteFav(getActivity(), member_code);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts location updates that onStop stopped.
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Map and location are resumed only when FragmentTabAdapter.index is 0. After the first
        // fix, indexMarkerIcon is taken again from index.
        if (FragmentTabAdapter.index == 0) {
            if (mMapView != null) {
                mMapView.onResume();
            }
            mBaiduMap.setMyLocationEnabled(true);
            mLocationClient.start();
            if (!isFirstLoc) {
                if (index == 3)
                    indexMarkerIcon = 2;
                else
                    indexMarkerIcon = 1;
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
        paused = 1;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the location layer and fix requests while the fragment is not visible; onStart and
        // onResume start them again.
        mBaiduMap.setMyLocationEnabled(false);
        mLocationClient.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
        if (mReceiver != null) {
            // mContext is the activity that initMap registered the receiver on.
            mContext.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 comes from the battery detail screen. Counts are reloaded when the battery
        // list holds the last item built, whatever the number of models.
        if (requestCode == 11 && mBatteryMain.indexOfChild(itemBattery) != -1) {
            getBatteryNum(true);
        }
        if (requestCode == 4370) {
            // Clears the search box and allows the next search after SearchActivity returns.
            searchEdt.setText("");
            isFirstSearch = true;
        }
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix, or a map view already set to null by onDestroy, only shows a toast.
            if (location == null || mMapView == null) {
                toast("定位失败");
                return;
            } else {
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(0).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                // The address and coordinates go into DataUtils, where recentring, merchant
                // loading, distance and navigation read them.
                DataUtils.nowAddress = location.getAddrStr();
                DataUtils.LNG = location.getLongitude() + "";
                DataUtils.LAT = location.getLatitude() + "";
                mBaiduMap.setMyLocationData(locData);
                // Only the first fix recentres and loads merchants, so later fixes do not keep
                // moving the camera or repeating requests.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    backMinLocal(DataUtils.LAT, DataUtils.LNG);
                    getAroundData();
                }
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * 搜索框的搜索动作
     */
    private class SearchEditAction implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Fires on the IME search action or the Enter key. An empty query only shows a toast,
            // and isFirstSearch blocks a second launch before SearchActivity returns.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (DataUtils.isEmpty(searchEdt.getText().toString().trim())) {
                    toast("请填写搜索内容");
                } else if (isFirstSearch) {
                    mIntent.setClass(mContext, SearchActivity.class);
                    mIntent.putExtra("content", searchEdt.getText().toString());
                    startActivityForResult(mIntent, 4370);
                    isFirstSearch = false;
                }
            }
            // Returning false lets the system finish its own handling of the key or action.
            return false;
        }
    }

    /**
     * 接收地图SDK的广播，网络出错时提示
     */
    public class SDKReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR)) {
                toast("网络出现问题");
            }
        }
    }

}
