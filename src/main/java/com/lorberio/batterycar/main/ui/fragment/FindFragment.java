/*
 * Runs a map screen for one tracked vehicle in three modes: live tracking (index 0), history route
 * (index 1) and geofence (index 3). inflaterView keeps the context in static fields, initWidget
 * binds the views, and initMap builds the map, starts phone location and registers the SDK error
 * receiver. Picking a mode in the dropdown runs changeSelectedService, which sets index;
 * gpsService then chooses a branch from GPSData.DriverId and index. Live tracking loops a tracking
 * fetch, which fills the shared GPSData.sDriverData, through a 15 second MyCount countdown that
 * onPause halts via flags. History sends the recorded points to RoutePlanSearch, whose driving
 * result returns in onGetDrivingRouteResult.
 */
package com.lorberio.batterycar.main.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.local.LocalServicePattern;
import com.lorberio.batterycar.gps.abstractes.CreateFenceAbs;
import com.lorberio.batterycar.gps.abstractes.GetGeoFenceAbs;
import com.lorberio.batterycar.gps.abstractes.GetHistoryAbs;
import com.lorberio.batterycar.gps.abstractes.GetTrackingAbs;
import com.lorberio.batterycar.gps.abstractes.RemoveGeofenceAbs;
import com.lorberio.batterycar.gps.abstractes.SwitchLockAbs;
import com.lorberio.batterycar.gps.entity.ElectronicFenceData;
import com.lorberio.batterycar.gps.model.GPSData;
import com.lorberio.batterycar.gps.model.GPSUtils;
import com.lorberio.batterycar.main.tools.NetWorkUtils;
import com.lorberio.batterycar.map.overlayutil.DrivingRouteOverlay;
import com.lorberio.batterycar.map.overlayutil.OverlayManager;
import com.lorberio.batterycar.user.ui.activity.AlarmRecordActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备
 */
public class FindFragment extends BaseFragment implements OnGetRoutePlanResultListener {

    // 车辆故障
    private TextView carStatusBtn;
    // 操作
    private Button operationBtn;

    // 地图相关
    public static MapView mMapView;
    /**
     * Static, like mMapView, shapeBlack and noGPSView, so it is reachable without an instance of
     * this fragment; set in initWidget.
     */
    public static RelativeLayout mMapMain;
    //定位
    private LocationClient mLocationClient;
    /**
     * Created with the fragment and registered on mLocationClient in initMap; it feeds each phone
     * fix to the map's my-location layer.
     */
    private MyLocationListener myListener = new MyLocationListener();
    /**
     * Set to NORMAL in initMap and passed into the MyLocationConfiguration there.
     */
    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * Taken from mMapView in initMap; every overlay, marker and camera move in this class goes
     * through it.
     */
    private BaiduMap mBaiduMap;
    // 路线搜索
    private RoutePlanSearch mSearch;
    /**
     * Reset to -1 each time a driving route result arrives.
     */
    private int nodeIndex = -1;
    /**
     * Holds the first route line of the latest driving search result.
     */
    private RouteLine route = null;
    /**
     * Keeps the overlay built from the latest route result.
     */
    private OverlayManager routeOverlay = null;

    /**
     * True until the first phone fix arrives; that fix alone recentres the map at zoom 18.
     */
    private boolean isFirstLoc = true;
    /**
     * Registered in initMap and unregistered in onDestroy.
     */
    private SDKReceiver mReceiver;
    public static View shapeBlack;
    /**
     * Rebuilt on every ejectTimePopup call; the cancel and confirm handlers in onClick dismiss it.
     */
    private PopupWindow timePopupWindow;
    private View contentView;
    private ImageView backMine;
    /**
     * Holds the "yyyy-MM-dd" text from the date step; the time step appends " HH:mm" to it.
     */
    private String saveDate;
    /**
     * Picks which step the time popup's confirm button is in: true for the date step, false for
     * the time step; the dismiss listener sets it back to true.
     */
    private boolean isDate = true;
    /**
     * True when the start field opened the popup, false for the end field; the time step writes
     * into that field.
     */
    private boolean isStart = true;

    private LayoutInflater mLayoutInflater;
    private RelativeLayout mSelectServicePattern;
    private LinearLayout mShowAllServicePattern;
    /**
     * Tracks whether the mode dropdown is open; changeBg flips it.
     */
    private boolean isShow = false;
    private RelativeLayout historical_track;
    private RelativeLayout electronic_fence;
    private RelativeLayout real_time_tracking;
    /**
     * Mode shown in the dropdown header; it starts as live tracking with id 0.
     */
    private LocalServicePattern mLocalServicePattern = new LocalServicePattern(R.mipmap.all4map, "实时追踪", 0);
    /**
     * The modes not in the header, filled by initServicePatterData; list position 0 and 1 pair
     * with the historical_track and electronic_fence rows.
     */
    private List<LocalServicePattern> mLocalServicePatternList = new ArrayList<>();
    /**
     * Holds the outgoing header mode while changeSelectedService swaps it into the list.
     */
    private LocalServicePattern mLocalServicePattern_z = null;
    private LinearLayout historyTimeMain;
    private Dialog progressDialog;
    /**
     * Set in inflaterView to the hosting activity.
     */
    public static Context sContext;
    public static Activity sActivity;
    private EditText startTimeEdt;
    private EditText endTimeEdt;
    // 0实时追踪，1历史轨迹，3走电子围栏
    private int index = 0;
    /**
     * Rebuilt on each reverse geocode result and shown at markerLatLng.
     */
    private InfoWindow mInfoWindow;
    private TextView mileage_tv;
    private TextView speed_tv;
    private TextView lat_tv;
    private TextView long_tv;
    private TextView location_tv;
    private LinearLayout infoView;
    /**
     * A single geocoder, shared by every marker click; getAddress sets its result listener.
     */
    private GeoCoder mGeoCoder = GeoCoder.newInstance();
    /**
     * Receives reverse geocode results started by getAddress; only the reverse callback does
     * anything.
     */
    private OnGetGeoCoderResultListener mOnGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // The info window reads the first tracking entry, so it opens only when that list has
            // at least one item.
            if (GPSData.sDriverData != null && GPSData.sDriverData.getData().size() > 0) {
                // Marks the window open so the next map click closes it.
                isShowWindow = true;
                refreshInfoWindow(result.getAddress());
                // Anchored at the position saved by the marker click, since the geocode result
                // carries its own location, not the marker's.
                mInfoWindow = new InfoWindow(infoView, markerLatLng, -47);
                mBaiduMap.showInfoWindow(mInfoWindow);
            } else {
                toast("暂无实时数据");
            }

        }
    };
    /**
     * Cover shown by gpsService when there is no usable device id; it holds an image at child 0
     * and the add button at child 1.
     */
    public static RelativeLayout noGPSView;
    private TextView addGPSBtn;

    // 绘制相关
    private List<Marker> mMarkerList = new ArrayList<>();
    /**
     * Lets live tracking and the fence view centre the camera on the car once; the mode menu
     * clicks set it back to true.
     */
    private boolean isFirstDraw = true;
    /**
     * Loop guard for the fetch thread; cleared after one fetch and by onPause, set again by the
     * countdown's onFinish.
     */
    private boolean flag = true;
    /**
     * Created on the first RealTimePositioning call and kept; later calls fetch without a new
     * thread.
     */
    private Thread mThread;
    private int i = 0;
    /**
     * Lets a finished countdown start the next fetch; onPause clears it and the next successful
     * fetch sets it back.
     */
    private boolean isCountDownTimer = true;
    /**
     * Countdown length in milliseconds, so a new live position is requested about every 15
     * seconds.
     */
    private long time = 15000;
    /**
     * Created after the first successful live fetch, then cancelled and restarted after each later
     * one.
     */
    private MyCount mMyCount = null;


    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // Inflated without a parent; the base class receives the returned view.
        contentView = inflater.inflate(R.layout.fragment_find, null);
        mContext = getActivity();
        // The static copies let code outside an instance of this fragment reach its context and
        // activity.
        sContext = mContext;
        sActivity = getActivity();
        mLayoutInflater = LayoutInflater.from(mContext);
        return contentView;
    }

    @Override
    protected void initWidget(View parentView) {
        // Views are bound after the base setup; the info window layout is built first so a marker
        // click can fill it.
        super.initWidget(parentView);
        // 初始化popupWindow
        initInfoWindow();

        backMine = (ImageView) parentView.findViewById(R.id.back_mine);
        backMine.setOnClickListener(this);

        shapeBlack = parentView.findViewById(R.id.shape_black);

        // 地图相关
        mMapMain = (RelativeLayout) parentView.findViewById(R.id.map_main);
        // The map view comes from its own layout and is inserted at child 0 of map_main, so it
        // lies under the other children there.
        mMapView = (MapView) LayoutInflater.from(mContext).inflate(R.layout.include_map_view, null).findViewById(R.id.bai_du_map);
        mMapMain.addView(mMapView, 0);
        // Runs after mMapView is set, since initMap reads it.
        initMap();

        // 业务模式选择 相关
        mSelectServicePattern = (RelativeLayout) parentView.findViewById(R.id.select_service_pattern);
        mSelectServicePattern.setOnClickListener(this);
        mShowAllServicePattern = (LinearLayout) parentView.findViewById(R.id.select_show_all_service);
        // 历史轨迹
        historical_track = (RelativeLayout) parentView.findViewById(R.id.historical_track);
        historical_track.setOnClickListener(this);
        // 电子围栏
        electronic_fence = (RelativeLayout) parentView.findViewById(R.id.electronic_fence);
        electronic_fence.setOnClickListener(this);

        // 历史轨迹时间范围相关
        historyTimeMain = (LinearLayout) parentView.findViewById(R.id.history_time_main);
        startTimeEdt = (EditText) parentView.findViewById(R.id.start_time);
        startTimeEdt.setOnClickListener(this);
        endTimeEdt = (EditText) parentView.findViewById(R.id.end_time);
        endTimeEdt.setOnClickListener(this);
        operationBtn = (Button) parentView.findViewById(R.id.operation_btn);
        operationBtn.setOnClickListener(this);

        // 在没有车辆id时候显示给用户引导添加车辆
        noGPSView = (RelativeLayout) parentView.findViewById(R.id.no_gps_image);

        // 电子围栏
        fenceMain = (LinearLayout) parentView.findViewById(R.id.fence_main);
        // Radius text for a new fence, sent unchanged as a string by createFence.
        radiusEdt = (EditText) parentView.findViewById(R.id.rad_edt);
        removeEnclosureBtn = (Button) parentView.findViewById(R.id.remove_enclosure);
        removeEnclosureBtn.setOnClickListener(this);
        carStatusBtn = (TextView) parentView.findViewById(R.id.car_status_btn);
        carStatusBtn.setOnClickListener(this);

        // 无车辆id时 点击添加车辆
        addGPSBtn = (TextView) parentView.findViewById(R.id.add_gps);
        addGPSBtn.setOnClickListener(this);
    }

    /**
     * Fence controls, bound in initWidget and shown by gpsService in fence mode.
     */
    private LinearLayout fenceMain;
    private EditText radiusEdt;
    private Button removeEnclosureBtn;

    @Override
    protected void initData() {
        super.initData();
        // Fills the mode list before any dropdown click can index into it.
        initServicePatterData();
        // Asks for the lock switch and keeps the result in openCar.
        new SwitchLockAbs() {
            @Override
            public void getData(boolean isSuccess, String msg) {
                openCar = isSuccess;
            }
        }.switchLock();
    }

    private boolean openCar = false;

    /**
     * List position 0 holds history (id 1) and position 1 holds the fence (id 3); onClick passes
     * those positions for historical_track and electronic_fence.
     */
    private void initServicePatterData() {
        mLocalServicePatternList.add(new LocalServicePattern(R.mipmap.electricity4map, "历史路线", 1));
        mLocalServicePatternList.add(new LocalServicePattern(R.mipmap.repair4map, "电子围栏", 3));
    }

    /**
     * Sets up the map display, the map and marker click handlers, and phone location, which
     * reports about once a second in bd09ll coordinates.
     */
    private void initMap() {

        // 关闭缩放比例尺
        mMapView.showScaleControl(false);
        // 显示缩放按钮
        mMapView.showZoomControls(true);
        // 隐藏logo
        mMapView.removeViewAt(1);
        // Taken after the zoom and scale controls are set on the view.
        mBaiduMap = mMapView.getMap();
        // 地图类型 普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 定位模式
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // 缩放比例地图
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomBy(0);
        // zoomBy(0) keeps the zoom level the map already has.
        mBaiduMap.animateMapStatus(mapStatusUpdate);

        // 点击地图时回调
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             * @param mLatLng 点击的地理坐标
             */
            public void onMapClick(LatLng mLatLng) {
                // Works only while an info window is open. History mode just hides it so the route
                // stays; the other modes clear every overlay and gpsService draws them again.
                if (isShowWindow) {
                    // 历史轨迹
                    if (index == 1) {
                        mBaiduMap.hideInfoWindow();
                    } else {
                        // 实时追踪 && 电子围栏
                        mBaiduMap.clear();
                        // Redraws the live marker or the fences after the clear above.
                        gpsService();
                    }
                    isShowWindow = false;
                }
            }

            /**
             * 地图内 Poi 单击事件回调函数
             * @param mapPoi 点击的 poi 信息
             */
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });

        // 点击Marker时回调
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            /**
             * 地图 Marker 覆盖物点击事件监听函数
             * @param marker 被点击的 marker
             */
            public boolean onMarkerClick(Marker marker) {
                // 在历史轨迹下不进行点击
                if (index == 1) {
                    return false;
                }
                // Saved before the reverse geocode call, since its result later opens the info
                // window at this point.
                markerLatLng = marker.getPosition();
                getMarkerAddress(marker.getPosition());
                return false;
            }
        });

        //定位初始化
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
        // The location layer must be on for the setMyLocationData calls in MyLocationListener to
        // show.
        mBaiduMap.setMyLocationEnabled(true);
        // The application context is given to the client, not the activity.
        mLocationClient = new LocationClient(getActivity().getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数

        //可选，设置定位模式，默认高精度
//LocationMode.Hight_Accuracy：高精度；
//LocationMode. Battery_Saving：低功耗；
//LocationMode. Device_Sensors：仅使用设备；
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

//可选，设置返回经纬度坐标类型，默认gcj02
//gcj02：国测局坐标；
//bd09ll：百度经纬度坐标；
//bd09：百度墨卡托坐标；
//海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setCoorType("bd09ll");

//可选，设置发起定位请求的间隔，int类型，单位ms
//如果设置为0，则代表单次定位，即仅定位一次，默认为0
//如果设置非0，需设置1000ms以上才有效
        option.setScanSpan(1000);

//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setLocationNotify(true);

//可选，设置stop时是否保留定位进程
        option.setIgnoreKillProcess(true);

//可选，设置是否允许模拟GPS
        option.setEnableSimulateGps(false);

        //可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationDescribe(true);
        //可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIsNeedLocationPoiList(true);
        // The options must be set before start so the first request uses them.
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        // Listens for the two SDK error broadcasts; SDKReceiver acts only on the network error
        // one.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
        iFilter.addAction(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR);
        mReceiver = new SDKReceiver();
        // Registered on the activity; onDestroy unregisters it through mContext, which holds that
        // same activity.
        getActivity().registerReceiver(mReceiver, iFilter);
    }


    /**
     * Each fix moves the map's my-location marker and stores the coordinates as strings in
     * DataUtils.LAT and DataUtils.LNG, which backMineLocal reads.
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Returns early with a toast when there is no fix, or once onDestroy has set mMapView to
         * null.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {

            //mapView 销毁后不再处理新接收的位置

            if (location == null || mMapView == null) {
                toast("定位失败");
                return;
            }
            // Direction is always 0, so the location marker does not rotate; the accuracy circle
            // uses the fix radius.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(0).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // Stored as strings, which later code parses back into numbers.
            DataUtils.LNG =  location.getLongitude() + "";
            DataUtils.LAT = location.getLatitude() + "";
            mBaiduMap.setMyLocationData(locData);

            // Only the first fix moves the camera; later fixes move just the location marker.
            if (isFirstLoc) {
                isFirstLoc = false;
//                将地图中心点改为当前经纬度
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(Float.parseFloat(DataUtils.LAT),
                        Float.parseFloat(DataUtils.LNG)), 18);
                // The centre comes from Float.parseFloat of the saved strings, so it has float
                // precision.
                mBaiduMap.setMapStatus(msu);
                if (!NetWorkUtils.isNetworkAvailable(mContext)) {
                }
            }
        }

    }

    /**
     * Set only by the marker click handler and read by the geocode listener.
     */
    private LatLng markerLatLng = null;

    /**
     * Sends a reverse geocode request for the point; the address arrives later in
     * mOnGetGeoCoderResultListener, which opens the info window.
     */
    public void getAddress(double latitude, double lontitude) {
        LatLng mLatLng = new LatLng(latitude, lontitude);
        ReverseGeoCodeOption mReverseGeoCodeOption = new ReverseGeoCodeOption();
        mReverseGeoCodeOption.location(mLatLng);
        mGeoCoder.reverseGeoCode(mReverseGeoCodeOption);
        // The same listener object is set on each call, after the request is sent.
        mGeoCoder.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener);
    }

    /**
     * Runs two camera moves: first to the given point, then to the phone position held in
     * DataUtils at zoom 13.
     */
    private void backMineLocal(String mLatitude, String mLongitude) {
        LatLng ll = new LatLng(Double.parseDouble(mLatitude), Double.parseDouble(mLongitude));
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        // Uses DataUtils.LAT and LNG whatever the arguments are, so the second animation ends on
        // the phone location.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(DataUtils.LAT),
                Double.parseDouble(DataUtils.LNG)), 13);
        mBaiduMap.animateMapStatus(u);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
    }

    /**
     * Icons built with the fragment and reused by each drawMarker call.
     */
    BitmapDescriptor startMarker = BitmapDescriptorFactory.fromResource(R.mipmap.repair4map);
    BitmapDescriptor stopMarker = BitmapDescriptorFactory.fromResource(R.mipmap.marker_end);
    BitmapDescriptor carMarker = BitmapDescriptorFactory.fromResource(R.mipmap.marker_car);

    // marker覆盖物
    private Marker marker;

    //绘制 marker
    // state  1 开始  2 结束  0 is car
    public void drawMarker(LatLng data, int state) {
        // Maps state 1 to the start icon, 2 to the end icon and 0 to the car icon; any other value
        // leaves the icon null.
        BitmapDescriptor markerIcon = null;
        if (state == 1) {
            markerIcon = startMarker;
        } else if (state == 2) {
            markerIcon = stopMarker;
        } else if (state == 0) {
            markerIcon = carMarker;
        }
        OverlayOptions option = new MarkerOptions()
                .position(data)
                .icon(markerIcon);
        // The marker is added to the map and also kept in the marker field.
        marker = (Marker) mBaiduMap.addOverlay(option);
        // Appended to mMarkerList on each call; mBaiduMap.clear does not touch the list.
        mMarkerList.add(marker);
    }

    /**
     * Fills the info window from the first tracking entry, so the caller must make sure that entry
     * exists. Empty mileage or speed gives a blank label, not a unit with no number.
     */
    private void refreshInfoWindow(String mAddress) {
        if (!DataUtils.isEmpty(GPSData.sDriverData.getData().get(0).getMileage())) {
            mileage_tv.setText(GPSData.sDriverData.getData().get(0).getMileage() + "公里");
        }else{
            mileage_tv.setText("");
        }
        if (!DataUtils.isEmpty(GPSData.sDriverData.getData().get(0).getSpeed())) {
            speed_tv.setText(GPSData.sDriverData.getData().get(0).getSpeed() + "千米/时");
        }else{
            speed_tv.setText("");
        }
        // Converts the raw device coordinate with GPSUtils.Gps2Baidu so the numbers shown match
        // the map's coordinates.
        LatLng latLng = GPSUtils.Gps2Baidu(new LatLng(GPSData.sDriverData.getData().get(0).getLatitude(), GPSData.sDriverData.getData().get(0).getLongitude()));
        lat_tv.setText(latLng.latitude + "");
        long_tv.setText(latLng.longitude + "");
        location_tv.setText(mAddress);
    }

    /**
     * Opens or closes the mode dropdown; both states use the same horizontal padding, set again
     * after the background change.
     */
    private void changeBg() {
        if (isShow) {
            // 隐藏
            isShow = false;
            mSelectServicePattern.setBackgroundResource(R.drawable.shape_all_line);
            mSelectServicePattern.setPadding((int) getResources().getDimension(R.dimen.DIMEN_10PX), 0, (int) getResources().getDimension(R.dimen.DIMEN_10PX), 0);
            mShowAllServicePattern.setVisibility(View.GONE);
        } else {
            // 显示
            isShow = true;
            mSelectServicePattern.setBackgroundResource(R.drawable.shape_top_left_right_line);
            mSelectServicePattern.setPadding((int) getResources().getDimension(R.dimen.DIMEN_10PX), 0, (int) getResources().getDimension(R.dimen.DIMEN_10PX), 0);
            mShowAllServicePattern.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Swaps the clicked row with the header. Example: the header shows live (id 0) and the list is
     * [history(1), fence(3)]. A click on row 0 makes history the header and puts live in row 0;
     * the list becomes [live(0), fence(3)] and index becomes 1.
     */
    private void changeSelectedService(View mView, int mServiceIndex) {
        // Keeps the outgoing header mode so it can go into the list slot that is freed.
        mLocalServicePattern_z = mLocalServicePattern;
        ImageView mIconImg = (ImageView) mSelectServicePattern.getChildAt(0);

        // The header's child 0 is the icon and child 1 the label; the clicked row has the same
        // layout.
        mIconImg.setImageResource(mLocalServicePatternList.get(mServiceIndex).getPatternIconId());

        TextView mPatternName = (TextView) mSelectServicePattern.getChildAt(1);
        mPatternName.setText(mLocalServicePatternList.get(mServiceIndex).getPatternName());

        // The clicked row shows the outgoing mode, so each row stays in step with its list slot.
        RelativeLayout mItemView = (RelativeLayout) mView;
        // 赋值
        ImageView mItemIconImg = (ImageView) mItemView.getChildAt(0);
        mItemIconImg.setImageResource(mLocalServicePattern.getPatternIconId());

        TextView mItemPatternName = (TextView) mItemView.getChildAt(1);
        mItemPatternName.setText(mLocalServicePattern.getPatternName());

        // The header field changes only after the row has taken the old values.
        mLocalServicePattern = mLocalServicePatternList.get(mServiceIndex);

        // The old header mode goes into the same slot, so the row and list positions stay paired.
        mLocalServicePatternList.remove(mServiceIndex);
        mLocalServicePatternList.add(mServiceIndex, mLocalServicePattern_z);
        // 3 电子围栏 1 历史轨迹 其他 实时追踪
        if (mLocalServicePattern.getPattterIdentification() == 3) {
            index = 3;
        } else if (mLocalServicePattern.getPattterIdentification() == 1) {
            index = 1;
        } else {
            index = 0;
        }

        // Redraws the map for the new index.
        gpsService();
    }

    /**
     * The no-device cover is shown when DriverId is empty, or with another image and the add
     * button disabled when it equals the fixed id checked next. Any other id shows the operation
     * button and sets up the mode picked by index.
     */
    private void gpsService() {
        // Here, and for the fixed id below, both operation buttons are hidden so there is no
        // action with no device.
        if (DataUtils.isEmpty(GPSData.DriverId)) {
            carStatusBtn.setVisibility(View.GONE);
            operationBtn.setVisibility(View.GONE);
            ImageView topImg = (ImageView) noGPSView.getChildAt(0);
            // Decoded from the raw image each time this branch runs.
            Bitmap GPSImg = BitmapFactory.decodeStream(getResources().openRawResource(R.mipmap.no_car_find));
            topImg.setImageBitmap(GPSImg);
            TextView addGoGPS = (TextView) noGPSView.getChildAt(1);
            addGoGPS.setEnabled(true);
            noGPSView.setVisibility(View.VISIBLE);
        } else if ("0000000000000000".equals(GPSData.DriverId)) {
            // Same cover, but with a different image and the add button disabled.
            carStatusBtn.setVisibility(View.GONE);
            operationBtn.setVisibility(View.GONE);
            ImageView topImg = (ImageView) noGPSView.getChildAt(0);
            Bitmap GPSImg = BitmapFactory.decodeStream(getResources().openRawResource(R.mipmap.no_equipment_find));
            topImg.setImageBitmap(GPSImg);
            TextView addGoGPS = (TextView) noGPSView.getChildAt(1);
            addGoGPS.setEnabled(false);
            noGPSView.setVisibility(View.VISIBLE);
        } else {
            // A usable id: the operation buttons come back and the cover is hidden.
            carStatusBtn.setVisibility(View.VISIBLE);
            operationBtn.setVisibility(View.VISIBLE);
            noGPSView.setVisibility(View.GONE);
            // Live mode clears the map before fetching, so old fences or routes do not stay on
            // screen.
            if (index == 0) {
                mBaiduMap.clear();
                operationBtn.setText("追踪");
                operationBtn.setVisibility(View.VISIBLE);
                historyTimeMain.setVisibility(View.GONE);
                fenceMain.setVisibility(View.GONE);
                RealTimePositioning();
            } else if (index == 1) {
                // History mode only empties the time fields and shows them; the query starts from
                // the operation button.
                operationBtn.setVisibility(View.VISIBLE);
                operationBtn.setText("查询");
                startTimeEdt.setText("");
                endTimeEdt.setText("");
                historyTimeMain.setVisibility(View.VISIBLE);
                fenceMain.setVisibility(View.GONE);
            } else if (index == 3) {
                // Fence mode shows the radius input and loads the saved fences at once.
                operationBtn.setVisibility(View.VISIBLE);
                fenceMain.setVisibility(View.VISIBLE);
                radiusEdt.setText("");
                operationBtn.setText("创建");
                historyTimeMain.setVisibility(View.GONE);
                electronicFenceShow();
            }
        }
    }


    /**
     * Fetches one live position. The first call runs the fetch on a new thread; later calls run it
     * on the calling thread.
     */
    private void RealTimePositioning() {
        if (mThread == null) {
            // The loop body runs at most once per thread, because flag is set to false after one
            // fetch.
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (flag && !DataUtils.isEmpty(GPSData.DriverId)) {
                        getRealTimePositioningData();
                        // Ends the loop after one request; further fetches come from the
                        // countdown, not this thread.
                        flag = false;
                    }
                }
            });
            mThread.start();
        } else {
            // The thread has already been started, so the countdown's later calls arrive here.
            if (!DataUtils.isEmpty(GPSData.DriverId)) {
                getRealTimePositioningData();
            }
        }
    }

    private void getRealTimePositioningData() {
        // On success GPSData.sDriverData holds the latest position; its first entry is drawn as
        // the car.
        new GetTrackingAbs() {
            @Override
            public void getData(boolean isSuccess, String msg) {
                if (isSuccess) {
                    // 第一次展示地图
                    if (GPSData.sDriverData != null && GPSData.sDriverData.getData().size() > 0) {
                        //拿到百度坐标
                        LatLng baiduDatas = GPSUtils.Gps2Baidu(new LatLng(GPSData.sDriverData.getData().get(0).getLatitude(), GPSData.sDriverData.getData().get(0).getLongitude()));
                        // The camera moves to the car only on the first draw in live mode, so the
                        // user's later panning is kept.
                        if (isFirstDraw && index == 0) {
                            mBaiduMap.clear();
                            //moveToCurrent
                            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(baiduDatas);
                            mBaiduMap.animateMapStatus(u);
                            isFirstDraw = false;
                        }

                        // The response may arrive after a mode change, so a marker is drawn only
                        // while live mode is still on.
                        if (index == 0) {
                            drawMarker(baiduDatas, 0);
                        }

                        if (mMyCount == null) {
                            // The override decides whether to chain another fetch. If onPause has
                            // cleared isCountDownTimer by the time the timer ends, the chain
                            // stops.
                            mMyCount = new MyCount(time, 1000) {
                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    if (isCountDownTimer) {
                                        flag = true;
                                        Log.d("ssssss", "sssss");
                                        // mThread has finished by now, so the next position is
                                        // fetched directly: RealTimePositioning does that once
                                        // the thread exists.
                                        RealTimePositioning();
                                    }
                                }
                            };
                            mMyCount.start();
                        } else {
                            // onPause clears isCountDownTimer. The next successful response
                            // calls onFinish directly while the flag is still false, so no extra
                            // fetch starts. It then restores the flag and re-arms the timer.
                            if (!isCountDownTimer) {
                                mMyCount.onFinish();
                                isCountDownTimer = true;
                            }
                            // Restarting the countdown after each success leaves 15 seconds
                            // between one response and the next request.
                            mMyCount.cancel();
                            mMyCount.start();
                        }
                    } else {
                        // A successful response with no entries shows a toast and does not restart
                        // the countdown.
                        toast("暂无实时数据");
                    }
                }
            }
        }.GetTracking();
    }

    /**
     * The fields hold "yyyy-MM-dd HH:mm". Appending ":00" adds seconds before APIUtils.encode
     * runs.
     */
    private void historicalTrackShow() {
        // Draws the route only when the history request succeeds.
        new GetHistoryAbs() {
            @Override
            public void getData(boolean isSuccess, String msg) {
                if (isSuccess) {
                    drawLines();
                }
            }
        }.getHistory(GPSData.DriverId, APIUtils.encode(startTimeEdt.getText() + ":00"), APIUtils.encode(endTimeEdt.getText() + ":00"));
    }


    /**
     * Start node of the last history route request.
     */
    private PlanNode sNode = null;
    /**
     * End node of the last history route request.
     */
    private PlanNode eNode = null;
    /**
     * Middle nodes passed as waypoints; cleared before each request.
     */
    private List<PlanNode> list = new ArrayList<>();
    /**
     * The history points converted to map coordinates; cleared before each query.
     */
    private List<LatLng> points = new ArrayList<LatLng>();

    /**
     * Converts every history point, then asks for a driving route through them. Example with 5
     * points: p0 is the start, p1 to p3 are passBy waypoints and p4 is the end. Two points give no
     * waypoints; fewer than two show a toast.
     */
    private void drawLines() {

        // An empty list only shows a toast and leaves the map unchanged.
        if (GPSData.historicalTrackList.getData().size() == 0) {
            toast("该时间段暂无历史记录");
        } else {
            // A new search is built for each query, with this fragment as its result listener.
            mSearch = RoutePlanSearch.newInstance();
            mSearch.setOnGetRoutePlanResultListener(this);

            // Clears the previous markers or route before the new one is requested.
            mBaiduMap.clear();
            points.clear();
            for (int i = 0; i < GPSData.historicalTrackList.getData().size(); i++) {
//               得到百度坐标
                points.add(GPSUtils.Gps2Baidu(new LatLng(GPSData.historicalTrackList.getData().get(i).getLatitude(), GPSData.historicalTrackList.getData().get(i).getLongitude())));
            }
            if (points.size() >= 2) {
                sNode = PlanNode.withLocation(points.get(0));
                list.clear();
                // Middle points only; indexes 1 to size - 2.
                if (points.size() > 2) {
                    for (int i = 1; i < points.size() - 1; i++) {
                        list.add(PlanNode.withLocation(points.get(i)));
                    }
                }
                eNode = PlanNode.withLocation(points.get(points.size() - 1));
                // The result arrives later in onGetDrivingRouteResult.
                mSearch.drivingSearch((new DrivingRoutePlanOption())
                        .from(sNode).passBy(list)
                        .to(eNode));

                // Passes the first point to backMineLocal, which animates there and then to the
                // phone location.
                LatLng ll = points.get(0);
                backMineLocal(ll.latitude + "", ll.longitude + "");
            } else {
                toast("该时间段暂无历史记录");
            }

        }
    }


    /**
     * Walking results are not used.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    /**
     * Transit results are not used.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }


    /**
     * Draws the first driving route returned by the history search and fits the camera to it.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        // A null result or any error code shows a toast and stops here, so only error-free results
        // go on.
        if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            toast("抱歉，未找到结果");
            return;
        }
        if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义
            return;
        }
        if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            nodeIndex = -1;

            // Only the first route line is drawn.
            route = drivingRouteResult.getRouteLines().get(0);
            DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
            routeOverlay = overlay;
            // Marker clicks are handed to the route overlay.
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(drivingRouteResult.getRouteLines().get(0));
            overlay.addToMap();
            // Frames the whole route in view.
            overlay.zoomToSpan();
        }
    }

    /**
     * True while a car info window is open; set by the geocode listener and cleared by map clicks
     * and the history menu click.
     */
    private boolean isShowWindow;

    /**
     * Loads the saved fences and draws them with the car marker. It uses the position already held
     * in GPSData.sDriverData and does not fetch a new one.
     */
    private void electronicFenceShow() {
        new GetGeoFenceAbs() {
            @Override
            public void getData(boolean isSuccess, String msg, ElectronicFenceData data) {
                // A failed request draws nothing and shows nothing.
                if (isSuccess) {
                    // 展示电子围栏
                    if (GPSData.sDriverData != null && GPSData.sDriverData.getData().size() > 0) {
                        //拿到百度坐标

                        LatLng baiduDatas = GPSUtils.Gps2Baidu(new LatLng(GPSData.sDriverData.getData().get(0).getLatitude(), GPSData.sDriverData.getData().get(0).getLongitude()));

                        // Cleared on each call, so the car and fences are drawn fresh.
                        mBaiduMap.clear();
                        // Centres on the car only after a mode switch has set isFirstDraw.
                        if (isFirstDraw) {
                            //moveToCurrent
                            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(baiduDatas);
                            mBaiduMap.animateMapStatus(u);
                            isFirstDraw = false;
                        }
                        // The car marker is drawn before the fence circles.
                        drawMarker(baiduDatas, 0);
                        // Each saved fence becomes a circle centred on its converted coordinate,
                        // with the stored radius.
                        for (ElectronicFenceData.DataEntity mDataEntity : data.getData()) {
                            // 判断点是否在圆里
                            boolean isCircle = SpatialRelationUtil.isCircleContainsPoint(baiduDatas, mDataEntity.getFence_rad(), baiduDatas);

                            // Fence coordinates are raw device values, converted like the car
                            // position.
                            LatLng latLng = GPSUtils.Gps2Baidu(new LatLng(mDataEntity.getFence_lat(), mDataEntity.getFence_lng()));
                            OverlayOptions option = new CircleOptions().center(latLng)
                                    .radius(mDataEntity.getFence_rad())
                                    .stroke(new Stroke(10, 0xB3CFFE))
                                    .fillColor(0xBBB3CFFE);
                            mBaiduMap.addOverlay(option);
                        }
                    } else {
                        toast("暂无实时数据");
                    }
                }
            }
        }.getElectronicFence();
    }

    // 创建栅栏
    private void createFence() {
        progressDialog = ViewUtil.createLoadingDialog(getActivity(), mContext, "正在创建...");
        progressDialog.show();
        // Fetches a fresh live position first, so the fence is centred on the car's latest raw
        // coordinates. Each path, success or not, closes the loading dialog.
        new GetTrackingAbs() {
            @Override
            public void getData(boolean isSuccess, String msg) {
                if (isSuccess) {
                    // 有设备数据时才创建
                    if (GPSData.sDriverData != null && GPSData.sDriverData.getData().size() > 0) {
                        // Sends latitude, longitude and radius as strings; the radius is the text
                        // field contents.
                        new CreateFenceAbs() {
                            @Override
                            public void getData(boolean isSuccess, String msg) {
                                // Closed before the result is checked, so a failed create also
                                // removes it.
                                progressDialog.dismiss();
                                if (isSuccess) {
                                    mBaiduMap.clear();
                                    toast("创建成功");
                                    electronicFenceShow();
                                }
                            }
                        }.createFence(GPSData.sDriverData.getData().get(0).getLatitude() + "", GPSData.sDriverData.getData().get(0).getLongitude() + "", radiusEdt.getText() + "");
                    } else {
                        // Tracking worked but returned no entry, so nothing is created.
                        progressDialog.dismiss();
                        toast("设备信息为空,暂时不能创建");
                    }
                } else {
                    // A failed tracking request closes the dialog without a message.
                    progressDialog.dismiss();
                }
            }
        }.GetTracking();
    }

    // 清除电子围栏
    private void removeEnclosure() {
        // Works only when device data exists; otherwise it shows a toast and sends no request.
        if (GPSData.sDriverData != null && GPSData.sDriverData.getData().size() > 0) {
            progressDialog = ViewUtil.createLoadingDialog(getActivity(), mContext, "正在清除当前电子围栏");
            progressDialog.show();
            // The request carries no arguments.
            new RemoveGeofenceAbs() {
                @Override
                public void getData(boolean isSuccess, String msg) {
                    progressDialog.dismiss();
                    if (isSuccess) {
                        // On success the map is cleared and only the car marker is drawn again,
                        // since the fences are gone.
                        mBaiduMap.clear();
                        if (GPSData.sDriverData != null && GPSData.sDriverData.getData().size() > 0) {
                            //拿到百度坐标
                            LatLng baiduDatas = GPSUtils.Gps2Baidu(new LatLng(GPSData.sDriverData.getData().get(0).getLatitude(), GPSData.sDriverData.getData().get(0).getLongitude()));
                            // Draws the car from the position already held, with no new fetch.
                            drawMarker(baiduDatas, 0);
                        } else {
                            toast("暂无实时数据");
                        }

                    }

                }
            }.removeGeofence();
        } else {
            toast("暂无可删除电子围栏");
        }

    }

    /**
     * Routes each click by view id; the operation button does a different thing in each mode.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 选择业务模式
            case R.id.select_service_pattern:
                changeBg();
                break;
            // 添加车辆
            case R.id.add_gps:
                QRClick();
                break;
            // 报警记录
            case R.id.car_status_btn:
                startActivity(new Intent(mContext, AlarmRecordActivity.class));
                break;
            // 当前模式下的操作
            case R.id.operation_btn:
                // History needs both times before the query runs; the start time is checked first.
                if (index == 1) {
                    if (DataUtils.isEmpty(startTimeEdt.getText())) {
                        toast("请选择开始时间");
                    } else if (DataUtils.isEmpty(endTimeEdt.getText())) {
                        toast("请选择结束时间");
                    } else {
                        // 展示历史轨迹
                        historicalTrackShow();
                    }
                } else if (index == 3) {
                    // 创建栅栏
                    createFence();
                } else if (index == 0) {
                    // Recentres only when the latest tracking data has an entry.
                    if (GPSData.sDriverData != null && GPSData.sDriverData.getData().size() > 0) {
                        // Live mode's button only moves the camera to the last known car position,
                        // without fetching.
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(GPSUtils.Gps2Baidu(new LatLng(GPSData.sDriverData.getData().get(0).getLatitude(), GPSData.sDriverData.getData().get(0).getLongitude())));
                        mBaiduMap.animateMapStatus(u);
                    }
                }
                break;
            // 返回我
            case R.id.back_mine:
                // Calls backMineLocal with the phone position held in DataUtils.
                backMineLocal(DataUtils.LAT, DataUtils.LNG);
                break;
            // Both menu rows close the dropdown, allow one recentre and pass the row's list
            // position to changeSelectedService.
            case R.id.historical_track:
                changeBg();
                // Lets the next draw in the new mode centre on the car again.
                isFirstDraw = true;
                // Set here so a later map click does not clear the route.
                isShowWindow = false;
                changeSelectedService(historical_track, 0);
                break;
            case R.id.electronic_fence:
                changeBg();
                isFirstDraw = true;
                changeSelectedService(electronic_fence, 1);
                break;
            // 展示时间选择器
            case R.id.start_time:
                // Records which field the popup fills before opening it.
                isStart = true;
                ejectTimePopup();
                break;
            case R.id.end_time:
                isStart = false;
                ejectTimePopup();
                break;
            case R.id.remove_enclosure:
                removeEnclosure();
                break;
            case R.id.time_cancel:
                timePopupWindow.dismiss();
                break;
            case R.id.time_confirm:
                // The popup works in two steps: the first confirm stores the date and switches to
                // the time picker, the second writes date and time into the chosen field. getMonth
                // counts from 0, so 1 is added.
                if (isDate) {
                    //保存选择的日期
                    saveDate = mDatePicker.getYear() + "-" + addZero(mDatePicker.getMonth() + 1) + "-" + addZero(mDatePicker.getDayOfMonth());
                    Log.i("selected", saveDate);
                    // Further confirms now take the time branch until the popup is dismissed.
                    isDate = false;
                    timeConfirmBtn.setText("确定");
                    mDatePicker.setVisibility(View.GONE);
                    mTimePicker.setVisibility(View.VISIBLE);
                } else {
                    // Hours and minutes are zero padded; 9 and 5 give "09:05", the format
                    // historicalTrackShow expects.
                    if (isStart) {
                        startTimeEdt.setText(saveDate + " " + addZero(mTimePicker.getCurrentHour()) + ":" + addZero(mTimePicker.getCurrentMinute()));
                    } else {
                        endTimeEdt.setText(saveDate + " " + addZero(mTimePicker.getCurrentHour()) + ":" + addZero(mTimePicker.getCurrentMinute()));
                    }
                    // Dismissing runs the listener, which restores the background and sets the
                    // date step again.
                    timePopupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * Starts the reverse geocode for the clicked marker; the info window opens when the result
     * arrives.
     */
    private void getMarkerAddress(LatLng latLng) {
        // 逆地址解析
        getAddress(latLng.latitude, latLng.longitude);


    }

    /**
     * Inflates the info window layout once and keeps its labels; refreshInfoWindow fills them on
     * each marker click.
     */
    private void initInfoWindow() {
        infoView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_window_car, null);
        mileage_tv = (TextView) infoView.findViewById(R.id.mileage_tv);
        speed_tv = (TextView) infoView.findViewById(R.id.speed_tv);
        long_tv = (TextView) infoView.findViewById(R.id.long_tv);
        lat_tv = (TextView) infoView.findViewById(R.id.lat_tv);
        location_tv = (TextView) infoView.findViewById(R.id.location_tv);

    }

    /**
     * Rebound on every popup opening, since each opening inflates a new layout.
     */
    private Button timeConfirmBtn;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    /**
     * Builds a new date and time popup on each call, shows it at the top and dims the activity to
     * 0.4 until it closes.
     */
    private void ejectTimePopup() {

        View popupWindowView = mLayoutInflater.inflate(R.layout.popup_window_date_time, null);
        popupWindowView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // Created focusable, so it takes input while open.
        timePopupWindow = new PopupWindow(popupWindowView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                true);
        timePopupWindow.setBackgroundDrawable(new BitmapDrawable());

        Button timeCancelBtn = (Button) popupWindowView.findViewById(R.id.time_cancel);
        timeCancelBtn.setOnClickListener(this);
        timeConfirmBtn = (Button) popupWindowView.findViewById(R.id.time_confirm);
        timeConfirmBtn.setOnClickListener(this);

        mDatePicker = (DatePicker) popupWindowView.findViewById(R.id.date_picker);

        mTimePicker = (TimePicker) popupWindowView.findViewById(R.id.time_picker);
        // A 24-hour picker matches the HH values written to the fields.
        mTimePicker.setIs24HourView(true);

        // 设置背景 动画
        timePopupWindow.setAnimationStyle(R.style.popupTopAnimation);
        // Shown at the top of the window.
        timePopupWindow.showAtLocation(popupWindowView, Gravity.TOP, 0, 0);
        // The dismiss listener below sets the alpha back to 1.
        ViewUtil.backgroundAlpha(getActivity(), 0.4f);
        //当popupwindow关闭的时候，背景恢复1.0f透明度
        timePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //背景透明度
                ViewUtil.backgroundAlpha(getActivity(), 1f);
                // Reset so the next opening starts at the date step.
                isDate = true;
            }
        });
    }

    /**
     * Pads to two digits: 7 gives "07" and 12 stays "12".
     */
    private String addZero(int current) {
        return current < 10 ? "0" + current : "" + current;
    }

    // 定义一个倒计时的内部类
    class MyCount extends CountDownTimer {
        /**
         * The empty onFinish and onTick do nothing; the live fetch loop comes from the anonymous
         * override in getRealTimePositioningData.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Resumes the map, location and drawing only when FragmentTabAdapter.index is 2.
     */
    @Override
    public void onResume() {
        super.onResume();
        // When the check fails, none of the map or location setup is resumed.
        if (FragmentTabAdapter.index == 2) {

            if (mThread != null) {
            }

            // Guarded because onDestroy sets mMapView to null.
            if (mMapView != null) {
                mMapView.onResume();
            }
            // Turned back on because onStop switched it off.
            mBaiduMap.setMyLocationEnabled(true);
            mLocationClient.start();
            // History mode is not redrawn, so a drawn route and the entered times stay as they
            // were.
            if (index != 1) {
                gpsService();
            }
        }
    }

    /**
     * Stops the live loop and phone location while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Clearing isCountDownTimer stops the countdown from starting another fetch when it ends.
        if (mThread != null) {
            flag = false;
            isCountDownTimer = false;
        }

        if (mMapView != null) {
            flag = false;
            mMapView.onPause();
        }
        // Pairs with the start call in onResume.
        mLocationClient.stop();

    }
    /**
     * Turns the location layer off; onResume turns it back on.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the setMyLocationEnabled(true) call in onResume.
        mBaiduMap.setMyLocationEnabled(false);
    }

    /**
     * Stops location, destroys the map and unregisters the SDK receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止定位
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // After this, MyLocationListener drops any fix that still arrives.
        mMapView = null;
        super.onDestroy();
        // Unregistered from the same activity it was registered on in initMap.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    /**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    public class SDKReceiver extends BroadcastReceiver {
        /**
         * Only the network error broadcast shows a toast; the permission check broadcast is
         * received and ignored.
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR)) {
                toast("网络出现问题");
            }
        }
    }
}
