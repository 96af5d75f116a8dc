package com.dalvarex.gp.utils;

import android.content.Context;

/**
 * The login-tracking hook. The tracking service behind it is not part of this SDK, so a login is
 * only logged.
 */
public class LanucherMonitor {
    private static final LanucherMonitor instance = new LanucherMonitor();

    public static LanucherMonitor getInstance() {
        return instance;
    }

    public void loginTrack(Context context, String uid, String channel) {
        LogUtil.k("loginTrack uid=" + uid + " channel=" + channel);
    }
}
