/*
 * Shows a fullscreen dialog where a player logs in with a phone number and an SMS code. Clicks all
 * go through onClick, which checks the privacy box, builds a parameter map and posts it with
 * UhttpUtil. A successful code request starts a countdown thread, and a login response is parsed
 * by handleLoginResponse. UI updates go through messageHandler, keyed by message number: ticks
 * from the countdown thread, error toasts, and the success path that closes the dialog and hands
 * the user id to the login listener. Privacy, back-button and saved-login state are read from and
 * written to the "LoginCount" preferences file.
 */
package com.dalvarex.gp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvarex.gp.core.SdkInitializer;
import com.dalvarex.gp.model.FloatConfig;
import com.dalvarex.gp.listener.OnFloatLintener;
import com.dalvarex.gp.listener.OnLoginListener;
import com.dalvarex.gp.listener.RealNameListener;
import com.dalvarex.gp.percent.PercentLinearLayout;
import com.dalvarex.gp.service.FloatViewService;
import com.dalvarex.gp.utils.LanucherMonitor;
import com.dalvarex.gp.utils.LogUtil;
import com.dalvarex.gp.utils.MD5Utils;
import com.dalvarex.gp.utils.MResource;
import com.dalvarex.gp.utils.UcallBack;
import com.dalvarex.gp.utils.UgameUtil;
import com.dalvarex.gp.utils.UhttpUtil;
import com.dalvarex.usdklib.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginDialog implements View.OnClickListener {

   private Dialog loginDialog;
   /**
    * 应用id
    */
   private String gameId;
   /**
    * 应用密匙
    */
   private String clientSecret;
   /**
    * 用户id
    */
   private String userId;
   /**
    * 手机号码
    */
   private String phoneNumber;
   /**
    * 验证码
    */
   private String smsCode;
   /**
    * 获取验证码
    */
   private Button getCodeButton;
   /**
    * 手机号输入框
    */
   private EditText phoneInput;
   /**
    * 验证码输入框
    */
   private EditText codeInput;
   /**
    * 返回按钮
    */
   private ImageView backButton;
   /**
    * 隐私政策勾选框
    */
   private PercentLinearLayout privacyLayout;
   /**
    * 隐私政策勾选控件
    */
   private ImageView privacyCheckBox;
   /**
    * 隐私政策
    */
   private TextView privacyText;
   /**
    * 隐私政策勾选状态
    */
   private Boolean privacyAgreed=false;
   /**
    * 是否需要隐私政策授权
    */
   private Boolean privacyRequired;
   /**
    * 提交按钮
    */
   private Button commitButton;
   /**
    * 倒计时线程
    */
   private Thread countdownThread;
   /**
    * 上下文对象
    */
   private Activity activity;
   /**
    * 登录OnLoginListener监听
    */
   private static OnLoginListener loginListener;
   /** 显示"加载"*/
   private ProgressWheel progressWheel;

   /**
    * Handed to floatService.showFloat after a successful login.
    */
   private FloatConfig floatConfig;


   /**
    * 关闭返回的事件
    */
   private PhoneLogin.BackListener dismissCallback;

   public void onLoginComplete(String result) {

   }

   /**
    * The field initializer for messageHandler runs before this body, so the handler is bound to
    * the looper of the thread that builds the dialog. If listener is null, initView never runs,
    * and the dialog and its views are never created.
    */
   @SuppressLint("HandlerLeak")
   public PhoneLoginDialog(Activity activity, OnFloatLintener floatListener, OnLoginListener listener, PhoneLogin.BackListener dismissCallback, FloatViewService floatViewService, FloatConfig floatConfig) {

      // loginListener is static, so the listener from the most recently built dialog is the one
      // every instance calls.
      loginListener = listener;
      this.activity = activity;
      this.floatListener = floatListener;
      this.dismissCallback = dismissCallback;
      this.floatService = floatViewService;
      this.floatConfig = floatConfig;

      if (loginListener == null) {
         LogUtil.d("mOnLoginListener 监听失败");
      } else {
         SdkInitializer.init(activity);
         initView();
         loadGameConfig();
      }
   }

   // 获取AppID 和 SecretKey的方法
   public void loadGameConfig() {
         // gameId and clientSecret are sent as "Ugameid" and "Ugamekey" in the login request.
         gameId = UgameUtil.getInstance().GAME_ID;
         clientSecret = UgameUtil.getInstance().CLIENT_SECRET;
         LogUtil.d("GAME_ID:" + gameId);
   }

   public void initView() {
      //获得Dialog界面
      loginDialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
      loginDialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
      loginDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // isVer true selects dialog_sms, false selects dialog_sms_ver. Both layouts must define
      // every id looked up below, because the setters assume they exist.
      if (UgameUtil.getInstance().isVer(activity)){
         // The layout is chosen before any findViewById call, since every lookup below reads from
         // the content view set here.
         loginDialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_sms"));
      }else {
         loginDialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_sms_ver"));
      }

      loginDialog.setCancelable(false);

      //获取控件对象
      progressWheel = loginDialog.findViewById(MResource.getIdByName(activity, "id", "progress_wheel"));
      backButton = loginDialog.findViewById(MResource.getIdByName(activity, "id", "btn_back"));
      getCodeButton = loginDialog.findViewById(MResource.getIdByName(activity, "id", "btn_get_code"));
      phoneInput = loginDialog.findViewById(MResource.getIdByName(activity, "id", "edt_phone_num"));
      codeInput = loginDialog.findViewById(MResource.getIdByName(activity, "id", "edt_import_code"));
      commitButton = loginDialog.findViewById(MResource.getIdByName(activity, "id", "btn_commit"));
      //隐私政策勾选框
      privacyText = loginDialog.findViewById(MResource.getIdByName(activity, "id", "tv_yszz"));
      privacyCheckBox = loginDialog.findViewById(MResource.getIdByName(activity, "id", "cb_yszz"));
      privacyLayout = loginDialog.findViewById(MResource.getIdByName(activity, "id", "pl_yszz"));

      // After a successful login, handleLoginResponse writes a non-empty "key" value to this file.
      // Later dialogs therefore open with the privacy box already checked.
      SharedPreferences sharedPre = activity.getSharedPreferences("LoginCount", Context.MODE_PRIVATE);
      if(!"".equals(sharedPre.getString("key", ""))){
         privacyAgreed = true;
      }
      if (privacyAgreed) {
         privacyCheckBox.setImageResource(R.drawable.cb_yes);
      } else {
         privacyCheckBox.setImageResource(R.drawable.cb_no);
      }
      // The back button is wired only when "ifPhoneLogin" is "0"; otherwise it is hidden, and
      // dismissCallback is never called from this dialog.
      if ("0".equals(sharedPre.getString("ifPhoneLogin", ""))) {
         backButton.setOnClickListener(this);
      }else {
         backButton.setVisibility(View.GONE);
      }
      // privacyRequired is set in both branches, so checkPrivacyAgreed can unbox it once initView
      // has run.
      if ("1".equals(sharedPre.getString("showPrivacy", ""))) {
         privacyRequired = true;
         privacyCheckBox.setOnClickListener(this);
         privacyText.setOnClickListener(this);
         privacyLayout.setVisibility(View.VISIBLE);
      } else {
         privacyRequired = false;
         privacyLayout.setVisibility(View.GONE);
      }
      //设置点击事件
      getCodeButton.setOnClickListener(this);
      commitButton.setOnClickListener(this);
      // show() runs last, after every listener is attached, so no click can reach a view that is
      // not yet wired.
      loginDialog.show();
   }

   /**
    * 校验隐私政策是否勾选
    */
   private Boolean checkPrivacyAgreed(){
      //校验隐私政策是否勾选
      if(!privacyRequired){
         // When no privacy consent is needed, both request buttons go ahead regardless of
         // privacyAgreed.
         return true;
      }else {
         // A toast is shown only on this path: consent is required and the box is unchecked. Every
         // other case returns true silently.
         if(!privacyAgreed){
            Toast.makeText(activity,"请先阅读并同意《隐私政策与用户服务协议》",Toast.LENGTH_SHORT).show();
            return false;
         }
      }
      return true;
   }

   /**
    * 显示“加载”信息
    */
   private void showProgress() {
      if(null!=progressWheel){
         progressWheel.setVisibility(View.VISIBLE);
         progressWheel.startSpinning();
      }
   }

   /**
    * 隐藏“加载”信息
    */
   private void hideProgress() {
      if(null!=progressWheel){
         progressWheel.stopSpinning();
         progressWheel.setVisibility(View.GONE);
      }
   }

   /**
    * Reused by the response handlers as a fresh Message for each result before it is sent to
    * messageHandler.
    */
   private Message message;
   @SuppressLint("HandlerLeak")
   Handler messageHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         String toastStr = null;
         // Case 2 and case 3 leave toastStr null, so countdown ticks and the countdown end show no
         // toast. Any number without a case shows the customer-service text, including 999 and 203
         // from the empty-response paths.
         switch (msg.what) {
            case 1:
               // userId was set by handleLoginResponse before message 1 was sent, so this case
               // reads the new user's id.
               LanucherMonitor.getInstance().loginTrack(activity.getApplicationContext(), userId, "Ugame");
               loginDialog.dismiss();

               onLoginComplete(userId);

               activity.getSharedPreferences("Login_Info", Context.MODE_PRIVATE).edit().putString("userId", userId).commit();
               // The login listener is told of success only through fail() or LoginSuccess().
               // gameSuccess and userSuccess leave it uncalled.
               new RealNameChecker(activity, userId, new RealNameListener() {
                  @Override
                  public void gameSuccess(Boolean isSuccess, int age) {

                  }

                  @Override
                  public void userSuccess() {

                  }

                  @Override
                  public void fail() {
                     loginListener.onLoginSuccessful(userId);
                  }

                  @Override
                  public void LoginSuccess() {
                     loginListener.onLoginSuccessful(userId);
                  }
               });

               toastStr = activity.getString(MResource.getIdByName(activity, "string", "login_success"));
               break;
            case 2:
               getCodeButton.setEnabled(false);
               // msg.obj is the remaining second count from startCountdown; for example 60 shows
               // "60秒".
               getCodeButton.setText(msg.obj + "秒");
               break;
            case 3:
               stopCountdown();
               break;
            case 4:
               toastStr = activity.getString(MResource.getIdByName(activity, "string", "code_get_fail"));
               break;
            case 101:
               toastStr = activity.getString(MResource.getIdByName(activity, "string", "exsituname"));
               break;
            case 102:
               toastStr = activity.getString(MResource.getIdByName(activity, "string", "incorrectpw"));
               break;
            case 103:
               toastStr = activity.getString(MResource.getIdByName(activity, "string", "notexsituname"));
               break;
            case 104:
               toastStr = activity.getString(MResource.getIdByName(activity, "string", "vistornotexsit"));
               break;
            case 105:
               toastStr = activity.getString(MResource.getIdByName(activity, "string", "vistorhadbind"));
               break;
            case 106:
               toastStr = activity.getString(MResource.getIdByName(activity, "string", "emailhadbind"));
               break;
            case 107:
               toastStr = activity.getString(MResource.getIdByName(activity, "string", "acchadbindemail"));
               break;
            case 108:
               toastStr = activity.getString(MResource.getIdByName(activity, "string", "emailnotbind"));
               break;
            case 109:
               toastStr = activity.getString(MResource.getIdByName(activity, "string", "sendemailfail"));
               break;
            case 111:
               toastStr = activity.getString(MResource.getIdByName(activity, "string", "invaliduname"));
               break;
            case 400:
               toastStr = activity.getString(MResource.getIdByName(activity, "string", "send_to_email"));
               break;
            default:
               toastStr = activity.getString(MResource.getIdByName(activity, "string", "contactcustomservice"));
               break;

         }
         if (toastStr != null) {

            Toast.makeText(activity, toastStr, Toast.LENGTH_SHORT).show();
         }
      }
   };

   private OnFloatLintener floatListener;
   private FloatViewService floatService;

   /**
    * 点击事件的处理回调
    *
    * @param v 发生点击事件的控件
    */
   @Override
   public void onClick(View v) {
      // Only the get-code and commit branches fill map, url and uCallBack. Every other branch
      // returns early, so the post at the end always gets both set.
      Map<String, String> map = new HashMap<String, String>();
      String url = null;
      UcallBack uCallBack = null;
      // 按钮[获取验证码]的点击事件
      if (v.getId() == MResource.getIdByName(activity, "id", "btn_get_code")) {
         if(!checkPrivacyAgreed()){
            return;
         }
         // The trimmed text must be exactly 11 characters; for example " 12345678901 " passes and
         // a 10-digit entry shows the format hint.
         phoneNumber = phoneInput.getText().toString().trim();
         LogUtil.e("点击了获取验证码");
         if (phoneNumber.length() == 11) {
            map.put("phone", phoneNumber);
            // The sign is derived from the phone number alone, so it changes with every number
            // entered.
            map.put("sign", MD5Utils.createSign(phoneNumber, "YOUR_PHONE_SIGN_KEY"));
            map.put("version", UgameUtil.getInstance().getVersionName(activity));
            map.put("Uuid", UgameUtil.getInstance().getAndroidId(activity));
            map.put("IMEI", UgameUtil.getInstance().getIMEI(activity));
            map.put("UA", UgameUtil.getInstance().getUA());
            map.put("SystemVersion", UgameUtil.getInstance().getSystemVersion());
            map.put("SystemModel", UgameUtil.getInstance().getSystemModel());
            map.put("DeviceBrand", UgameUtil.getInstance().getDeviceBrand());
            LogUtil.e("手机号码是" + phoneNumber);
            url = UgameUtil.getInstance().PHONE_CODE;
            uCallBack = new UcallBack() {
               @Override
               public void onError(Call call, Exception e, int id) {
                  hideProgress();
                  LogUtil.d("Reset error :" + e);
                  // This makeText overload takes a string resource id, not text.
                  Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
               }

               @Override
               public void onResponse(String response, int id) {
                  LogUtil.k("url=" + UgameUtil.getInstance().PHONE_CODE + map.toString());
                  // An empty body sends 203, which has no case, so the user sees the
                  // customer-service toast.
                  if (TextUtils.isEmpty(response)) {
                     hideProgress();
                     messageHandler.sendEmptyMessage(203);
                     return;
                  }

                  message = new Message();
                  try {
                     JSONObject jsonObj = new JSONObject(response);
                     String status = jsonObj.getString("Status");
                     String code = jsonObj.getString("Code");
                     // Only Status "1" together with Code "100" starts the countdown. Any other
                     // pair shows the code_get_fail toast, and a missing key throws and is only
                     // logged.
                     if("1".equals(status)&&"100".equals(code)){
                        startCountdown();
                     }else {
                        messageHandler.obtainMessage(4).sendToTarget();
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

               }
            };
         } else {
            Toast.makeText(activity, MResource.getIdByName(activity, "string", "hint_phone_format"), Toast.LENGTH_SHORT).show();
            return;
            // 返回按钮的事件
         }
      } else if (v.getId() == MResource.getIdByName(activity, "id", "btn_back")) {
         stopCountdown();
         loginDialog.dismiss();
         dismissCallback.onBack();
         return;
         // 按钮[获取验证码]的点击事件
      } else if (v.getId() == MResource.getIdByName(activity, "id", "btn_get_code")) {
         String phone = phoneInput.getText().toString();
         messageHandler.obtainMessage(1, phone);
         return;
         // 按钮[提交验证码]的点击事件
      } else if (v.getId() == MResource.getIdByName(activity, "id", "btn_commit")) {
         if(!checkPrivacyAgreed()){
            return;
         }
         LogUtil.e("点击了提交按钮");
         phoneNumber = phoneInput.getText().toString().trim();
         smsCode = codeInput.getText().toString().trim();
         // The code must have at least two characters after trimming. A shorter code or a
         // wrong-length phone returns with no message.
         if (phoneNumber.length() == 11 && smsCode.length() > 1) {
            // Stopping the countdown before the request re-enables the get-code button, so a
            // failed login can request a new code at once.
            stopCountdown();
            showProgress();
            map.put("Ugameid", gameId);
            map.put("Ugamekey", clientSecret);
            map.put("phone", phoneNumber);
            map.put("code", smsCode);
            map.put("type", "0");
            map.put("version", UgameUtil.getInstance().getVersionName(activity));
            map.put("Uuid", UgameUtil.getInstance().getAndroidId(activity));
            map.put("IMEI", UgameUtil.getInstance().getIMEI(activity));
            map.put("UA", UgameUtil.getInstance().getUA());
            map.put("SystemVersion", UgameUtil.getInstance().getSystemVersion());
            map.put("SystemModel", UgameUtil.getInstance().getSystemModel());
            map.put("DeviceBrand", UgameUtil.getInstance().getDeviceBrand());
            url = UgameUtil.getInstance().PHONE_CODE_LOGIN;
            uCallBack = new UcallBack() {
               @Override
               public void onError(Call call, Exception e, int id) {
                  hideProgress();
                  LogUtil.d("Reset error :" + e);
                  Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
               }

               @Override
               public void onResponse(String response, int id) {
                  LogUtil.k("url=" + UgameUtil.getInstance().PHONE_CODE_LOGIN);
                  LogUtil.e("点击登录后获取到了返回值");
                  hideProgress();
                  handleLoginResponse(response);
               }
            };
         } else {
            return;
         }
      }else if (v.getId() == MResource.getIdByName(activity, "id", "tv_yszz")) {
         LogUtil.k("查看隐私政策");
         // ACTION_VIEW lets whatever app handles web links show the privacy page. The dialog stays
         // open.
         Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gamesdk.example/privacy.php"));
         activity.startActivity(intent);
         return;
      }else if (v.getId() == MResource.getIdByName(activity, "id", "cb_yszz")) {
         // The toggle lives only in memory. It is not written to preferences, so the saved "key"
         // value, not this click, decides the starting state next time.
         if(privacyAgreed){
            privacyAgreed=false;
            privacyCheckBox.setImageResource(R.drawable.cb_no);
         }else{
            privacyAgreed=true;
            privacyCheckBox.setImageResource(R.drawable.cb_yes);
         }
         return;
      } else {
         return;
      }
      // Both request kinds share this single post; which endpoint and callback are used depends on
      // the branch that ran above.
      UhttpUtil.post(url, map, uCallBack);
   }

   /**
    * 处理返回的登录消息
    * @param result
    */
   private void handleLoginResponse(String result) {
      // The caller has already hidden the progress wheel; the finally block and the empty branch
      // hide it again, so every path ends with it hidden.
      if (!TextUtils.isEmpty(result)) {
         message = new Message();
         try {
            JSONObject jsonObj = new JSONObject(result);
            // getString throws JSONException when Status or Code is missing. The catch only logs,
            // so the user gets no toast in that case.
            String status = jsonObj.getString("Status");
            String code = jsonObj.getString("Code");
            String ifAuth = "";
            // IfAuth is optional; when absent, an empty string is saved and checkAuthentication is
            // skipped.
            if(jsonObj.has("IfAuth")) {
               ifAuth = jsonObj.getString("IfAuth");
            }
            if ("1".equals(status) && "100".equals(code)) {
               // 新用户:1
               String isNew = jsonObj.optString("Isnew");
               // optString gives an empty string if Sdkuid is missing, and that empty id is what
               // gets stored and reported.
               userId = jsonObj.optString("Sdkuid");
               if("1".equals(isNew)) {
                  LogUtil.w("TrackingIORegister==" + userId);
               }else{
                  LogUtil.w("TrackingIOLogin==" + userId);
               }

               // Message 1 is sent before the preference writes below. The handler still reads the
               // same userId field, since it was already assigned above.
               message.what = 1;
               messageHandler.sendMessage(message);
               if(floatService!=null){
                  floatService.showFloat(floatConfig);
               }

               // 保存短信登录账号信息
               SharedPreferences sharedPreferences = activity.getSharedPreferences("MY_PHONE", Context.MODE_PRIVATE);
               sharedPreferences.edit().putString("phone", phoneNumber).commit();
               sharedPreferences = activity.getSharedPreferences("Login_Info", Context.MODE_PRIVATE);
               sharedPreferences.edit().putString("userId", userId).commit();

               /**
                * 登录的时候，将用户信息保存在本地缓存中
                */
               SharedPreferences shared = activity.getSharedPreferences("LoginCount", Context.MODE_PRIVATE);
               shared.edit().putString("paysdkUid", userId).commit();
               shared.edit().putString("sdkUid", userId).commit();
               shared.edit().putString("IfAuth", ifAuth).commit();
               // This non-empty "key" value is what initView checks to start the privacy box as
               // checked.
               shared.edit().putString("key", "5").commit();

               //保存实名认证的结果
               shared=activity.getSharedPreferences("isRealName"+userId, Context.MODE_PRIVATE);
               SharedPreferences.Editor editor = shared.edit();
               // getString throws if isRealName or age is missing. The catch then skips
               // setIsGuestLogin and checkAuthentication, although message 1 and the earlier
               // writes have already gone out.
               editor.putString("isRealName",jsonObj.getString("isRealName"));
               editor.putString("age",jsonObj.getString("age"));
               editor.commit();
               //设置是否游客登录的标志位
               UgameUtil.getInstance().setIsGuestLogin("0");

               if("1".equals(ifAuth)) UgameUtil.getInstance().checkAuthentication();



            }else {
               // Codes are mapped only when Status is "0". Any other failing status sends no
               // message, so nothing is shown. For example "156" or "163" both become 107, and
               // "111" and "148" both become 103.
               if("0".equals(status)) {
                  if ("104".equals(code)) {
                     message.what = 101;
                  } else if ("110".equals(code)) {
                     message.what = 102;
                  } else if ("111".equals(code)) {
                     message.what = 103;
                  } else if ("148".equals(code)) {
                     message.what = 103;
                  } else if ("151".equals(code)) {
                     message.what = 104;
                  } else if ("153".equals(code)) {
                     message.what = 105;
                  } else if ("155".equals(code)) {
                     message.what = 106;
                  } else if ("156".equals(code) || "163".equals(code)) {
                     message.what = 107;
                  } else if ("157".equals(code)) {
                     message.what = 108;
                  } else if ("158".equals(code)) {
                     message.what = 109;
                  } else if ("161".equals(code)) {
                     message.what = 111;
                  } else {
                     //或者联系客服
                     message.what = 999;
                  }
                  messageHandler.sendMessage(message);
               }

            }
         } catch (JSONException e) {
            e.printStackTrace();
         }finally {
            hideProgress();
         }
      } else {
         hideProgress();
         messageHandler.sendEmptyMessage(203);
      }
   }

   // 开始倒计时
   private void startCountdown() {
      // Sends 60 ticks one second apart, then message 3. Interrupting the thread throws out of the
      // sleep, so no message 3 follows. A countdown already running is stopped first.
      stopCountdown();
      // Runs off the main thread, and only posts messages; the button itself is changed by
      // messageHandler on its own looper.
      countdownThread = new Thread() {
         @Override
         public void run() {
            super.run();
            try {
               // Counts i from 60 down to 1, one tick per second. After about 60 seconds, message
               // 3 calls stopCountdown to reset the button.
               for (int i = 60; i > 0; i--) {
                  messageHandler.obtainMessage(2, i).sendToTarget();
                  Thread.sleep(1000);
               }
               messageHandler.obtainMessage(3).sendToTarget();
               LogUtil.e("有执行到关闭倒计时进程");
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
      };
      countdownThread.start();

   }

   // 停止倒计时 并且 按钮[获取验证码]重设为初始值及可点击状态
   private void stopCountdown() {
      // The reset only happens when a countdown exists. Clearing the field makes a second call,
      // such as commit after message 3, do nothing.
      if (countdownThread != null) {
         LogUtil.e("有执行到结束倒计时");
         countdownThread.interrupt();
         countdownThread = null;
         // Restores the get_phone_code label that the tick messages replaced with a second count.
         getCodeButton.setText(MResource.getIdByName(activity, "string", "get_phone_code"));
         getCodeButton.setEnabled(true);
      }
   }

}
