package com.lorberio.batterycar.common.api;

/**
 * 本地存储的目录
 */
public enum Dir {
    /** 序列化对象 */
    Object
}
