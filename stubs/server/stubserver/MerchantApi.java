// Stand-in for the shop API (part of it): merchants near the rider, their details and battery stock, search, favourites and reviews.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.ShopServer.action;
import static stubserver.ShopServer.page;
import static stubserver.ShopServer.rec;
import static stubserver.ShopServer.succ;
import static stubserver.ShopStore.filter;
import static stubserver.ShopStore.find;
import static stubserver.ShopStore.str;

public class MerchantApi {
    /** Merchants at most this far (km) from the rider are nearby. */
    static final double NEARBY_KM = 10;
    static final String[] KINDS = {"is_electricity", "is_repair", "is_rescue"};

    static void register() {
        ShopServer.register("mobileapp.business.get_nearby", MerchantApi::getNearby);
        ShopServer.register("mobileapp.business.get_nearby_list", MerchantApi::getNearbyList);
        ShopServer.register("mobileapp.business.search", MerchantApi::search);
        ShopServer.register("mobileapp.business.get_info", MerchantApi::getInfo);
        ShopServer.register("mobileapp.business.get_business_car_goods_num", MerchantApi::getCarGoodsNum);
        ShopServer.register("mobileapp.fav.add_fav", MerchantApi::addFav);
        ShopServer.register("mobileapp.fav.del_fav", MerchantApi::delFav);
        ShopServer.register("mobileapp.fav.get_my_fav", MerchantApi::getMyFav);
        ShopServer.register("mobileapp.comment.get_cat_comments", MerchantApi::getCatComments);
    }

    /** The positions of the nearby open merchants of the kind asked for (is_* = 1; is_all or none: every kind). */
    static String getNearby(ShopRequest q) {
        q.member();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> s : open(q, q.param("lat"), q.param("lng"), NEARBY_KM, "")) {
            Map<String, Object> r = new LinkedHashMap<>();
            for (String key : new String[]{"member_id", "longitude", "latitude", "member_code"}) {
                r.put(key, s.get(key));
            }
            found.add(r);
        }
        return succ(found);
    }

    /** One page of the nearby open merchants, nearest first, with their distance in km. */
    static String getNearbyList(ShopRequest q) {
        q.member();
        return succ(page(open(q, q.param("lat"), q.param("lng"), NEARBY_KM, ""), q));
    }

    /** One page of the open merchants whose name or address holds the text, nearest first. */
    static String search(ShopRequest q) {
        q.member();
        return succ(page(open(q, q.param("latitude"), q.param("longitude"), Double.MAX_VALUE, q.param("name").trim()), q));
    }

    /**
     * The open merchants with a position, of the kind the request asks for, holding the text, within
     * maxKm of (lat, lng), nearest first; each a copy of the store without its slider, plus "distance".
     */
    private static List<Map<String, Object>> open(ShopRequest q, String lat, String lng, double maxKm, String text) {
        double la, ln;
        try {
            la = Double.parseDouble(lat);
            ln = Double.parseDouble(lng);
        } catch (NumberFormatException e) {
            throw new ShopServer.Fail("无法获取您的位置");
        }
        boolean any = "1".equals(q.param("is_all"));
        List<String> kinds = new ArrayList<>();
        for (String kind : KINDS) {
            if ("1".equals(q.param(kind))) {
                kinds.add(kind);
            }
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> s : ShopStore.stores) {
            // stores signed up without a position yet, or resting, are not shown to riders
            if (!"1".equals(str(s, "is_opening")) || !str(s, "latitude").matches("-?[0-9.]+") || !str(s, "longitude").matches("-?[0-9.]+")) {
                continue;
            }
            boolean kind = any || kinds.isEmpty();
            for (String k : kinds) {
                kind |= "1".equals(str(s, k));
            }
            double km = km(la, ln, Double.parseDouble(str(s, "latitude")), Double.parseDouble(str(s, "longitude")));
            if (kind && km <= maxKm && (str(s, "title").contains(text) || str(s, "address").contains(text))) {
                Map<String, Object> r = new LinkedHashMap<>(s);
                r.remove("slider");
                r.put("distance", String.format(Locale.ROOT, "%.2f", km));
                found.add(r);
            }
        }
        found.sort(Comparator.comparingDouble(r -> Double.parseDouble(str(r, "distance"))));
        return found;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, Object> store(String memberCode) {
        Map<String, Object> s = find(ShopStore.stores, "member_code", memberCode);
        if (s == null) {
            throw new ShopServer.Fail("该商户不存在");
        }
        return s;
    }

    private static Map<String, Object> fav(Map<String, Object> member, String memberCode) {
        return find(ShopStore.favs, "member_id", str(member, "member_id"), "member_code", memberCode);
    }

    /** A copy of the record with its store's (member_code) name, position, mobile, address and picture (business_*). */
    static Map<String, Object> withStore(Map<String, Object> r) {
        Map<String, Object> d = new LinkedHashMap<>(r);
        Map<String, Object> s = find(ShopStore.stores, "member_code", str(r, "member_code"));
        if (s != null) {
            d.put("business_name", str(s, "title"));
            d.put("business_latitude", str(s, "latitude"));
            d.put("business_longitude", str(s, "longitude"));
            d.put("business_mobile", str(s, "mobile"));
            d.put("business_addr", str(s, "address"));
            d.put("business_pic", str(s, "pic"));
        }
        return d;
    }

    /** The store of member_code, and whether the caller keeps it among the favourites (is_fav 1/0). */
    static String getInfo(ShopRequest q) {
        Map<String, Object> m = q.member();
        Map<String, Object> s = store(q.param("member_code"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("is_fav", fav(m, str(s, "member_code")) == null ? 0 : 1);
        d.putAll(s);
        d.putIfAbsent("slider", new ArrayList<>());
        return succ(d);
    }

    /** The store's stock, one row per battery model it holds. */
    static String getCarGoodsNum(ShopRequest q) {
        q.member();
        return succ(filter(ShopStore.stock, "member_code", str(store(q.param("member_code")), "member_code")));
    }

    static String addFav(ShopRequest q) {
        Map<String, Object> m = q.member();
        Map<String, Object> s = store(q.param("member_code"));
        if (fav(m, str(s, "member_code")) != null) {
            return action(false, "您已收藏该商户");
        }
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("fav_id", ShopStore.nextId(ShopStore.favs, "fav_id"));
        f.put("member_id", str(m, "member_id"));
        f.put("business_id", str(s, "member_id"));
        f.put("member_code", str(s, "member_code"));
        f.put("create_time", String.valueOf(ShopServer.now()));
        ShopStore.favs.add(f);
        return action(true, "收藏成功");
    }

    static String delFav(ShopRequest q) {
        Map<String, Object> f = fav(q.member(), q.param("member_code"));
        if (f == null) {
            return action(false, "您未收藏该商户");
        }
        ShopStore.favs.remove(f);
        return action(true, "已取消收藏");
    }

    /** One page of the caller's favourites, newest first, of the stores offering type (electricity, repair, rescue; else all). */
    static String getMyFav(ShopRequest q) {
        Map<String, Object> m = q.member();
        String kind = "is_" + q.param("type");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> f : filter(ShopStore.favs, "member_id", str(m, "member_id"))) {
            Map<String, Object> s = find(ShopStore.stores, "member_code", str(f, "member_code"));
            if (s != null && (!s.containsKey(kind) || "1".equals(str(s, kind)))) {
                Map<String, Object> r = withStore(f);
                r.put("image_default_id", "");
                r.put("remark", "");
                r.put("pic", str(s, "pic"));
                found.add(0, r);
            }
        }
        return succ(page(found, q));
    }

    /** One page of the reviews of member_code, newest first: {rows: [{member_name, pic, comment, rank, time}]}. */
    static String getCatComments(ShopRequest q) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : filter(ShopStore.comments, "member_code", q.param("member_code"))) {
            Map<String, Object> author = find(ShopStore.members, "member_id", str(c, "author_id"));
            rows.add(0, rec("member_name", str(c, "author"), "pic", author == null ? AccountApi.DEFAULT_PIC : str(author, "pic"),
                    "comment", str(c, "comment"), "rank", str(c, "rank"), "time", str(c, "time")));
        }
        return succ(rec("rows", page(rows, q)));
    }
}
