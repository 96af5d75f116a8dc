/*
 * Gates app launch on a one-time consent prompt. On create, isFirstStart reads a boolean flag from
 * private preferences. While the flag is true, a non-cancelable dialog shows agreement and privacy
 * links and two buttons: agreeing clears the flag and opens MainActivity, while declining only
 * closes the splash. Once the flag is false, MainActivity opens after a short delay instead. The
 * back key is swallowed so the splash cannot be skipped that way.
 */
package com.dalverex.test.h5;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dalverex.mjzb.R;

public class SplashActivity extends AppCompatActivity {
    /**
     * Dialog returned by builder.show(), kept so the button handlers and onDestroy can dismiss it.
     */
    private AlertDialog consentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstStart();

//        隐藏状态栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    public void isFirstStart() {
        // The flag defaults to true when it was never written, so a fresh install lands in the
        // consent branch.
        SharedPreferences preferences = getSharedPreferences("NB_FIRST_START", MODE_PRIVATE);
        boolean isFirstOpen = preferences.getBoolean("FIRST_START", true);
        if (isFirstOpen) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);
            builder.setView(view);
            // Not cancelable, so touching outside the dialog cannot close it without a choice.
            builder.setCancelable(false);
            builder.create();
            consentDialog = builder.show();
            // Removing the decor background leaves only the inflated layout's own drawing visible.
            consentDialog.getWindow().getDecorView().setBackground(null);

            Button btn_agree = view.findViewById(R.id.btn_agree);
            TextView btn_disagree = view.findViewById(R.id.btn_disagree);
            TextView policyText = view.findViewById(R.id.YinSi);


            SpannableStringBuilder style = new SpannableStringBuilder();
            style.append("　　请认真阅读《用户协议》和《隐私政策》");

            // Range 7 to 13 is the first bracketed title. Two full-width spaces plus five
            // characters put its opening bracket at index 7, and its six characters end before the
            // connector at index 13.
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // 设置文本的点击事件
                    Intent viewIntent = null;
                    try {
                        viewIntent = new Intent(SplashActivity.this, ProtocolActivity.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startActivity(viewIntent);

                }
            }, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置第一处文本点击事件


            policyText.setText(style);

            // Range 14 to 20 covers the six characters of the second bracketed title after the
            // connector.
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent viewIntent = null;
                    try {
                        viewIntent = new Intent(SplashActivity.this, PrivacyActivity.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startActivity(viewIntent);

                }
            }, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            //将用户两个字符串改变颜色
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF008b8b")),
                    7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //将隐私两个字符串改变颜色
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF008b8b")),
                    14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod routes taps to the ClickableSpan objects; without it the ranges
            // would not react.
            policyText.setMovementMethod(LinkMovementMethod.getInstance());
            // Set again after all spans are attached so the view shows both links and both colors.
            policyText.setText(style);

            btn_agree.setOnClickListener(view1 -> {
                // Only agreeing writes false, so declining or killing the app shows the dialog
                // again on the next launch.
                preferences.edit().putBoolean("FIRST_START", false).apply();
                // 隐藏对话框
                consentDialog.dismiss();
                // 执行业务逻辑
                startActivity(new Intent(this, MainActivity.class));
                // Finishing removes the splash, so pressing back in MainActivity does not return
                // here.
                finish();
            });



            btn_disagree.setOnClickListener(view1 -> {
                // 隐藏对话框
                consentDialog.dismiss();
                // Declining leaves the flag true and closes the splash without opening
                // MainActivity.
                finish();
            });

        } else {
            preferences.edit().putBoolean("FIRST_START", false).apply();
            // A Handler created here posts to the main looper; MainActivity starts after 200 ms
            // and the splash finishes.
            new Handler().postDelayed(() -> {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }, 200);
        }

    }


    /**
     * Dismisses the consent dialog with its activity; a recreated splash shows its own.
     */
    @Override
    protected void onDestroy() {
        if (consentDialog != null) {
            consentDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back in both branches, so the dialog and the delay cannot be
        // left with the back key; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//监控/拦截/屏蔽返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
