/*
 * Holds one order's details as a plain mutable record: an outer object with two strings, rsp and
 * res, plus a single nested DataEntity that carries the order's buyer, receiver, business, fee,
 * payment and shipping fields. Each field is reached only through its own setter and getter, which
 * store and return the value unchanged with no validation, parsing or copying. Nothing is computed
 * from the fields, so callers that need numbers, coordinates or flags must convert the strings
 * themselves. Calls may come in any order; a getter called before its setter returns null, 0 or
 * false, depending on the field's type.
 */
package com.lorberio.batterycar.entity.internet;

/**
 * Wraps exactly one DataEntity rather than a list, unlike the other wrapper classes here. getData
 * returns null until setData is called, so callers must check it before reading nested fields.
 */
public class OrderDetailsData {
    private String rsp;
    private String res;
    /**
     * Held by reference: setData keeps the caller's object, so later changes made through either
     * reference also show through getData.
     */
    private DataEntity data;

    public void setRsp(String rsp) {
        this.rsp = rsp;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setRes(String res) {
        this.res = res;
    }

    /**
     * Returned exactly as set; this class never compares rsp or res against any expected value, so
     * whatever they signal is decided by the caller.
     */
    public String getRsp() {
        return rsp;
    }

    /**
     * Returns the stored instance itself, not a copy; null means setData was never called or was
     * given null.
     */
    public DataEntity getData() {
        return data;
    }

    public String getRes() {
        return res;
    }

    /**
     * Static nested class, so an instance can be built on its own with new
     * OrderDetailsData.DataEntity() and attached later through setData. Most fields are String,
     * even those named for fees, times or coordinates; six are Object, two are int and one is
     * boolean.
     */
    public static class DataEntity {
        private String is_cod;
        private String status;
        private String buyer_uname;
        private String pay_status;
        /**
         * Fee fields such as this one, payed_fee, discount_fee and total_trade_fee are kept as
         * text. Adding two of them with + concatenates, so "1" + "2" gives "12", not 3. Callers
         * must parse them first, and the parse throws on a null or empty value.
         */
        private String invoice_fee;
        /**
         * Time fields such as this one, lastmodify, modified and created are stored with no format
         * enforced, so any ordering or arithmetic on them needs parsing by the caller.
         */
        private String bespeak_time;
        private String receiver_zip;
        private String receiver_phone;
        private String payed_fee;
        private String lastmodify;
        private String buyer_phone;
        /**
         * Kept as text; the class never applies it to total_currency_fee or to any other amount,
         * so any conversion is up to the caller.
         */
        private String currency_rate;
        private String buyer_obtain_point_fee;
        /**
         * Typed Object, so the set value comes back with no declared type, and a caller must test
         * it with instanceof before casting, because a wrong cast throws ClassCastException. The
         * same holds for buyer_email, buyer_zip, shipping_tid, shipping_type and trade_memo.
         */
        private Object buyer_address;
        private String discount_fee;
        private String protect_fee;
        private String receiver_state;
        private String title;
        private Object buyer_email;
        private String receiver_city;
        private String business_name;
        private String goods_discount_fee;
        private String total_trade_fee;
        private String buyer_mobile;
        private String modified;
        private String pay_cost;
        /**
         * Primitive int, so it reads 0 until set and can never be null; a fresh entity and one
         * given setOrders_number(0) look identical. No code here ties this count to the orders
         * string.
         */
        private int orders_number;
        private String currency;
        private String payment_tid;
        private Object buyer_zip;
        /**
         * Primitive boolean defaulting to false, so an entity never given setHas_invoice reports
         * false, while invoice_title and invoice_fee stay null until set.
         */
        private boolean has_invoice;
        private Object shipping_tid;
        private String member_code;
        /**
         * A single String, not a list; any structure inside it is left unparsed here.
         */
        private String orders;
        private String buyer_memo;
        private String business_mobile;
        private String receiver_address;
        private String receiver_email;
        private String tid;
        private String receiver_district;
        private String orders_discount_fee;
        private String shipping_fee;
        private String invoice_title;
        private String is_protect;
        private String receiver_name;
        private Object shipping_type;
        private String point_fee;
        /**
         * Coordinates stay text. Double.parseDouble throws NullPointerException on null and
         * NumberFormatException on an empty or malformed string, so check before converting;
         * business_longitude follows the same rule.
         */
        private String business_latitude;
        private String receiver_time;
        private String buyer_name;
        private String created;
        private String business_addr;
        private Object trade_memo;
        private String total_currency_fee;
        private String total_weight;
        /**
         * Also one String despite the plural name; splitting it into entries is left to the
         * caller.
         */
        private String payment_lists;
        private String payment_type;
        private String business_longitude;
        /**
         * An int, while member_code and the other identifiers are String, so it reads 0 when never
         * set instead of null.
         */
        private int buyer_id;
        private String total_goods_fee;
        private String receiver_mobile;
        private String ship_status;

        /**
         * Setters such as this one store the argument as is, including null or empty strings; none
         * trims, validates or converts.
         */
        public void setIs_cod(String is_cod) {
            this.is_cod = is_cod;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setBuyer_uname(String buyer_uname) {
            this.buyer_uname = buyer_uname;
        }

        public void setPay_status(String pay_status) {
            this.pay_status = pay_status;
        }

        public void setInvoice_fee(String invoice_fee) {
            this.invoice_fee = invoice_fee;
        }

        public void setBespeak_time(String bespeak_time) {
            this.bespeak_time = bespeak_time;
        }

        public void setReceiver_zip(String receiver_zip) {
            this.receiver_zip = receiver_zip;
        }

        public void setReceiver_phone(String receiver_phone) {
            this.receiver_phone = receiver_phone;
        }

        public void setPayed_fee(String payed_fee) {
            this.payed_fee = payed_fee;
        }

        public void setLastmodify(String lastmodify) {
            this.lastmodify = lastmodify;
        }

        public void setBuyer_phone(String buyer_phone) {
            this.buyer_phone = buyer_phone;
        }

        public void setCurrency_rate(String currency_rate) {
            this.currency_rate = currency_rate;
        }

        public void setBuyer_obtain_point_fee(String buyer_obtain_point_fee) {
            this.buyer_obtain_point_fee = buyer_obtain_point_fee;
        }

        /**
         * Accepts any object, so one instance may hold a String and another a map or number;
         * readers must handle each case they can receive.
         */
        public void setBuyer_address(Object buyer_address) {
            this.buyer_address = buyer_address;
        }

        public void setDiscount_fee(String discount_fee) {
            this.discount_fee = discount_fee;
        }

        public void setProtect_fee(String protect_fee) {
            this.protect_fee = protect_fee;
        }

        public void setReceiver_state(String receiver_state) {
            this.receiver_state = receiver_state;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setBuyer_email(Object buyer_email) {
            this.buyer_email = buyer_email;
        }

        public void setReceiver_city(String receiver_city) {
            this.receiver_city = receiver_city;
        }

        public void setBusiness_name(String business_name) {
            this.business_name = business_name;
        }

        public void setGoods_discount_fee(String goods_discount_fee) {
            this.goods_discount_fee = goods_discount_fee;
        }

        public void setTotal_trade_fee(String total_trade_fee) {
            this.total_trade_fee = total_trade_fee;
        }

        public void setBuyer_mobile(String buyer_mobile) {
            this.buyer_mobile = buyer_mobile;
        }

        public void setModified(String modified) {
            this.modified = modified;
        }

        public void setPay_cost(String pay_cost) {
            this.pay_cost = pay_cost;
        }

        /**
         * Negative values are stored as well; there is no range check.
         */
        public void setOrders_number(int orders_number) {
            this.orders_number = orders_number;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setPayment_tid(String payment_tid) {
            this.payment_tid = payment_tid;
        }

        public void setBuyer_zip(Object buyer_zip) {
            this.buyer_zip = buyer_zip;
        }

        public void setHas_invoice(boolean has_invoice) {
            this.has_invoice = has_invoice;
        }

        public void setShipping_tid(Object shipping_tid) {
            this.shipping_tid = shipping_tid;
        }

        public void setMember_code(String member_code) {
            this.member_code = member_code;
        }

        public void setOrders(String orders) {
            this.orders = orders;
        }

        public void setBuyer_memo(String buyer_memo) {
            this.buyer_memo = buyer_memo;
        }

        public void setBusiness_mobile(String business_mobile) {
            this.business_mobile = business_mobile;
        }

        public void setReceiver_address(String receiver_address) {
            this.receiver_address = receiver_address;
        }

        public void setReceiver_email(String receiver_email) {
            this.receiver_email = receiver_email;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public void setReceiver_district(String receiver_district) {
            this.receiver_district = receiver_district;
        }

        public void setOrders_discount_fee(String orders_discount_fee) {
            this.orders_discount_fee = orders_discount_fee;
        }

        public void setShipping_fee(String shipping_fee) {
            this.shipping_fee = shipping_fee;
        }

        public void setInvoice_title(String invoice_title) {
            this.invoice_title = invoice_title;
        }

        public void setIs_protect(String is_protect) {
            this.is_protect = is_protect;
        }

        public void setReceiver_name(String receiver_name) {
            this.receiver_name = receiver_name;
        }

        public void setShipping_type(Object shipping_type) {
            this.shipping_type = shipping_type;
        }

        public void setPoint_fee(String point_fee) {
            this.point_fee = point_fee;
        }

        public void setBusiness_latitude(String business_latitude) {
            this.business_latitude = business_latitude;
        }

        public void setReceiver_time(String receiver_time) {
            this.receiver_time = receiver_time;
        }

        public void setBuyer_name(String buyer_name) {
            this.buyer_name = buyer_name;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public void setBusiness_addr(String business_addr) {
            this.business_addr = business_addr;
        }

        public void setTrade_memo(Object trade_memo) {
            this.trade_memo = trade_memo;
        }

        public void setTotal_currency_fee(String total_currency_fee) {
            this.total_currency_fee = total_currency_fee;
        }

        public void setTotal_weight(String total_weight) {
            this.total_weight = total_weight;
        }

        public void setPayment_lists(String payment_lists) {
            this.payment_lists = payment_lists;
        }

        public void setPayment_type(String payment_type) {
            this.payment_type = payment_type;
        }

        public void setBusiness_longitude(String business_longitude) {
            this.business_longitude = business_longitude;
        }

        /**
         * Takes an int, so a caller holding the id as text must parse it first, and a value above
         * 2147483647 cannot be passed.
         */
        public void setBuyer_id(int buyer_id) {
            this.buyer_id = buyer_id;
        }

        public void setTotal_goods_fee(String total_goods_fee) {
            this.total_goods_fee = total_goods_fee;
        }

        public void setReceiver_mobile(String receiver_mobile) {
            this.receiver_mobile = receiver_mobile;
        }

        public void setShip_status(String ship_status) {
            this.ship_status = ship_status;
        }

        /**
         * Returns the raw string; no conversion to boolean happens here, unlike has_invoice, which
         * is already boolean.
         */
        public String getIs_cod() {
            return is_cod;
        }

        public String getStatus() {
            return status;
        }

        public String getBuyer_uname() {
            return buyer_uname;
        }

        public String getPay_status() {
            return pay_status;
        }

        public String getInvoice_fee() {
            return invoice_fee;
        }

        public String getBespeak_time() {
            return bespeak_time;
        }

        public String getReceiver_zip() {
            return receiver_zip;
        }

        public String getReceiver_phone() {
            return receiver_phone;
        }

        public String getPayed_fee() {
            return payed_fee;
        }

        public String getLastmodify() {
            return lastmodify;
        }

        public String getBuyer_phone() {
            return buyer_phone;
        }

        public String getCurrency_rate() {
            return currency_rate;
        }

        public String getBuyer_obtain_point_fee() {
            return buyer_obtain_point_fee;
        }

        /**
         * Returns the Object as stored, or null when never set; cast only after an instanceof
         * check.
         */
        public Object getBuyer_address() {
            return buyer_address;
        }

        public String getDiscount_fee() {
            return discount_fee;
        }

        public String getProtect_fee() {
            return protect_fee;
        }

        public String getReceiver_state() {
            return receiver_state;
        }

        public String getTitle() {
            return title;
        }

        public Object getBuyer_email() {
            return buyer_email;
        }

        public String getReceiver_city() {
            return receiver_city;
        }

        public String getBusiness_name() {
            return business_name;
        }

        public String getGoods_discount_fee() {
            return goods_discount_fee;
        }

        /**
         * Returned as text. The class never checks it against total_goods_fee, shipping_fee or the
         * discount fields, so a total that disagrees with them passes through unchanged.
         */
        public String getTotal_trade_fee() {
            return total_trade_fee;
        }

        public String getBuyer_mobile() {
            return buyer_mobile;
        }

        public String getModified() {
            return modified;
        }

        public String getPay_cost() {
            return pay_cost;
        }

        public int getOrders_number() {
            return orders_number;
        }

        public String getCurrency() {
            return currency;
        }

        public String getPayment_tid() {
            return payment_tid;
        }

        public Object getBuyer_zip() {
            return buyer_zip;
        }

        public boolean getHas_invoice() {
            return has_invoice;
        }

        public Object getShipping_tid() {
            return shipping_tid;
        }

        public String getMember_code() {
            return member_code;
        }

        public String getOrders() {
            return orders;
        }

        public String getBuyer_memo() {
            return buyer_memo;
        }

        public String getBusiness_mobile() {
            return business_mobile;
        }

        public String getReceiver_address() {
            return receiver_address;
        }

        public String getReceiver_email() {
            return receiver_email;
        }

        public String getTid() {
            return tid;
        }

        public String getReceiver_district() {
            return receiver_district;
        }

        public String getOrders_discount_fee() {
            return orders_discount_fee;
        }

        public String getShipping_fee() {
            return shipping_fee;
        }

        public String getInvoice_title() {
            return invoice_title;
        }

        public String getIs_protect() {
            return is_protect;
        }

        public String getReceiver_name() {
            return receiver_name;
        }

        public Object getShipping_type() {
            return shipping_type;
        }

        public String getPoint_fee() {
            return point_fee;
        }

        public String getBusiness_latitude() {
            return business_latitude;
        }

        public String getReceiver_time() {
            return receiver_time;
        }

        public String getBuyer_name() {
            return buyer_name;
        }

        public String getCreated() {
            return created;
        }

        public String getBusiness_addr() {
            return business_addr;
        }

        /**
         * Same rule as the other Object getters: the result may be null or of any type.
         */
        public Object getTrade_memo() {
            return trade_memo;
        }

        public String getTotal_currency_fee() {
            return total_currency_fee;
        }

        public String getTotal_weight() {
            return total_weight;
        }

        public String getPayment_lists() {
            return payment_lists;
        }

        public String getPayment_type() {
            return payment_type;
        }

        public String getBusiness_longitude() {
            return business_longitude;
        }

        public int getBuyer_id() {
            return buyer_id;
        }

        public String getTotal_goods_fee() {
            return total_goods_fee;
        }

        public String getReceiver_mobile() {
            return receiver_mobile;
        }

        /**
         * Like every getter here, returns the field as last set, so two reads with no setter call
         * between them give the same reference.
         */
        public String getShip_status() {
            return ship_status;
        }
    }
}
