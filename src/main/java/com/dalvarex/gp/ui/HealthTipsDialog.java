/*
 * Builds and shows a full-screen dialog that can't be cancelled, and on creation posts play-time
 * parameters to the server, then fills its text views from the JSON reply. The reply sets the
 * submit button's label and the canClose flag. onClick then branches on that label: it starts
 * real-name verification, ends the process, or just dismisses. Verification results come back
 * through a RealNameListener, which either re-runs the play-time update or reopens the health
 * dialog through the SDK, passing fromLogin along. Each constructor sets activity before calling
 * showDialog, because every resource and view lookup uses it.
 */
package com.dalvarex.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvarex.gp.UgameSDK;
import com.dalvarex.gp.listener.RealNameListener;
import com.dalvarex.gp.utils.LogUtil;
import com.dalvarex.gp.utils.MResource;
import com.dalvarex.gp.utils.UcallBack;
import com.dalvarex.gp.utils.UgameUtil;
import com.dalvarex.gp.utils.UhttpUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so a single onClick serves the dialog's buttons and decides what
 * to do from the submit button's current text.
 */
public class HealthTipsDialog implements View.OnClickListener {

    private Button submitButton;
    private ImageView backButton;
    private TextView contentText;
    private TextView timeText;
    private TextView amountText;
    private TextView ageText;
    private TextView maxAmountTipText;

    private Activity activity;
    private Dialog dialog;
    /**
     * Stays true for the one-argument constructor and is passed unchanged to updatePlayGameTime or
     * openHealthTisp after verification.
     */
    private Boolean fromLogin = true;
    private String gameId;
    private String clientSecret;

    /**
     * Starts false and becomes true only after a successful response whose Type is not "1".
     */
    private Boolean canClose = false;

    /**
     * showDialog runs before initGameInfo, so the request sent in showDialog takes its parameters
     * from UgameUtil rather than from these fields.
     */
    public HealthTipsDialog(Activity activity) {
        this.activity = activity;
        showDialog();
        initGameInfo();

    }

    public HealthTipsDialog(Activity activity, Boolean fromLogin) {
        this.activity = activity;
        this.fromLogin = fromLogin;
        showDialog();
        initGameInfo();
    }

    /**
     * Copies the game id and secret from the UgameUtil singleton into fields.
     */
    public void initGameInfo() {
        gameId = UgameUtil.getInstance().GAME_ID;
        clientSecret = UgameUtil.getInstance().CLIENT_SECRET;
        LogUtil.d("GAME_ID:" + gameId + " CLIENT_SECRET:" + clientSecret);
    }

    public void showDialog() {
        // Style, layout and view ids are resolved from type and name strings through MResource, so
        // resources with exactly these names must exist in the app.
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // isVer picks between two layouts, and both must define all seven ids looked up below.
        if (UgameUtil.getInstance().isVer(activity)) {
            dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_health_tips"));
        } else {
            dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_health_tips_ver"));
        }
        // Back key and outside touches won't dismiss it, so only the dismiss calls in onClick can
        // close it.
        dialog.setCancelable(false);


        submitButton = dialog.findViewById(MResource.getIdByName(activity, "id", "btn_submit"));
        backButton = dialog.findViewById(MResource.getIdByName(activity, "id", "btn_back"));
        contentText = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_text"));
        ageText = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_age"));
        timeText = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_time"));
        amountText = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_amount"));
        maxAmountTipText = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_max_aount_tips"));

        // This placeholder stays on screen if the request fails, if Status is not "1", or if
        // parsing throws.
        contentText.setText("\u5185\u5bb9\u83b7\u53d6\u4e2d......");
        backButton.setVisibility(View.GONE);

        submitButton.setOnClickListener(this);
        HashMap<String, String> params = UgameUtil.getInstance().playTimeParams(activity, "1");

        UhttpUtil.post(UgameUtil.getInstance().UPDATE_PLAY_GAME_TIME, params, new UcallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                // Only MaxAmount is initialised here, and the others are all assigned inside the
                // try before they are read.
                String Status, IsRealName, Msg, Type, Age, Amount, Minute, MaxAmount = "";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Status is required: if it is missing, getString throws a JSONException and
                    // the handler below catches it. The other keys fall back to an empty string,
                    // so a missing IsRealName counts as not verified.
                    Status = jsonObject.getString("Status");
                    IsRealName = jsonObject.has("IsRealName") ? jsonObject.getString("IsRealName") : "";
                    Msg = jsonObject.has("Msg") ? jsonObject.getString("Msg") : "";
                    Type = jsonObject.has("Type") ? jsonObject.getString("Type") : "";
                    Age = jsonObject.has("Age") ? jsonObject.getString("Age") : "";
                    Amount = jsonObject.has("Amount") ? jsonObject.getString("Amount") : "";
                    Minute = jsonObject.has("Minute") ? jsonObject.getString("Minute") : "";
                    MaxAmount = jsonObject.has("MaxAmount") ? jsonObject.getString("MaxAmount") : "";
                    if ("1".equals(Status)) {
                        // This label can still be replaced further down when Type is not "1".
                        if ("1".equals(IsRealName)) {
                            submitButton.setText("\u9000\u51fa\u6e38\u620f");
                        } else {
                            submitButton.setText("\u5b9e\u540d\u8ba4\u8bc1");
                        }

                        contentText.setText(Msg);
                        ageText.setText("\u5b9e\u540d\u5e74\u9f84\uff1a" + ("1".equals(IsRealName) ? Age + "\u5c81" : "\u672a\u5b9e\u540d"));
                        // Minute gets a unit suffix, and Amount a currency sign, unless the value
                        // equals the same fixed string, which is then shown as is.
                        timeText.setText("\u5269\u4f59\u65f6\u95f4\uff1a" + Minute + (Minute.equals("\u65e0\u9650\u5236") ? "" : "\u5206\u949f"));
                        amountText.setText("\u5269\u4f59\u989d\u5ea6\uff1a" + (Amount.equals("\u65e0\u9650\u5236") ? "" : "\u00a5") + Amount);
                        // Age is parsed only for verified users. For example, Age "16" shows the
                        // cap text with MaxAmount, while Age "18" hides it.
                        if (!"1".equals(IsRealName)) {
                            maxAmountTipText.setVisibility(View.GONE);
                        } else {
                            if (Integer.parseInt(Age) < 18) {
                                maxAmountTipText.setText("\u672a\u6210\u5e74\u7528\u6237(" + Age + "\u5c81)\u5355\u6b21\u5145\u503c\u4e0a\u9650\u4e3a" + MaxAmount + "\u5143");
                            } else {
                                maxAmountTipText.setVisibility(View.GONE);
                            }
                        }
                        // With Type "1", the label set above stays and the dialog can't be closed.
                        // Any other Type, including an empty one, switches the button to the close
                        // label and allows closing.
                        if ("1".equals(Type)) {
                            canClose = false;
                        } else {
                            submitButton.setText("\u5173\u95ed\u7a97\u53e3");
                            canClose = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // The clicked id is compared with the id resolved by name, the same way showDialog looked
        // up the button.
        if (view.getId() == MResource.getIdByName(activity, "id", "btn_submit")) {
            LogUtil.d("\u70b9\u51fb\u4e86\u6309\u94ae");
            LogUtil.d(submitButton.getText().toString());
            // Branches on the displayed text, so these three literals must match the labels set in
            // onResponse exactly.
            if ("\u5b9e\u540d\u8ba4\u8bc1".equals(submitButton.getText().toString())) {
                dialog.dismiss();
                // Reads the uid saved under paysdkUid (empty if none). It then resets that user's
                // stored real-name flag to empty and age to "0" before asking the SDK for a
                // result.
                SharedPreferences sp = activity.getSharedPreferences("LoginCount", Activity.MODE_PRIVATE);
                String uid = sp.getString("paysdkUid", "");
                SharedPreferences sp2 = activity.getSharedPreferences("isRealName" + uid, Activity.MODE_PRIVATE);
                sp2.edit().putString("isRealName", "").commit();
                sp2.edit().putString("age", "0").commit();
                UgameSDK.getInstance().getRealResult(activity, new RealNameListener() {
                    @Override
                    public void LoginSuccess() {

                    }

                    @Override
                    public void gameSuccess(Boolean isSuccess, int age) {
                        // On success, the play-time update runs with fromLogin. Otherwise the
                        // health dialog is opened again through the SDK.
                        dialog.dismiss();
                        if (isSuccess) {
                            UgameUtil.getInstance().updatePlayGameTime(fromLogin);
                        } else {
                            UgameSDK.getInstance().openHealthTisp(fromLogin);
                        }
                        LogUtil.e("\u5b9e\u540d\u9a8c\u8bc1\u7ed3\u679c:" + isSuccess + "\u5e74\u9f84\uff1a" + age);
                    }

                    @Override
                    public void userSuccess() {

                    }

                    @Override
                    public void fail() {

                    }

                });


            } else if ("\u9000\u51fa\u6e38\u620f".equals(submitButton.getText().toString())) {
                dialog.dismiss();
                // Ends the whole process right after dismissing.
                System.exit(0);
            } else if ("\u5173\u95ed\u7a97\u53e3".equals(submitButton.getText().toString())) {
                // The close label only dismisses and triggers no further call.
                dialog.dismiss();
            }
        } else if (view.getId() == MResource.getIdByName(activity, "id", "btn_back")) {
            // Dismisses only once a response has set canClose.
            if (!canClose) {
                return;
            }
            dialog.dismiss();
        }
    }
}
