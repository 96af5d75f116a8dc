package com.dalvarex.gp.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dalvarex.gp.utils.LogUtil;
import com.dalvarex.gp.utils.UgameUtil;

/**
 * Reads the game's settings from the manifest's meta-data into UgameUtil, and keeps the game's
 * activity for the SDK calls that take none.
 */
public class SdkInitializer {
    private static Activity activity;

    public static void init(Activity activity) {
        SdkInitializer.activity = activity;
        try {
            Bundle meta = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            UgameUtil util = UgameUtil.getInstance();
            util.GAME_ID = String.valueOf(meta.get("UGAME_GAME_ID"));
            util.CLIENT_SECRET = meta.getString("UGAME_CLIENT_SECRET");
            util.setServerUrl(meta.getString("UGAME_SERVER_URL"));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("SDK settings not found: " + e);
        }
    }

    public static Activity getActivity() {
        return activity;
    }
}
