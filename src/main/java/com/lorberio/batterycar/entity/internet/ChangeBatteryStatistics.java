/*
 * Holds a response for battery-change statistics: rsp and res strings and a list of DataEntity
 * rows. Each row records a create_time, a goods id and goods_name, a member_id, a name and a pic,
 * all as unchecked Strings. The getters return the stored values unchanged.
 */
package com.lorberio.batterycar.entity.internet;

import java.util.List;

/**
 * method：更换电池统计
 */
public class ChangeBatteryStatistics {

    private String rsp;
    private String res;

    /**
     * null until setData is called. getData returns this list itself, so callers must check for
     * null and should not expect a copy.
     */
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
        /**
         * The timestamp is kept as text, so sorting rows by it compares characters, not times.
         */
        private String create_time;
        private String goods_id;
        private String name;
        private String member_id;
        private String goods_name;
        private String pic;

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }

        public void setGoods_name(String goods_name) {
            this.goods_name = goods_name;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getGoods_id() {
            return goods_id;
        }

        public String getName() {
            return name;
        }

        public String getMember_id() {
            return member_id;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public String getPic() {
            return pic;
        }
    }
}
