/*
 * Robolectric tests of the phone login: the SMS dialog's code button, countdown, input checks and
 * privacy box, automatic re-login with a saved phone, the login tips dialog, and MainActivity
 * loading the game once a login reports its uid. Each test starts PhoneLogin on a fresh game
 * activity, clicks the dialogs' views and waits with waitFor for the test server's asynchronous
 * replies. Results are read from shared preferences and from the two one-element arrays the
 * callbacks write.
 */
package com.dalvarex.gp;

import static com.dalvarex.gp.TestSupport.completeSmsLogin;
import static com.dalvarex.gp.TestSupport.game;
import static com.dalvarex.gp.TestSupport.latestDialog;
import static com.dalvarex.gp.TestSupport.newPhone;
import static com.dalvarex.gp.TestSupport.prefs;
import static com.dalvarex.gp.TestSupport.server;
import static com.dalvarex.gp.TestSupport.text;
import static com.dalvarex.gp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvarex.gp.model.FloatConfig;
import com.dalvarex.gp.service.FloatViewService;
import com.dalvarex.gp.ui.LoginTipsDialog;
import com.dalvarex.gp.ui.PhoneLogin;
import com.dalvarex.usdklib.R;
import com.dalverex.test.h5.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The login callback writes here; a null loggedIn[0] means no login has reported yet.
     */
    private final String[] loggedIn = new String[1];
    private final boolean[] back = new boolean[1];

    /**
     * Wires loggedIn and back as the success and back callbacks; tests that don't check the float
     * button pass null for it.
     */
    private void startLogin(Activity activity, FloatViewService floatService) {
        new PhoneLogin(activity, uid -> loggedIn[0] = uid, null, () -> back[0] = true, floatService, new FloatConfig());
    }

    @Test
    public void smsLoginCountsDownLogsInAndStoresTheAccount() {
        Activity activity = game();
        FloatViewService floatService = new FloatViewService(activity);
        startLogin(activity, floatService);
        Dialog sms = latestDialog();
        String phone = newPhone();

        ((TextView) sms.findViewById(R.id.edt_phone_num)).setText(phone);
        sms.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> !sms.findViewById(R.id.btn_get_code).isEnabled());
        // Once the request is sent the button is disabled and shows the countdown from 60; the
        // server then gives back the code it sent for this phone.
        assertEquals("60秒", text(sms, R.id.btn_get_code));

        ((TextView) sms.findViewById(R.id.edt_import_code)).setText(server().smsCode(phone));
        sms.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> loggedIn[0] != null);

        // A login closes the dialog, saves the phone, stores the uid under two files and key "5",
        // and re-enables the code button.
        assertFalse(sms.isShowing());
        assertEquals(phone, prefs("MY_PHONE").getString("phone", null));
        assertEquals(loggedIn[0], prefs("LoginCount").getString("paysdkUid", null));
        assertEquals(loggedIn[0], prefs("Login_Info").getString("userId", null));
        assertEquals("5", prefs("LoginCount").getString("key", null));
        assertTrue(sms.findViewById(R.id.btn_get_code).isEnabled());
        // The login added the float button as the only child of the content view.
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof ImageView);

        // A second showFloat adds nothing, since floatView is already set.
        floatService.showFloat(new FloatConfig());
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void smsLoginRefusesAShortPhoneAndAWrongCode() {
        Activity activity = game();
        startLogin(activity, null);
        Dialog sms = latestDialog();

        ((TextView) sms.findViewById(R.id.edt_phone_num)).setText("1380000000");
        // A ten-digit number is refused at once with the phone-format hint.
        sms.findViewById(R.id.btn_get_code).performClick();
        assertEquals(activity.getString(R.string.hint_phone_format), ShadowToast.getTextOfLatestToast());

        String phone = newPhone();
        ((TextView) sms.findViewById(R.id.edt_phone_num)).setText(phone);
        sms.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> !sms.findViewById(R.id.btn_get_code).isEnabled());
        // Picks whichever of two codes differs from the real one, so the wrong code never matches
        // by chance.
        String wrong = server().smsCode(phone).equals("000000") ? "111111" : "000000";
        ((TextView) sms.findViewById(R.id.edt_import_code)).setText(wrong);
        sms.findViewById(R.id.btn_commit).performClick();
        // A wrong code keeps the dialog open and reports no login.
        waitFor(() -> activity.getString(R.string.notexsituname).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sms.isShowing());
        assertNull(loggedIn[0]);
    }

    @Test
    public void privacyBoxBlocksBothButtonsUntilTicked() {
        // Setting showPrivacy to "1" before the activity starts turns the privacy check on.
        prefs("LoginCount").edit().putString("showPrivacy", "1").commit();
        Activity activity = game();
        startLogin(activity, null);
        Dialog sms = latestDialog();
        String phone = newPhone();
        ((TextView) sms.findViewById(R.id.edt_phone_num)).setText(phone);
        ((TextView) sms.findViewById(R.id.edt_import_code)).setText("123456");

        sms.findViewById(R.id.btn_get_code).performClick();
        assertEquals("请先阅读并同意《隐私政策与用户服务协议》", ShadowToast.getTextOfLatestToast());
        // The reset lets the next assertion prove that the commit button raised its own toast.
        ShadowToast.reset();
        sms.findViewById(R.id.btn_commit).performClick();
        assertEquals("请先阅读并同意《隐私政策与用户服务协议》", ShadowToast.getTextOfLatestToast());
        // Waits briefly so that a request, had one been sent, would have reached the server before
        // the null check.
        TestSupport.idle(300);
        assertNull(server().smsCode(phone));

        sms.findViewById(R.id.cb_yszz).performClick();
        // Ticking swaps the box's image to cb_yes.
        assertEquals(R.drawable.cb_yes, shadowOf(((ImageView) sms.findViewById(R.id.cb_yszz)).getDrawable()).getCreatedFromResId());
        sms.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> server().smsCode(phone) != null);
    }

    @Test
    public void savedPhoneLogsInAgainAtOnce() {
        Activity first = game();
        startLogin(first, null);
        String phone = newPhone();
        String uid = completeSmsLogin(phone);
        loggedIn[0] = null;
        // Removing paysdkUid proves that the next, automatic login writes it again.
        prefs("LoginCount").edit().remove("paysdkUid").commit();

        Activity activity = game();
        // With a saved phone, the second PhoneLogin logs in without any input.
        startLogin(activity, new FloatViewService(activity));
        waitFor(() -> loggedIn[0] != null);

        assertEquals(uid, loggedIn[0]);
        assertEquals(uid, prefs("LoginCount").getString("paysdkUid", null));
        assertEquals("5", prefs("LoginCount").getString("key", null));
        // The float button is added on this login too.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());

        loggedIn[0] = null;
        // The four-argument constructor also logs in with the saved phone.
        new PhoneLogin(game(), id -> loggedIn[0] = id, null, () -> back[0] = true);
        waitFor(() -> loggedIn[0] != null);
        assertEquals(uid, loggedIn[0]);
    }

    @Test
    public void unknownSavedPhoneKeepsItsDialogForRetrySmsOrBack() {
        // A phone the server has never seen, saved as if from an earlier login.
        prefs("MY_PHONE").edit().putString("phone", newPhone()).commit();
        Activity activity = game();
        startLogin(activity, null);
        Dialog relogin = latestDialog();
        String unknown = activity.getString(R.string.exsituname);
        // The automatic attempt fails with the exsituname message and leaves the relogin dialog
        // showing.
        waitFor(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(relogin.isShowing());

        ShadowToast.reset();
        // Retrying with btn_commit brings the same refusal.
        relogin.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(relogin.isShowing());

        // btn_sms_login swaps to the SMS dialog, which is recognised by its code button.
        relogin.findViewById(R.id.btn_sms_login).performClick();
        assertFalse(relogin.isShowing());
        assertNotNull(latestDialog().findViewById(R.id.btn_get_code));

        startLogin(activity, null);
        Dialog again = latestDialog();
        // Back closes the dialog and calls the back callback without any login.
        again.findViewById(R.id.btn_back).performClick();
        assertFalse(again.isShowing());
        assertTrue(back[0]);
        assertNull(loggedIn[0]);
    }

    @Test
    public void loginTipsShowTheAccountAndConfirmThemselves() {
        // With key "5" and a saved phone, the tips show the login type and the account.
        prefs("LoginCount").edit().putString("key", "5").commit();
        prefs("MY_PHONE").edit().putString("phone", "13812345678").commit();
        Boolean[] choice = new Boolean[1];
        new LoginTipsDialog(game(), isTrue -> choice[0] = isTrue);
        Dialog tips = latestDialog();

        assertEquals("登录方式：手机登录", text(tips, R.id.tv_text));
        assertEquals("登录账号：13812345678", text(tips, R.id.tv_text1));
        // Without a click, the dialog reports TRUE and closes itself once its countdown shows 0.
        waitFor(() -> choice[0] != null);
        assertSame(Boolean.TRUE, choice[0]);
        assertEquals("确认(0)", text(tips, R.id.btn_true));
        assertFalse(tips.isShowing());
    }

    @Test
    public void loginTipsCancelReportsFalse() {
        Boolean[] choice = new Boolean[1];
        new LoginTipsDialog(game(), isTrue -> choice[0] = isTrue);
        Dialog tips = latestDialog();
        // With no key saved, the tips show another login-type text.
        assertEquals("登录方式：未知", text(tips, R.id.tv_text));

        // btn_false reports FALSE and closes the dialog.
        tips.findViewById(R.id.btn_false).performClick();
        assertSame(Boolean.FALSE, choice[0]);
        assertFalse(tips.isShowing());
    }

    @Test
    public void mainActivityStartsTheLoginAndLoadsTheGameAfterIt() {
        // Starts the test server before the activity's onCreate begins the login.
        server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Nothing is loaded until a login reports.
        assertNull(shadowOf(webView).getLastLoadedUrl());

        // completeSmsLogin drives the dialog that MainActivity opened, after which the game URL
        // loads.
        completeSmsLogin(newPhone());
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals(activity.getString(com.dalverex.mjzb.R.string.game_url), shadowOf(webView).getLastLoadedUrl());
    }
}
