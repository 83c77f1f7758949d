/*
 * Hosts a Baidu map that follows the device location and stores each fix as strings in
 * DataUtils.LNG and DataUtils.LAT. On the first fix it centres the map, loads merchant locations,
 * and draws one marker per entry of DataUtils.sLatLngList. Tapping a marker finds its index in
 * that list and takes the entry at the same index in DataUtils.sDataEntityListMap. It then shows a
 * bottom popup and fetches that merchant's details to fill it. The view is inflated once and kept
 * across onCreateView calls, while lifecycle callbacks drive MapView and start or stop the
 * LocationClient.
 */
package com.lorberio.batterycar.main.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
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
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.ImageUtils;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ToastUtil;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.entity.internet.MerchantInfoMapData;
import com.lorberio.batterycar.entity.internet.MerchantLocationData;
import com.lorberio.batterycar.main.abstractes.MerchantDataAbstract;
import com.lorberio.batterycar.main.ui.activity.AppHomeActivity;
import com.lorberio.batterycar.main.view.SelectPicPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ElecticMapFragment extends Fragment implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener, View.OnClickListener {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Cached so that a recreated fragment view returns the same map rather than inflating and
     * initialising a second one.
     */
    View view;
    /**
     * Only the first fix recentres the map and loads merchants. Later fixes only move the location
     * dot and update DataUtils, and nothing resets this flag.
     */
    boolean isFirstLoc = true;// 是否首次定位
    private LocationClient mLocClient;
    private MyLocationListenner myListener = new MyLocationListenner();
    private LinearLayout mPopupWindowView;
    private PopupWindow mPopupWindow;
    private View shapeBlack;
    /**
     * Both icons are built once when the fragment is constructed; drawMarker picks one by its
     * index argument.
     */
    BitmapDescriptor electricityMarkerIcon = BitmapDescriptorFactory
            .fromResource(R.mipmap.electricity4map);
    BitmapDescriptor rescueMarkerIcon = BitmapDescriptorFactory
            .fromResource(R.mipmap.rescue4map);
    /**
     * Records every marker drawMarker adds, so cleanMapMarker can take them all off the map.
     */
    private List<Marker> mMarkerList = new ArrayList<>();
    private BitmapDescriptor mCurrentMarker;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private SelectPicPopupWindow menuWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached view is detached from its old container
        // before being returned. initView and initData are skipped here, so the location client
        // and receiver are not set up twice.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.app_home_layout, null);
            initView(view);
            initData();
        }
        return view;
    }

    public void initView(View v) {
        mMapView = (MapView)v.findViewById(R.id.baidu_map);
        menuWindow = new SelectPicPopupWindow(getActivity());
        shapeBlack = v.findViewById(R.id.shape_black);
    }

    public void initData() {
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        mMapView.removeViewAt(1);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomBy(0.0f);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, mCurrentMarker));
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(getActivity().getApplicationContext());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // bd09ll gives Baidu latitude and longitude, the same coordinates the map's LatLng uses,
        // so fixes can be placed on the map directly.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a fix every 1000 ms, so onReceiveLocation keeps firing while the client runs.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        // 注册 SDK 广播监听者
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
        iFilter.addAction(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR);
        mReceiver = new SDKReceiver();
        // Registered on the hosting activity and unregistered in onDestroy. Only the network-error
        // action produces a message.
        getActivity().registerReceiver(mReceiver, iFilter);
        createPoint();
        initOverlay();
    }

    public void initOverlay() {
    }

    private void createPoint() {

    }

    private Marker mMarkerA = null;
    private Marker mMarkerB = null;
    private Marker mMarkerC = null;
    private Marker mMarkerD = null;

    /**
     * A null or not-found result shows a toast and returns, and NO_ERROR does nothing. For
     * AMBIGUOUS_KEYWORD each suggested city is appended followed by a comma, so cities A and B
     * give "在A,B,找到结果".
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        // 获取POI检索结果
        if (result == null
                || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(getActivity(), "未找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {

        } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

            // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
            String strInfo = "在";
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            Toast.makeText(getActivity(), strInfo, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Any error code other than NO_ERROR shows the not-found toast; otherwise the toast shows the
     * name and address joined by ": ".
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        // 获取Place详情页检索结果
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(getActivity(), "抱歉，未找到结果", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(getActivity(),
                    result.getName() + ": " + result.getAddress(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // Returns early on a null result or null suggestions; in the other case it also does
        // nothing.
        if (res == null || res.getAllSuggestions() == null) {
            return;
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Every fix writes DataUtils.LNG and DataUtils.LAT by string concatenation, for example a
         * longitude of 116.4 becomes "116.4". ElecticListFragment waits on LNG for exactly this.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                ToastUtil.TextToast(getActivity(), "定位失败", 200);
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(0.0f)
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            DataUtils.LNG = location.getLongitude() + "";
            DataUtils.LAT = location.getLatitude() + "";
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
                // Because isFirstLoc is never set back to true, merchant locations are requested
                // once per fragment instance.
                getAroundData();//获取门店地址信息
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Restarts the client if onStop stopped it.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!mLocClient.isStarted()) {
            mLocClient.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        if (mMapView != null) {
            mMapView.onResume();
        }
        // Turns the location layer back on after onStop turned it off.
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onStop() {
        // Turns off the location layer and stops fixes while the fragment is not visible; onStart
        // and onResume restart them.
        super.onStop();
        //取消定位图层显示
        mBaiduMap.setMyLocationEnabled(false);
        //停止定位
        mLocClient.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocClient != null) {
            //取消定位
            mLocClient.stop();
        }
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Clearing the reference makes the listener's null check drop fixes that arrive after the
        // map is destroyed.
        mMapView = null;
        super.onDestroy();
        // 取消监听 SDK 广播
        if (null != mReceiver) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    /*
  * SDK 广播监听者
  */
    public class SDKReceiver extends BroadcastReceiver {
        /**
         * Both SDK actions are registered, but only the network error shows a toast; a
         * permission-check error is received and ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR)) {
                ToastUtil.TextToast(getActivity(), "网络出错", 200);
            }

        }

    }
    private SDKReceiver mReceiver;

    //获取门店信息
    private void getAroundData() {
        new MerchantDataAbstract() {
            @Override
            public void isSuccess(boolean isSuccess) {
                if (isSuccess) {
                    //绘制标记
                    drawMarker(1);

                }
            }
        }.getMerchantAddress(1);
    }

    //清除覆盖物
    public void cleanMapMarker() {
        for (Marker data : mMarkerList) {
            data.remove();
        }
        mMarkerList.clear();
    }

    private Marker marker;

    //绘制标记
    public void drawMarker(int index) {
        BitmapDescriptor markerIcon = null;
        if (index == 1) {
            markerIcon = electricityMarkerIcon;
        } else if (index == 2) {
            markerIcon = rescueMarkerIcon;
        }
        for (LatLng data : DataUtils.sLatLngList) {
            OverlayOptions option = new MarkerOptions().position(data).icon(markerIcon);
            // This field ends up holding the last marker added; the click lambda's parameter
            // shadows it.
            marker = (Marker) (mBaiduMap.addOverlay(option));
            mMarkerList.add(marker);
        }
        // Taps are ignored while AppHomeActivity.flag is 2. A match by position requires
        // sLatLngList and sDataEntityListMap to be index-aligned, and if two entries share a
        // position, the popup and fetch run once for each. Returning false leaves the map's own
        // click handling in place.
        mBaiduMap.setOnMarkerClickListener(marker -> {
            if (AppHomeActivity.flag != 2) {
                for (int i = 0; i < DataUtils.sLatLngList.size(); i++) {
                    if (marker.getPosition().equals(DataUtils.sLatLngList.get(i))) {
                        mDataEntity = DataUtils.sDataEntityListMap.get(i);
                        ejectProduct();//弹出菜单
                        getMerchantData();
                    }
                }
            }
            return false;
        });
    }

    private ViewHolder mViewHolder;
    private MerchantLocationData.DataEntity mDataEntity;
    private MerchantInfoMapData mMerchantInfoMapData;

    /**
     * The popup view is inflated once and its ViewHolder is kept in the view's tag; later calls
     * reuse both and first detach the view from any old parent. A new PopupWindow is still built
     * on every call. Its height uses integer division, so a 1920-pixel screen gives 1920 / 100 *
     * 66 = 19 * 66 = 1254.
     */
    private void ejectProduct() {
        if (mPopupWindowView != null && mPopupWindowView.getParent() != null) {
            ((ViewGroup) mPopupWindowView.getParent()).removeView(mPopupWindowView);
        }
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        if (mPopupWindowView == null) {
            mViewHolder = new ViewHolder();
            mPopupWindowView = (LinearLayout) layoutInflater.inflate(R.layout.popup_window_goods, null);
            initViewHolder(mPopupWindowView);
            mPopupWindowView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) mPopupWindowView.getTag();
        }
        // Sets the background to 230 out of 255 opacity.
        mPopupWindowView.getBackground().setAlpha(230);
        mPopupWindowView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.screenHeight / 100 * 66));
        mPopupWindow = new PopupWindow(mPopupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtil.screenHeight / 100 * 66, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹出窗体动画效果  
        mPopupWindow.setAnimationStyle(R.style.popupAnimation);
        // 显示PopupWindow  
        mPopupWindow.showAtLocation(mPopupWindowView, Gravity.BOTTOM, 0, 0);
        // Dims the activity and shows the black overlay. Dismissal undoes both and makes the
        // progress indicator visible again, so the next popup shows loading until its details
        // arrive.
        ViewUtil.backgroundAlpha(getActivity(), 0.8f);
        shapeBlack.setVisibility(View.VISIBLE);
        mPopupWindow.setOnDismissListener(() -> {
            ViewUtil.backgroundAlpha(getActivity(), 1f);
            shapeBlack.setVisibility(View.GONE);
            mViewHolder.sProgressLoad.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Fills the popup from the last detail response. The rank string is parsed as a float, so a
     * non-numeric rank throws NumberFormatException.
     */
    private void refreshPopupWindowWidget() {
        ImageUtils.displayImage("http://www.img-host.example/" + mMerchantInfoMapData.getData().getPic(),
                mViewHolder.sMerchantImage);
        mViewHolder.sMerchantName.setText(mMerchantInfoMapData.getData().getTitle());
        mViewHolder.sMerchantAddress.setText(mMerchantInfoMapData.getData().getSummy());
        mViewHolder.sMerchantScore.setRating(Float.parseFloat(mMerchantInfoMapData.getData().getRank()));
    }

    /**
     * Holds references to the popup's widgets so they are looked up once, at inflation, and then
     * reached through the view tag.
     */
    class ViewHolder {
        Button sOperationBtn;
        TextView sStopBtn;
        TextView sDistanceKm;
        TextView sNavigationBtn;
        ImageView sMerchantImage;
        TextView sMerchantName;
        TextView sMerchantAddress;
        RatingBar sMerchantScore;
        TextView sDistanceM;
        ImageButton sShareBtn;
        ImageButton sCollectionBtn;
        LinearLayout sProgressLoad;
    }

    /**
     * mViewHolder must already be assigned. The stop, navigation, share and collection controls
     * all route to this fragment's onClick.
     */
    private void initViewHolder(View popupWindowView) {
        mViewHolder.sProgressLoad = (LinearLayout)popupWindowView.findViewById(R.id.progress_loading);
        mViewHolder.sStopBtn = (TextView)popupWindowView.findViewById(R.id.stop_popup);
        mViewHolder.sStopBtn.setOnClickListener(this);
        mViewHolder.sDistanceKm = (TextView)popupWindowView.findViewById(R.id.distance_km);
        mViewHolder.sNavigationBtn = (TextView)popupWindowView.findViewById(R.id.navigation);
        mViewHolder.sNavigationBtn.setOnClickListener(this);
        mViewHolder.sMerchantImage = (ImageView)popupWindowView.findViewById(R.id.merchant_image);
        mViewHolder.sMerchantName = (TextView)popupWindowView.findViewById(R.id.merchant_name);
        mViewHolder.sMerchantAddress = (TextView)popupWindowView.findViewById(R.id.merchant_address);
        mViewHolder.sMerchantScore = (RatingBar)popupWindowView.findViewById(R.id.rating);
        mViewHolder.sDistanceM = (TextView)popupWindowView.findViewById(R.id.distance_m);
        mViewHolder.sShareBtn = (ImageButton)popupWindowView.findViewById(R.id.share);
        mViewHolder.sShareBtn.setOnClickListener(this);
        mViewHolder.sCollectionBtn = (ImageButton)popupWindowView.findViewById(R.id.collection);
        mViewHolder.sCollectionBtn.setOnClickListener(this);
    }

    /**
     * Builds the request in the shared APIUtils.params, starting from APIUtils.getParams(), and
     * reads mDataEntity, so it must run after a marker tap has set that field. On success it hides
     * the spinner, parses the response and refreshes the popup. Errors are ignored, so the spinner
     * stays visible.
     */
    private void getMerchantData() {
        APIUtils.getParams();
        APIUtils.params.put("method", "mobileapp.business.get_info");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("business_id", mDataEntity.getMember_id());
        APIUtils.params.put("member_code", mDataEntity.getMember_code());
        String api = APIUtils.getApi(APIUtils.params);
        Log.i("aps", api);
        RequestManager.getInstance().get(api,
                new RequestManager.RequestListener() {
                    @Override
                    public void onRequest() {
                    }

                    @Override
                    public void onSuccess(String response, Map<String, String> headers, String url, int actionId) {
                        mViewHolder.sProgressLoad.setVisibility(View.GONE);
                        mMerchantInfoMapData = JsonUtils.getObject(response,
                                MerchantInfoMapData.class);
                        refreshPopupWindowWidget();
                    }

                    @Override
                    public void onError(String errorMsg, String url, int actionId) {
                    }
                }, 18);
    }

    /**
     * Builds a b2c.member.get_dlytype request the same way as getMerchantData; both its success
     * and error handlers are empty.
     */
    private void getDistributionMode() {
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.get_dlytype");
        APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
        APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
        APIUtils.params.put("area_Id", "3");
        String api = APIUtils.getApi(APIUtils.params);
        Log.i("aps", api);
        RequestManager.getInstance().get(api,
                new RequestManager.RequestListener() {
                    @Override
                    public void onRequest() {
                    }

                    @Override
                    public void onSuccess(String response, Map<String, String> headers, String url, int actionId) {

                    }

                    @Override
                    public void onError(String errorMsg, String url, int actionId) {
                    }
                }, 4642);
    }

    /**
     * Only the stop control acts. Dismissing the popup runs its dismiss listener, which restores
     * the dimming and overlay; navigation, share and collection clicks fall through with no
     * effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation:
                break;
            case R.id.stop_popup:
                mPopupWindow.dismiss();
                break;
        }
    }
}
