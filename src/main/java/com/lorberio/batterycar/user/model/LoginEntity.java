/*
 * Keeps a saved account name and password together. It is Serializable with a fixed
 * serialVersionUID, so stored copies stay readable as long as the field layout stays compatible.
 */
package com.lorberio.batterycar.user.model;

import java.io.Serializable;

/**
 * 保存的登录账号，用于token过期后自动登录
 */
public class LoginEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String passWord;

    public LoginEntity(String name, String passWord) {
        this.name = name;
        this.passWord = passWord;
    }

    public String getName() {
        return name;
    }

    public String getPassWord() {
        return passWord;
    }
}
