/*
 * Detects the server's "accesstoken fail" reply and, in one variant, logs in again with the
 * account saved on disk. isToken parses the reply. On a token failure it reads the "Account"
 * object and hands it to login, which stores the new access token and reports through the
 * LoginCallBack.
 */
package com.lorberio.batterycar.main.tools;

import com.lorberio.batterycar.common.BatteryCarApplication;
import com.lorberio.batterycar.common.api.Dir;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.main.abstractes.LoginAbstract;
import com.lorberio.batterycar.user.callback.LoginCallBack;
import com.lorberio.batterycar.user.model.LoginEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断token是否过期
 */

public class CheckStatus {

    /**
     * 判断token是否过期，并自动登录
     * false   过期，登录中或无保存的账号
     * true    未过期
     */
    public static boolean isToken(String json, LoginCallBack back){
        try {
            JSONObject obj=new JSONObject(json);
            // A reply that is not JSON, or has no "data" string, throws and falls through to true.
            // Only an explicit token failure counts as expired.
            if ("accesstoken fail".equals(obj.getString("data"))){
                LoginEntity entity= (LoginEntity) JFileManager.getInstance().getFolder(Dir.Object).readObjectFromFile("Account");
                if(entity!=null){
                    return login(entity, back);
                }
                // With no saved account there is nothing to log in with, so the caller just sees
                // an expired token.
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns false whatever the login outcome. Success or error reaches the caller only through
     * call.
     */
    private static boolean login(LoginEntity entity, final LoginCallBack call) {
        new LoginAbstract(BatteryCarApplication.getContext(),entity.getName(), entity.getPassWord()) {
            @Override
            public void getJson(String json) {
                try {
                    JSONObject object=new JSONObject(json);
                    if (object.getString("rsp").equals("succ")){
                        JSONObject data=object.getJSONObject("data");
                        // Both rsp "succ" and data.status "true" are required before the stored
                        // token is replaced.
                        if ("true".equals(data.getString("status"))){
                            UserInfoConfig.setUSER_TOKEN(data.getString("accesstoken"));
                            call.success();
                        }else{
                            call.error();
                        }
                    }else{
                        call.error();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    call.error();
                }
            }
        };
        return false;
    }

    public static boolean isToken(String json){
        try{
            JSONObject obj=new JSONObject(json);
            if ("accesstoken fail".equals(obj.getString("data"))){
                return false;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return true;
    }

}
