/*
 * Describes an order-list reply. data holds orderData, a list of orders, each with its id, status,
 * amount, times, contact details and a list of items, and each item has a product id, a name and a
 * picture URL. A single order and its items are Serializable and can be serialized together, while
 * the outer wrappers are not.
 */
package com.lorberio.batterycar.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * 订单列表
 */
public class OrderDetailEntity {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private List<OrderDataEntity> orderData;

        public List<OrderDataEntity> getOrderData() {
            return orderData;
        }

        /**
         * Every type reachable from this class also implements Serializable; adding a field of a
         * non-serializable type would make serializing an order fail.
         */
        public static class OrderDataEntity implements Serializable {
            private String order_id;
            /** active、finish、dead */
            private String status;
            private String amount;
            /** 下单时间(时间戳) */
            private String createtime;
            private String service_time;
            /**
             * Unlike the string fields, this is a primitive boolean, so a missing value reads as
             * false rather than null.
             */
            private boolean comment_status;
            private String bespeak_id;
            private String member_code;
            private String name;
            private String mobile;
            private List<ItemEntity> item;

            /**
             * These are the only setters in the model, so status and comment_status can be updated
             * on an order in place without reloading it.
             */
            public void setStatus(String status) {
                this.status = status;
            }

            public void setComment_status(boolean comment_status) {
                this.comment_status = comment_status;
            }

            public String getOrder_id() {
                return order_id;
            }

            public String getStatus() {
                return status;
            }

            public String getAmount() {
                return amount;
            }

            public String getCreatetime() {
                return createtime;
            }

            public String getService_time() {
                return service_time;
            }

            public boolean getComment_status() {
                return comment_status;
            }

            public String getBespeak_id() {
                return bespeak_id;
            }

            public String getMember_code() {
                return member_code;
            }

            public String getName() {
                return name;
            }

            public String getMobile() {
                return mobile;
            }

            public List<ItemEntity> getItem() {
                return item;
            }

            public static class ItemEntity implements Serializable {
                private String goods_name;
                /**
                 * A primitive int, so a missing product id reads as 0.
                 */
                private int product_id;
                private Goods_picEntity goods_pic;

                public String getGoods_name() {
                    return goods_name;
                }

                public int getProduct_id() {
                    return product_id;
                }

                public Goods_picEntity getGoods_pic() {
                    return goods_pic;
                }

                public static class Goods_picEntity implements Serializable {
                    private String m_url;

                    public String getM_url() {
                        return m_url;
                    }
                }
            }
        }
    }
}
