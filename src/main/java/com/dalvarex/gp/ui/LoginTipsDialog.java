/*
 * Shows a full-screen dialog that cannot be cancelled. It tells the user which login method and
 * account were used last, and confirms on its own after a short countdown. The constructor checks
 * its arguments, then calls showDialog and then startCountdown. showDialog reads the saved method
 * from the "LoginCount" preferences, or the number from "MY_PHONE" for method "5", and wires both
 * buttons. startCountdown schedules one-second ticks that run on the UI thread and relabel the
 * confirm button. When a tick reaches zero it clicks that button. Both buttons stop the timer,
 * report the choice to ChoiceListener and dismiss the dialog.
 */
package com.dalvarex.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvarex.gp.utils.LogUtil;
import com.dalvarex.gp.utils.MResource;
import com.dalvarex.gp.utils.UgameUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LoginTipsDialog {
    private Activity activity;
    private Dialog dialog;

    //选择监听
    private ChoiceListener choiceListener;

    //登录方式文本
    private TextView tvTips;
    //登录账号文本
    private TextView accountText;
    //确定按钮
    private Button trueBtn;
    //取消按钮
    private Button falseBtn;

    //倒计时
    private int count = 6;
    /**
     * 定时器，实现倒计时
     */
    private Timer timer;
    /**
     * Recreated on each startCountdown call; each run posts one countdown tick to the UI thread.
     */
    private TimerTask task;



    public interface ChoiceListener {
        /**
         * @param isTrue 点击确定为true，取消为false
         */
        void onChoice(boolean isTrue);
    }

    /**
     * If either argument is null, no dialog is built and no timer starts, so onChoice is never
     * called; the activity is still stored before the checks.
     */
    public LoginTipsDialog(Activity activity,
                           ChoiceListener listener) {
        this.activity = activity;
        choiceListener = listener;
        if (choiceListener == null) {
            LogUtil.d("mOnLoginTispListener 监听失败");
            return;
        }
        if (activity == null) {
            LogUtil.d("mActivity 监听失败");
            return;
        }
        // showDialog must run before startCountdown, because each tick writes to trueBtn and may
        // click it, and trueBtn is only assigned inside showDialog.
        showDialog();
        startCountdown();
    }

    public void startCountdown() {
        //提示5秒后自动登录
        /* 设置定时器 */
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Timer runs its tasks on a background thread, so each tick moves to the UI thread
                // before touching count or the button.
                activity.runOnUiThread(new Runnable() { // UI thread
                    @Override
                    public void run() {
                        // count starts at 6 and the first tick fires at once (delay 0), so the
                        // label shows 确认(5) right away. It then shows 4, 3, 2, 1 and 0 at
                        // one-second steps, and reaches zero about five seconds after the dialog
                        // appears.
                        count--;
                        trueBtn.setText("确认" + "(" + count + ")");
                        if (count == 0) {
                            // Cancelling first stops any further tick from taking count below
                            // zero; the click handler cancels the same timer again, and a second
                            // cancel has no effect.
                            timer.cancel();
                            trueBtn.performClick();
                        }
                    }
                });
            }
        };
        timer.schedule(task, 0, 1000);

    }


    /**
     * 显示Dialog
     */
    public void showDialog() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");

        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //判断横竖屏展示登录界面
        if (UgameUtil.getInstance().isVer(activity)) {
            dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_login_tips"));

        } else {
            dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_login_tips_ver"));
        }
        // The back key cannot close the dialog, so it ends only through a button or the countdown.
        dialog.setCancelable(false);

        tvTips = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_text"));
        accountText = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_text1"));
        SharedPreferences sp = activity.getSharedPreferences("LoginCount", Context.MODE_PRIVATE);
        String loginMethod = sp.getString("key", "");
        // The value stored under "key" selects the text; "5" is the value PhoneLogin writes for a
        // repeat phone login, and a missing key yields "" and falls to the unknown texts.
        switch (loginMethod) {
            case "1":
                tvTips.setText("登录方式：账号密码登录");
                accountText.setText("登录账号："+ sp.getString("userloginname",""));
                break;
            case "2":
                tvTips.setText("登录方式：账号密码登录");
                accountText.setText("登录账号:"+ sp.getString("registname",""));
                break;
            case "3":
                tvTips.setText("登录方式：一键登录");
                accountText.setText("登录账号："+ sp.getString("zeName",""));
                break;
            case "5":
                 // Phone login keeps its number in a separate preferences file, the same
                 // "MY_PHONE" file PhoneLogin checks for a saved number.
                 sp = activity.getSharedPreferences("MY_PHONE", Context.MODE_PRIVATE);
                tvTips.setText("登录方式：手机登录");
                accountText.setText("登录账号："+ sp.getString("phone",""));
                break;
            default:
                tvTips.setText("登录方式：未知");
                accountText.setText("登录账号：未知");
                break;
        }

        //确定按钮
        trueBtn = dialog.findViewById(MResource.getIdByName(activity, "id", "btn_true"));
        //取消按钮
        falseBtn = dialog.findViewById(MResource.getIdByName(activity, "id", "btn_false"));


        trueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("点击了按钮");
                // Stopping the timer here keeps the countdown from firing a second, automatic
                // click after a manual press; the listener is told before the dialog closes.
                timer.cancel();
                choiceListener.onChoice(true);
                dialog.dismiss();

            }
        });

        falseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                choiceListener.onChoice(false);
                dialog.dismiss();
            }
        });


        dialog.show();

    }

}
