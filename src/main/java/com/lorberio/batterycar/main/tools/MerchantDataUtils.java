/*
 * Shared static merchant ID and business status, defaulting to empty and "0".
 */
package com.lorberio.batterycar.main.tools;

public class MerchantDataUtils {


    /**
     * 商家ID
     */
    public static String  MerchantCode="";
    /** 营业状态 */
    public static   String  MerchantStatus="0";

}
