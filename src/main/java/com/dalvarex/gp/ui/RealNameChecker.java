package com.dalvarex.gp.ui;

import android.app.Activity;
import android.content.Context;

import com.dalvarex.gp.listener.RealNameListener;

/**
 * The real-name check after a login: LoginSuccess() for a user whom the login stored as
 * real-named, fail() for any other.
 */
public class RealNameChecker {
    public RealNameChecker(Activity activity, String uid, RealNameListener listener) {
        String isRealName = activity.getSharedPreferences("isRealName" + uid, Context.MODE_PRIVATE)
                .getString("isRealName", "");
        if ("1".equals(isRealName)) {
            listener.LoginSuccess();
        } else {
            listener.fail();
        }
    }
}
