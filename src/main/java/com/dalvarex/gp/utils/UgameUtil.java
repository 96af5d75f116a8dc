package com.dalvarex.gp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalvarex.gp.UgameSDK;
import com.dalvarex.gp.core.SdkInitializer;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's settings (filled by SdkInitializer), the device details sent with each request, and
 * the play-time check.
 */
public class UgameUtil {
    private static final UgameUtil instance = new UgameUtil();

    public String GAME_ID;
    public String CLIENT_SECRET;

    public String PHONE_CODE;
    public String PHONE_CODE_LOGIN;
    public String PHONE_LOGIN;
    public String WECHAT_PAY;
    public String ALI_PAY;
    public String POINT_PAY;
    public String GET_DISCOUNT_INFO;
    public String UPDATE_PLAY_GAME_TIME;
    public String REAL_NAME;

    private String isGuestLogin = "0";

    public static UgameUtil getInstance() {
        return instance;
    }

    /**
     * Builds every request URL from the server's base address, which ends with a slash.
     */
    public void setServerUrl(String base) {
        PHONE_CODE = base + "sms/code";
        PHONE_CODE_LOGIN = base + "sms/login";
        PHONE_LOGIN = base + "phone/login";
        WECHAT_PAY = base + "pay/wechat";
        ALI_PAY = base + "pay/alipay";
        POINT_PAY = base + "pay/points";
        GET_DISCOUNT_INFO = base + "pay/discount";
        UPDATE_PLAY_GAME_TIME = base + "playtime";
        REAL_NAME = base + "realname";
    }

    /**
     * @return true in portrait
     */
    public boolean isVer(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return the device id where the app may read it, else ""
     */
    public String getIMEI(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getUA() {
        return System.getProperty("http.agent", "");
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getSystemModel() {
        return Build.MODEL;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public void setIsGuestLogin(String isGuestLogin) {
        this.isGuestLogin = isGuestLogin;
    }

    /**
     * Called after a login whose reply has IfAuth "1": runs the play-time check for it.
     */
    public void checkAuthentication() {
        updatePlayGameTime(true);
    }

    /**
     * @return the play-time report's fields for the logged-in user; check is "1" when the health
     * tips ask for their content, "0" for a plain report
     */
    public HashMap<String, String> playTimeParams(Activity activity, String check) {
        SharedPreferences sp = activity.getSharedPreferences("LoginCount", Activity.MODE_PRIVATE);
        HashMap<String, String> params = new HashMap<>();
        params.put("Ugamekey", CLIENT_SECRET);
        params.put("Ugameid", GAME_ID);
        params.put("Serverid", sp.getString("payserverId", ""));
        params.put("Uid", sp.getString("paysdkUid", ""));
        params.put("Roleid", sp.getString("payroleId", ""));
        params.put("Sdktype", "0");
        params.put("Check", check);
        params.put("version", getVersionName(activity));
        params.put("Uuid", getAndroidId(activity));
        params.put("IMEI", getIMEI(activity));
        params.put("UA", getUA());
        params.put("SystemVersion", getSystemVersion());
        params.put("SystemModel", getSystemModel());
        params.put("DeviceBrand", getDeviceBrand());
        return params;
    }

    /**
     * Reports play time for the logged-in user; when the server answers Status "1", the health
     * tips are due and open.
     */
    public void updatePlayGameTime(Boolean fromLogin) {
        HashMap<String, String> params = playTimeParams(SdkInitializer.getActivity(), "0");

        UhttpUtil.post(UPDATE_PLAY_GAME_TIME, params, new UcallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e("play time report failed: " + e);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    if ("1".equals(new JSONObject(response).getString("Status"))) {
                        UgameSDK.getInstance().openHealthTisp(fromLogin);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
