package com.dalverex.test.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverex.mjzb.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("NB_FIRST_START", 0);
    }

    private static String started(SplashActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstStartAgreeStoresConsentAndOpensMain() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_agree).performClick();

        assertFalse(prefs().getBoolean("FIRST_START", true));
        assertFalse(dialog.isShowing());
        assertEquals(MainActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeFinishesWithoutStoringConsent() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_disagree).performClick();

        assertTrue(activity.isFinishing());
        assertNull(started(activity));
        assertFalse(prefs().contains("FIRST_START"));
    }

    @Test
    public void linksOpenAgreementAndPrivacyAndAreColoured() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView text = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.YinSi);
        Spanned spanned = (Spanned) text.getText();

        spanned.getSpans(7, 13, ClickableSpan.class)[0].onClick(text);
        assertEquals(ProtocolActivity.class.getName(), started(activity));
        spanned.getSpans(14, 20, ClickableSpan.class)[0].onClick(text);
        assertEquals(PrivacyActivity.class.getName(), started(activity));

        for (ForegroundColorSpan colour : spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)) {
            ClickableSpan link = spanned.getSpans(spanned.getSpanStart(colour), spanned.getSpanEnd(colour), ClickableSpan.class)[0];
            assertEquals(spanned.getSpanStart(link), spanned.getSpanStart(colour));
        }
    }

    @Test
    public void returningUserReachesMainAfterTheDelayAndBackIsSwallowed() {
        prefs().edit().putBoolean("FIRST_START", false).commit();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        assertNull(started(activity));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void documentScreensShowTheirText() {
        List<Class<? extends ProtocolActivity>> screens = List.of(ProtocolActivity.class, PrivacyActivity.class);
        List<Integer> texts = List.of(R.string.protocol_text, R.string.privacy_text);
        for (int i = 0; i < 2; i++) {
            ProtocolActivity activity = Robolectric.buildActivity(screens.get(i)).setup().get();
            TextView text = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(activity.getString(texts.get(i)), text.getText().toString());
        }
    }
}
