/*
 * Carries a list response of battery goods, as the class comment says: top-level rsp and res
 * strings and a list of DataEntity items. Each item has identifiers, prices, counts and text,
 * mostly as String with three int fields. It also has a nested ImageEntity holding three URL
 * strings and an image id, and an untyped the_props list. Every member is a plain get/set pair
 * with no checks, so any rule on these values lives in the code that fills or reads them.
 */
package com.lorberio.batterycar.entity.internet;

import java.util.List;

/**
 * 可以查询到的电池信息
 */
public class BatteryModelData {

    private String rsp;
    private String res;

    /**
     * getData hands back this same list reference rather than a copy, and it is null until set.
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
         * comments_count is a String while the three counts after it are int, so it must be parsed
         * before it can be compared with them.
         */
        private String comments_count;
        /**
         * The three int fields read 0 when never set, so here a 0 cannot be told apart from a
         * missing value.
         */
        private int common_total_point_nums;
        private int store;
        private int common_avg_num;
        private String image_default_id;

        /**
         * Holds one ImageEntity per item, which is null if none was given, so check it before
         * reading its URLs.
         */
        private ImageEntity image;
        private String default_product_id;
        private String marketable;
        private String bn;
        /**
         * price and mktprice are text, not numbers. Parse them, for example with BigDecimal,
         * before any sum or comparison: compared as strings, "10.00" sorts before "9.00".
         */
        private String price;
        /**
         * Declared as List<?>, so elements come out as Object and only null can be added through
         * this reference. Cast each element to its real type when reading.
         */
        private List<?> the_props;
        private String goods_id;
        private String name;
        private String brief;
        private String mktprice;

        public void setComments_count(String comments_count) {
            this.comments_count = comments_count;
        }

        public void setCommon_total_point_nums(int common_total_point_nums) {
            this.common_total_point_nums = common_total_point_nums;
        }

        public void setStore(int store) {
            this.store = store;
        }

        public void setCommon_avg_num(int common_avg_num) {
            this.common_avg_num = common_avg_num;
        }

        public void setImage_default_id(String image_default_id) {
            this.image_default_id = image_default_id;
        }

        public void setImage(ImageEntity image) {
            this.image = image;
        }

        public void setDefault_product_id(String default_product_id) {
            this.default_product_id = default_product_id;
        }

        public void setMarketable(String marketable) {
            this.marketable = marketable;
        }

        public void setBn(String bn) {
            this.bn = bn;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setThe_props(List<?> the_props) {
            this.the_props = the_props;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setBrief(String brief) {
            this.brief = brief;
        }

        public void setMktprice(String mktprice) {
            this.mktprice = mktprice;
        }

        public String getComments_count() {
            return comments_count;
        }

        public int getCommon_total_point_nums() {
            return common_total_point_nums;
        }

        public int getStore() {
            return store;
        }

        public int getCommon_avg_num() {
            return common_avg_num;
        }

        public String getImage_default_id() {
            return image_default_id;
        }

        public ImageEntity getImage() {
            return image;
        }

        public String getDefault_product_id() {
            return default_product_id;
        }

        public String getMarketable() {
            return marketable;
        }

        public String getBn() {
            return bn;
        }

        public String getPrice() {
            return price;
        }

        public List<?> getThe_props() {
            return the_props;
        }

        public String getGoods_id() {
            return goods_id;
        }

        public String getName() {
            return name;
        }

        public String getBrief() {
            return brief;
        }

        public String getMktprice() {
            return mktprice;
        }

        /**
         * A static nested class, so it can be created without an enclosing DataEntity. Its three
         * URL strings and image id are stored as given, with no format check.
         */
        public static class ImageEntity {
            private String l_url;
            private String s_url;
            private String m_url;
            private String image_id;

            public void setL_url(String l_url) {
                this.l_url = l_url;
            }

            public void setS_url(String s_url) {
                this.s_url = s_url;
            }

            public void setM_url(String m_url) {
                this.m_url = m_url;
            }

            public void setImage_id(String image_id) {
                this.image_id = image_id;
            }

            public String getL_url() {
                return l_url;
            }

            public String getS_url() {
                return s_url;
            }

            public String getM_url() {
                return m_url;
            }

            public String getImage_id() {
                return image_id;
            }
        }
    }
}
