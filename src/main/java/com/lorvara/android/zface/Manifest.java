/*
 * Holds the app's push-message permission name as a string constant.
 */
package com.lorvara.android.zface;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lorvara.android.zface.permission.JPUSH_MESSAGE";
    }
}
