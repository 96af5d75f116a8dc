/*
 * Signs a user in by phone number and hands off to PhoneLoginDialog when no usable number is
 * saved. Each constructor stores the listeners and reads the number saved in "MY_PHONE". With a
 * number longer than ten characters it shows the phone dialog, loads the game id and secret, fills
 * in the number and sends the login request at once. Otherwise it calls startAccountLogin.
 * Requests from login() or the commit button go to UhttpUtil. Their replies pass through
 * handleLoginResponse. On success it saves the uid to several preferences files and posts message
 * 1 to the handler, which runs the real-name check and reports success to the shared static
 * loginListener. On failure it posts a code that the handler turns into a toast.
 */
package com.dalvarex.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvarex.gp.model.FloatConfig;
import com.dalvarex.gp.listener.OnFloatLintener;
import com.dalvarex.gp.listener.OnLoginListener;
import com.dalvarex.gp.listener.RealNameListener;
import com.dalvarex.gp.core.SdkInitializer;
import com.dalvarex.gp.service.FloatViewService;
import com.dalvarex.gp.utils.LanucherMonitor;
import com.dalvarex.gp.utils.LogUtil;
import com.dalvarex.gp.utils.MD5Utils;
import com.dalvarex.gp.utils.MResource;
import com.dalvarex.gp.utils.UcallBack;
import com.dalvarex.gp.utils.UgameUtil;
import com.dalvarex.gp.utils.UhttpUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLogin implements View.OnClickListener {

    private Dialog loginDialog;

    private FloatViewService floatService;

    /**
     * Static, so every instance shares it. Each constructor overwrites it, and the handler's
     * real-name callbacks read it, so success goes to the listener of the most recently
     * constructed instance.
     */
    private static OnLoginListener loginListener;
    private OnFloatLintener floatListener;
    private BackListener backListener;
    private FloatConfig loginConfig;
    private Activity activity;

    private TextView phoneEdit;
    private ProgressWheel progressWheel;
    /**
     * A new Message is built for each response, because a Message that has been sent cannot be
     * sent again.
     */
    private Message loginMessage;
    private String sdkUid;
    private String gameId;
    private String clientSecret;
    private String phone;

    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs this object.
     * The what codes mean: 1 is success, 101 to 109 are failure toasts mapped from server codes,
     * and 111 is silent. Anything else, including 203 for an empty reply and 999 for an unknown
     * code, shows the contact-customer-service toast.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LanucherMonitor.getInstance().loginTrack(activity.getApplicationContext(), sdkUid, "Ugame");
                    loginDialog.dismiss();
                    // Does nothing here; it receives the new uid before the real-name check
                    // starts.
                    onUidReceived(sdkUid);
                    activity.getSharedPreferences("Login_Info", Context.MODE_PRIVATE)
                            .edit()
                            .putString("userId", sdkUid)
                            .commit();
                    // LoginSuccess and fail both report a successful login with the same uid, so a
                    // failed real-name check does not block sign-in; userSuccess and gameSuccess
                    // do nothing.
                    new RealNameChecker(activity, sdkUid, new RealNameListener() {
                        @Override
                        public void userSuccess() {

                        }

                        @Override
                        public void LoginSuccess() {
                            loginListener.onLoginSuccessful(sdkUid);
                        }

                        @Override
                        public void gameSuccess(Boolean isRealName, int age) {

                        }

                        @Override
                        public void fail() {
                            loginListener.onLoginSuccessful(sdkUid);

                        }
                    });
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "login_success"), Toast.LENGTH_SHORT).show();
                    break;
                case 400:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "send_to_email"), Toast.LENGTH_SHORT).show();
                    break;
                case 101:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "exsituname"), Toast.LENGTH_SHORT).show();
                    break;
                case 102:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "incorrectpw"), Toast.LENGTH_SHORT).show();
                    break;
                case 103:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "hint_phone_code_login"), Toast.LENGTH_SHORT).show();
                    break;
                case 104:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "vistornotexsit"), Toast.LENGTH_SHORT).show();
                    break;
                case 105:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "vistorhadbind"), Toast.LENGTH_SHORT).show();
                    break;
                case 106:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "emailhadbind"), Toast.LENGTH_SHORT).show();
                    break;
                case 107:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "acchadbindemail"), Toast.LENGTH_SHORT).show();
                    break;
                case 108:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "emailnotbind"), Toast.LENGTH_SHORT).show();
                    break;
                case 109:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "sendemailfail"), Toast.LENGTH_SHORT).show();
                    break;
                case 111:
                    // Server code 161 arrives here and produces no toast.
                    break;
                default:
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "contactcustomservice"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Does nothing if showLoginDialog never ran, because progressWheel is only assigned there.
     */
    private void hideProgress() {
        if (progressWheel != null) {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
        }
    }

    //处理登录响应的方法
    private void handleLoginResponse(String requestResult) {
        // A null or empty reply posts 203, which has no case of its own, so the user sees the
        // default toast.
        if (TextUtils.isEmpty(requestResult)) {
            hideProgress();
            handler.sendEmptyMessage(203);
            return;
        }

        loginMessage = new Message();
        try {
            JSONObject jsonObject = new JSONObject(requestResult);
            // getString throws JSONException when Status or Code is missing. The catch only prints
            // it and finally hides the progress, so no message and no toast follow.
            String Status = jsonObject.getString("Status");
            String Code = jsonObject.getString("Code");
            String ifAuth = "0";
            /**获取是否显示实名认证选项**/
            if (jsonObject.has("IfAuth")) {
                // IfAuth is optional and stays "0" when absent, which skips the authentication
                // check below.
                ifAuth = jsonObject.getString("IfAuth");
            }

            // Success needs both Status "1" and Code "100". Status "1" with any other code matches
            // neither branch and only hides the progress.
            if (Status.equals("1") && Code.equals("100")) {
                // optString gives "" when Sdkuid is absent. sdkUid is set before the message is
                // posted because the handler's success case reads the field.
                sdkUid = jsonObject.optString("Sdkuid");
                loginMessage.what = 1;
                handler.sendMessage(loginMessage);
                // The handler's success case dismisses the dialog as well; dismissing a dialog
                // that is already dismissed has no effect.
                loginDialog.dismiss();

                if (floatService != null) {
                    floatService.showFloat(loginConfig);
                }

                SharedPreferences.Editor editor = activity.getSharedPreferences(
                        "Login_Info", Context.MODE_PRIVATE).edit();
                editor.putString("userId", sdkUid).commit();

                editor = activity
                        .getSharedPreferences("LoginCount",
                                Context.MODE_PRIVATE).edit();
                editor.putString("paysdkUid", sdkUid).commit();
                editor.putString("sdkUid", sdkUid).commit();
                editor.putString("IfAuth", ifAuth).commit();

                // Real-name data goes to a file per user; for uid "123" the file is
                // "isRealName123". If isRealName or age is missing, getString throws before
                // commit, after message 1 has already been posted.
                editor = activity
                        .getSharedPreferences("isRealName" + sdkUid,
                                Context.MODE_PRIVATE).edit();
                editor.putString("isRealName", jsonObject.getString("isRealName"));
                editor.putString("age", jsonObject.getString("age"));
                editor.commit();
                if ("1".equals(ifAuth))
                    UgameUtil.getInstance().checkAuthentication();

            } else if (Status.equals("0")) {
                // Server codes map to handler codes here. For example, "111" and "148" both become
                // 103, the phone-hint toast, and any code not listed becomes 999, the default
                // toast.
                if (Code.equals("104")) {//不存在的用户名
                    loginMessage.what = 101;
                } else if (Code.equals("110")) {//错误的密码
                    loginMessage.what = 102;
                } else if (Code.equals("111") || Code.equals("148")) {
                    loginMessage.what = 103;
                } else if (Code.equals("151")) {//游客id不存在
                    loginMessage.what = 104;
                } else if (Code.equals("153")) {//游客已经绑定
                    loginMessage.what = 105;
                } else if (Code.equals("155")) {//邮箱已经绑定
                    loginMessage.what = 106;
                } else if (Code.equals("156") || Code.equals("163")) {//账号已经绑定邮箱
                    loginMessage.what = 107;
                } else if (Code.equals("157")) {//邮箱未绑定
                    loginMessage.what = 108;
                } else if (Code.equals("158")) {//发送邮件失败
                    loginMessage.what = 109;
                } else if (Code.equals("161")) {
                    loginMessage.what = 111;
                } else {
                    loginMessage.what = 999;
                }
                handler.sendMessage(loginMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            hideProgress();
        }
    }

    /**
     * Like hideProgress, it does nothing before showLoginDialog has assigned the wheel.
     */
    private void showProgress() {
        if (progressWheel != null) {
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.startSpinning();
        }
    }


    /**
     * 启动账号登录
     */
    public void startAccountLogin(Activity activity,
                                  OnLoginListener listener, FloatViewService floatService, FloatConfig config) {
        // Hands the flow to PhoneLoginDialog with this instance's floatListener and backListener
        // plus the given listener, service and config; this method does not wait for its result.
        new PhoneLoginDialog(activity, floatListener, listener, backListener, floatService, config);
    }


    public void onUidReceived(String uid) {
    }

    public void loadGameInfo() {
        // Must run before login() or the commit button, or Ugameid and Ugamekey are sent as null;
        // HashMap accepts null values, so nothing fails locally.
        gameId = UgameUtil.getInstance().GAME_ID;
        clientSecret = UgameUtil.getInstance().CLIENT_SECRET;
        LogUtil.d("GAME_ID:" + gameId);
    }


    public void showLoginDialog() {
        // Assigns progressWheel and phoneEdit, which the progress helpers and both request paths
        // depend on, so it must run before them.
        loginDialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        WindowManager.LayoutParams params = loginDialog.getWindow().getAttributes();
        params.windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");

        Window window = loginDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //判断横竖屏展示登录界面
        if (UgameUtil.getInstance().isVer(activity)) {
            // isVer true selects dialog_phone and false selects dialog_phone_ver; both need the
            // four view ids looked up below.
            loginDialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_phone"));

        } else {
            loginDialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_phone_ver"));
        }
        loginDialog.setCancelable(false);

        progressWheel = loginDialog.findViewById(MResource.getIdByName(activity, "id", "progress_wheel"));


        //返回键
        ImageView ivBack = loginDialog.findViewById(MResource.getIdByName(activity, "id", "btn_back"));
        //手机号
        phoneEdit = loginDialog.findViewById(MResource.getIdByName(activity, "id", "edt_phone_num"));
        //提交登录
        Button loginButton = loginDialog.findViewById(MResource.getIdByName(activity, "id", "btn_commit"));
        //短信登录
        Button smsLoginButton = loginDialog.findViewById(MResource.getIdByName(activity, "id", "btn_sms_login"));
        // This object handles all three views, and onClick tells them apart by resource id.
        ivBack.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        smsLoginButton.setOnClickListener(this);
        loginDialog.show();
    }


    /**
     * 登录逻辑
     */
    public void login() {
        LogUtil.e("点击了登录按钮");
        //取到自己的手机号
        phone = phoneEdit.getText().toString().trim();
        showProgress();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("Ugameid", gameId);
        paramsMap.put("Ugamekey", clientSecret);
        paramsMap.put("phone", phone);
        paramsMap.put("sign", MD5Utils.createSign(phone, "YOUR_SIGN_KEY"));
        paramsMap.put("type", "0");
        paramsMap.put("version", UgameUtil.getInstance().getVersionName(activity));
        paramsMap.put("Uuid", UgameUtil.getInstance().getAndroidId(activity));
        paramsMap.put("IMEI", UgameUtil.getInstance().getIMEI(activity));
        paramsMap.put("UA", UgameUtil.getInstance().getUA());
        paramsMap.put("SystemVersion", UgameUtil.getInstance().getSystemVersion());
        paramsMap.put("SystemModel", UgameUtil.getInstance().getSystemModel());
        paramsMap.put("DeviceBrand", UgameUtil.getInstance().getDeviceBrand());

        LogUtil.e("手机号码是" + phone);


        // Both this request and the commit button's request go through handleLoginResponse on
        // success.
        UhttpUtil.post(UgameUtil.getInstance().PHONE_LOGIN, paramsMap, new UcallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideProgress();
                LogUtil.d("Reset error :" + e);
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                // On a network error the auto-login falls back to PhoneLoginDialog and leaves the
                // phone dialog open. The commit button's error path only shows the toast.
                startAccountLogin(activity, loginListener, floatService, loginConfig);

            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.k("url=" + UgameUtil.getInstance().PHONE_LOGIN);
                hideProgress();
                // handleLoginResponse hides the progress again in its own finally block; hiding
                // twice leaves the wheel gone.
                handleLoginResponse(response);
            }
        });


    }

    /**
     * floatService and loginConfig stay null with this constructor, so null is passed on to
     * PhoneLoginDialog and a successful login shows no float view.
     */
    public PhoneLogin(Activity activity, OnLoginListener listener, OnFloatLintener floatListener, BackListener backListener) {
        this.backListener = backListener;
        PhoneLogin.loginListener = listener;
        this.activity = activity;
        this.floatListener = floatListener;
        // With no listener, nothing is shown and no request is sent.
        if (PhoneLogin.loginListener == null) {
            LogUtil.d("mOnLoginListener 监听失败");
            return;
        }
        SdkInitializer.init(activity);
        SharedPreferences sp = this.activity.getSharedPreferences("MY_PHONE", Context.MODE_PRIVATE);
        String savedPhone = sp.getString("phone", null);
        LogUtil.k("savedPhone:"+savedPhone);
        // Ten characters or fewer counts as no saved number. For example, "0123456789" (10
        // characters) goes to account login, while an 11-character number logs in automatically.
        if (savedPhone == null||savedPhone.length()<=10) {
            LogUtil.d("未登录过");

            startAccountLogin(activity, loginListener, floatService, loginConfig);
        }else {
            LogUtil.d("手机二次登陆");
            // The order matters: showLoginDialog assigns phoneEdit, loadGameInfo sets the id and
            // secret, and only then can the number be filled in and sent.
            showLoginDialog();
            loadGameInfo();
            phoneEdit.setText(savedPhone);
            login();
        }
    }

    /**
     * Works like the first constructor, but also keeps the float service and config for the
     * success path. With a saved number it marks the login method as phone and the user as not a
     * guest.
     */
    public PhoneLogin(Activity activity, OnLoginListener listener, OnFloatLintener floatListener, BackListener backListener, FloatViewService floatService, FloatConfig config) {
        this.backListener = backListener;
        PhoneLogin.loginListener = listener;
        this.activity = activity;
        this.floatListener = floatListener;
        this.floatService = floatService;
        loginConfig = config;
        if (PhoneLogin.loginListener == null) {
            LogUtil.d("mOnLoginListener 监听失败");
            return;
        }
        SdkInitializer.init(activity);
        SharedPreferences sp = this.activity.getSharedPreferences("MY_PHONE", Context.MODE_PRIVATE);
        String savedPhone = sp.getString("phone", null);
        if (savedPhone == null||savedPhone.length()<=10) {
            LogUtil.d("未登录过111");
            startAccountLogin(activity, loginListener, floatService, loginConfig);
        }else {
            SharedPreferences sharedPreferences = this.activity.getSharedPreferences("LoginCount", Context.MODE_PRIVATE);
            // "5" under "key" is what LoginTipsDialog later shows as phone login.
            sharedPreferences.edit().putString("key", "5").commit();
            LogUtil.k("savedPhone:"+savedPhone);
            LogUtil.d("手机二次登陆111");
            showLoginDialog();
            loadGameInfo();
            phoneEdit.setText(savedPhone);
            login();
            //是否是游客登录
            UgameUtil.getInstance().setIsGuestLogin("0");
        }
    }



    //点击登录按钮
    @Override
    public void onClick(View v) {
        // Ids are looked up by name on each click and compared with the clicked view's id.
        if (v.getId() == MResource.getIdByName(activity, "id", "btn_commit")) {
            LogUtil.e("点击了登录按钮");
            //取到自己的手机号
            phone = phoneEdit.getText().toString().trim();
            LogUtil.e("获取到的文本框里面的内容" + phone);
            // An empty field shows the phone hint and sends nothing.
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "hint_phone_code_login"), Toast.LENGTH_SHORT).show();
                return;
            }

            showProgress();

            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("Ugameid", gameId);
            paramsMap.put("Ugamekey", clientSecret);
            paramsMap.put("phone", phone);
            paramsMap.put("sign", MD5Utils.createSign(phone, "YOUR_SIGN_KEY"));
            paramsMap.put("type", "0");
            paramsMap.put("version", UgameUtil.getInstance().getVersionName(activity));
            paramsMap.put("Uuid", UgameUtil.getInstance().getAndroidId(activity));
            paramsMap.put("IMEI", UgameUtil.getInstance().getIMEI(activity));
            paramsMap.put("UA", UgameUtil.getInstance().getUA());
            paramsMap.put("SystemVersion", UgameUtil.getInstance().getSystemVersion());
            paramsMap.put("SystemModel", UgameUtil.getInstance().getSystemModel());
            paramsMap.put("DeviceBrand", UgameUtil.getInstance().getDeviceBrand());

            LogUtil.e("手机号码是" + phone);


            UhttpUtil.post(UgameUtil.getInstance().PHONE_LOGIN, paramsMap, new UcallBack() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // The dialog stays open here, so the user can press commit again.
                    hideProgress();
                    LogUtil.d("Reset error :" + e);
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtil.k("url=" + UgameUtil.getInstance().PHONE_LOGIN);
                    hideProgress();
                    handleLoginResponse(response);
                }
            });

        } else if (v.getId() == MResource.getIdByName(activity, "id", "btn_sms_login")) {
            // 到这里就是短信登录
            LogUtil.e("点击了短信登录按钮");


            // The SMS button closes this dialog and opens PhoneLoginDialog instead.
            loginDialog.dismiss();
            startAccountLogin(activity, loginListener, floatService, loginConfig);
        } else if (v.getId() == MResource.getIdByName(activity, "id", "btn_back")) {
            loginDialog.dismiss();
            // backListener must be non-null when the back image is tapped; it is called after the
            // dialog is dismissed.
            backListener.onBack();
        }
    }


    /**
     * Told when the user leaves the phone dialog through its back image.
     */
    public interface BackListener {
        void onBack();
    }


}
