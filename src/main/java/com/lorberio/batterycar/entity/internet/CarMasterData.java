/*
 * Holds a car-owner response: rsp and res strings plus a list of DataEntity rows, each tying a
 * member_id to a car_id. A row also keeps its own id, a creation date, an alias, an is_owner flag,
 * a picture, a name and a mobile number. All of these are Strings that the class only stores and
 * returns.
 */
package com.lorberio.batterycar.entity.internet;

import java.util.List;

/**
 * method：车主
 */
public class CarMasterData {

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
        private String id;
        private String car_id;
        private String member_id;
        /**
         * create_date is raw text and no format is enforced here, so parse it wherever dates are
         * compared or sorted.
         */
        private String create_date;
        private String alias;
        /**
         * is_owner is a String, not a boolean, so test it with equals against the exact text the
         * data uses; == would compare object identity.
         */
        private String is_owner;
        private String pic;
        private String name;
        private String mobile;

        public void setId(String id) {
            this.id = id;
        }

        public void setCar_id(String car_id) {
            this.car_id = car_id;
        }

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public void setIs_owner(String is_owner) {
            this.is_owner = is_owner;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getId() {
            return id;
        }

        public String getCar_id() {
            return car_id;
        }

        public String getMember_id() {
            return member_id;
        }

        public String getCreate_date() {
            return create_date;
        }

        public String getAlias() {
            return alias;
        }

        public String getIs_owner() {
            return is_owner;
        }

        public String getPic() {
            return pic;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
