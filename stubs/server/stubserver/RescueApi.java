// Stand-in for the shop API (part of it): road rescue requests with their log, and repair bookings.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ShopServer.action;
import static stubserver.ShopServer.fail;
import static stubserver.ShopServer.now;
import static stubserver.ShopServer.page;
import static stubserver.ShopServer.status;
import static stubserver.ShopServer.succ;
import static stubserver.ShopStore.filter;
import static stubserver.ShopStore.find;
import static stubserver.ShopStore.str;

/**
 * Rescue status: 0 sent, 3 refused by the store, 4 accepted by the store, 5 confirmed done by the
 * rider, 6 cancelled by the rider; its state (active, dead, finish) follows. Repair status: 0 sent,
 * 1 done, 2 cancelled by the rider, 3 refused by the store, 4 accepted by the store. Each record is
 * seen by its rider and by its store's member (member_code).
 */
public class RescueApi {
    /** Rescue status -> {state, the line its log gets}. */
    static final Map<String, String[]> RESCUE = new LinkedHashMap<>();

    static {
        RESCUE.put("0", new String[]{"active", "救援请求已提交，等待商户接单"});
        RESCUE.put("3", new String[]{"dead", "商户拒绝了救援请求"});
        RESCUE.put("4", new String[]{"active", "商户已接单，正在赶往您的位置"});
        RESCUE.put("5", new String[]{"finish", "救援完成，用户已确认"});
        RESCUE.put("6", new String[]{"dead", "用户取消了救援"});
    }

    static void register() {
        ShopServer.register("mobileapp.rescue.add_rescue", RescueApi::addRescue);
        ShopServer.register("mobileapp.rescue.get_my_rescue", RescueApi::getMyRescue);
        ShopServer.register("mobileapp.rescue.get_rescue_log", RescueApi::getRescueLog);
        ShopServer.register("mobileapp.rescue.set_member_status", RescueApi::setMemberStatus);
        ShopServer.register("mobileapp.rescue.del_rescue", RescueApi::delRescue);
        ShopServer.register("mobileapp.repair.add_repair", RescueApi::addRepair);
        ShopServer.register("mobileapp.repair.get_my_repair", RescueApi::getMyRepair);
        ShopServer.register("mobileapp.repair.finish_repairs", RescueApi::finishRepairs);
        ShopServer.register("mobileapp.repair.del_repair", RescueApi::delRepair);
    }

    /** The open store of member_code offering the service (kind is_rescue / is_repair = 1). */
    private static Map<String, Object> store(String memberCode, String kind) {
        Map<String, Object> s = find(ShopStore.stores, "member_code", memberCode);
        if (s == null || !"1".equals(str(s, kind)) || !"1".equals(str(s, "is_opening"))) {
            throw new ShopServer.Fail("该商户不提供此服务");
        }
        return s;
    }

    /** The record of table whose key is the request's, if the caller is its rider or its store; else the call fails. */
    private static Map<String, Object> own(List<Map<String, Object>> table, String key, ShopRequest q, Map<String, Object> m) {
        Map<String, Object> r = find(table, key, q.param(key));
        if (r == null || !(rider(r, m) || byStore(r, m))) {
            throw new ShopServer.Fail("记录不存在");
        }
        return r;
    }

    private static boolean rider(Map<String, Object> r, Map<String, Object> m) {
        return str(r, "member_id").equals(str(m, "member_id"));
    }

    private static boolean byStore(Map<String, Object> r, Map<String, Object> m) {
        return !str(m, "member_code").isEmpty() && str(m, "member_code").equals(str(r, "member_code"));
    }

    /** The records of the rider, newest first, with their store. */
    private static List<Map<String, Object>> mine(List<Map<String, Object>> table, Map<String, Object> m, String state) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> r : filter(table, "member_id", str(m, "member_id"))) {
            if (state.isEmpty() || state.equals(str(r, "state"))) {
                found.add(0, MerchantApi.withStore(r));
            }
        }
        return found;
    }

    // ---- rescue ----

    /**
     * Moves the rescue to status, its state following, and writes the step to its log with the
     * member acting (the rider here; the store's set_status too).
     */
    public static void change(Map<String, Object> rescue, String status, Map<String, Object> by) {
        rescue.put("status", status);
        rescue.put("state", RESCUE.get(status)[0]);
        rescue.put("last_modified", String.valueOf(now()));
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("log_id", ShopStore.nextId(ShopStore.rescueLogs, "log_id"));
        log.put("rel_id", str(rescue, "rescue_id"));
        log.put("op_id", str(by, "member_id"));
        log.put("op_name", str(by, "name"));
        log.put("alttime", String.valueOf(now()));
        log.put("behavior", "status");
        log.put("result", "SUCCESS");
        log.put("log_text", RESCUE.get(status)[1]);
        log.put("addon", "");
        log.put("disabled", "false");
        ShopStore.rescueLogs.add(log);
    }

    /** A rescue request of the rider at their position to a rescue store; refused while another is active. */
    static String addRescue(ShopRequest q) {
        Map<String, Object> m = q.member();
        Map<String, Object> s = store(q.param("member_code"), "is_rescue");
        if (!mine(ShopStore.rescues, m, "active").isEmpty()) {
            return fail("还有正在进行中的救援,请先完成");
        }
        if (q.param("address").trim().isEmpty() || !q.param("latitude").matches("-?[0-9.]+") || !q.param("longitude").matches("-?[0-9.]+")) {
            return fail("无法获取您的位置");
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("rescue_id", ShopStore.nextId(ShopStore.rescues, "rescue_id"));
        r.put("member_id", str(m, "member_id"));
        r.put("mobile", q.param("mobile"));
        r.put("name", q.param("name"));
        r.put("address", q.param("address"));
        r.put("member_code", str(s, "member_code"));
        r.put("business_id", str(s, "member_id"));
        r.put("distance", q.param("distance"));
        r.put("create_date", String.valueOf(now()));
        r.put("longitude", q.param("longitude"));
        r.put("latitude", q.param("latitude"));
        r.put("source", "app");
        r.put("comment_status", false);
        ShopStore.rescues.add(r);
        change(r, "0", m);
        Map<String, Object> d = status(true, "救援请求已发送");
        d.put("rescue_id", str(r, "rescue_id"));
        return succ(d);
    }

    /** One page of the rider's rescues, newest first; state (active, dead, finish) filters them. */
    static String getMyRescue(ShopRequest q) {
        return succ(page(mine(ShopStore.rescues, q.member(), q.param("state")), q));
    }

    /** The log of a rescue, newest step first. */
    static String getRescueLog(ShopRequest q) {
        Map<String, Object> r = own(ShopStore.rescues, "rescue_id", q, q.member());
        List<Map<String, Object>> logs = filter(ShopStore.rescueLogs, "rel_id", str(r, "rescue_id"));
        Collections.reverse(logs);
        return succ(logs);
    }

    /** The rider cancels a rescue not yet accepted (6) or confirms an accepted one done (5). */
    static String setMemberStatus(ShopRequest q) {
        Map<String, Object> m = q.member();
        Map<String, Object> r = own(ShopStore.rescues, "rescue_id", q, m);
        String from = str(r, "status"), to = q.param("status");
        if (!rider(r, m) || !("6".equals(to) && "0".equals(from) || "5".equals(to) && "4".equals(from))) {
            return action(false, "当前状态不能进行此操作");
        }
        change(r, to, m);
        return action(true, "5".equals(to) ? "已确认救援完成" : "已取消救援");
    }

    /** The rider or the store deletes a rescue that is over (3, 5, 6), with its log. */
    static String delRescue(ShopRequest q) {
        Map<String, Object> r = own(ShopStore.rescues, "rescue_id", q, q.member());
        if (!"dead".equals(str(r, "state")) && !"finish".equals(str(r, "state"))) {
            return action(false, "救援正在进行中，不能删除");
        }
        ShopStore.rescues.remove(r);
        ShopStore.rescueLogs.removeAll(filter(ShopStore.rescueLogs, "rel_id", str(r, "rescue_id")));
        return action(true, "删除成功");
    }

    // ---- repair ----

    /** A repair booking of the rider at a repair store for create_time ("yyyy-MM-dd HH:mm"), with a description. */
    static String addRepair(ShopRequest q) {
        Map<String, Object> m = q.member();
        Map<String, Object> s = store(q.param("member_code"), "is_repair");
        for (String key : new String[]{"name", "mobile", "create_time", "description"}) {
            if (q.param(key).trim().isEmpty()) {
                return action(false, "请填写完整的维修信息");
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("repair_id", ShopStore.nextId(ShopStore.repairs, "repair_id"));
        r.put("create_time", String.valueOf(now()));
        r.put("member_code", str(s, "member_code"));
        r.put("member_id", str(m, "member_id"));
        r.put("business_id", str(s, "member_id"));
        r.put("subscribe_time", q.param("create_time"));
        r.put("status", "0");
        r.put("finish_time", "");
        r.put("name", q.param("name"));
        r.put("mobile", q.param("mobile"));
        r.put("description", q.param("description"));
        r.put("comment_status", false);
        ShopStore.repairs.add(r);
        return action(true, "预约维修成功");
    }

    /** One page of the rider's repair bookings, newest first. */
    static String getMyRepair(ShopRequest q) {
        return succ(page(mine(ShopStore.repairs, q.member(), ""), q));
    }

    /**
     * Changes a repair's status: the rider cancels one sent or refused (2) and marks an accepted one
     * done (1); the store accepts (4) or refuses (3) one sent and marks an accepted one done (1).
     */
    static String finishRepairs(ShopRequest q) {
        Map<String, Object> m = q.member();
        Map<String, Object> r = own(ShopStore.repairs, "repair_id", q, m);
        String from = str(r, "status"), to = q.param("status");
        boolean ok = "1".equals(to) ? "4".equals(from)
                : rider(r, m) ? "2".equals(to) && ("0".equals(from) || "3".equals(from))
                : ("3".equals(to) || "4".equals(to)) && "0".equals(from);
        if (!ok) {
            return action(false, "当前状态不能进行此操作");
        }
        r.put("status", to);
        if ("1".equals(to)) {
            r.put("finish_time", q.param("finish_time").isEmpty() ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) : q.param("finish_time"));
        }
        return action(true, new String[]{"", "维修已完成", "已取消维修", "已拒绝维修", "已接受维修"}[Integer.parseInt(to)]);
    }

    /** The rider or the store deletes a repair that is over (1, 2, 3). */
    static String delRepair(ShopRequest q) {
        Map<String, Object> r = own(ShopStore.repairs, "repair_id", q, q.member());
        if (!"1".equals(str(r, "status")) && !"2".equals(str(r, "status")) && !"3".equals(str(r, "status"))) {
            return action(false, "维修正在进行中，不能删除");
        }
        ShopStore.repairs.remove(r);
        return action(true, "删除成功");
    }
}
