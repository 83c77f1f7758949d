package com.lorberio.batterycar;

/**
 * Full permission name, prefixed with this app's package name.
 */
public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.lorberio.batterycar.permission.JPUSH_MESSAGE";
  }
}
