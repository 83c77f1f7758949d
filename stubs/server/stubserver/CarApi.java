// Stand-in for the shop API (part of it): cars and their riders.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ShopServer.status;
import static stubserver.ShopServer.succ;
import static stubserver.ShopStore.find;
import static stubserver.ShopStore.str;

public class CarApi {
    static void register() {
        ShopServer.register("mobileapp.car.binding", CarApi::binding);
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
        Map<String, Object> d;
        if (car == null) {
            d = bindReply(false, "无效的车辆二维码", "", 0);
        } else if (find(ShopStore.carUsers, "member_id", id) != null) {
            Map<String, Object> own = find(ShopStore.carUsers, "member_id", id);
            boolean same = str(own, "car_id").equals(str(car, "car_id"));
            d = bindReply(false, same ? "您已绑定该车辆" : "您已绑定其他车辆", same ? str(car, "car_id") : "", 0);
        } else if (find(ShopStore.carUsers, "car_id", str(car, "car_id")) != null) {
            d = bindReply(false, "该车辆已被他人绑定", "", 0);
        } else {
            Map<String, Object> link = new LinkedHashMap<>();
            link.put("id", ShopStore.nextId(ShopStore.carUsers, "id"));
            link.put("car_id", str(car, "car_id"));
            link.put("member_id", id);
            link.put("is_owner", "1");
            link.put("alias", "");
            link.put("create_date", String.valueOf(ShopServer.now()));
            ShopStore.carUsers.add(link);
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
