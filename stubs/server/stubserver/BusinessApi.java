// Stand-in for the shop API (part of it): the merchant's side: its store (open or rest, details,
// stock), the swap orders, bookings, rescues and repairs its riders made there, and its cars.
package stubserver;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.ShopServer.action;
import static stubserver.ShopServer.now;
import static stubserver.ShopServer.page;
import static stubserver.ShopServer.rec;
import static stubserver.ShopServer.succ;
import static stubserver.ShopStore.filter;
import static stubserver.ShopStore.find;
import static stubserver.ShopStore.str;

public class BusinessApi {
    static void register() {
        ShopServer.register("mobileapp.business.set_status", BusinessApi::setStatus);
        ShopServer.register("mobileapp.business.edit_info", BusinessApi::editInfo);
        ShopServer.register("mobileapp.business.set_goods_num", BusinessApi::setGoodsNum);
        ShopServer.register("b2c.member.get_business_order_list", BusinessApi::orderList);
        ShopServer.register("mobileapp.bespeak.get_bespeak_list", BusinessApi::bespeakList);
        ShopServer.register("mobileapp.rescue.get_business_rescue", q -> succ(page(newestFirst(ShopStore.rescues, ownStore(q)), q)));
        ShopServer.register("mobileapp.rescue.set_status", BusinessApi::setRescueStatus);
        ShopServer.register("mobileapp.repair.get_business_repairs", q -> succ(page(newestFirst(ShopStore.repairs, ownStore(q)), q)));
        ShopServer.register("mobileapp.car.get_car_list", BusinessApi::carList);
        ShopServer.register("mobileapp.car.add_car", BusinessApi::addCar);
    }

    /** The store of member_code when the caller is its merchant; anyone else is refused. */
    static Map<String, Object> ownStore(ShopRequest q) {
        Map<String, Object> s = find(ShopStore.stores, "member_code", q.param("member_code"));
        if (s == null || !str(q.member(), "member_code").equals(str(s, "member_code"))) {
            throw new ShopServer.Fail("您不是该商户");
        }
        return s;
    }

    /** The records of the store in table, newest first. */
    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> table, Map<String, Object> store) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> r : filter(table, "member_code", str(store, "member_code"))) {
            found.add(0, r);
        }
        return found;
    }

    /** Opens (1) or rests (0) the store; riders find only open stores. */
    static String setStatus(ShopRequest q) {
        Map<String, Object> s = ownStore(q);
        String to = q.param("status");
        if (!"0".equals(to) && !"1".equals(to)) {
            return action(false, "状态有误");
        }
        s.put("is_opening", to);
        return action(true, "1".equals(to) ? "店铺已开始营业" : "店铺已打烊");
    }

    static String editInfo(ShopRequest q) {
        Map<String, Object> s = ownStore(q);
        if (q.param("title").trim().isEmpty()) {
            return action(false, "请输入商户名称");
        }
        for (String key : new String[]{"title", "summy", "address", "mobile", "service_start_time", "service_end_time"}) {
            s.put(key, q.param(key).trim());
        }
        return action(true, "商户信息已保存");
    }

    /**
     * Sets the store's total stock of a battery model (init_count); the ones already used stay used,
     * so the count available moves by the same amount.
     */
    static String setGoodsNum(ShopRequest q) {
        Map<String, Object> s = ownStore(q);
        Map<String, Object> g = find(ShopStore.goods, "goods_id", q.param("goods_id"));
        if (g == null) {
            return action(false, "电池型号不存在");
        }
        if (!q.param("num").matches("\\d{1,5}")) {
            return action(false, "请输入正确的电池数量");
        }
        Map<String, Object> row = find(ShopStore.stock, "member_code", str(s, "member_code"), "goods_id", str(g, "goods_id"));
        if (row == null) {
            row = rec("count_id", ShopStore.nextId(ShopStore.stock, "count_id"), "member_code", str(s, "member_code"),
                    "goods_id", str(g, "goods_id"), "goods_name", str(g, "name"), "init_count", "0", "count", "0");
            ShopStore.stock.add(row);
        }
        int num = Integer.parseInt(q.param("num"));
        int used = Integer.parseInt(str(row, "init_count")) - Integer.parseInt(str(row, "count"));
        if (num < used) {
            return action(false, "电池总数不能少于已使用的" + used + "个");
        }
        row.put("init_count", String.valueOf(num));
        row.put("count", String.valueOf(num - used));
        return action(true, "电池数量已更新");
    }

    /** The swap orders riders made at the store, newest first, deleted ones left out; orderData null past the end. */
    static String orderList(ShopRequest q) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : newestFirst(ShopStore.orders, ownStore(q))) {
            if (!"dead".equals(str(o, "status"))) {
                list.add(o);
            }
        }
        return OrderApi.orderPage(list, q);
    }

    /** The store's swap bookings in state (active, finish), newest first, each with its rider's picture. */
    static String bespeakList(ShopRequest q) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : newestFirst(ShopStore.bespeaks, ownStore(q))) {
            if (q.param("state").equals(str(b, "state"))) {
                Map<String, Object> rider = find(ShopStore.members, "member_id", str(b, "member_id"));
                list.add(rec("create_time", str(b, "create_time"), "goods_id", str(b, "goods_id"), "name", str(b, "name"),
                        "member_id", str(b, "member_id"), "goods_name", str(b, "goods_name"), "pic", rider == null ? "" : str(rider, "pic")));
            }
        }
        return succ(page(list, q));
    }

    /** The store accepts (4) or refuses (3) a rescue sent to it (0); the rider sees the step in its log. */
    static String setRescueStatus(ShopRequest q) {
        Map<String, Object> s = ownStore(q);
        Map<String, Object> r = find(ShopStore.rescues, "rescue_id", q.param("rescue_id"), "member_code", str(s, "member_code"));
        if (r == null) {
            return action(false, "救援不存在");
        }
        String to = q.param("status");
        if (!"0".equals(str(r, "status")) || !"3".equals(to) && !"4".equals(to)) {
            return action(false, "当前状态不能进行此操作");
        }
        RescueApi.change(r, to, q.member());
        return action(true, "4".equals(to) ? "已接受救援" : "已拒绝救援");
    }

    /**
     * The store's cars, newest first, each with its owner once a rider has bound it; time_from and
     * time_to (yyyy-MM-dd, both days counted) limit them to the ones entered in between.
     */
    static String carList(ShopRequest q) {
        Map<String, Object> s = ownStore(q);
        long from = 0, to = Long.MAX_VALUE;
        try {
            if (!q.param("time_from").isEmpty()) {
                from = LocalDate.parse(q.param("time_from")).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            }
            if (!q.param("time_to").isEmpty()) {
                to = LocalDate.parse(q.param("time_to")).plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            }
        } catch (DateTimeParseException e) {
            return ShopServer.fail("日期格式有误");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> cars = filter(ShopStore.cars, "member_code", str(s, "member_code"));
        cars.sort(Comparator.comparingLong((Map<String, Object> car) -> Long.parseLong(str(car, "create_date"))).reversed());
        for (Map<String, Object> car : cars) {
            long entered = Long.parseLong(str(car, "create_date"));
            if (entered >= from && entered < to) {
                Map<String, Object> link = find(ShopStore.carUsers, "car_id", str(car, "car_id"), "is_owner", "1");
                Map<String, Object> owner = link == null ? null : find(ShopStore.members, "member_id", str(link, "member_id"));
                list.add(rec("car_id", str(car, "car_id"), "create_date", str(car, "create_date"),
                        "member_id", owner == null ? "" : str(owner, "member_id"), "is_owner", link == null ? "0" : "1",
                        "pic", owner == null ? "" : str(owner, "pic"), "name", owner == null ? "未售出" : str(owner, "name"),
                        "mobile", owner == null ? "" : str(owner, "uname"), "vin", str(car, "vin")));
            }
        }
        return succ(page(list, q));
    }

    /**
     * Enters a car scanned at the store: its code (34 characters) is its vin, the first 16 its
     * tracker (all zeros: none); a rider binds it later by the same code.
     */
    static String addCar(ShopRequest q) {
        Map<String, Object> s = ownStore(q);
        String code = q.param("code");
        if (code.length() != 34) {
            return action(false, "无效的车辆二维码");
        }
        if (find(ShopStore.cars, "vin", code) != null) {
            return action(false, "该车辆已录入");
        }
        ShopStore.cars.add(rec("car_id", ShopStore.nextId(ShopStore.cars, "car_id"), "vin", code, "gps", code.substring(0, 16),
                "model", q.param("model"), "activation_date", q.param("activation_date"), "member_code", str(s, "member_code"),
                "goods_id", "", "create_date", String.valueOf(now()), "coupons", new ArrayList<>()));
        return action(true, "车辆录入成功");
    }
}
