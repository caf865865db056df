/*
 * Declares the app's custom JPush message permission name as a string constant.
 */
package com.dravitix.player;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dravitix.player.permission.JPUSH_MESSAGE";
    }
}
