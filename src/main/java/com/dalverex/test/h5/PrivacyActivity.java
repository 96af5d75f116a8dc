package com.dalverex.test.h5;

import com.dalverex.mjzb.R;

/**
 * The privacy policy, opened from the consent dialog's link.
 */
public class PrivacyActivity extends ProtocolActivity {
    @Override
    protected int textId() {
        return R.string.privacy_text;
    }
}
