/*
 * Turns an original price and a promotion rule into the final price string. It uses BigDecimal so
 * amounts stay exact, and rounds every result to one decimal place.
 */
package com.lorberio.batterycar.main.tools;

import android.util.Log;

import java.math.BigDecimal;

public class Calculate {
    /** 根据   不同的方案   计算出最后的价格
     *  method  传递方案
     *  variable  方案数值（固定值或百分比）
     *  value   原价
     * */
    public static String calculatePrice(String method,String variable,String value){
        String total="0";
        BigDecimal iVariable=new BigDecimal(variable);
        BigDecimal ivalue=new BigDecimal(value);
        Log.d("CALCULATE","iVariable==>"+iVariable+" ivalue==>"+ivalue);
        // An unknown method matches no case and returns the initial "0". A variable or value that
        // is not numeric has already thrown NumberFormatException above.
        switch (method){
            case "b2c_promotion_solutions_byfixed"://固定减价
                total=priceFormat(String.valueOf(ivalue.subtract(iVariable)));
                break;
            case "b2c_promotion_solutions_bypercent"://百分比
                //计算折后价
                BigDecimal discount=ivalue.multiply(iVariable).movePointLeft(2);
                total=priceFormat(String.valueOf(ivalue.subtract(discount)));
                break;
            case "b2c_promotion_solutions_topercent"://百分比
                //计算支付的现价
                BigDecimal payPrice=ivalue.multiply(iVariable).movePointLeft(2);
                total=priceFormat(String.valueOf(payPrice));
                break;
            case "b2c_promotion_solutions_tofixed"://固定现价
                total=priceFormat(String.valueOf(iVariable));
                break;
        }
        Log.d("CALCULATE","iVariable==>"+iVariable+" ivalue==>"+ivalue+"  total==>"+total);
        return total;
    }

    private static String priceFormat(String money){
        BigDecimal resultBig = new BigDecimal(money);
        // Rounds half-up to one place: 12.35 becomes 12.4, and 12.34 becomes 12.3.
        resultBig = resultBig.setScale(1, BigDecimal.ROUND_HALF_UP);
        return String.valueOf(resultBig);
    }
}
