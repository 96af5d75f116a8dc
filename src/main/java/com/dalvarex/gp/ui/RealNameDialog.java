/*
 * Collects a name and an ID number, posts them with the game's id and secret to UgameUtil's
 * REAL_NAME address, and keeps the dialog open until the server answers Status "1". On that answer
 * it writes isRealName and age to the preferences file named "isRealName" plus the uid, which
 * RealNameChecker reads after later logins.
 */
package com.dalvarex.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvarex.gp.listener.RealNameListener;
import com.dalvarex.gp.utils.LogUtil;
import com.dalvarex.gp.utils.MResource;
import com.dalvarex.gp.utils.UcallBack;
import com.dalvarex.gp.utils.UgameUtil;
import com.dalvarex.gp.utils.UhttpUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real-name verification for a user: name and ID number. Built and shown from the constructor;
 * the result goes to listener.gameSuccess, false with age 0 when the user closes it.
 */
public class RealNameDialog implements View.OnClickListener {

    private Activity activity;
    private String uid;
    private RealNameListener listener;
    private Dialog dialog;
    private EditText nameInput;
    private EditText idCardInput;

    public RealNameDialog(Activity activity, String uid, RealNameListener listener) {
        this.activity = activity;
        this.uid = uid;
        this.listener = listener;

        // Style and layout ids are resolved by name in the host package, so this relies on the
        // host defining Dialog_Fullscreen, dialogAnim and dialog_real_name.
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        // This has to come before setContentView, because Android refuses window features
        // requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_real_name"));
        // Back presses cannot dismiss it, so the close button or a verified reply are the only
        // ways out.
        dialog.setCancelable(false);

        nameInput = dialog.findViewById(MResource.getIdByName(activity, "id", "edt_real_name"));
        idCardInput = dialog.findViewById(MResource.getIdByName(activity, "id", "edt_id_card"));
        dialog.findViewById(MResource.getIdByName(activity, "id", "btn_submit")).setOnClickListener(this);
        dialog.findViewById(MResource.getIdByName(activity, "id", "btn_close")).setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, and any view other than btn_close is handled as
        // submit.
        if (v.getId() == MResource.getIdByName(activity, "id", "btn_close")) {
            dialog.dismiss();
            listener.gameSuccess(false, 0);
            return;
        }
        String name = nameInput.getText().toString().trim();
        String idCard = idCardInput.getText().toString().trim();
        // A field that is empty after trimming counts as missing, and no request is sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            Toast.makeText(activity, "请填写真实姓名和身份证号码", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("Ugameid", UgameUtil.getInstance().GAME_ID);
        map.put("Ugamekey", UgameUtil.getInstance().CLIENT_SECRET);
        map.put("uid", uid);
        map.put("name", name);
        map.put("idCard", idCard);
        // UhttpUtil delivers the reply on the main thread, so the toasts and dismiss below can
        // touch views directly.
        UhttpUtil.post(UgameUtil.getInstance().REAL_NAME, map, new UcallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.d("real name error :" + e);
                // The dialog stays open so the user can submit again.
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Only Status "1" counts as verified; for example, Status "0" toasts the
                    // reply's Msg and keeps the dialog open.
                    if ("1".equals(json.getString("Status"))) {
                        int age = json.getInt("Age");
                        // The file is keyed by uid, so each account keeps its own flag. commit
                        // writes synchronously before the listener runs, so whatever the listener
                        // starts sees the flag.
                        activity.getSharedPreferences("isRealName" + uid, Context.MODE_PRIVATE).edit()
                                .putString("isRealName", "1")
                                .putString("age", String.valueOf(age))
                                .commit();
                        dialog.dismiss();
                        listener.gameSuccess(true, age);
                    } else {
                        Toast.makeText(activity, json.optString("Msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks Status or Age, ends here and leaves
                    // the dialog open with no message.
                    e.printStackTrace();
                }
            }
        });
    }
}
