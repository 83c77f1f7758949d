/*
 * Holds app-wide mutable state in static fields (current location, bound car, user and battery
 * data, merchant lists and map markers), plus small helpers for strings, number rounding, view ids
 * and package checks. The marker lists come in pairs whose entries match by index, and
 * cleanLatLngList empties both pairs together to keep them aligned.
 */
package com.lorberio.batterycar.common.tools;

import android.content.pm.PackageManager;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.lorberio.batterycar.common.BatteryCarApplication;
import com.lorberio.batterycar.entity.internet.BatteryModelData;
import com.lorberio.batterycar.entity.internet.MerchantInfoListData;
import com.lorberio.batterycar.entity.internet.MerchantLocationData;
import com.lorberio.batterycar.entity.internet.UserInfoData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局数据与常用方法
 */
public class DataUtils {

    /** 当前位置的纬度、经度 */
    public static String LAT = "";
    /**
     * Empty until a location is stored.
     */
    public static String LNG = "";
    /** 当前位置的地址 */
    public static String nowAddress = "";
    /** 绑定车辆的ID */
    public static String carId = "";

    /** 用户信息 */
    public static UserInfoData sUserInfoData = null;
    /** 电池型号 */
    public static BatteryModelData sBatteryModelData = null;

    /** 商家列表 */
    public static List<MerchantInfoListData.DataEntity> sDataEntityListList = new ArrayList<>();
    /** 地图上的商家(救援)及其坐标，两表一一对应 */
    public static List<MerchantLocationData.DataEntity> sDataEntityListMap = new ArrayList<>();
    /**
     * Entry i is the coordinate of sDataEntityListMap entry i, so both lists must be added to and
     * cleared together.
     */
    public static List<LatLng> sLatLngList = new ArrayList<>();
    /** 首页地图上的商家(换电、维修)及其坐标，两表一一对应 */
    public static List<MerchantLocationData.DataEntity> sDataEntityListMapIndex = new ArrayList<>();
    /**
     * Index-matched with sDataEntityListMapIndex in the same way.
     */
    public static List<LatLng> sLatLngListIndex = new ArrayList<>();

    public static boolean isEmpty(CharSequence str) {
        // Unlike StringUtil.isEmpty, this accepts any CharSequence, such as an EditText's
        // Editable.
        return str == null || str.length() == 0;
    }

    /**
     * 数字字符串保留num位小数(四舍五入)
     */
    public static String getStringTwo(String number, int num) {
        // Non-numeric text throws NumberFormatException. For example, "2.345" with num 2 gives
        // 2.35, and "3" gives 3.00; toPlainString avoids exponent notation.
        return new BigDecimal(number.trim()).setScale(num, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 清空地图上的商家坐标及对应的商家
     */
    public static void cleanLatLngList() {
        sLatLngList.clear();
        sDataEntityListMap.clear();
        sLatLngListIndex.clear();
        sDataEntityListMapIndex.clear();
    }

    public static int generateViewId() {
        // View.generateViewId needs API level 17 or higher.
        return View.generateViewId();
    }

    /**
     * 是否安装了该包名的应用
     */
    public static boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when no installed package has that name,
            // and that is turned into false.
            BatteryCarApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
