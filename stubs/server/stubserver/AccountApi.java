// Stand-in for the shop API (part of it): members, sessions, SMS codes, passwords, profile and avatar upload.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static stubserver.ShopServer.action;
import static stubserver.ShopServer.fail;
import static stubserver.ShopServer.rec;
import static stubserver.ShopServer.status;
import static stubserver.ShopServer.succ;
import static stubserver.ShopStore.find;
import static stubserver.ShopStore.members;
import static stubserver.ShopStore.str;

public class AccountApi {
    /**
     * Uploads are answered as "http://www.app.example/" + path: the app keeps img_path.substring(22),
     * i.e. "/" + path, and prefixes it with a host and another "/"; the server folds the doubled slash.
     */
    static final String UPLOAD_HOST = "http://www.app.example/";
    static final String DEFAULT_PIC = "images/avatar/default.png";

    static void register() {
        ShopServer.register("b2c.member.get_encrypt_params", AccountApi::getEncryptParams);
        ShopServer.register("b2c.member.signin", AccountApi::signin);
        ShopServer.register("b2c.member.send_signup_sms", AccountApi::sendSignupSms);
        ShopServer.register("b2c.member.signup", AccountApi::signup);
        ShopServer.register("b2c.member.business_signup", AccountApi::businessSignup);
        ShopServer.register("b2c.member.send_validate_sms", AccountApi::sendValidateSms);
        ShopServer.register("b2c.member.get_member_info", AccountApi::getMemberInfo);
        ShopServer.register("b2c.member.edit_info", AccountApi::editInfo);
        ShopServer.register("mobileapp.common.image_upload", AccountApi::imageUpload);
        ShopServer.register("b2c.member.save_avatar", AccountApi::saveAvatar);
        ShopServer.register("b2c.member.change_password", AccountApi::changePassword);
        ShopServer.register("b2c.member.lost_send_vcode", AccountApi::lostSendVcode);
        ShopServer.register("b2c.member.lost_verify_vcode", AccountApi::lostVerifyVcode);
        ShopServer.register("b2c.member.lost_reset_password", AccountApi::lostResetPassword);
    }

    /** The createtime kept at sign-up: the app hashes the password with it. */
    static String getEncryptParams(ShopRequest q) {
        Map<String, Object> m = find(members, "uname", q.param("uname"));
        if (m == null) {
            return fail("该用户不存在");
        }
        return succ(rec("createtime", str(m, "createtime")));
    }

    static String signin(ShopRequest q) {
        Map<String, Object> m = find(members, "uname", q.param("uname"));
        if (m == null || !str(m, "password").equals(q.param("password"))) {
            return fail("用户名或密码错误");
        }
        String id = str(m, "member_id");
        Map<String, Object> d = status(true, "登录成功");
        d.put("type", str(m, "type"));
        d.put("accesstoken", ShopStore.issueToken(id));
        d.put("member_id", id);
        if ("0".equals(str(m, "type"))) {
            // the app keeps vin as the car's code; "" = no car
            Map<String, Object> link = find(ShopStore.carUsers, "member_id", id);
            Map<String, Object> car = link == null ? null : find(ShopStore.cars, "car_id", str(link, "car_id"));
            d.put("vin", car == null ? "" : str(car, "vin"));
            d.put("car_id", car == null ? "" : str(car, "car_id"));
            d.put("is_owner", link == null ? "" : str(link, "is_owner"));
        } else {
            Map<String, Object> store = find(ShopStore.stores, "member_id", id);
            d.put("member_code", str(m, "member_code"));
            d.put("is_opening", store == null ? "0" : str(store, "is_opening"));
        }
        return succ(d);
    }

    static String sendSignupSms(ShopRequest q) {
        String mobile = q.param("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return action(false, "请输入正确的手机号");
        }
        if (find(members, "uname", mobile) != null) {
            return action(false, "该手机号已注册");
        }
        ShopStore.sendCode("signup", mobile);
        return action(true, "验证码已发送");
    }

    static String signup(ShopRequest q) {
        String check = checkNewMember(q);
        if (check != null) {
            return action(false, check);
        }
        newMember(q, "0", q.param("nickname"));
        return action(true, "注册成功");
    }

    /** A merchant member and its store, closed until the merchant opens it; no position yet. */
    static String businessSignup(ShopRequest q) {
        String check = checkNewMember(q);
        if (check != null) {
            return action(false, check);
        }
        int last = 10000;
        for (Map<String, Object> s : ShopStore.stores) {
            last = Math.max(last, Integer.parseInt(str(s, "member_code").replaceAll("\\D", "")));
        }
        Map<String, Object> m = newMember(q, "1", q.param("title"));
        m.put("member_code", "M" + (last + 1));
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("member_id", m.get("member_id"));
        s.put("member_code", m.get("member_code"));
        s.put("title", q.param("title"));
        s.put("name", q.param("name"));
        s.put("identity_card", q.param("identity_card"));
        s.put("summy", q.param("summy"));
        s.put("variety", q.param("variety"));
        s.put("area", q.param("area"));
        s.put("address", q.param("addr"));
        s.put("mobile", q.param("uname"));
        s.put("latitude", "");
        s.put("longitude", "");
        for (String kind : new String[]{"is_electricity", "is_repair", "is_rescue", "is_store"}) {
            s.put(kind, "1".equals(q.param(kind)) ? "1" : "0");
        }
        s.put("is_opening", "0");
        s.put("service_start_time", "08:00");
        s.put("service_end_time", "20:00");
        s.put("rank", "0.0");
        s.put("pic", "");
        s.put("slider", new ArrayList<>());
        ShopStore.stores.add(s);
        return action(true, "注册成功，请登录");
    }

    /** Why a sign-up can't go on (mobile taken, wrong code), or null. */
    private static String checkNewMember(ShopRequest q) {
        if (find(members, "uname", q.param("uname")) != null) {
            return "该手机号已注册";
        }
        if (!ShopStore.takeCode("signup", q.param("uname"), q.param("vcode"))) {
            return "验证码错误";
        }
        return null;
    }

    private static Map<String, Object> newMember(ShopRequest q, String type, String nickname) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("member_id", ShopStore.nextMemberId());
        m.put("uname", q.param("uname"));
        m.put("password", q.param("password"));
        m.put("createtime", q.param("createtime"));
        m.put("type", type);
        m.put("name", q.param("name"));
        m.put("nickname", nickname);
        m.put("gender", q.param("gender"));
        m.put("identity_card", q.param("identity_card"));
        m.put("area", q.param("area"));
        m.put("addr", q.param("addr"));
        m.put("email", "");
        m.put("advance", "0.000");
        m.put("point", "0");
        m.put("member_lv", "1");
        m.put("levelname", "普通会员");
        m.put("pic", DEFAULT_PIC);
        members.add(m);
        return m;
    }

    /** Codes for adding a driver or transferring a car go to a registered member's mobile. */
    static String sendValidateSms(ShopRequest q) {
        String mobile = q.param("mobile");
        if (find(members, "uname", mobile) == null) {
            return action(false, "该手机号未注册");
        }
        ShopStore.sendCode(q.param("type"), mobile);
        return action(true, "验证码已发送");
    }

    static String getMemberInfo(ShopRequest q) {
        Map<String, Object> m = q.member();
        String id = str(m, "member_id");
        Map<String, Object> link = find(ShopStore.carUsers, "member_id", id);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("member_id", Integer.parseInt(id));
        d.put("uname", str(m, "uname"));
        d.put("name", str(m, "name"));
        d.put("point", Integer.parseInt(str(m, "point")));
        d.put("usage_point", 0);
        d.put("email", str(m, "email"));
        d.put("member_lv", str(m, "member_lv"));
        d.put("levelname", str(m, "levelname"));
        d.put("advance", str(m, "advance"));
        d.put("sex", "female".equals(str(m, "gender")) ? "女" : "男");
        d.put("coupon", OrderApi.usableCount(id));
        d.put("car_id", link == null ? "" : str(link, "car_id"));
        d.put("alias", link == null ? "" : str(link, "alias"));
        d.put("pic", str(m, "pic"));
        d.put("nickname", str(m, "nickname"));
        return succ(d);
    }

    static String editInfo(ShopRequest q) {
        Map<String, Object> m = q.member();
        if (q.params.containsKey("gender")) {
            m.put("gender", q.param("gender"));
        }
        if (q.params.containsKey("nickname")) {
            m.put("nickname", q.param("nickname"));
        }
        return action(true, "修改成功");
    }

    /** Keeps the file of the multipart field upload_item and serves it back on its path. */
    static String imageUpload(ShopRequest q) {
        Map<String, Object> m = q.member();
        ShopRequest.Upload file = q.files.get("upload_item");
        if (file == null || file.bytes.length == 0) {
            return fail("请选择上传的图片");
        }
        String ext = file.filename.contains(".") ? file.filename.substring(file.filename.lastIndexOf('.') + 1).toLowerCase() : "";
        ext = ext.matches("[a-z0-9]{1,5}") ? ext : "jpg";
        ShopStore.Image image = new ShopStore.Image();
        image.id = ShopStore.randomHex(16);
        image.type = file.type.startsWith("image/") ? file.type : "png".equals(ext) ? "image/png" : "image/jpeg";
        image.memberId = str(m, "member_id");
        image.bytes = file.bytes;
        String path = "images/upload/" + image.id + "." + ext;
        ShopStore.images.put(path, image);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("image_id", image.id);
        d.put("img_path", UPLOAD_HOST + path);
        return succ(d);
    }

    static String saveAvatar(ShopRequest q) {
        Map<String, Object> m = q.member();
        for (Map.Entry<String, ShopStore.Image> e : ShopStore.images.entrySet()) {
            if (e.getValue().id.equals(q.param("image_id")) && str(m, "member_id").equals(e.getValue().memberId)) {
                m.put("pic", e.getKey());
                return action(true, "头像保存成功");
            }
        }
        return action(false, "图片不存在");
    }

    static String changePassword(ShopRequest q) {
        Map<String, Object> m = q.member();
        if (!str(m, "password").equals(q.param("password_old"))) {
            return action(false, "原密码错误");
        }
        m.put("password", q.param("password_new"));
        return action(true, "密码修改成功");
    }

    static String lostSendVcode(ShopRequest q) {
        if (find(members, "uname", q.param("mobile")) == null) {
            return action(false, "该手机号未注册");
        }
        ShopStore.sendCode("lost", q.param("mobile"));
        return action(true, "验证码已发送");
    }

    /** A right code gives a one-time lost_token for lost_reset_password. */
    static String lostVerifyVcode(ShopRequest q) {
        Map<String, Object> m = find(members, "uname", q.param("mobile"));
        if (m == null) {
            return action(false, "该手机号未注册");
        }
        if (!ShopStore.takeCode("lost", q.param("mobile"), q.param("vcode"))) {
            return action(false, "验证码错误");
        }
        String token = ShopStore.randomHex(16);
        ShopStore.lostTokens.put(token, str(m, "member_id"));
        Map<String, Object> d = status(true, "验证成功");
        d.put("lost_token", token);
        d.put("member_id", str(m, "member_id"));
        return succ(d);
    }

    static String lostResetPassword(ShopRequest q) {
        String id = q.param("member_id");
        if (!id.equals(ShopStore.lostTokens.get(q.param("lost_token")))) {
            return action(false, "验证已失效，请重新获取验证码");
        }
        ShopStore.lostTokens.remove(q.param("lost_token"));
        find(members, "member_id", id).put("password", q.param("password"));
        return action(true, "密码重置成功");
    }
}
