/*
 * Shows the string from textId() in a padded TextView that fills the screen; PrivacyActivity
 * reuses the screen by overriding only textId.
 */
package com.dalverex.test.h5;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalverex.mjzb.R;

/**
 * The user agreement, opened from the consent dialog's link.
 */
public class ProtocolActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Converts 16 dp to pixels: at density 2.0 the padding is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(textId());
        setContentView(text);
    }

    protected int textId() {
        return R.string.protocol_text;
    }
}
