/*
 * Exposes the app's push-receive permission name as a constant.
 */
package com.xh.starloop;

public final class Manifest {
    public static final class permission {
        /**小米推送权限**/
        public static final java.lang.String MIPUSH_RECEIVE = "com.xh.starloop.permission.MIPUSH_RECEIVE";
    }
}
