/*
 * Holds a list of log entries in the same rsp, res and data wrapper shape as the other list
 * classes; each DataEntity carries ids, an operator, a time and text fields for one entry. Every
 * field is a String, stored and returned unchanged, and the list is kept by reference as set.
 * Entries stay in whatever order the caller supplied; nothing sorts them by alttime.
 */
package com.lorberio.batterycar.entity.internet;

import java.util.List;

public class RescueStatusData {
    private String rsp;
    private String res;
    /**
     * Null until setData is called, so check it before iterating.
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

    /**
     * Every field, including the ids and alttime, is a String that reads null until set.
     */
    public static class DataEntity {
        private String log_id;
        private String rel_id;
        private String op_id;
        private String op_name;
        private String alttime;
        private String behavior;
        private String result;
        private String log_text;
        private String addon;
        /**
         * Text, not boolean, so a caller must compare it against the exact strings it expects;
         * nothing here converts it to true or false.
         */
        private String disabled;

        public void setLog_id(String log_id) {
            this.log_id = log_id;
        }

        public void setRel_id(String rel_id) {
            this.rel_id = rel_id;
        }

        public void setOp_id(String op_id) {
            this.op_id = op_id;
        }

        public void setOp_name(String op_name) {
            this.op_name = op_name;
        }

        public void setAlttime(String alttime) {
            this.alttime = alttime;
        }

        public void setBehavior(String behavior) {
            this.behavior = behavior;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public void setLog_text(String log_text) {
            this.log_text = log_text;
        }

        /**
         * Held as one opaque String; nothing here parses it.
         */
        public void setAddon(String addon) {
            this.addon = addon;
        }

        public void setDisabled(String disabled) {
            this.disabled = disabled;
        }

        public String getLog_id() {
            return log_id;
        }

        public String getRel_id() {
            return rel_id;
        }

        public String getOp_id() {
            return op_id;
        }

        public String getOp_name() {
            return op_name;
        }

        public String getAlttime() {
            return alttime;
        }

        public String getBehavior() {
            return behavior;
        }

        public String getResult() {
            return result;
        }

        public String getLog_text() {
            return log_text;
        }

        public String getAddon() {
            return addon;
        }

        public String getDisabled() {
            return disabled;
        }
    }
}
