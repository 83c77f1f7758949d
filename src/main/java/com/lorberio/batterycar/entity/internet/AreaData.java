/*
 * Holds a region-list response, which the class comment describes as a three-level province, city
 * and district picker. The object has rsp and res strings and a list of DataEntity rows, each with
 * region ids, a local name, a grade and a package value. The Gson annotation shows the rows are
 * read from JSON by field name; every member is a plain getter or setter with no checks.
 */
package com.lorberio.batterycar.entity.internet;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 功能：三级联动选择省市区
 */
public class AreaData  {
    private String rsp;
    private String res;

    /**
     * getData returns this list itself, not a copy, so a caller's edits change this object. The
     * field stays null until setData is called or the list is read in.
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
        private String region_id;
        private String local_name;
        private String p_region_id;
        private String region_grade;
        /**
         * Gson maps the JSON key "package" onto this field because package is a reserved word in
         * Java and cannot be a field name. The getter and setter keep the X suffix.
         */
        @SerializedName("package")
        private String packageX;

        public void setRegion_id(String region_id) {
            this.region_id = region_id;
        }

        public void setLocal_name(String local_name) {
            this.local_name = local_name;
        }

        public void setP_region_id(String p_region_id) {
            this.p_region_id = p_region_id;
        }

        public void setRegion_grade(String region_grade) {
            this.region_grade = region_grade;
        }

        public void setPackageX(String packageX) {
            this.packageX = packageX;
        }

        public String getRegion_id() {
            return region_id;
        }

        public String getLocal_name() {
            return local_name;
        }

        public String getP_region_id() {
            return p_region_id;
        }

        public String getRegion_grade() {
            return region_grade;
        }

        public String getPackageX() {
            return packageX;
        }
    }
}
