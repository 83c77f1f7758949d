/*
 * Shows a map with the user's live position and either the user's active rescue or the nearby
 * merchants, and lets the user ask a merchant for rescue. The location listener drives the flow:
 * the first fix centres the map, then shows a dial prompt when offline or asks for the active
 * rescue. An active rescue draws one merchant marker with a status info window. With no active
 * rescue, merchant positions are fed to the cluster manager, and tapping one fetches its details
 * into a shared info window whose button files a rescue and reloads. myRescueData selects between
 * these two modes in the map listeners and in onClick. initWidget must run before any lifecycle
 * callback that uses mBaiduMap or mLocationClient.
 */
package com.lorberio.batterycar.main.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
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
import com.baidu.mapapi.model.LatLng;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.MerchantInfoMapData;
import com.lorberio.batterycar.entity.internet.MerchantLocationData;
import com.lorberio.batterycar.entity.internet.MyRescueData;
import com.lorberio.batterycar.main.abstractes.AddRescueAbstract;
import com.lorberio.batterycar.main.abstractes.MerchantDataAbstract;
import com.lorberio.batterycar.main.abstractes.ObtainMyRescueAbs;
import com.lorberio.batterycar.main.tools.AreaUtils;
import com.lorberio.batterycar.main.tools.NetWorkUtils;
import com.lorberio.batterycar.main.ui.activity.RescueDetailsActivity;
import com.lorberio.batterycar.map.clusterutil.clustering.ClusterManager;
import com.lorberio.batterycar.map.clusterutil.entity.MyItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 此类描述的是:地图
 */
public class RescueFragment extends BaseFragment {

    private LocationClient mLocationClient;
    private BaiduMap mBaiduMap;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * Stays true until the first location fix arrives. It gates the one-time centring and first
     * data load, and onResume reloads only once it is false.
     */
    private boolean isFirstLoc = true;
    /**
     * Static so that the static prompt code and the location listener can reach it. onDestroy sets
     * it to null, which makes later location callbacks return early.
     */
    public static MapView mMapView;
    /**
     * Set in inflaterView. ejectPrompt is static and inflates its layout with this context, so the
     * popup cannot be built before the fragment view exists.
     */
    public static Context sContext;
    public static Activity sActivity;
    private ClusterManager<MyItem> mClusterManager;
    /**
     * Built from the last tapped merchant marker; its member id and code become the business_id
     * and member_code of the merchant info request.
     */
    private MerchantLocationData.DataEntity mDataEntity;
    /**
     * Position of the last tapped merchant marker. It anchors the merchant info window, fills the
     * lat/lnt extras for the details screen and is the end point of the distance sent with a new
     * rescue.
     */
    private LatLng mLatLng;
    private InfoWindow mInfoWindow;
    public static RelativeLayout mMapMain;
    public static View shapeBlack;
    private ImageView backMine;
    /**
     * Set whenever this code shows an info window; a plain map tap hides the window only while
     * this is true, and clears it.
     */
    private boolean isShowWindow = false;
    private Dialog progressDialog;
    private Intent mIntent;
    BitmapDescriptor electricityMarkerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.electricity4map);
    BitmapDescriptor rescueMarkerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.rescue4map);
    /**
     * Null until the active-rescue response is parsed. After that, a non-empty data list means
     * rescue mode and an empty one means merchant-browsing mode for marker taps, map taps and
     * clicks.
     */
    MyRescueData myRescueData = null;
    private SDKReceiver mReceiver;
    private View contentView;
    private Marker marker;
    /**
     * Collects each rescue marker added by drawMarkerMine.
     */
    private List<Marker> mMarkerList = new ArrayList<Marker>();
    private MerchantInfoMapData mMerchantInfoMapData;
    private LinearLayout infoView, merchantInfo;
    private TextView merchantName, merchantAddress, sendRescue;
    /**
     * Holds the prompt currently on screen so that its cancel button and the back key can dismiss
     * it.
     */
    public static PopupWindow mPopupWindow;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_rescue, null);
        // These statics must be filled here, before ejectPrompt can run from any path.
        mContext = getActivity();
        sContext = mContext;
        sActivity = getActivity();
        return contentView;
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        indexMarkerIcon = 3;
        mIntent = new Intent();
        backMine = (ImageView) parentView.findViewById(R.id.back_mine);
        backMine.setOnClickListener(this);
        initInfoWindow();
        shapeBlack = parentView.findViewById(R.id.shape_black);
        mMapMain = (RelativeLayout) parentView.findViewById(R.id.map_main);
        // The MapView comes from its own layout and is inserted at index 0 of mMapMain. It is
        // drawn first, so the other children of that layout appear on top of it.
        mMapView = (MapView) LayoutInflater.from(mContext).inflate(
                R.layout.include_map_view, null)
                .findViewById(R.id.bai_du_map);
        mMapMain.addView(mMapView, 0);
        // Needs mMapView, so it must come after the view is created and added.
        initMap();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(true);
        mMapView.removeViewAt(1);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomBy(0f);
        mBaiduMap.animateMapStatus(msu);
        mClusterManager = new ClusterManager<MyItem>(mContext, mBaiduMap);
        // The cluster manager receives every pan or zoom so that it can regroup the merchant items
        // for the new view.
        mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }

            @Override
            public void onMapClick(LatLng tempLatLng) {
                // In browse mode a map tap closes the merchant info window. In rescue mode the
                // status window stays open, but the flag is still cleared.
                if (isShowWindow) {
                    isShowWindow = false;
                    if (myRescueData.getData().size() > 0) {

                    } else {
                        mBaiduMap.hideInfoWindow();
                    }
                }
            }
        });

        // Taps are ignored with a toast until a car is bound. In browse mode, a marker carrying
        // member extras is a merchant and its details are fetched. A marker without extras is
        // zoomed into by one level around its position, for example from zoom 13 to 14.
        mBaiduMap.setOnMarkerClickListener(marker -> {
            if (DataUtils.isEmpty(UserInfoConfig.getUSER_CAR())) {
                toast("您还未绑定车辆,请先绑定车辆");
            } else {
                if (myRescueData.getData().size() > 0) {

                } else {
                    // getRescueing uses "0" for missing coordinates, so a marker sitting at
                    // latitude or longitude 0 is treated as having no real position and is
                    // skipped.
                    if (marker.getPosition().latitude != 0 &&
                            marker.getPosition().longitude != 0) {
                        mDataEntity = new MerchantLocationData.DataEntity();
                        mLatLng = marker.getPosition();
                        mDataEntity.setLatitude("" + mLatLng.latitude);
                        mDataEntity.setLongitude("" + mLatLng.longitude);
                        Bundle extraInfo = marker.getExtraInfo();
                        if (extraInfo != null) {
                            String memberId = extraInfo.getString("member_id");
                            String memberCode = extraInfo.getString("member_code");
                            mDataEntity.setMember_id(memberId);
                            mDataEntity.setMember_code(memberCode);
                            getMerchantData();
                        } else {
                            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mLatLng,
                                    mBaiduMap.getMapStatus().zoom + 1);
                            mBaiduMap.animateMapStatus(u);
                        }
                    }
                }
            }
            return false;
        });

        // 设置定位图层配置信息，只有先允许定位图层后设置定位图层配置信息才会生效，参见 setMyLocationEnabled(boolean)
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, null));
        mBaiduMap.setMyLocationEnabled(true);
        mLocationClient = new LocationClient(getActivity().getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置高精度
        // 定位模式
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a fix about every 1000 ms. Each fix runs MyLocationListener, which rewrites
        // DataUtils.LAT and DataUtils.LNG.
        option.setScanSpan(1000);
        option.setLocationNotify(true); // 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIgnoreKillProcess(true);
        // 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
        option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        // 注册SDK广播监听者
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
        iFilter.addAction(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR);
        mReceiver = new SDKReceiver();
        // Registered on the activity and removed in onDestroy through mContext, which refers to
        // the same activity.
        getActivity().registerReceiver(mReceiver, iFilter);
    }

    private MyLocationListener myListener = new MyLocationListener();

    /**
     * 返回本地中心
     */
    private void backMineLocal() {
        // Reads the coordinate strings that the location listener stores. It pans to that point,
        // then animates to the same point at zoom 13.
        LatLng latLng = new LatLng(Double.parseDouble(DataUtils.LAT), Double.parseDouble(DataUtils.LNG));

        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newLatLngZoom(new LatLng(Double.parseDouble(DataUtils.LAT), Double.parseDouble(DataUtils.LNG)), 13.0f);
        mBaiduMap.animateMapStatus(u);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
    }

    /**
     * 获取救援中
     */
    private void getRescueing() {
        // Asks for the user's rescue with the arguments "active" and 1. On success the cluster
        // items are cleared and the reply is parsed. A non-empty list shows the first entry as a
        // marker with a status window. An empty list falls through to loading the nearby
        // merchants. A failure shows the returned message as a toast.
        new ObtainMyRescueAbs() {
            @Override
            public void getData(boolean code, String message) {
                if (code) {
                    mClusterManager.clearItems();
                    myRescueData = JsonUtils.getObject(message, MyRescueData.class);
                    if (myRescueData.getData().size() > 0) {
                        // A missing business latitude or longitude becomes "0". The marker
                        // listener relies on this when it skips markers at zero.
                        drawMarkerMine(new LatLng(Float.valueOf(myRescueData.getData().get(0).getBusiness_latitude() == null ?
                                "0" : myRescueData.getData().get(0).getBusiness_latitude()),
                                Float.valueOf(myRescueData.getData().get(0).getBusiness_longitude() == null ?
                                        "0" : myRescueData.getData().get(0).getBusiness_longitude())));
                        if (myRescueData.getData().size() > 0) {
                            // Turns the status code into a two-line label, for example "4" gives
                            // 商户\n接单 (merchant accepted). Codes other than 0, 3, 4 and 5 leave it
                            // empty, and refreshInfoWindow then keeps the button's previous text.
                            String status = "";
                            if (myRescueData.getData().get(0).getStatus().equals("0")) {
                                status = "创建\n成功";
                            }
                            if (myRescueData.getData().get(0).getStatus().equals("3")) {
                                status = "商户\n拒绝";
                            }
                            if (myRescueData.getData().get(0).getStatus().equals("4")) {
                                status = "商户\n接单";
                            }
                            if (myRescueData.getData().get(0).getStatus().equals("5")) {
                                status = "用户\n确认";
                            }
                            isShowWindow = true;
                            refreshInfoWindow(myRescueData.getData().get(0).getBusiness_name(),
                                    myRescueData.getData().get(0).getBusiness_addr(), status);
                            // Reuses the shared infoView at the merchant's point, with a vertical
                            // offset of -47 relative to that point.
                            InfoWindow mInfoWindow = new InfoWindow(infoView, new LatLng(Float.valueOf(myRescueData.getData().get(0).getBusiness_latitude() == null ?
                                    "0" : myRescueData.getData().get(0).getBusiness_latitude()),
                                    Float.valueOf(myRescueData.getData().get(0).getBusiness_longitude() == null ?
                                            "0" : myRescueData.getData().get(0).getBusiness_longitude())), -47);
                            mBaiduMap.showInfoWindow(mInfoWindow);
                        }
                    } else {
                        getAroundData();
                    }
                } else {
                    toast(message);
                }
            }
        }.obtainMyRescue(getActivity(), "active", 1);
    }

    /**
     * 获取周围数据
     */
    private void getAroundData() {
        // Merchant data cached in DataUtils by an earlier load is drawn at once. Otherwise a
        // loading dialog covers the request made with flag 2. The dialog is dismissed whatever the
        // result, but markers are drawn only on success.
        if (DataUtils.sDataEntityListMap.size() > 0) {
            drawMarker(2);
        } else {
            progressDialog = ViewUtil.createLoadingDialog(getActivity(), mContext, "正在努力加载数据...");
            progressDialog.show();
            new MerchantDataAbstract() {
                @Override
                public void isSuccess(boolean result) {
                    progressDialog.dismiss();
                    if (result) {
                        drawMarker(2);
                    }
                }
            }.getMerchantAddress(2);
        }
    }

    /**
     * Clears every overlay, then builds one cluster item per entry of DataUtils.sLatLngList. Each
     * item takes the member id and code from the entry of sDataEntityListMap at the same index i,
     * so the two collections must line up in order and length. It then centres on the user at zoom
     * 13 and calls onMapStatusChangeFinish so that the clusters render without waiting for a pan.
     */
    public void drawMarker(int flag) {
        mBaiduMap.clear();
        List<MyItem> items = new ArrayList<MyItem>();
        for (int i = 0; i < DataUtils.sLatLngList.size(); i++) {
            LatLng latLng = DataUtils.sLatLngList.get(i);
            Bundle extraInfo = new Bundle();
            String memberId = DataUtils.sDataEntityListMap.get(i).getMember_id();
            String memberCode = DataUtils.sDataEntityListMap.get(i).getMember_code();
            extraInfo.putString("member_id", memberId);
            extraInfo.putString("member_code", memberCode);
            MyItem item = new MyItem(latLng, extraInfo);
            items.add(item);
        }
        mClusterManager.addItems(items);
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLngZoom(new LatLng(Double.parseDouble(DataUtils.LAT), Double.parseDouble(DataUtils.LNG)), 13.0f);
        mBaiduMap.animateMapStatus(u);
        mClusterManager.onMapStatusChangeFinish(mBaiduMap.getMapStatus());
    }

    /**
     * 本地mark
     */
    private void drawMarkerMine(LatLng lng) {
        // The rescue marker goes straight onto the map rather than through the cluster manager, so
        // clearing cluster items leaves it in place.
        BitmapDescriptor bitmap = rescueMarkerIcon;
        OverlayOptions option = new MarkerOptions().position(lng).icon(bitmap);
        marker = (Marker) mBaiduMap.addOverlay(option);
        //在地图上添加Marker，并显示
        mMarkerList.add(marker);
    }

    private void getMerchantData() {
        // Offline, the dial prompt is shown instead of a request.
        if (!NetWorkUtils.isNetworkAvailable(mContext)) {
            ejectPrompt();
        } else {
            // Fills the shared APIUtils.params with the method name, the user's token and id, and
            // the tapped merchant's id and code. It then sends a GET request with action id 18.
            APIUtils.getParams();
            APIUtils.params.put("method", "mobileapp.business.get_info");
            APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
            APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
            APIUtils.params.put("business_id", mDataEntity.getMember_id());
            APIUtils.params.put("member_code", mDataEntity.getMember_code());
            String api = APIUtils.getApi(APIUtils.params);
            RequestManager.getInstance().get(api, new RequestManager.RequestListener() {
                @Override
                public void onRequest() {
                }

                @Override
                public void onSuccess(String data, Map<String, String> headers,
                                      String url, int actionId) {
                    // Shows the merchant's title and address with the 立即\n救援 (rescue now) button
                    // at the tapped marker's position.
                    mMerchantInfoMapData = JsonUtils.getObject(data, MerchantInfoMapData.class);
                    isShowWindow = true;
                    refreshInfoWindow(mMerchantInfoMapData.getData().getTitle(), mMerchantInfoMapData.getData().getAddress(), "立即\n救援");
                    mInfoWindow = new InfoWindow(infoView, mLatLng, -47);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                }

                @Override
                public void onError(String data, String url, int actionId) {

                }
            }, 18);
        }
    }

    /**
     * 初始化info
     */
    private void initInfoWindow() {
        // Inflated once and reused by every InfoWindow. Taps on the button and on the content area
        // both go to onClick.
        infoView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_window_rescue, null);
        merchantName = (TextView) infoView.findViewById(R.id.merchant_name);
        merchantAddress = (TextView) infoView.findViewById(R.id.merchant_address);
        sendRescue = (TextView) infoView.findViewById(R.id.send_rescue);
        sendRescue.setOnClickListener(this);
        merchantInfo = (LinearLayout) infoView.findViewById(R.id.info_content);
        merchantInfo.setOnClickListener(this);
    }

    /**
     * 刷新info
     */
    private void refreshInfoWindow(String name, String address, String rescueing) {
        merchantName.setText(name);
        merchantAddress.setText(address);
        // An empty or blank label keeps the button's current text. For example, an unknown rescue
        // status "" leaves whatever the last window showed.
        if (!TextUtils.isEmpty(rescueing.trim())) {
            sendRescue.setText(rescueing);
        }
    }

    /**
     * 弹出提示窗口
     */
    public static void ejectPrompt() {
        // Builds a centred popup with two buttons. Cancel dismisses it. Confirm opens the dialer
        // with a fixed tel: number through ACTION_DIAL, which lets the user place the call.
        View contentView = LayoutInflater.from(sContext).inflate(R.layout.popup_window_call, null);
        Button cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(v -> {
            mPopupWindow.dismiss();
        });
        Button sureBtn = (Button) contentView.findViewById(R.id.sure_btn);
        sureBtn.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + 10086));
            sActivity.startActivity(intent);
        });
        // While the popup is open, the activity is dimmed to 0.8 alpha and shapeBlack is shown.
        // The dismiss listener restores alpha 1 and hides shapeBlack again.
        shapeBlack.setVisibility(View.VISIBLE);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // The width is 7/10 of the screen, using integer division first: 1080 px gives 1080/10 =
        // 108, times 7 = 756.
        mPopupWindow = new PopupWindow(contentView, (ViewUtil.screenWidth / 10) * 7,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        mPopupWindow.setBackgroundDrawable(cd);
        ViewUtil.backgroundAlpha(sActivity, 0.8f);
        mPopupWindow.setOnDismissListener(() -> {
            ViewUtil.backgroundAlpha(sActivity, 1f);
            shapeBlack.setVisibility(View.GONE);
        });
        // Returning false lets other handlers still see the back key after the popup is dismissed.
        contentView.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                mPopupWindow.dismiss();
            }
            return false;
        });
        View parent = LayoutInflater.from(sContext).inflate(R.layout.fragment_rescue, null);
        mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * 立即救援
     */
    private void immediatelyRescue() {
        // Nothing is sent while DataUtils.nowAddress is empty. The request carries the user's
        // names and address, the merchant id and code from the last info fetch, and the distance
        // from the user's current position to mLatLng as a string.
        if (!DataUtils.isEmpty(DataUtils.nowAddress)) {
            new AddRescueAbstract() {
                @Override
                public void isSuccess(boolean result) {
                    if (result) {
                        toast("添加救援成功");
                        // After a successful add, reloading through getRescueing should now find
                        // an active rescue and switch the map into rescue mode.
                        mBaiduMap.clear();
                        getRescueing();
                    } else {
                        toast("添加救援失败");
                    }
                }
            }.addRescue(mContext, DataUtils.sUserInfoData.getData().getUname(),
                    DataUtils.nowAddress, DataUtils.sUserInfoData.getData().getName(),
                    mMerchantInfoMapData.getData().getMember_id(), mMerchantInfoMapData.getData().getMember_code(),
                    "" + AreaUtils.getDistance(new LatLng(Double.parseDouble(DataUtils.LAT), Double.parseDouble(DataUtils.LNG)), mLatLng));
        }
    }

    /**
     * Runs on every fix. It stores the coordinates as strings in DataUtils, moves the my-location
     * dot with direction fixed at 0, and on the first fix only centres the map and starts the
     * first data load.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Also drops fixes that arrive after onDestroy has set mMapView to null.
            if (location == null || mMapView == null) {
                toast("定位失败");
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(0).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            DataUtils.LNG = location.getLongitude() + "";
            DataUtils.LAT = location.getLatitude() + "";
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                /**
                 * 返回本地中心
                 */
                backMineLocal();
                // The first load needs the position, so the active rescue is requested only here
                // or later from onResume.
                if (!NetWorkUtils.isNetworkAvailable(mContext)) {
                    ejectPrompt();
                } else {
                    /**
                     * 此处需在定位成功后去调取请求数据：正在救援中
                     */
                    getRescueing();
                }
            }
        }
    }

    /**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both registered actions arrive here, but only the network error produces a toast.
            String action = intent.getAction();
            if (action.equals(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR)) {
                toast("网络出现问题");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the updates that onStop halted.
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only when FragmentTabAdapter.index equals 1. It drops the previous rescue state and
        // overlays, and reloads only if a fix has already arrived; otherwise the first fix loads
        // the data.
        if (FragmentTabAdapter.index == 1) {
            myRescueData = null;
            // Clearing the map also hides the info window, so a map tap has none to close.
            isShowWindow = false;
            mBaiduMap.clear();
            if (!isFirstLoc) {
                indexMarkerIcon = 3;
                getRescueing();
            }
            if (mMapView != null) {
                mMapView.onResume();
            }
            mBaiduMap.setMyLocationEnabled(true);
            mLocationClient.start();
        }
    }

    @Override
    public void onPause() {
        // Clears overlays and cluster items so that the next resume redraws from fresh data.
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
        mBaiduMap.clear();
        mClusterManager.clearItems();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops location updates while hidden; onStart and onResume start them again.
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
        // Setting this to null makes any late location callback return early.
        mMapView = null;
        super.onDestroy();
        // 取消监听 SDK 广播
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back_mine:
                backMineLocal();
                break;
            case R.id.info_content:
                mIntent.setClass(mContext, RescueDetailsActivity.class);
                // The same Intent is reused, so each tap overwrites the four extras. Rescue mode
                // takes them from the active rescue; browse mode takes them from the last merchant
                // info and the tapped position.
                if (myRescueData.getData().size() > 0) {
                    mIntent.putExtra("merchant_id", myRescueData.getData().get(0).getBusiness_id());
                    mIntent.putExtra("merchant_code", myRescueData.getData().get(0).getMember_code());
                    mIntent.putExtra("lat", myRescueData.getData().get(0).getBusiness_latitude());
                    mIntent.putExtra("lnt", myRescueData.getData().get(0).getBusiness_longitude());
                } else {
                    mIntent.putExtra("merchant_id", mMerchantInfoMapData.getData().getMember_id());
                    mIntent.putExtra("merchant_code", mMerchantInfoMapData.getData().getMember_code());
                    mIntent.putExtra("lat", mLatLng.latitude + "");
                    mIntent.putExtra("lnt", mLatLng.longitude + "");
                }
                startActivity(mIntent);
                break;
            case R.id.send_rescue:
                if (myRescueData.getData().size() > 0) {

                } else {
                    immediatelyRescue();
                }
                break;
        }
    }
}
