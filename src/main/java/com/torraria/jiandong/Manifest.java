/*
 * Holds the permission name string used for the push service.
 */
package com.torraria.jiandong;

public final class Manifest {
    public static final class permission {
        /**
         * 个推权限
         */
        public static final String demo="getui.permission.GetuiService.com.getui.demo";
    }
}
