/*
 * Adds an ImageView to the activity's android.R.id.content FrameLayout, so the button sits over
 * whatever layout the game set. floatView both holds that view and marks it as added, and the
 * config argument is never read.
 */
package com.dalvarex.gp.service;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvarex.gp.model.FloatConfig;
import com.dalvarex.gp.utils.MResource;

/**
 * The SDK's float button, shown over the game's activity after a login.
 */
public class FloatViewService {
    private Activity activity;
    private ImageView floatView;

    public FloatViewService(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the button once, however often it is called.
     */
    public void showFloat(FloatConfig config) {
        if (floatView != null) {
            return;
        }
        floatView = new ImageView(activity);
        // float_icon is looked up by name in the host app's resources.
        floatView.setImageResource(MResource.getIdByName(activity, "drawable", "float_icon"));
        floatView.setContentDescription("悬浮球");
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Shown at its image's own size on the start edge, centred vertically.
        content.addView(floatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }
}
