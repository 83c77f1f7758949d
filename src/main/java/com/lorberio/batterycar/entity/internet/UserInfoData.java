/*
 * Holds a user-info result as a two-level bean: an outer object with two string fields, plus a
 * nested DataEntity that carries the member's profile, points and coupon values. Nothing here
 * computes or validates anything. Callers fill each field through its setter and read it back
 * through the matching getter, and every object stays mutable and unsynchronized. Until they are
 * set, String fields read as null, int fields read as 0, and getData returns null, so readers must
 * check it before reaching into the profile.
 */
package com.lorberio.batterycar.entity.internet;

public class UserInfoData {

    private String rsp;

    /**
     * The nested profile stays null until setData is called, so getData can return null on a
     * freshly built instance.
     */
    private DataEntity data;
    private String res;

    public void setRsp(String rsp) {
        this.rsp = rsp;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getRsp() {
        return rsp;
    }

    public DataEntity getData() {
        return data;
    }

    public String getRes() {
        return res;
    }

    /**
     * Static nested class, so it can be created without an outer UserInfoData and attached
     * afterwards through setData.
     */
    public static class DataEntity {
        /**
         * The numeric fields (member_id, point, usage_point, coupon) are primitive ints, so a
         * value that was never set cannot be told apart from a real 0.
         */
        private int member_id;
        private String uname;
        private String name;
        private int point;
        private int usage_point;
        private String email;
        private String member_lv;
        private String levelname;
        private String advance;
        private String sex;
        private int coupon;
        /**
         * car_id is a String while member_id is an int, so the two identifiers are not
         * interchangeable without conversion.
         */
        private String car_id;
        private String alias;
        private String pic;
        private String nickname;

        public int getMember_id() {
            return member_id;
        }

        public void setMember_id(int member_id) {
            this.member_id = member_id;
        }

        public String getUname() {
            return uname;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPoint() {
            return point;
        }

        public void setPoint(int point) {
            this.point = point;
        }

        public int getUsage_point() {
            return usage_point;
        }

        public void setUsage_point(int usage_point) {
            this.usage_point = usage_point;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getMember_lv() {
            return member_lv;
        }

        public void setMember_lv(String member_lv) {
            this.member_lv = member_lv;
        }

        public String getLevelname() {
            return levelname;
        }

        public void setLevelname(String levelname) {
            this.levelname = levelname;
        }

        public String getAdvance() {
            return advance;
        }

        public void setAdvance(String advance) {
            this.advance = advance;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public int getCoupon() {
            return coupon;
        }

        public void setCoupon(int coupon) {
            this.coupon = coupon;
        }

        public String getCar_id() {
            return car_id;
        }

        public void setCar_id(String car_id) {
            this.car_id = car_id;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
