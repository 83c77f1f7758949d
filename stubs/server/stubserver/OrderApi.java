// Stand-in for the shop API (part of it): cart, coupons and share codes, orders and bookings,
// payments (from the balance, and recharges), the balance history and reviews.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stubserver.ShopServer.action;
import static stubserver.ShopServer.fail;
import static stubserver.ShopServer.now;
import static stubserver.ShopServer.page;
import static stubserver.ShopServer.rec;
import static stubserver.ShopServer.status;
import static stubserver.ShopServer.succ;
import static stubserver.ShopStore.filter;
import static stubserver.ShopStore.find;
import static stubserver.ShopStore.str;

public class OrderApi {
    /** Order pictures are absolute: the app shows goods_pic.m_url as it is. */
    static final String IMAGE_HOST = "http://www.shop.example/";

    static void register() {
        ShopServer.register("b2c.member.remove_cart", OrderApi::removeCart);
        ShopServer.register("b2c.member.add_cart", OrderApi::addCart);
        ShopServer.register("b2c.member.add_coupon", OrderApi::addCoupon);
        ShopServer.register("b2c.member.get_coupon_list", q -> couponList(q, true));
        ShopServer.register("b2c.member.get_history_coupon_list", q -> couponList(q, false));
        ShopServer.register("b2c.member.get_coupon_count", OrderApi::couponCount);
        ShopServer.register("b2c.member.generate_share_coupon", OrderApi::generateShareCoupon);
        ShopServer.register("b2c.member.exchange_share_coupon", OrderApi::exchangeShareCoupon);
        ShopServer.register("b2c.order.create", OrderApi::createOrder);
        ShopServer.register("mobileapp.bespeak.add_bespeak", OrderApi::addBespeak);
        ShopServer.register("b2c.member.dopayment", OrderApi::doPayment);
        ShopServer.register("b2c.payment.advance", OrderApi::advance);
        ShopServer.register("b2c.member.get_order_list", OrderApi::orderList);
        ShopServer.register("b2c.order.detail", OrderApi::orderDetail);
        ShopServer.register("b2c.order.status_update", OrderApi::statusUpdate);
        ShopServer.register("b2c.member.get_balance_list", OrderApi::balanceList);
        ShopServer.register("mobileapp.comment.add_comments", OrderApi::addComments);
    }

    // ---- cart ----

    /** The member's cart {member_id, items:[{goods_id, product_id, num}], coupon}, made on first use. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> cart(String memberId) {
        Map<String, Object> cart = find(ShopStore.carts, "member_id", memberId);
        if (cart == null) {
            cart = rec("member_id", memberId, "items", new ArrayList<Map<String, Object>>(), "coupon", "");
            ShopStore.carts.add(cart);
        }
        return cart;
    }

    static String removeCart(ShopRequest q) {
        ShopStore.carts.remove(find(ShopStore.carts, "member_id", str(q.member(), "member_id")));
        return action(true, "购物车已清空");
    }

    @SuppressWarnings("unchecked")
    static String addCart(ShopRequest q) {
        Map<String, Object> m = q.member();
        if (find(ShopStore.goods, "goods_id", q.param("goods_id")) == null) {
            return fail("商品不存在");
        }
        int num = q.param("num").matches("[1-9]\\d{0,3}") ? Integer.parseInt(q.param("num")) : 1;
        List<Map<String, Object>> items = (List<Map<String, Object>>) cart(str(m, "member_id")).get("items");
        Map<String, Object> item = find(items, "goods_id", q.param("goods_id"));
        if (item == null) {
            item = rec("goods_id", q.param("goods_id"), "product_id", q.param("product_id"), "num", 0);
            items.add(item);
        }
        item.put("num", (Integer) item.get("num") + num);
        return action(true, "已加入购物车");
    }

    /** Puts a usable coupon of the member on the cart; the order made from it then uses it. */
    static String addCoupon(ShopRequest q) {
        Map<String, Object> m = q.member();
        Map<String, Object> c = usableCoupon(str(m, "member_id"), q.param("coupon"));
        if (c == null) {
            return action(false, "优惠券不可用");
        }
        cart(str(m, "member_id")).put("coupon", str(c, "memc_code"));
        return action(true, "优惠券已使用");
    }

    // ---- coupons and share codes ----

    static boolean usable(Map<String, Object> c) {
        return "0".equals(str(c, "used")) && Long.parseLong(str(c, "to_time")) > now();
    }

    static Map<String, Object> usableCoupon(String memberId, String code) {
        for (Map<String, Object> c : filter(ShopStore.memberCoupons, "member_id", memberId)) {
            if (str(c, "memc_code").equalsIgnoreCase(code) && usable(c)) {
                return c;
            }
        }
        return null;
    }

    /** A member's coupon as the app reads it: its template's name, type, rule and validity. */
    static Map<String, Object> couponView(Map<String, Object> c) {
        Map<String, Object> tpl = find(ShopStore.coupons, "cpns_id", str(c, "cpns_id"));
        return rec("cpns_id", str(c, "cpns_id"), "memc_code", str(c, "memc_code"), "memc_type", str(tpl, "memc_type"),
                "coupons_info", rec("cpns_name", str(tpl, "cpns_name"), "referrer_area", str(tpl, "referrer_area")),
                "time", rec("from_time", str(c, "from_time"), "to_time", str(c, "to_time")),
                "detail", rec("solution", str(tpl, "solution"), "value", str(tpl, "value")));
    }

    /** The member's usable coupons, or (history) the used and expired ones, a page at a time. */
    static String couponList(ShopRequest q, boolean usable) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : filter(ShopStore.memberCoupons, "member_id", str(q.member(), "member_id"))) {
            if (usable(c) == usable) {
                list.add(couponView(c));
            }
        }
        return succ(rec("datas", page(list, q)));
    }

    /** How many usable coupons the member holds. */
    static int usableCount(String memberId) {
        int count = 0;
        for (Map<String, Object> c : filter(ShopStore.memberCoupons, "member_id", memberId)) {
            count += usable(c) ? 1 : 0;
        }
        return count;
    }

    static String couponCount(ShopRequest q) {
        return succ(rec("page_count", String.valueOf(usableCount(str(q.member(), "member_id")))));
    }

    /** A car owner's invite code, made once and kept on the member. */
    static String generateShareCoupon(ShopRequest q) {
        Map<String, Object> m = q.member();
        if (find(ShopStore.carUsers, "member_id", str(m, "member_id")) == null) {
            return action(false, "绑定车辆后才能邀请好友");
        }
        if (str(m, "share_code").isEmpty()) {
            m.put("share_code", ShopStore.randomHex(4).toUpperCase());
        }
        Map<String, Object> d = status(true, "邀请码已生成");
        d.put("share_code", str(m, "share_code"));
        return succ(d);
    }

    /**
     * A friend's invite code gives the member a share coupon, once per code; the inviter gets one
     * in turn when that coupon is used (see createOrder).
     */
    static String exchangeShareCoupon(ShopRequest q) {
        Map<String, Object> m = q.member();
        String id = str(m, "member_id");
        String code = q.param("code").trim().toUpperCase();
        Map<String, Object> inviter = code.isEmpty() ? null : find(ShopStore.members, "share_code", code);
        if (inviter == null) {
            return action(false, "兑换码无效");
        }
        if (inviter == m) {
            return action(false, "不能兑换自己的邀请码");
        }
        if (find(ShopStore.memberCoupons, "member_id", id, "referrer", str(inviter, "member_id")) != null) {
            return action(false, "您已兑换过该邀请码");
        }
        Map<String, Object> tpl = find(ShopStore.coupons, "memc_type", "share");
        CarApi.grantCoupon(id, str(tpl, "cpns_id")).put("referrer", str(inviter, "member_id"));
        return action(true, "兑换成功，获得" + str(tpl, "cpns_name"));
    }

    // ---- orders and bookings ----

    /** The price after a coupon's rule; the app shows it to one decimal, so it is charged so. */
    static BigDecimal discounted(Map<String, Object> c, BigDecimal price) {
        Map<String, Object> tpl = find(ShopStore.coupons, "cpns_id", str(c, "cpns_id"));
        BigDecimal value = new BigDecimal(str(tpl, "value"));
        BigDecimal total;
        switch (str(tpl, "solution")) {
            case "b2c_promotion_solutions_byfixed":
                total = price.subtract(value);
                break;
            case "b2c_promotion_solutions_bypercent":
                total = price.subtract(price.multiply(value).movePointLeft(2));
                break;
            case "b2c_promotion_solutions_topercent":
                total = price.multiply(value).movePointLeft(2);
                break;
            case "b2c_promotion_solutions_tofixed":
                total = value;
                break;
            default:
                total = price;
        }
        return total.max(BigDecimal.ZERO).setScale(1, RoundingMode.HALF_UP);
    }

    static String money(BigDecimal amount) {
        return amount.setScale(3, RoundingMode.HALF_UP).toPlainString();
    }

    /** Makes an active, unpaid order at the merchant member_code from the cart, using its coupon; empties the cart. */
    @SuppressWarnings("unchecked")
    static String createOrder(ShopRequest q) {
        Map<String, Object> m = q.member();
        String id = str(m, "member_id");
        Map<String, Object> cart = cart(id);
        List<Map<String, Object>> cartItems = (List<Map<String, Object>>) cart.get("items");
        if (cartItems.isEmpty()) {
            return fail("购物车为空");
        }
        if (find(ShopStore.stores, "member_code", q.param("member_code")) == null) {
            return fail("商户不存在");
        }
        BigDecimal total = BigDecimal.ZERO;
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> ci : cartItems) {
            Map<String, Object> g = find(ShopStore.goods, "goods_id", str(ci, "goods_id"));
            items.add(rec("goods_id", str(g, "goods_id"), "product_id", Integer.valueOf(str(g, "default_product_id")),
                    "goods_name", str(g, "name"), "price", str(g, "price"), "num", ci.get("num"),
                    "goods_pic", rec("m_url", IMAGE_HOST + ((Map<String, Object>) g.get("image")).get("m_url"))));
            total = total.add(new BigDecimal(str(g, "price")).multiply(new BigDecimal(str(ci, "num"))));
        }
        Map<String, Object> coupon = usableCoupon(id, str(cart, "coupon"));
        if (coupon != null) {
            total = discounted(coupon, total);
            coupon.put("used", "1");
            if (!str(coupon, "referrer").isEmpty()) {
                CarApi.grantCoupon(str(coupon, "referrer"), str(coupon, "cpns_id"));
            }
        }
        Map<String, Object> o = rec("order_id", ShopStore.nextId(ShopStore.orders, "order_id"), "member_id", id,
                "member_code", q.param("member_code"), "status", "active", "pay_status", "0", "amount", money(total),
                "coupon", coupon == null ? "" : str(coupon, "memc_code"), "createtime", String.valueOf(now()),
                "service_time", "", "comment_status", false, "bespeak_id", "", "name", q.param("name"),
                "mobile", q.param("mobile"), "area", q.param("area"), "addr", q.param("addr"), "item", items, "payment_id", "");
        ShopStore.orders.add(o);
        ShopStore.carts.remove(cart);
        return succ(o.get("order_id"));
    }

    /** The member's own order of this id, or null. */
    static Map<String, Object> ownOrder(Map<String, Object> m, String orderId) {
        Map<String, Object> o = find(ShopStore.orders, "order_id", orderId);
        return o != null && str(o, "member_id").equals(str(m, "member_id")) ? o : null;
    }

    /** Books the swap of an order at its merchant for create_time ("yyyy-MM-dd HH:mm"). */
    static String addBespeak(ShopRequest q) {
        Map<String, Object> m = q.member();
        Map<String, Object> o = ownOrder(m, q.param("order_id"));
        if (o == null) {
            return fail("订单不存在");
        }
        if (!str(o, "bespeak_id").isEmpty()) {
            return fail("该订单已预约");
        }
        Map<String, Object> b = rec("bespeak_id", ShopStore.nextId(ShopStore.bespeaks, "bespeak_id"), "order_id", str(o, "order_id"),
                "member_id", str(m, "member_id"), "business_id", q.param("business_id"), "member_code", str(o, "member_code"),
                "name", q.param("name"), "mobile", q.param("mobile"), "goods_id", q.param("goods_id"),
                "goods_name", q.param("goods_name"), "create_time", q.param("create_time"), "state", "active");
        ShopStore.bespeaks.add(b);
        o.put("bespeak_id", b.get("bespeak_id"));
        o.put("service_time", q.param("create_time"));
        return action(true, "预约成功");
    }

    /** The rider's orders, newest first, by status (all but deleted ones without); orderData null past the end. */
    static String orderList(ShopRequest q) {
        String id = str(q.member(), "member_id");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : filter(ShopStore.orders, "member_id", id)) {
            if (q.param("status").isEmpty() ? !"dead".equals(str(o, "status")) : q.param("status").equals(str(o, "status"))) {
                list.add(o);
            }
        }
        Collections.reverse(list);
        return orderPage(list, q);
    }

    /** One page of orders as {orderData: rows}; null past the end. */
    static String orderPage(List<Map<String, Object>> list, ShopRequest q) {
        List<Map<String, Object>> rows = page(list, q);
        return succ(rec("orderData", rows.isEmpty() ? null : rows));
    }

    static String orderDetail(ShopRequest q) {
        Map<String, Object> o = ownOrder(q.member(), q.param("order_bn"));
        if (o == null) {
            return fail("订单不存在");
        }
        String fee = new BigDecimal(str(o, "amount")).setScale(2, RoundingMode.HALF_UP).toPlainString();
        return succ(MerchantApi.withStore(rec("tid", str(o, "order_id"), "status", str(o, "status"), "pay_status", str(o, "pay_status"),
                "created", ShopServer.time(Long.parseLong(str(o, "createtime"))),
                "total_trade_fee", fee, "payed_fee", "1".equals(str(o, "pay_status")) ? fee : "0.00",
                "bespeak_time", str(o, "service_time"), "receiver_name", str(o, "name"), "receiver_mobile", str(o, "mobile"),
                "member_code", str(o, "member_code"))));
    }

    /**
     * finish (an active order, by its merchant or rider) or dead (deleted); the booking follows.
     * The rider or the merchant (member_code) of the order may change it.
     */
    static String statusUpdate(ShopRequest q) {
        Map<String, Object> m = q.member();
        Map<String, Object> o = find(ShopStore.orders, "order_id", q.param("order_bn"));
        if (o == null || !(str(o, "member_id").equals(str(m, "member_id")) || str(o, "member_code").equals(str(m, "member_code")))) {
            return fail("订单不存在");
        }
        String to = q.param("status");
        if (!("dead".equals(to) || "finish".equals(to) && "active".equals(str(o, "status")))) {
            return fail("订单状态不能修改");
        }
        o.put("status", to);
        Map<String, Object> b = find(ShopStore.bespeaks, "order_id", str(o, "order_id"));
        if (b != null) {
            b.put("state", to);
        }
        return action(true, "订单状态已更新");
    }

    // ---- payments and balance ----

    /**
     * payment is JSON: {"order_id":N,"def_pay":{"pay_app_id":"deposit"}} pays an order from the
     * balance; with pay_object=recharge, {"pay_app_id":..., "money":...} opens a recharge that only
     * b2c.payment.advance credits, once the pay app has reported it paid.
     */
    static String doPayment(ShopRequest q) {
        Map<String, Object> m = q.member();
        JsonObject p;
        try {
            p = new JsonParser().parse(q.param("payment")).getAsJsonObject();
        } catch (JsonSyntaxException | IllegalStateException e) {
            return fail("支付参数错误");
        }
        if ("recharge".equals(q.param("pay_object"))) {
            return recharge(m, p);
        }
        Map<String, Object> o = p.has("order_id") ? ownOrder(m, p.get("order_id").getAsString()) : null;
        if (o == null) {
            return fail("订单不存在");
        }
        if (!p.has("def_pay") || !"deposit".equals(p.getAsJsonObject("def_pay").get("pay_app_id").getAsString())) {
            return fail("不支持的支付方式");
        }
        if ("1".equals(str(o, "pay_status"))) {
            return fail("订单已支付");
        }
        BigDecimal amount = new BigDecimal(str(o, "amount"));
        BigDecimal advance = new BigDecimal(str(m, "advance"));
        if (amount.compareTo(advance) > 0) {
            return fail("余额不足，请充值");
        }
        Map<String, Object> pay = payment(m, "deposit", "order", amount);
        pay.put("status", "succ");
        pay.put("rel_id", str(o, "order_id"));
        m.put("advance", money(advance.subtract(amount)));
        o.put("pay_status", "1");
        o.put("payment_id", str(pay, "payment_id"));
        balanceLog(m, BigDecimal.ZERO, amount, str(o, "order_id"), str(pay, "payment_id"), "订单支付", "预存款");
        return succ(pay);
    }

    static Map<String, Object> payment(Map<String, Object> m, String payApp, String payObject, BigDecimal amount) {
        Map<String, Object> pay = rec("payment_id", ShopStore.nextId(ShopStore.payments, "payment_id"), "member_id", str(m, "member_id"),
                "money", money(amount), "cur_money", money(amount), "status", "ready", "pay_app_id", payApp,
                "pay_object", payObject, "rel_id", "", "t_begin", now(), "trade_no", "");
        ShopStore.payments.add(pay);
        return pay;
    }

    /** A recharge payment waiting for the pay app; UnionPay's transaction number tn goes in res. */
    static String recharge(Map<String, Object> m, JsonObject p) {
        String app = p.has("pay_app_id") ? p.get("pay_app_id").getAsString() : "";
        BigDecimal amount;
        try {
            amount = new BigDecimal(p.get("money").getAsString());
        } catch (RuntimeException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            return fail("充值金额有误");
        }
        if (!app.matches("malipay|wxpay|appupacp")) {
            return fail("不支持的支付方式");
        }
        Map<String, Object> pay = payment(m, app, "recharge", amount);
        return ShopServer.json(rec("rsp", "succ", "res", "appupacp".equals(app) ? "tn=" + str(pay, "payment_id") + "&pay_app_id=appupacp" : "", "data", pay));
    }

    /** Credits a recharge the pay app reported paid (called by the app only then); once per payment. */
    static String advance(ShopRequest q) {
        Map<String, Object> pay = find(ShopStore.payments, "payment_id", q.param("payment_id"));
        if (pay == null || !str(pay, "member_id").equals(q.param("member_id")) || !"recharge".equals(str(pay, "pay_object"))) {
            return fail("支付单不存在");
        }
        if (!"ready".equals(str(pay, "status"))) {
            return fail("支付单已处理");
        }
        Map<String, Object> m = find(ShopStore.members, "member_id", str(pay, "member_id"));
        BigDecimal amount = new BigDecimal(str(pay, "money"));
        m.put("advance", money(new BigDecimal(str(m, "advance")).add(amount)));
        pay.put("status", "succ");
        pay.put("trade_no", q.param("trade_no"));
        balanceLog(m, amount, BigDecimal.ZERO, "", str(pay, "payment_id"), "账户充值",
                "malipay".equals(str(pay, "pay_app_id")) ? "支付宝" : "wxpay".equals(str(pay, "pay_app_id")) ? "微信支付" : "银联");
        return action(true, "充值成功");
    }

    static void balanceLog(Map<String, Object> m, BigDecimal in, BigDecimal out, String orderId, String paymentId, String message, String paymethod) {
        ShopStore.balanceLogs.add(rec("log_id", ShopStore.nextId(ShopStore.balanceLogs, "log_id"), "member_id", str(m, "member_id"),
                "mtime", String.valueOf(now()), "import_money", money(in), "explode_money", money(out),
                "money", money(in.signum() > 0 ? in : out), "member_advance", str(m, "advance"), "shop_advance", str(m, "advance"),
                "order_id", orderId, "payment_id", paymentId, "memo", "", "disabled", "false", "message", message, "paymethod", paymethod));
    }

    /** The balance (total) and its history, newest first. */
    static String balanceList(ShopRequest q) {
        Map<String, Object> m = q.member();
        List<Map<String, Object>> logs = filter(ShopStore.balanceLogs, "member_id", str(m, "member_id"));
        Collections.reverse(logs);
        return succ(rec("total", str(m, "advance"), "page_count", (logs.size() + q.pageSize() - 1) / q.pageSize(), "data", page(logs, q)));
    }

    // ---- reviews ----

    /**
     * A review of a finished order (bespeak: target_id is its booking), a repair or a rescue; it is
     * added to the merchant's reviews and the reviewed record is marked commented.
     */
    static String addComments(ShopRequest q) {
        Map<String, Object> m = q.member();
        String type = q.param("object_type");
        if (q.param("comment").trim().isEmpty()) {
            return action(false, "请填写评论内容");
        }
        Map<String, Object> target;
        if ("bespeak".equals(type)) {
            target = ownOrder(m, q.param("order_id"));
            if (target == null || !"finish".equals(str(target, "status"))) {
                return action(false, "订单未完成，不能评论");
            }
        } else if ("repair".equals(type) || "rescue".equals(type)) {
            target = find("repair".equals(type) ? ShopStore.repairs : ShopStore.rescues, type + "_id", q.param("target_id"));
            if (target == null || !str(target, "member_id").equals(str(m, "member_id"))) {
                return action(false, "评论对象不存在");
            }
        } else {
            return action(false, "评论类型有误");
        }
        if (Boolean.TRUE.equals(target.get("comment_status"))) {
            return action(false, "您已评论过了");
        }
        ShopStore.comments.add(rec("comment_id", ShopStore.nextId(ShopStore.comments, "comment_id"), "member_code", q.param("member_code"),
                "author_id", str(m, "member_id"), "author", str(m, "nickname"), "object_type", type, "target_id", q.param("target_id"),
                "comment", q.param("comment"), "rank", q.param("rank"), "time", String.valueOf(now())));
        target.put("comment_status", true);
        return action(true, "评论成功");
    }
}
