/*
 * Holds the app's own permission name that BaseActivity requires of senders of its broadcasts.
 */
package com.zendatix.cpic;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.zendatix.cpic.permission.JPUSH_MESSAGE" ;
  }
}
