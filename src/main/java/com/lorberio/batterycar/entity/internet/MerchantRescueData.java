/*
 * Gson model whose data list reuses the MyRescueData.DataEntity fields unchanged through an empty
 * subclass.
 */
package com.lorberio.batterycar.entity.internet;

import java.util.List;

/**
 * 商家收到的救援列表，每项与 MyRescueData 的救援项相同
 */
public class MerchantRescueData {

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity extends MyRescueData.DataEntity {
    }
}
