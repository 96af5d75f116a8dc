/*
 * Robolectric tests of the anti-addiction flow. A newly logged-in, unverified user gets health
 * tips that ask for verification, the real-name dialog checks and submits its fields, and the tips
 * then show content that depends on age. The tests click the real dialogs' buttons, poll with
 * waitFor for the replies from the GameServer, and read results from shared preferences through
 * TestSupport helpers.
 */
package com.dalvarex.gp;

import static com.dalvarex.gp.TestSupport.game;
import static com.dalvarex.gp.TestSupport.idle;
import static com.dalvarex.gp.TestSupport.latestDialog;
import static com.dalvarex.gp.TestSupport.loginNewUser;
import static com.dalvarex.gp.TestSupport.prefs;
import static com.dalvarex.gp.TestSupport.submitRealName;
import static com.dalvarex.gp.TestSupport.text;
import static com.dalvarex.gp.TestSupport.tipsLoaded;
import static com.dalvarex.gp.TestSupport.verify;
import static com.dalvarex.gp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import com.dalvarex.usdklib.R;

import gameserver.GameServer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    // The tips dialog's labels, written as its code writes them.
    private static final String VERIFY = "\u5b9e\u540d\u8ba4\u8bc1";
    private static final String EXIT = "\u9000\u51fa\u6e38\u620f";
    private static final String CLOSE = "\u5173\u95ed\u7a97\u53e3";
    private static final String ADULT_ID = "110101199001011234";

    /**
     * The middle eight digits are the date fifteen years before today as yyyyMMdd, so the tips
     * report age 15 whatever day the test runs.
     */
    private static String minorId() {
        return "110101" + LocalDate.now().minusYears(15).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";
    }

    /** The tips that a login of a user not yet verified opens; clicks their button. */
    private static Dialog clickTips(String label) {
        Dialog tips = latestDialog();
        // Checking the label first proves which variant of the tips is showing before the click.
        assertEquals(label, text(tips, R.id.btn_submit));
        tips.findViewById(R.id.btn_submit).performClick();
        return tips;
    }

    @Test
    public void loginOfUnverifiedUserOpensTipsAskingForVerification() {
        loginNewUser(game());
        Dialog tips = latestDialog();

        assertEquals(VERIFY, text(tips, R.id.btn_submit));
        assertEquals("根据国家防沉迷规定，游戏用户需完成实名认证后才能继续游戏。", text(tips, R.id.tv_text));
        // The tv_max_aount_tips line stays hidden for an unverified user.
        assertEquals(View.GONE, tips.findViewById(R.id.tv_max_aount_tips).getVisibility());
    }

    @Test
    public void verifyingAnAdultFromTheTipsEndsThemAndAdultTipsCanClose() {
        String uid = loginNewUser(game());
        Dialog tips = clickTips(VERIFY);
        // Clicking the verify button closes the tips before the real-name dialog opens.
        assertFalse(tips.isShowing());
        // Empty fields are refused locally with a toast and no request is sent, so no wait is
        // needed.
        Dialog realName = submitRealName("", "");
        assertEquals("请填写真实姓名和身份证号码", ShadowToast.getTextOfLatestToast());

        submitRealName("张三", "110101199013011234");
        // The server refuses this number; its Msg comes back as a toast while the dialog stays
        // open.
        waitFor(() -> "姓名或身份证号码有误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(realName.isShowing());

        submitRealName("张三", ADULT_ID);
        waitFor(() -> !realName.isShowing());
        SharedPreferences verified = prefs("isRealName" + uid);
        assertEquals("1", verified.getString("isRealName", null));
        assertTrue(Integer.parseInt(verified.getString("age", "0")) >= 18);
        // Waits 1.5 s to show that verifying an adult opens no tips by itself, because the
        // real-name dialog is still the latest one.
        idle(1500);
        assertSame(realName, latestDialog());

        // Opening the tips by hand shows the adult variant, whose button is labelled CLOSE.
        UgameSDK.getInstance().openHealthTisp(false);
        waitFor(TestSupport::tipsLoaded);
        assertEquals("\u5269\u4f59\u65f6\u95f4\uff1a\u65e0\u9650\u5236", text(latestDialog(), R.id.tv_time));
        assertEquals(View.GONE, latestDialog().findViewById(R.id.tv_max_aount_tips).getVisibility());
        Dialog adultTips = clickTips(CLOSE);
        assertFalse(adultTips.isShowing());
    }

    @Test
    public void closingVerificationReopensTheTips() {
        loginNewUser(game());
        Dialog tips = clickTips(VERIFY);
        Dialog realName = latestDialog();
        // Closing reports gameSuccess(false, 0), after which a fresh tips dialog, not the first
        // one, has to appear asking for verification again.
        realName.findViewById(R.id.btn_close).performClick();

        assertFalse(realName.isShowing());
        waitFor(() -> latestDialog() != realName && tipsLoaded());
        assertNotSame(tips, latestDialog());
        assertEquals(VERIFY, text(latestDialog(), R.id.btn_submit));
    }

    @Test
    public void verifiedMinorSeesTheLimitsAndCanCloseTheTips() {
        loginNewUser(game());
        clickTips(VERIFY);
        Dialog realName = submitRealName("李四", minorId());
        // Verifying a minor leads straight to a new tips dialog, unlike the adult case.
        waitFor(() -> latestDialog() != realName && tipsLoaded());

        Dialog tips = latestDialog();
        // Each expected string is the full text the dialog sets, label and value together.
        assertEquals("\u5b9e\u540d\u5e74\u9f84\uff1a15\u5c81", text(tips, R.id.tv_age));
        assertEquals("\u5269\u4f59\u65f6\u95f4\uff1a60\u5206\u949f", text(tips, R.id.tv_time));
        assertEquals("\u5269\u4f59\u989d\u5ea6\uff1a\u00a5200", text(tips, R.id.tv_amount));
        assertEquals("\u672a\u6210\u5e74\u7528\u6237(15\u5c81)\u5355\u6b21\u5145\u503c\u4e0a\u9650\u4e3a50\u5143",
                text(tips, R.id.tv_max_aount_tips));
        clickTips(CLOSE);
        assertFalse(tips.isShowing());
    }

    @Test
    public void minorWithNoTimeLeftMustExit() {
        Activity activity = game();
        loginNewUser(activity);
        verify(activity, "李四", minorId());
        // minorMinutesPerDay is static, so the finally block restores 60 to keep later tests
        // independent.
        GameServer.minorMinutesPerDay = 0;
        try {
            UgameSDK.getInstance().openHealthTisp(true);
            waitFor(TestSupport::tipsLoaded);
            assertEquals("\u5269\u4f59\u65f6\u95f4\uff1a0\u5206\u949f", text(latestDialog(), R.id.tv_time));
            // With zero minutes a day, the tips' button shows EXIT instead of CLOSE.
            assertEquals(EXIT, text(latestDialog(), R.id.btn_submit));
        } finally {
            GameServer.minorMinutesPerDay = 60;
        }
    }
}
