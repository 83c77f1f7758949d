/*
 * Holds a battery-count response, per the class comment: rsp and res strings plus a list of
 * DataEntity rows. Each row ties a member code and a goods id and name to two counts, init_count
 * and count, with both counts kept as text. Only getters and setters are present.
 */
package com.lorberio.batterycar.entity.internet;

import java.util.List;

/**
 * method：电池数量
 */
public class BatteryNumData {

    private String rsp;
    private String res;

    private List<DataEntity> data;

    public void setRsp(String rsp) {
        this.rsp = rsp;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public String getRsp() {
        return rsp;
    }

    public String getRes() {
        return res;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String count_id;
        private String member_code;
        private String goods_id;
        private String goods_name;
        /**
         * Both counts are Strings, so parse them before arithmetic: Integer.parseInt("5") -
         * Integer.parseInt("3") gives 2. Compared as strings, "10" sorts before "9".
         */
        private String init_count;
        private String count;

        public void setCount_id(String count_id) {
            this.count_id = count_id;
        }

        public void setMember_code(String member_code) {
            this.member_code = member_code;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public void setGoods_name(String goods_name) {
            this.goods_name = goods_name;
        }

        public void setInit_count(String init_count) {
            this.init_count = init_count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getCount_id() {
            return count_id;
        }

        public String getMember_code() {
            return member_code;
        }

        public String getGoods_id() {
            return goods_id;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public String getInit_count() {
            return init_count;
        }

        public String getCount() {
            return count;
        }
    }
}
