/*
 * Shows a map screen with the phone's own position and, for the bound GPS device, one of three
 * modes picked from a drop-down: live tracking, a history route between two chosen times, or
 * geofence circles. The chosen mode is kept in the int field index (0 tracking, 1 history, 3
 * fence). changeSelectedService sets it, and gpsService reads it to switch panels and start that
 * mode's request. Request callbacks read static GPSData fields, convert device coordinates with
 * GPSUtils.Gps2Baidu and draw markers, routes or circles. Live tracking repeats on a countdown
 * that onPause halts and a later successful fetch re-arms.
 */
package com.lorberio.batterycar.main.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.local.LocalServicePattern;
import com.lorberio.batterycar.gps.abstractes.CreateFenceAbs;
import com.lorberio.batterycar.gps.abstractes.GetGeoFenceAbs;
import com.lorberio.batterycar.gps.abstractes.GetHistoryAbs;
import com.lorberio.batterycar.gps.abstractes.GetTrackingAbs;
import com.lorberio.batterycar.gps.entity.ElectronicFenceData;
import com.lorberio.batterycar.gps.model.GPSData;
import com.lorberio.batterycar.gps.model.GPSUtils;
import com.lorberio.batterycar.main.tools.NetWorkUtils;
import com.lorberio.batterycar.map.overlayutil.DrivingRouteOverlay;
import com.lorberio.batterycar.map.overlayutil.OverlayManager;
import com.lorberio.batterycar.user.ui.activity.EquipmentStatusActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页面
 */

public class FindMapActivity extends BaseActivity implements OnGetRoutePlanResultListener {
    /**
     * Public static, so they are reachable without an instance; initWidget assigns these views and
     * onDestroy sets only mMapView back to null.
     */
    public static RelativeLayout mMapMain;
    public static Activity sActivity;
    public static Context sContext;
    //百度地图
    public static MapView mMapView;
    private LayoutInflater mLayoutInflater;
    private RelativeLayout mSelectServicePattern;
    private RelativeLayout historical_track;
    private RelativeLayout real_time_tracking;
    private RelativeLayout electronic_fence;

    private BaiduMap mBaiduMap;
    private LocationClient mLocationClient;
    /**
     * Receives the phone's own location fixes, requested every 1000 ms by the options set in
     * initMap. Each fix goes to the map's location layer and is copied as strings into
     * DataUtils.LAT and DataUtils.LNG, which the back_mine button later parses to recentre the
     * map.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null){
                toast("定位失败");
                return;
            }
            // Direction is fixed at 0, so the location icon does not rotate with heading; the
            // accuracy circle comes from the fix radius.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(0).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // Kept as decimal strings; backMineLocal parses them back with Double.parseDouble.
            DataUtils.LNG = location.getLongitude()+"";
            DataUtils.LAT = location.getLatitude()+"";
            mBaiduMap.setMyLocationData(locData);
            // Only the first fix after creation recentres the map, at zoom 18. isFirstLoc is never
            // set back to true, so later fixes only move the location dot and leave the camera
            // alone.
            if (isFirstLoc) {
                isFirstLoc = false;
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(Float.parseFloat(DataUtils.LAT),Float.parseFloat(DataUtils.LNG)), 18.0f);
                mBaiduMap.setMapStatus(msu);
                if (!NetWorkUtils.isNetworkAvailable(FindMapActivity.this)){
                }
            }
        }

    }
    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * One listener instance is registered with the location client in initMap and serves every
     * fix.
     */
    private MyLocationListener myListener = new MyLocationListener();
    private SDKReceiver mReceiver;
    private RoutePlanSearch mSearch;
    private Button operationBtn;
    private TimePicker mTimePicker;
    private InfoWindow mInfoWindow;
    private LinearLayout infoView;
    private TextView mileage_tv, speed_tv, long_tv, lat_tv, location_tv;
    private Thread mThread; //开启 追踪线程
    private Dialog progressDialog;
    private EditText startTimeEdt, endTimeEdt;
    private EditText radiusEdt;
    private DatePicker mDatePicker;
    private PopupWindow timePopupWindow;
    //顶部返回家
    private ImageView backMine;
    //暗黑色块
    public static View shapeBlack;
    //地图弹出的地址
    private View contentView;
    private int nodeIndex = -1;
    private RouteLine route = null;
    private OverlayManager routeOverlay = null;
    private TextView carStatusBtn;
    /**
     * One reverse geocoder serves every marker tap; its results go to
     * mOnGetGeoCoderResultListener.
     */
    private GeoCoder mGeoCoder = GeoCoder.newInstance();
    //保存时间
    private String saveDate;
    //第一次动态显示位置
    private boolean isFirstLoc = true;
    //判断是否显示弹窗
    private boolean isShowWindow = false;
    //选择弹窗
    private LinearLayout mShowAllServicePattern;
    /**
     * True while the mode drop-down is open; changeBg flips it on each header or row tap.
     */
    private boolean isShow = false;
    //选择的标识
    private int index = 0;
    //当前选择
    private LocalServicePattern mLocalServicePattern = new LocalServicePattern(R.mipmap.all4map, "实时追踪", 0);
    //显示列表
    private List<LocalServicePattern> mLocalServicePatternList = new ArrayList<>();
    //中间变量
    private LocalServicePattern mLocalServicePattern_z = null;
    /**
     * Icons chosen by drawMarker's drawIndex: 1 uses the start icon, 2 the stop icon, 0 the car
     * icon.
     */
    BitmapDescriptor startMarker = BitmapDescriptorFactory.fromResource(R.mipmap.repair4map);
    BitmapDescriptor stopMarker = BitmapDescriptorFactory.fromResource(R.mipmap.marker_end);
    BitmapDescriptor carMarker = BitmapDescriptorFactory.fromResource(R.mipmap.marker_car);
    //地图图标
    private Marker marker;

    private LinearLayout historyTimeMain, fenceMain;
    private TextView addGPSBtn;
    /**
     * Position of the last tapped marker; the reverse-geocode callback anchors the info window
     * there.
     */
    private LatLng markerLatLng = null;
    /**
     * Made visible by gpsService whenever GPSData.DriverId is empty, in place of any mode content.
     */
    public static RelativeLayout noGPSView;

    /**
     * Receives reverse-geocode results started by marker taps; forward geocoding is never
     * requested, so onGetGeoCodeResult stays empty.
     */
    private OnGetGeoCoderResultListener mOnGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

            // The window's mileage, speed and coordinates come from the first live device record,
            // not from the tapped marker, so at least one record is required. Only the address
            // text comes from this geocode result. The window is placed at the tapped marker with
            // a vertical offset of -47.
            if (GPSData.sDriverData != null && GPSData.sDriverData.getData().size() > 0){
                // Lets the next plain map tap close the window or redraw the mode (see
                // onMapClick).
                isShowWindow = true;
                refreshInfoWindow(result.getAddress());
                mInfoWindow = new InfoWindow(infoView, markerLatLng, -47);
                mBaiduMap.showInfoWindow(mInfoWindow);
            } else {
                toast("暂无实时数据");
            }

        }
    };
    /**
     * drawMarker appends every marker it adds; nothing here removes entries, even when
     * mBaiduMap.clear() wipes the overlays.
     */
    private List<Marker> mMarkerList = new ArrayList<>();
    /**
     * True until the first tracking or fence draw recentres on the device; tapping a drop-down row
     * sets it back so the newly chosen mode recentres again.
     */
    private boolean isFirstDraw = true;
    /**
     * Gates the polling thread's loop. Each pass fetches once and clears it, the countdown's
     * onFinish sets it again, and onPause clears it.
     */
    private boolean flag = true;
    private int i = 0;
    /**
     * Whether the countdown's finish may start the next poll; onPause clears it and the next
     * successful fetch sets it again.
     */
    private boolean isCountDownTimer = true;
    /**
     * Countdown length in milliseconds, so live positions are requested about every 15 seconds
     * while the screen is active.
     */
    private long time = 15000;
    private MyCount mMyCount = null;
    /**
     * Route nodes and converted points are reused across history queries; drawLines clears points
     * and list before refilling them.
     */
    private PlanNode sNode = null;
    private PlanNode eNode = null;
    private List<PlanNode> list = new ArrayList<>();
    private List<LatLng> points = new ArrayList<>();


    /**
     * Registers with ActivityManager, builds the views and map, then fills the mode list that the
     * drop-down rows swap against.
     */
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_find);
        ActivityManager.instance().onCreate(this);
        initWidget();
        initData();
    }

    /**
     * The info window views are inflated first so any marker tap finds them ready. The MapView is
     * inflated from its own layout and placed at child index 0 of map_main, so it draws beneath
     * every control laid over it.
     */
    private void initWidget() {

        //初始化infoWindow
        initInfoWindow();

        backMine = (ImageView)findViewById(R.id.back_mine);
        backMine.setOnClickListener(this);
        shapeBlack = findViewById(R.id.shape_black);

        mMapMain = (RelativeLayout)findViewById(R.id.map_main);

        mMapView = (MapView)LayoutInflater.from(this).inflate(R.layout.include_map_view,null).findViewById(R.id.bai_du_map);
        mMapMain.addView(mMapView, 0);

        // initMap reads mMapView.getMap(), so it must run after the map view has been inflated and
        // assigned.
        initMap();

        mSelectServicePattern = (RelativeLayout)findViewById(R.id.select_service_pattern);
        mSelectServicePattern.setOnClickListener(this);

        //顶部选择界面
        mShowAllServicePattern = (LinearLayout) findViewById(R.id.select_show_all_service);
        // Both drop-down rows report to onClick, which swaps the tapped row's content with the
        // current mode.
        historical_track = (RelativeLayout) findViewById(R.id.historical_track);
        historical_track.setOnClickListener(this);
        electronic_fence = (RelativeLayout) findViewById(R.id.electronic_fence);
        electronic_fence.setOnClickListener(this);

        historyTimeMain = (LinearLayout) findViewById(R.id.history_time_main);
        startTimeEdt = (EditText)findViewById(R.id.start_time);
        startTimeEdt.setOnClickListener(this);
        endTimeEdt = (EditText)findViewById(R.id.end_time);
        endTimeEdt.setOnClickListener(this);
        operationBtn = (Button)findViewById(R.id.operation_btn);
        operationBtn.setOnClickListener(this);

        fenceMain = (LinearLayout) findViewById(R.id.fence_main);

        radiusEdt = (EditText)findViewById(R.id.rad_edt);

        carStatusBtn = (TextView) findViewById(R.id.car_status_btn);
        carStatusBtn.setOnClickListener(this);

        noGPSView = (RelativeLayout) findViewById(R.id.no_gps_image);
        addGPSBtn = (TextView) findViewById(R.id.add_gps);
        addGPSBtn.setOnClickListener(this);

    }

    private void initData() {

        //初始化各项服务
        initServicePatterData();

    }

    /** 初始化各项服务类型*/
    private void initServicePatterData() {

        // List position matters. onClick passes slot 0 for the history row and slot 1 for the
        // fence row, and changeSelectedService writes the outgoing mode back into that same slot,
        // so each row stays bound to its slot.
        mLocalServicePatternList.add(new LocalServicePattern(R.mipmap.electricity4map,"历史路线",1));
        mLocalServicePatternList.add(new LocalServicePattern(R.mipmap.repair4map,"电子围栏",3));
    }

    /**
     * Sets up the view, tap handlers, the phone's own location client and the SDK error receiver.
     * onPause and onResume stop and restart the client, and onDestroy stops it and unregisters the
     * receiver.
     */
    private void initMap() {

        mMapView.showScaleControl(false);
        mMapView.showZoomControls(true);
        mMapView.removeViewAt(1);
        mBaiduMap = mMapView.getMap();

        //修改地图显示
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

        // Zooming by 0.0 leaves the current zoom level as it is.
        float zoomLevel = 0.0f;
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .zoomBy(zoomLevel);
        mBaiduMap.animateMapStatus(mapStatusUpdate);

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             * @param latLng 点击的地理坐标
             */
            public void onMapClick(LatLng latLng) {

                // A tap acts only while a marker's info window is open. In history mode it just
                // hides the window. In other modes it wipes the map and lets gpsService redraw the
                // current mode, which also removes the window.
                if (isShowWindow){
                    if (index == 1){
                        mBaiduMap.hideInfoWindow();
                    }else {
                        mBaiduMap.clear();
                        gpsService();
                    }
                    isShowWindow = false;
                }
            }

            /**
             * 地图内 Poi 单击事件回调函数
             * @param mapPoi 点击的 poi 信息
             */
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }

        });

        // Marker taps are ignored in history mode. In other modes the tapped position is stored
        // and reverse-geocoded so the callback can open the info window there.
        // onGetDrivingRouteResult later replaces this listener with the route overlay, after which
        // marker taps no longer reach this code.
        mBaiduMap.setOnMarkerClickListener(marker -> {

            if (index != 1){
                markerLatLng = marker.getPosition();
                getMarkerAddress(marker.getPosition());
            }
            return false;
        });

        // The true argument turns on direction display for the location icon, and null keeps the
        // SDK's default icon.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
        option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度,默认值gcj02
        option.setScanSpan(1000); // 设置发起定位请求的间隔时间为1000ms
        option.setLocationNotify(true);//实时位置
        option.setIgnoreKillProcess(true);// 设置定位SDK是否在stop的时候进行杀死（即关闭定位时是否关闭本地的守护进程，即service）
        option.setEnableSimulateGps(false); //设置回调定位结果是否是模拟点
        option.setIsNeedLocationDescribe(true);//需要位置描述
        option.setIsNeedLocationPoiList(true);//需要周边POI
        mLocationClient.setLocOption(option);
        mLocationClient.start();

        // Both SDK error actions are delivered to SDKReceiver, but only the network-error action
        // produces a message.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
        iFilter.addAction(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR);
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);

    }

    /**
     * A countdown whose own callbacks do nothing; getRealTimePositioningData overrides onFinish so
     * that the end of the countdown runs the next poll.
     */
    class MyCount extends CountDownTimer{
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
     * 地址逆解析
     */
    public void getAddress(double lat, double lng){
        //地址经纬度
        LatLng mLatLng = new LatLng(lat, lng);
        //逆地址请求
        ReverseGeoCodeOption mReverseGeoCodeOption = new ReverseGeoCodeOption();
        // The request is asynchronous; the answer arrives in mOnGetGeoCoderResultListener, which
        // is set on the shared geocoder on every call.
        mReverseGeoCodeOption.location(mLatLng);
        mGeoCoder.reverseGeoCode(mReverseGeoCodeOption);
        mGeoCoder.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener);
    }

    /**
     * 回到我们家
     */
    private void backMineLocal(String lat, String lng) {
        //经纬度和地图中的经纬度一致
        LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        // Moves only the centre and keeps the current zoom. A string that is not a number makes
        // Double.parseDouble throw NumberFormatException.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);
    }

    /**
     * A drawIndex other than 0, 1 or 2 leaves markerIcon null. Each call adds a new overlay and
     * overwrites marker without removing earlier markers, so repeated tracking polls add a car
     * marker each time.
     */
    public void drawMarker(LatLng data, int drawIndex){

        BitmapDescriptor markerIcon = null;
        if (drawIndex == 1){
            markerIcon = startMarker;
        }else if (drawIndex == 2){
            markerIcon = stopMarker;
        }else if (drawIndex == 0){
            markerIcon = carMarker;
        }
        OverlayOptions option = new MarkerOptions().position(data).icon(markerIcon);
        marker = (Marker) (mBaiduMap.addOverlay(option));
        mMarkerList.add(marker);
    }

    /**
     * 更换气泡数据
     * @param location
     */
    private void refreshInfoWindow(String location){

        // Reads only the first device record, so the caller must make sure sDriverData holds at
        // least one entry; the geocode callback checks this. An empty mileage or speed blanks the
        // field instead of showing a bare unit.
        if (!DataUtils.isEmpty(GPSData.sDriverData.getData().get(0).getMileage())){
            mileage_tv.setText(GPSData.sDriverData.getData().get(0).getMileage()+"公里");
        }else {
            mileage_tv.setText("");
        }

        if (!DataUtils.isEmpty(GPSData.sDriverData.getData().get(0).getSpeed())){
            speed_tv.setText(GPSData.sDriverData.getData().get(0).getSpeed()+"千米/时");
        }else {
            speed_tv.setText("");
        }

        // The device coordinates are converted before display, so the latitude and longitude shown
        // match the map rather than the raw GPS values.
        LatLng latLng = GPSUtils.Gps2Baidu(new LatLng(GPSData.sDriverData.getData().get(0).getLatitude(), GPSData.sDriverData.getData().get(0).getLongitude()));

        lat_tv.setText(latLng.latitude+"");
        long_tv.setText(latLng.longitude+"");

        location_tv.setText(location);


    }

    /**
     * 全部服务选择背景颜色切换
     */
    private void changeBg(){

        // The open and closed states use different background shapes but the same 10px side
        // padding. The padding is set again after each background change because
        // setBackgroundResource can replace it with the drawable's own padding.
        if (isShow){
            isShow = false;
            mSelectServicePattern.setBackgroundResource(R.drawable.shape_all_line);
            mSelectServicePattern.setPadding((int)getResources().getDimension(R.dimen.DIMEN_10PX),0,(int)getResources().getDimension(R.dimen.DIMEN_10PX),0);
            mShowAllServicePattern.setVisibility(View.GONE);

        }else {
            isShow = true;
            mSelectServicePattern.setBackgroundResource(R.drawable.shape_top_left_right_line);
            mSelectServicePattern.setPadding((int)getResources().getDimension(R.dimen.DIMEN_10PX),0,(int)getResources().getDimension(R.dimen.DIMEN_10PX),0);
            mShowAllServicePattern.setVisibility(View.VISIBLE);
        }

    }
    /**
     * 选择的服务可设置的服务进行交换
     * @param view 可设置的服务
     * @param indexA 可设置服务选择的下标
     */
    private void changeSelectedService(View view,int indexA) {

        // Keeps the outgoing mode so it can be written into the tapped row and its list slot.
        // Example: with tracking current, tapping the history row (slot 0) puts history in the
        // header, puts tracking in that row and in slot 0, so tapping the row again switches back.
        mLocalServicePattern_z = mLocalServicePattern;

        //当前选择的按钮
        ImageView imageView = (ImageView) mSelectServicePattern.getChildAt(0);
        imageView.setImageResource(mLocalServicePatternList.get(indexA).getPatternIconId());
        TextView textView = (TextView) mSelectServicePattern.getChildAt(1);
        textView.setText(mLocalServicePatternList.get(indexA).getPatternName());
        //刷新点击的按钮
        RelativeLayout itemView = ((RelativeLayout) view);
        imageView = (ImageView) itemView.getChildAt(0);
        imageView.setImageResource(mLocalServicePattern.getPatternIconId());
        textView = (TextView) itemView.getChildAt(1);
        textView.setText(mLocalServicePattern.getPatternName());
        //刷新当前选择的服务
        mLocalServicePattern = mLocalServicePatternList.get(indexA);
        //删除当前选择
        mLocalServicePatternList.remove(indexA);

        mLocalServicePatternList.add(indexA, mLocalServicePattern_z);

        // Maps the new mode's identification to index; any value other than 3 or 1 becomes 0, live
        // tracking.
        if (mLocalServicePattern.getPattterIdentification() == 3){
            index = 3;
        }else if (mLocalServicePattern.getPattterIdentification() == 1){
            index = 1;
        }else {
            index = 0;
        }

        // Starts the newly chosen mode at once rather than waiting for the action button.
        gpsService();

    }

    /**
     * With no device id, only the no-device view changes; the panels and map keep whatever they
     * were showing.
     */
    private void gpsService(){

        if (DataUtils.isEmpty(GPSData.DriverId)){
            noGPSView.setVisibility(View.VISIBLE);
        }else {
            noGPSView.setVisibility(View.GONE);
            // Tracking clears the map and starts polling. History only resets the time fields and
            // waits for the query button. Fence resets the radius field and reloads the fence
            // circles.
            if (index == 0){

                mBaiduMap.clear();
                operationBtn.setText("追踪");
                operationBtn.setVisibility(View.VISIBLE);
                historyTimeMain.setVisibility(View.GONE);
                fenceMain.setVisibility(View.GONE);
                RealTimePositioning();

            }else if (index == 1){
                operationBtn.setVisibility(View.VISIBLE);
                operationBtn.setText("查询");
                startTimeEdt.setText("");
                endTimeEdt.setText("");
                historyTimeMain.setVisibility(View.VISIBLE);
                fenceMain.setVisibility(View.GONE);
            }else if (index == 3){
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
     * 实时追踪
     */
    private void RealTimePositioning(){

        // The first call creates and starts a thread whose loop fetches once while flag is set and
        // a device id exists, then clears flag. The countdown later runs that same Thread object's
        // body again. Every later call fetches directly instead.
        if (mThread == null){
            mThread = new Thread(() -> {
                while (flag && !DataUtils.isEmpty(GPSData.DriverId)){
                    getRealTimePositioningData();
                    flag = false;
                }
            });
            mThread.start();

        }else {
            if (!DataUtils.isEmpty(GPSData.DriverId)){
                getRealTimePositioningData();
            }
        }

    }

    private void getRealTimePositioningData(){

        // getData reads GPSData.sDriverData, so the request is expected to have filled it before
        // it reports status true.
        new GetTrackingAbs() {

            @Override
            public void getData(boolean status, String message) {
                if (status){
                    if (GPSData.sDriverData != null && GPSData.sDriverData.getData().size() > 0){
                        /**
                         * 此处将GPS坐标转换为百度坐标
                         * **/
                        LatLng latLng = GPSUtils.Gps2Baidu(new LatLng(GPSData.sDriverData.getData().get(0).getLatitude(), GPSData.sDriverData.getData().get(0).getLongitude()));
                        // The first successful draw in tracking mode wipes the map and recentres
                        // on the device; later polls only add a marker.
                        if (isFirstDraw && index == 0){
                            mBaiduMap.clear();
                            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                            mBaiduMap.animateMapStatus(u);
                            isFirstDraw = false;
                        }
                        if (index == 0){
                            drawMarker(latLng, 0);
                        }
                        // The countdown is created once. Each later success cancels and restarts
                        // it, so the next poll is due 15000 ms after this one. A result that
                        // arrives while another mode is shown still restarts the timer but draws
                        // nothing.
                        if (mMyCount == null){
                            mMyCount = new MyCount(time, 1000) {
                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    if (isCountDownTimer){
                                        flag = true;
                                        Log.d("ssssss","sssss");
                                        // run() executes the thread's loop body on the calling
                                        // thread instead of starting a new thread; with flag just
                                        // set, it performs exactly one more fetch.
                                        mThread.run();
                                    }
                                }
                            };
                            mMyCount.start();
                        }else {
                            // After onPause cleared isCountDownTimer, calling onFinish here does
                            // nothing beyond super, because the flag is still false. Polling is
                            // then re-armed and the countdown restarted, so the next poll comes
                            // time (15000 ms) after this successful fetch.
                            if (!isCountDownTimer){
                                mMyCount.onFinish();
                                isCountDownTimer = true;
                            }
                            mMyCount.cancel();
                            mMyCount.start();
                        }

                    } else {
                        toast("暂无实时数据");
                    }
                }
            }
        }.GetTracking();

    }

    /**
     * 历史路线
     */
    private void historicalTrackShow(){

        // The fields hold "date HH:mm" from the picker; ":00" appends seconds before
        // APIUtils.encode is applied to each bound.
        new GetHistoryAbs() {

            @Override
            public void getData(boolean status, String message) {
                if (status){
                    drawLines();
                }else {
                    toast(message);
                }
            }

        }.getHistory(GPSData.DriverId, APIUtils.encode(startTimeEdt.getText()+":00"), APIUtils.encode(endTimeEdt.getText()+":00"));

    }

    /**
     * 绘制历史路线
     */
    private void drawLines(){

        // Turns the stored history points into a driving-route search. The route itself is drawn
        // later, in onGetDrivingRouteResult.
        if (GPSData.historicalTrackList.getData().size() == 0){
            toast("该时间段暂无历史记录");
        }else {

            // A new planner is created for each query, with this activity as its result listener.
            mSearch = RoutePlanSearch.newInstance();
            mSearch.setOnGetRoutePlanResultListener(this);

            // Removes earlier markers, circles and routes before the new route arrives.
            mBaiduMap.clear();

            points.clear();
            for (int i = 0; i < GPSData.historicalTrackList.getData().size(); i++){
                points.add(GPSUtils.Gps2Baidu(new LatLng(GPSData.historicalTrackList.getData().get(i).getLatitude(), GPSData.historicalTrackList.getData().get(i).getLongitude())));
            }

            // A route needs both a start and an end point, so a single point is reported the same
            // way as no history.
            if (points.size() >= 2){
                sNode = PlanNode.withLocation(points.get(0));
                list.clear();
                // Example: 5 points give start points[0], pass-by points[1] to points[3] and end
                // points[4]; exactly 2 points give no pass-by nodes.
                if (points.size() > 2){
                    for (int i = 1; i < points.size()-1; i++){
                        list.add(PlanNode.withLocation(points.get(i)));
                    }
                }
                eNode = PlanNode.withLocation(points.get(points.size()-1));
                mSearch.drivingSearch((new DrivingRoutePlanOption())
                        .from(sNode)
                        .passBy(list)
                        .to(eNode));

                //将地图移动到开始的位置
                LatLng first = points.get(0);
                // Recentres on the first point at once, without waiting for the asynchronous route
                // search.
                backMineLocal(first.latitude+"", first.longitude+"");
            }else {
                toast("该时间段暂无历史记录");
            }

        }

    }

    /**
     * Only driving searches are issued, so the walking and transit callbacks have nothing to
     * handle.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // A null result or any error code shows a no-result message and draws nothing.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            toast("抱歉，未找到结果");
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            nodeIndex = -1;
            DrivingRouteOverlay overlay = null;
            // Only the first planned route line is drawn.
            route = result.getRouteLines().get(0);

            overlay = new DrivingRouteOverlay(mBaiduMap);
            routeOverlay = overlay;
            // From here on, marker taps go to the route overlay instead of the listener set in
            // initMap, so they no longer open the device info window.
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            // Fits the camera to the whole route, taking over from the recentre done earlier in
            // drawLines.
            overlay.zoomToSpan();

        }
    }

    /**
     * 电子围栏
     */
    private void electronicFenceShow(){

        // The fence list arrives as the callback's data, while the device position comes from the
        // last live fetch stored in GPSData.sDriverData.
        new GetGeoFenceAbs() {

            @Override
            public void getData(boolean status, String message, ElectronicFenceData data) {

                if (status){
                    // With no live record, nothing is drawn, not even the fences.
                    if (GPSData.sDriverData != null && GPSData.sDriverData.getData().size() > 0){
                        LatLng latLng = GPSUtils.Gps2Baidu(new LatLng(GPSData.sDriverData.getData().get(0).getLatitude(), GPSData.sDriverData.getData().get(0).getLongitude()));
                        // The first draw after switching to this mode wipes the map and recentres
                        // on the device.
                        if (isFirstDraw){
                            mBaiduMap.clear();
                            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                            mBaiduMap.animateMapStatus(u);
                            isFirstDraw = false;
                        }
                        drawMarker(latLng, 0);

                        OverlayOptions options;
                        for (ElectronicFenceData.DataEntity entity : data.getData()){
                            SpatialRelationUtil.isCircleContainsPoint(latLng,entity.getFence_rad(),latLng);
                            latLng = GPSUtils.Gps2Baidu(new LatLng(entity.getFence_lat(), entity.getFence_lng()));
                            // Each fence is drawn as a circle at its centre converted to map
                            // coordinates, using the stored radius. The stroke has width 10 and
                            // colour 0, and the fill 0xAA000000 is black with alpha 0xAA (170 of
                            // 255).
                            options = new CircleOptions().center(latLng).radius(entity.getFence_rad()).stroke(new Stroke(10,0)).fillColor(0xAA000000);
                            mBaiduMap.addOverlay(options);
                        }

                    } else {
                        toast("暂无实时数据");
                    }
                }

            }

        }.getElectronicFence();

    }

    /**
     * 创建电子围栏
     */
    private void createFence(){

        // Fetches a fresh live position first, so the fence is centred on where the device is now.
        // Only after that fetch succeeds is the fence created; on success the map is cleared and
        // the fences reloaded.
        new GetTrackingAbs() {

            @Override
            public void getData(boolean status, String message) {
                if (status){
                    if (GPSData.sDriverData != null && GPSData.sDriverData.getData().size() > 0){
                        // The radius is sent as the raw text of the radius field. Latitude and
                        // longitude are the raw device values, not the converted map coordinates
                        // used for drawing.
                        new CreateFenceAbs() {

                            @Override
                            public void getData(boolean status, String message) {
                                if (status){
                                    mBaiduMap.clear();
                                    toast("创建成功");
                                    electronicFenceShow();
                                }
                            }

                        }.createFence(GPSData.sDriverData.getData().get(0).getLatitude()+"", GPSData.sDriverData.getData().get(0).getLongitude()+"", radiusEdt.getText()+"");
                    } else {
                        toast("设备信息为空,暂时不能创建");
                    }
                }
            }
        }.GetTracking();

    }

    private void getMarkerAddress(LatLng latLng){
        getAddress(latLng.latitude, latLng.longitude);
    }

    /**
     * Inflated once and reused for every info window; refreshInfoWindow only rewrites its text
     * views.
     */
    private void initInfoWindow(){

        //自定义View
        infoView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_window_car,null);
        mileage_tv = (TextView)infoView.findViewById(R.id.mileage_tv);
        speed_tv = (TextView)infoView.findViewById(R.id.speed_tv);
        long_tv = (TextView)infoView.findViewById(R.id.long_tv);
        lat_tv = (TextView)infoView.findViewById(R.id.lat_tv);
        location_tv = (TextView)infoView.findViewById(R.id.location_tv);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view, location layer and mode refresh resume only when FragmentTabAdapter.index
        // is 2; otherwise the map view is not resumed.
        if (FragmentTabAdapter.index == 2) {
            if (mThread != null) {
            }
            if (mMapView != null) {
                mMapView.onResume();
            }
            mBaiduMap.setMyLocationEnabled(true);
            //开启定位
            mLocationClient.start();

            // History mode is not restarted, so the entered times and drawn route survive a
            // resume. Other modes reload; in tracking mode this fetches directly and, on success,
            // re-arms the countdown that onPause halted.
            if (index != 1){
                gpsService();
            }

        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Clearing both flags keeps the next countdown finish from polling; the next successful
        // fetch after onResume sets isCountDownTimer again.
        if (mThread != null) {
            flag = false;
            isCountDownTimer = false;
        }
        // mMapView 生命周期与 Activity 同步，当 activity 挂起时需调用 mMapView.onPause()
        if (mMapView != null) {//防止mMapView 为空指针
            flag = false;
            mMapView.onPause();
        }

        // Stops the phone's own location updates until onResume starts the client again.
        mLocationClient.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        mBaiduMap.setMyLocationEnabled(false);
    }

    @Override
    public void onDestroy(){

        super.onDestroy();
        //退出时销毁定位
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // mMapView is static, so nulling it after destruction also makes MyLocationListener drop
        // any late fix.
        mMapView.onDestroy();
        mMapView = null;
        // Matches the registerReceiver call made in initMap.
        if (mReceiver != null){
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.select_service_pattern:
                changeBg();
                break;
            case R.id.car_status_btn:
                startActivity(new Intent(this, EquipmentStatusActivity.class));
                break;
            case R.id.operation_btn:

                // The shared action button acts by index: it queries history, creates a fence, or
                // recentres on the device.
                if (index == 1){
                    // Both time fields must be filled before a history query is sent.
                    if (DataUtils.isEmpty(startTimeEdt.getText())){
                        toast("请选择开始时间");
                        return;
                    }
                    if (DataUtils.isEmpty(endTimeEdt.getText())){
                        toast("请选择结束时间");
                        return;
                    }
                    historicalTrackShow();
                }else if (index == 3){
                    createFence();
                }else if (index == 0){
                    // Recentres on the last fetched device record without making a new request.
                    if (GPSData.sDriverData != null && GPSData.sDriverData.getData().size() > 0){
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(GPSUtils.Gps2Baidu(new LatLng(GPSData.sDriverData.getData().get(0).getLatitude(), GPSData.sDriverData.getData().get(0).getLongitude())));
                        mBaiduMap.animateMapStatus(u);
                    }
                }
                break;
            case R.id.back_mine:
                backMineLocal(DataUtils.LAT, DataUtils.LNG);
                break;
            // The 0 and 1 passed below are slots in mLocalServicePatternList, not mode ids.
            case R.id.historical_track:
                changeBg();
                isFirstDraw = true;
                isShowWindow = false;
                changeSelectedService(historical_track, 0);
                break;
            case R.id.electronic_fence:
                changeBg();
                isFirstDraw = true;
                changeSelectedService(electronic_fence, 1);
                break;
            // Both time fields share one popup; isStart records which field receives the confirmed
            // value.
            case R.id.start_time:
                isStart = true;
                ejectTimePopup();
                break;
            case R.id.end_time:
                isStart = false;
                ejectTimePopup();
                break;
            case R.id.time_cancel:
                timePopupWindow.dismiss();
                break;
            case R.id.time_confirm:
                // Confirm is a two-step flow. The first press stores the date as yyyy-MM-dd and
                // swaps the date picker for the time picker; the second writes "date HH:mm" into
                // the chosen field. DatePicker months start at 0, so month 2, day 5 becomes
                // "-03-05".
                if (isDate){
                    saveDate = mDatePicker.getYear()+"-"+addZero(mDatePicker.getMonth()+1)+"-"+addZero(mDatePicker.getDayOfMonth());
                    Log.i("selected", saveDate);
                    isDate = false;
                    timeConfirmBtn.setText("确定");
                    mDatePicker.setVisibility(View.GONE);
                    mTimePicker.setVisibility(View.VISIBLE);
                    break;
                }
                if (isStart){
                    startTimeEdt.setText(saveDate + " " + addZero(mTimePicker.getCurrentHour())+":" + addZero(mTimePicker.getCurrentMinute()));
                }else {
                    endTimeEdt.setText(saveDate + " " + addZero(mTimePicker.getCurrentHour())+":" + addZero(mTimePicker.getCurrentMinute()));
                }
                timePopupWindow.dismiss();
                break;
        }
    }

    private Button timeConfirmBtn;
    /**
     * True while the popup shows the date step; every dismiss sets it back, so the next popup
     * starts at the date.
     */
    private boolean isDate = true;
    private boolean isStart = true;

    /**
     * A new popup and new pickers are inflated on each open, replacing the fields that the confirm
     * branch of onClick reads.
     */
    private void ejectTimePopup(){

        /** 获取窗口布局并初始化用户输入弹框*/
        mLayoutInflater = LayoutInflater.from(this);
        View popupWindowView = mLayoutInflater.inflate(R.layout.popup_window_date_time, null);
        popupWindowView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The focusable flag together with a background drawable lets an outside tap or the back
        // key dismiss the popup.
        timePopupWindow = new PopupWindow(popupWindowView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,true);
        timePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        Button timeCancelBtn = (Button) popupWindowView.findViewById(R.id.time_cancel);
        timeCancelBtn.setOnClickListener(this);
        timeConfirmBtn = (Button) popupWindowView.findViewById(R.id.time_confirm);
        timeConfirmBtn.setOnClickListener(this);

        mDatePicker = (DatePicker)popupWindowView.findViewById(R.id.date_picker);
        mTimePicker = (TimePicker) popupWindowView.findViewById(R.id.time_picker);
        mTimePicker.setIs24HourView(true);

        timePopupWindow.setAnimationStyle(R.style.popupTopAnimation);
        timePopupWindow.showAtLocation(popupWindowView, Gravity.TOP, 0, 0);
        // Called with 0.4f while the popup is open; onDismiss calls it again with 1f.
        ViewUtil.backgroundAlpha(this,0.4f);

        /** 设置点击其他地方消失*/
        timePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewUtil.backgroundAlpha(FindMapActivity.this,1f);
                isDate = true;
            }
        });

    }

    private String addZero(int data){

        // Pads single digits to two characters: 7 becomes "07", while 12 stays "12".
        return data < 10 ? "0"+ data : data+"";

    }

    public class SDKReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the network-error action shows a message; the permission-check action
            // registered in initMap is received but produces nothing.
            if (action.equals(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR)) {
                /*使用时应当添加通用广播接收者并处理该消息此消息表示网络错误*/
                toast("网络出现问题");
            }
        }
    }


}
