// Stand-in for the shop API (part of it): cars and their riders.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ShopServer.action;
import static stubserver.ShopServer.fail;
import static stubserver.ShopServer.status;
import static stubserver.ShopServer.succ;
import static stubserver.ShopStore.find;
import static stubserver.ShopStore.str;

public class CarApi {
    static void register() {
        ShopServer.register("mobileapp.car.binding", CarApi::binding);
        ShopServer.register("mobileapp.car.get_car_info", CarApi::getCarInfo);
        ShopServer.register("mobileapp.car.set_car_alias", CarApi::setCarAlias);
        ShopServer.register("mobileapp.car.get_car_user_list", CarApi::getCarUserList);
        ShopServer.register("mobileapp.car.add_driver", CarApi::addDriver);
        ShopServer.register("mobileapp.car.transfer", CarApi::transfer);
    }

    /**
     * Binds the car whose code (its vin) was scanned to the member as owner, with the battery model
     * picked, and grants the coupons the car carries (once). car_id is sent back when the member
     * already has this car, so that the app goes on with it.
     */
    static String binding(ShopRequest q) {
        Map<String, Object> m = q.member();
        String id = str(m, "member_id");
        Map<String, Object> car = find(ShopStore.cars, "vin", q.param("code"));
        Map<String, Object> own = find(ShopStore.carUsers, "member_id", id);
        Map<String, Object> d;
        if (car == null) {
            d = bindReply(false, "无效的车辆二维码", "", 0);
        } else if (own != null) {
            boolean same = str(own, "car_id").equals(str(car, "car_id"));
            d = bindReply(false, same ? "您已绑定该车辆" : "您已绑定其他车辆", same ? str(car, "car_id") : "", 0);
        } else if (find(ShopStore.carUsers, "car_id", str(car, "car_id")) != null) {
            d = bindReply(false, "该车辆已被他人绑定", "", 0);
        } else {
            addRider(str(car, "car_id"), id, "1");
            car.put("goods_id", q.param("goods_id"));
            List<?> gifts = (List<?>) car.get("coupons");
            for (Object cpnsId : gifts) {
                grantCoupon(id, cpnsId.toString());
            }
            d = bindReply(true, "绑定成功", str(car, "car_id"), gifts.size());
            car.put("coupons", new ArrayList<>());
        }
        return succ(d);
    }

    private static Map<String, Object> bindReply(boolean ok, String message, String carId, int coupons) {
        Map<String, Object> d = status(ok, message);
        d.put("car_id", carId);
        d.put("coupon_count", String.valueOf(coupons));
        return d;
    }

    private static void addRider(String carId, String memberId, String isOwner) {
        Map<String, Object> link = new LinkedHashMap<>();
        link.put("id", ShopStore.nextId(ShopStore.carUsers, "id"));
        link.put("car_id", carId);
        link.put("member_id", memberId);
        link.put("is_owner", isOwner);
        link.put("alias", "");
        link.put("create_date", String.valueOf(ShopServer.now()));
        ShopStore.carUsers.add(link);
    }

    /** The car of a code (its vin); asked without a session. */
    static String getCarInfo(ShopRequest q) {
        Map<String, Object> car = find(ShopStore.cars, "vin", q.param("code"));
        if (car == null) {
            return fail("车辆不存在");
        }
        Map<String, Object> d = new LinkedHashMap<>();
        for (String key : new String[]{"model", "vin", "gps", "activation_date", "member_code"}) {
            d.put(key, str(car, key));
        }
        return succ(d);
    }

    /** The member's link to the car, or null. */
    private static Map<String, Object> rider(Map<String, Object> member, String carId) {
        return find(ShopStore.carUsers, "member_id", str(member, "member_id"), "car_id", carId);
    }

    /** A rider's own name for the car (shown as alias in the member info). */
    static String setCarAlias(ShopRequest q) {
        Map<String, Object> link = rider(q.member(), q.param("car_id"));
        if (link == null) {
            return action(false, "您未绑定该车辆");
        }
        link.put("alias", q.param("alias"));
        return action(true, "修改成功");
    }

    /** Everyone who rides the member's car, the owner first. */
    static String getCarUserList(ShopRequest q) {
        if (rider(q.member(), q.param("car_id")) == null) {
            return fail("您未绑定该车辆");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> link : ShopStore.filter(ShopStore.carUsers, "car_id", q.param("car_id"))) {
            Map<String, Object> m = find(ShopStore.members, "member_id", str(link, "member_id"));
            Map<String, Object> row = new LinkedHashMap<>(link);
            row.put("pic", str(m, "pic"));
            row.put("name", str(m, "name"));
            row.put("mobile", str(m, "uname"));
            rows.add("1".equals(str(link, "is_owner")) ? 0 : rows.size(), row);
        }
        return succ(rows);
    }

    /** The car of the code when the member owns it; anyone else is refused. */
    private static Map<String, Object> ownCar(ShopRequest q) {
        Map<String, Object> car = find(ShopStore.cars, "vin", q.param("code"));
        Map<String, Object> link = car == null ? null : rider(q.member(), str(car, "car_id"));
        if (link == null || !"1".equals(str(link, "is_owner"))) {
            throw new ShopServer.Fail("只有车主可以操作该车辆");
        }
        return car;
    }

    /** Why the member of this mobile can't take the car, or null; the SMS code (of purpose) is checked last. */
    private static String newRiderCheck(Map<String, Object> to, ShopRequest q, String purpose) {
        if (to == null) {
            return "该手机号未注册";
        }
        if (find(ShopStore.carUsers, "member_id", str(to, "member_id")) != null) {
            return "该用户已绑定车辆";
        }
        return ShopStore.takeCode(purpose, q.param("mobile"), q.param("vcode")) ? null : "验证码错误";
    }

    /** The owner adds a registered member who rides no car as a driver, with the code sent to that mobile. */
    static String addDriver(ShopRequest q) {
        Map<String, Object> car = ownCar(q);
        Map<String, Object> driver = find(ShopStore.members, "uname", q.param("mobile"));
        String refused = newRiderCheck(driver, q, "add-driver");
        if (refused != null) {
            return action(false, refused);
        }
        addRider(str(car, "car_id"), str(driver, "member_id"), "0");
        return action(true, "添加成功");
    }

    /** The owner hands the car to a member whose id card matches the mobile; the car's drivers are dropped. */
    static String transfer(ShopRequest q) {
        Map<String, Object> car = ownCar(q);
        Map<String, Object> to = find(ShopStore.members, "uname", q.param("mobile"));
        if (to != null && !str(to, "identity_card").equalsIgnoreCase(q.param("id_card"))) {
            return action(false, "身份证号与手机号不符");
        }
        String refused = newRiderCheck(to, q, "transfer");
        if (refused != null) {
            return action(false, refused);
        }
        ShopStore.carUsers.removeIf(link -> str(link, "car_id").equals(str(car, "car_id")));
        addRider(str(car, "car_id"), str(to, "member_id"), "1");
        return action(true, "转让成功");
    }

    /** Gives the member one coupon of the template, valid for the template's days from now. */
    static Map<String, Object> grantCoupon(String memberId, String cpnsId) {
        Map<String, Object> tpl = find(ShopStore.coupons, "cpns_id", cpnsId);
        long now = ShopServer.now();
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("memc_code", ShopStore.randomHex(5).toUpperCase());
        c.put("member_id", memberId);
        c.put("cpns_id", cpnsId);
        c.put("from_time", String.valueOf(now));
        c.put("to_time", String.valueOf(now + Long.parseLong(str(tpl, "days")) * 86400));
        c.put("used", "0");
        ShopStore.memberCoupons.add(c);
        return c;
    }
}
