package com.dalvarex.gp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.dalvarex.gp.listener.RealNameListener;
import com.dalvarex.gp.model.FloatConfig;
import com.dalvarex.gp.service.FloatViewService;
import com.dalvarex.gp.ui.PhoneLogin;
import com.dalvarex.usdklib.R;

import gameserver.GameServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the SDK against the server stand-in, started once on the port that the manifest names.
 */
public final class TestSupport {
    private static GameServer server;
    private static int nextPhone = 1;

    public static GameServer server() {
        if (server == null) {
            try {
                server = new GameServer();
                server.start(18523);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    public static String newPhone() {
        return String.format("1380%07d", nextPhone++);
    }

    public static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    public static Activity game() {
        server();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Replies come on OkHttp's threads and are handed to the main looper: run it until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(10);
        }
    }

    /** Runs the main looper for a while, for what must not happen. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Starts the game's login for a new user and completes it by SMS; returns the uid. */
    public static String loginNewUser(Activity activity) {
        new PhoneLogin(activity, uid -> { }, null, () -> { }, new FloatViewService(activity), new FloatConfig());
        return completeSmsLogin(newPhone());
    }

    /**
     * Logs in through the SMS dialog on screen and waits for the health tips that the login of a
     * user not yet verified opens.
     */
    public static String completeSmsLogin(String phone) {
        Dialog sms = latestDialog();
        ((TextView) sms.findViewById(R.id.edt_phone_num)).setText(phone);
        sms.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> !sms.findViewById(R.id.btn_get_code).isEnabled());
        ((TextView) sms.findViewById(R.id.edt_import_code)).setText(server().smsCode(phone));
        sms.findViewById(R.id.btn_commit).performClick();
        waitFor(TestSupport::tipsLoaded);
        return prefs("LoginCount").getString("paysdkUid", null);
    }

    public static boolean tipsLoaded() {
        Dialog dialog = latestDialog();
        return dialog.isShowing() && dialog.findViewById(R.id.tv_age) != null && !text(dialog, R.id.tv_age).isEmpty();
    }

    /** Verifies the logged-in user through UgameSDK.getRealResult; returns the listener's result. */
    public static Object[] verify(Activity activity, String name, String idCard) {
        Object[] result = new Object[2];
        UgameSDK.getInstance().getRealResult(activity, new RealNameListener() {
            @Override
            public void LoginSuccess() {
            }

            @Override
            public void fail() {
            }

            @Override
            public void gameSuccess(Boolean isSuccess, int age) {
                result[0] = isSuccess;
                result[1] = age;
            }

            @Override
            public void userSuccess() {
            }
        });
        submitRealName(name, idCard);
        waitFor(() -> result[0] != null);
        return result;
    }

    /** Fills in and submits the real-name dialog on screen. */
    public static Dialog submitRealName(String name, String idCard) {
        Dialog dialog = latestDialog();
        ((TextView) dialog.findViewById(R.id.edt_real_name)).setText(name);
        ((TextView) dialog.findViewById(R.id.edt_id_card)).setText(idCard);
        dialog.findViewById(R.id.btn_submit).performClick();
        return dialog;
    }
}
