/*
 * Parses the raw Alipay result string once in the constructor and keeps only the resultStatus
 * value.
 */
package com.lorberio.batterycar.ali;

/**
 * 支付宝返回的结果串，形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                // Takes the text between the first { and the last } of the part, so
                // resultStatus={9000} gives 9000; stays null when no part starts with
                // resultStatus.
                resultStatus = part.substring(part.indexOf("{") + 1, part.lastIndexOf("}"));
            }
        }
    }

    /**
     * 9000 支付成功，8000 等待确认，其余为失败或取消
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
