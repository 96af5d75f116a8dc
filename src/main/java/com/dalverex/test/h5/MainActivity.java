package com.dalverex.test.h5;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvarex.gp.model.FloatConfig;
import com.dalvarex.gp.service.FloatViewService;
import com.dalvarex.gp.ui.PhoneLogin;
import com.dalverex.mjzb.R;

/**
 * The game's screen: starts the SDK's login as it opens and loads the H5 game once logged in.
 */
public class MainActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        new PhoneLogin(this, uid -> webView.loadUrl(getString(R.string.game_url)), null,
                this::finish, new FloatViewService(this), new FloatConfig());
    }
}
