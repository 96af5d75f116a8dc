package com.dalvarex.gp;

import android.app.Activity;

import com.dalvarex.gp.core.SdkInitializer;
import com.dalvarex.gp.listener.RealNameListener;
import com.dalvarex.gp.ui.HealthTipsDialog;
import com.dalvarex.gp.ui.RealNameDialog;

/**
 * The anti-addiction calls that a game makes: real-name verification and the health tips.
 */
public class UgameSDK {
    private static final UgameSDK instance = new UgameSDK();

    public static UgameSDK getInstance() {
        return instance;
    }

    /**
     * Shows the real-name dialog for the logged-in user; the result goes to the listener's
     * gameSuccess.
     */
    public void getRealResult(Activity activity, RealNameListener listener) {
        String uid = activity.getSharedPreferences("LoginCount", Activity.MODE_PRIVATE).getString("paysdkUid", "");
        new RealNameDialog(activity, uid, listener);
    }

    /**
     * Opens the health tips on the game's activity.
     */
    public void openHealthTisp(Boolean fromLogin) {
        new HealthTipsDialog(SdkInitializer.getActivity(), fromLogin);
    }
}
