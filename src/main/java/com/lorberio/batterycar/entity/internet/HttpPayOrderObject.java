/*
 * Wraps a payment-order response, per the class comment: res and rsp strings and a single
 * DataEntity rather than a list. DataEntity holds the payment's ids, amounts, status, timing ints
 * and trade and account details. It also holds a shopName and a list of OrdersEntity entries, each
 * with a rel_id, money, pay_object, bill id and bill type. Neither DataEntity nor OrdersEntity is
 * static, so each instance is bound to an enclosing one. All members are get/set pairs.
 */
package com.lorberio.batterycar.entity.internet;

import java.util.List;

/**
 * description：支付单返回封装
 */
public class HttpPayOrderObject {

    private String res;

    private String rsp;
    /**
     * A single object, unlike the lists the other responses carry. getData returns null until
     * setData runs.
     */
    private DataEntity data;

    public void setRes(String res) {
        this.res = res;
    }

    public void setRsp(String rsp) {
        this.rsp = rsp;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public String getRes() {
        return res;
    }

    public String getRsp() {
        return rsp;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Not static: outside code must write outer.new DataEntity() using an existing
     * HttpPayOrderObject. Each DataEntity then keeps a hidden reference to that outer object.
     */
    public class DataEntity {
        private String member_id;
        private String op_id;
        private String payment_id;
        /**
         * money and cur_money are text amounts, so convert them with BigDecimal before arithmetic.
         * new BigDecimal("0.10").add(new BigDecimal("0.20")) gives exactly 0.30, whereas adding
         * doubles gives 0.30000000000000004.
         */
        private String money;
        private String cur_money;
        private String status;
        /**
         * paycost is an int, unlike the String amounts around it, and it reads 0 when never set.
         */
        private int paycost;
        private String body;
        private String pay_type;
        private String memo;
        /**
         * The three t_ values are int, so each must fit in 32 bits (at most 2147483647), and any
         * one never set reads 0.
         */
        private int t_begin;
        private int t_payed;
        private int t_confirm;
        private String pay_object;
        /**
         * rel_id and pay_object also appear on each OrdersEntity, and nothing here keeps these
         * top-level values in step with those in orders.
         */
        private String rel_id;
        private String trade_no;
        private String bank;
        private String pay_account;
        private String currency;
        private String return_url;
        private String account;
        private String pay_name;
        private String ip;
        private String pay_app_id;
        private String pay_ver;

        /**
         * shopName is camel case, unlike the underscore names around it, and its getter and setter
         * sit with those of orders at the end of the class.
         */
        private String shopName;

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }

        public void setOp_id(String op_id) {
            this.op_id = op_id;
        }

        public void setPayment_id(String payment_id) {
            this.payment_id = payment_id;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public void setCur_money(String cur_money) {
            this.cur_money = cur_money;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setPaycost(int paycost) {
            this.paycost = paycost;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setPay_type(String pay_type) {
            this.pay_type = pay_type;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public void setT_begin(int t_begin) {
            this.t_begin = t_begin;
        }

        public void setT_payed(int t_payed) {
            this.t_payed = t_payed;
        }

        public void setT_confirm(int t_confirm) {
            this.t_confirm = t_confirm;
        }

        public void setPay_object(String pay_object) {
            this.pay_object = pay_object;
        }

        public void setRel_id(String rel_id) {
            this.rel_id = rel_id;
        }

        public void setTrade_no(String trade_no) {
            this.trade_no = trade_no;
        }

        public void setBank(String bank) {
            this.bank = bank;
        }

        public void setPay_account(String pay_account) {
            this.pay_account = pay_account;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setReturn_url(String return_url) {
            this.return_url = return_url;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setPay_name(String pay_name) {
            this.pay_name = pay_name;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setPay_app_id(String pay_app_id) {
            this.pay_app_id = pay_app_id;
        }

        public void setPay_ver(String pay_ver) {
            this.pay_ver = pay_ver;
        }

        public String getMember_id() {
            return member_id;
        }

        public String getOp_id() {
            return op_id;
        }

        public String getPayment_id() {
            return payment_id;
        }

        public String getMoney() {
            return money;
        }

        public String getCur_money() {
            return cur_money;
        }

        public String getStatus() {
            return status;
        }

        public int getPaycost() {
            return paycost;
        }

        public String getBody() {
            return body;
        }

        public String getPay_type() {
            return pay_type;
        }

        public String getMemo() {
            return memo;
        }

        public int getT_begin() {
            return t_begin;
        }

        public int getT_payed() {
            return t_payed;
        }

        public int getT_confirm() {
            return t_confirm;
        }

        public String getPay_object() {
            return pay_object;
        }

        public String getRel_id() {
            return rel_id;
        }

        public String getTrade_no() {
            return trade_no;
        }

        public String getBank() {
            return bank;
        }

        public String getPay_account() {
            return pay_account;
        }

        public String getCurrency() {
            return currency;
        }

        public String getReturn_url() {
            return return_url;
        }

        public String getAccount() {
            return account;
        }

        public String getPay_name() {
            return pay_name;
        }

        public String getIp() {
            return ip;
        }

        public String getPay_app_id() {
            return pay_app_id;
        }

        public String getPay_ver() {
            return pay_ver;
        }

        /**
         * A non-static inner class of DataEntity, so creating one needs a DataEntity, as in
         * data.new OrdersEntity(). That DataEntity in turn needs an HttpPayOrderObject.
         */
        public class OrdersEntity {

            private String rel_id;
            /**
             * Each order's money is a String, so totals need parsing: as BigDecimal, "12.50" plus
             * "7.50" gives 20.00.
             */
            private String money;
            private String pay_object;
            private String bill_id;
            private String bill_type;

            public void setRel_id(String rel_id) {
                this.rel_id = rel_id;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public void setPay_object(String pay_object) {
                this.pay_object = pay_object;
            }

            public void setBill_id(String bill_id) {
                this.bill_id = bill_id;
            }

            public void setBill_type(String bill_type) {
                this.bill_type = bill_type;
            }

            public String getRel_id() {
                return rel_id;
            }

            public String getMoney() {
                return money;
            }

            public String getPay_object() {
                return pay_object;
            }

            public String getBill_id() {
                return bill_id;
            }

            public String getBill_type() {
                return bill_type;
            }
        }

        /**
         * Declared after the OrdersEntity body, which Java allows. getOrders returns this list
         * itself, and it is null until setOrders is called.
         */
        private List<OrdersEntity> orders;

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public List<OrdersEntity> getOrders() {
            return orders;
        }

        public void setOrders(List<OrdersEntity> orders) {
            this.orders = orders;
        }

    }
}
