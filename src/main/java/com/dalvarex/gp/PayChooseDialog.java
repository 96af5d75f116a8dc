/*
 * Shows a modal payment-choice dialog for one SKU, fetches its price and discount details from the
 * server, and starts the chosen payment. The constructor reads the payer's uid and role id from
 * the "LoginCount" preferences and builds the dialog. Building it simulates a tap on the retry
 * image, which sends the discount request; the reply goes through messageHandler, which fills the
 * price views and saves in the same preferences whether point payment is offered. A tap on a
 * payment button calls startPay, which posts the order fields to that type's URL and then either
 * opens MorePay or reports through the static listener.
 */
package com.dalvarex.gp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvarex.gp.listener.PayListener;
import com.dalvarex.gp.listener.RealNameListener;
import com.dalvarex.gp.utils.LogUtil;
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

public class PayChooseDialog implements View.OnClickListener {

	/**
	 * Static so that notifyPayResult can reach it without an instance; each new dialog replaces
	 * it, so results go to the listener of the most recently constructed dialog.
	 */
	private static PayListener payListener;

	private Dialog payDialog;
	private TextView weixinView, alipayView, jifenView, goodsNameView, skuMoneyView, discountMoneyView, payMoneyView, tipsView;
	private LinearLayout discountLayout, retryLayout, jifenLayout, tipsLayout;
	private ImageView retryImage;
	private Button cancelButton;
	private Activity activity;

	private SharedPreferences loginPrefs;
	/**
	 * payUid and payRoleId are read once at construction; a missing preference gives an empty
	 * string, which is sent as is in both requests.
	 */
	private String payUid, payRoleId, sku, serverId, cpOrderId, extraText;

	public PayChooseDialog(Activity activity, String sku, String serverId, String cpOrderId, String extraText, PayListener payListener) {

		this.activity = activity;
		PayChooseDialog.payListener = payListener;
		loginPrefs = activity.getSharedPreferences("LoginCount",
				Activity.MODE_PRIVATE);
		payUid = loginPrefs.getString("paysdkUid", "");
		payRoleId = loginPrefs.getString("payroleId", "");
		this.sku = sku;
		this.serverId = serverId;
		this.cpOrderId = cpOrderId;
		this.extraText = extraText;

		// Must run after sku, serverId, cpOrderId and extraText are set, because initDialog's
		// simulated retry click sends them in the discount request.
		initDialog();
	}

	// 1 = 支付成功, 2 = 支付失败
	public static void notifyPayResult(int code) {

		if (payListener == null) {
			LogUtil.w("没有监听到支付信息");
		} else {
			LogUtil.w("有监听的数据" + code);
			// Only codes 1 and 2 reach the listener; any other code is logged and dropped.
			if (code == 1) {
				payListener.success("支付成功");
			} else if (code == 2) {
				payListener.error("支付失败");
			}
		}
	}

	// 支付弹窗
	private void initDialog() {
		// Resource ids are looked up by name at runtime through MResource, so the layout must
		// define every id used below, or findViewById returns null and the setOnClickListener
		// calls throw.
		payDialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));// 对话框背景
		payDialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");// 动画
		payDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		payDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		payDialog.setContentView(MResource.getIdByName(activity, "layout", "pay_choose"));

		weixinView = payDialog.findViewById(MResource.getIdByName(activity, "id", "weixin"));
		alipayView = payDialog.findViewById(MResource.getIdByName(activity, "id", "alipay"));
		jifenView = payDialog.findViewById(MResource.getIdByName(activity, "id", "jifen"));
		retryImage = payDialog.findViewById(MResource.getIdByName(activity, "id", "btn_retey"));

		discountLayout = payDialog.findViewById(MResource.getIdByName(activity, "id", "discount_info"));
		retryLayout = payDialog.findViewById(MResource.getIdByName(activity, "id", "retry_module"));

		jifenLayout = payDialog.findViewById(MResource.getIdByName(activity, "id", "lin_jifen"));
		tipsLayout = payDialog.findViewById(MResource.getIdByName(activity, "id", "lin_tips"));

		goodsNameView = payDialog.findViewById(MResource.getIdByName(activity, "id", "goods_name"));
		skuMoneyView = payDialog.findViewById(MResource.getIdByName(activity, "id", "sku_money"));
		discountMoneyView = payDialog.findViewById(MResource.getIdByName(activity, "id", "discount_money"));

		payMoneyView = payDialog.findViewById(MResource.getIdByName(activity, "id", "pay_meney"));

		tipsView = payDialog.findViewById(MResource.getIdByName(activity, "id", "tv_tips"));
		cancelButton = payDialog.findViewById(MResource.getIdByName(activity, "id", "btn_cancel"));

		retryImage.setOnClickListener(this);
		weixinView.setOnClickListener(this);
		alipayView.setOnClickListener(this);
		jifenView.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Placeholders stay until the discount response arrives; the retry row is hidden while the
		// request is in flight.
		retryLayout.setVisibility(View.GONE);
		discountLayout.setVisibility(View.INVISIBLE);

		goodsNameView.setText("获取中...");
		skuMoneyView.setText("???");
		discountMoneyView.setText("???");
		payMoneyView.setText("???");
		jifenView.setText("?? 积分");
		tipsLayout.setVisibility(View.GONE);
		tipsView.setText("");

		// performClick runs onClick synchronously through its btn_retey branch, so the discount
		// request is sent before the dialog is shown.
		retryImage.performClick(); // 加载支付优惠信息

		SharedPreferences mPrefs = activity.getSharedPreferences("LoginCount", Activity.MODE_PRIVATE);

		// Uses the value saved by the last discount response so the points button can appear at
		// once; an empty value, as on first use, counts as no point payment, and the handler may
		// switch the layout when the new response arrives.
		String ifJifenPay = mPrefs.getString("ifJifenPay", "");

		if ("1".equals(ifJifenPay)) {

			jifenLayout.setVisibility(View.VISIBLE);
			weixinView.setBackgroundResource(R.drawable.btn3_weixin);
			alipayView.setBackgroundResource(R.drawable.btn3_zfb);
			jifenView.setBackgroundResource(R.drawable.btn3_jifen);
		} else {

			jifenLayout.setVisibility(View.GONE);
			weixinView.setBackgroundResource(R.drawable.btn2_weixin);
			alipayView.setBackgroundResource(R.drawable.btn2_zfb);
		}

		// Stops the dialog from closing on outside taps, so it is closed through its buttons.
		payDialog.setCanceledOnTouchOutside(false);
		payDialog.show();

	}

	// 根据支付类型支付: 1 微信, 2 支付宝, 3 积分
	public void startPay(final int payChoose) {
		// Same fields as the discount request built in onClick; a field changed here likely needs
		// the same change there.
		Map<String, String> datamap = new HashMap<String, String>();
		datamap.put("Sku", sku);
		datamap.put("userId", payUid);
		datamap.put("roleId", payRoleId);
		datamap.put("serverId", serverId);
		datamap.put("gameId", UgameUtil.getInstance().GAME_ID);
		datamap.put("type", "0");
		datamap.put("cp_orderId", cpOrderId);
		datamap.put("cText", extraText);
		datamap.put("Ugamekey", UgameUtil.getInstance().CLIENT_SECRET);
		datamap.put("name", "dalverex");

		String payUrl = UgameUtil.getInstance().WECHAT_PAY;
		final String payMent;

		// An unknown choice picks the weixin URL here, but the later branch returns before
		// posting. For example, startPay(4) sends no request and calls no listener.
		if (1 == payChoose) {

			payUrl = UgameUtil.getInstance().WECHAT_PAY;
			payMent = "weixin";
		} else if (2 == payChoose) {

			payUrl = UgameUtil.getInstance().ALI_PAY;
			payMent = "alipay";
		} else if (3 == payChoose) {

			payUrl = UgameUtil.getInstance().POINT_PAY;
			payMent = "point";
		} else {

			payUrl = UgameUtil.getInstance().WECHAT_PAY;
			payMent = "weixin";
		}

		UcallBack payCall;

		// Types 1 and 2 read capitalized keys (URL, orderId, Msg), while points reads lowercase
		// msg; both paths need Status.
		if (payChoose == 1 || payChoose == 2) {

			payCall = new UcallBack() {

				@Override
				public void onError(Call call, Exception e, int id) {

					payListener.error("获取支付信息失败");
					Toast.makeText(activity, "获取支付信息失败", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onResponse(String response, int id) {

					// An empty body counts as a failed request.
					if (TextUtils.isEmpty(response)) {
						onError(null, null, id);
						return;
					}

					LogUtil.k("支付地址====" + response);

					try {

						JSONObject msgJson = new JSONObject(response);

						// Missing URL, orderId or Msg become empty strings rather than errors.
						String payAddress = msgJson.has("URL") ? msgJson.getString("URL") : "";
						String payOrderId = msgJson.has("orderId") ? msgJson.getString("orderId") : "";
						String payMsg = msgJson.has("Msg") ? msgJson.getString("Msg") : "";
						// A missing Status throws JSONException, which counts as a failed request.
						String payStatus = msgJson.getString("Status");

						if ("1".equals(payStatus)) {

							LogUtil.w("支付跳转==" + payAddress);
							// On Status "1" the dialog closes and MorePay is opened with the
							// payment URL, order id, payment type name and SKU.
							payDialog.dismiss();
							Intent intent = new Intent(activity, MorePay.class);
							intent.putExtra("payUrl", payAddress);
							intent.putExtra("orderId", payOrderId);
							intent.putExtra("payMent", payMent);
							intent.putExtra("paySku", sku);

							activity.startActivity(intent);

						} else if ("2".equals(payStatus)) { // 实名原因,直接调用实名接口

							// On Status "2" the server message is shown and the real-name check is
							// started; payListener is not called on this path, and only
							// gameSuccess logs a result.
							Toast.makeText(activity, payMsg, Toast.LENGTH_LONG).show();
							UgameSDK.getInstance().getRealResult(activity, new RealNameListener() {

								@Override
								public void fail() {

								}

								@Override
								public void gameSuccess(Boolean isSuccess, int age) {
									LogUtil.e("实名验证结果:" + isSuccess + "年龄：" + age);

								}

								@Override
								public void userSuccess() {

								}

								@Override
								public void LoginSuccess() {

								}
							});

						} else if ("3".equals(payStatus)) {

							payListener.error(payMsg);
							Toast.makeText(activity, payMsg, Toast.LENGTH_LONG).show();

						} else {
							// Any Status other than 1, 2 or 3 becomes a generic error.
							payListener.error("支付失败,请联系客服");
							Toast.makeText(activity, "支付失败,请联系客服", Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e) {

						e.printStackTrace();
						// onError ignores its call and exception arguments, so passing null here
						// is harmless.
						onError(null, e, id);
					}
				}
			};

		} else if (payChoose == 3) {

			payCall = new UcallBack() {

				@Override
				public void onError(Call call, Exception e, int id) {

					payListener.error("获取支付信息失败");
					Toast.makeText(activity, "获取支付信息失败", Toast.LENGTH_LONG).show();

				}

				@Override
				public void onResponse(String response, int id) {

					if (TextUtils.isEmpty(response)) {
						onError(null, null, id);
						return;
					}

					try {

						JSONObject msgJson = new JSONObject(response);

						String payMsg = msgJson.has("msg") ? msgJson.getString("msg") : "";
						String payStatus = msgJson.getString("Status");

						// On success, point payment closes the dialog and reports through
						// notifyPayResult(1). On any other status it only shows the message, and
						// since the points button does not dismiss first, the dialog stays open
						// for another choice.
						if ("1".equals(payStatus)) {

							payDialog.dismiss();
							notifyPayResult(1);

						} else {
							Toast.makeText(activity, payMsg, Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e) {

						e.printStackTrace();
						onError(null, e, id);
					}
				}
			};

		} else {
			return;
		}

		UhttpUtil.post(payUrl, datamap, payCall);
	}

	// 点击监听
	@Override
	public void onClick(View v) {

		// Each click compares the view id with ids looked up by name; these ids must be distinct
		// for the branches to route correctly.
		if (v.getId() == MResource.getIdByName(activity, "id", "weixin")) { // 微信支付

			// For types 1 and 2 the dialog closes before the request is sent, unlike the points
			// button.
			payDialog.dismiss();
			startPay(1);

		} else if (v.getId() == MResource.getIdByName(activity, "id", "alipay")) { // 支付宝支付

			payDialog.dismiss();
			startPay(2);

		} else if (v.getId() == MResource.getIdByName(activity, "id", "jifen")) { // 积分支付

			startPay(3);

		} else if (v.getId() == MResource.getIdByName(activity, "id", "btn_cancel")) { // 取消支付

			payDialog.dismiss();
			// Cancel is reported through error() with its own message, not through a separate
			// callback.
			payListener.error("取消支付");

		} else if (v.getId() == MResource.getIdByName(activity, "id", "btn_retey")) { // 重新加载支付信息

			// Resets the retry and discount rows so that a repeated tap starts from the loading
			// state.
			retryLayout.setVisibility(View.GONE);
			discountLayout.setVisibility(View.INVISIBLE);

			final Map<String, String> datamap = new HashMap<String, String>();
			datamap.put("Sku", sku);
			datamap.put("userId", payUid);
			datamap.put("roleId", payRoleId);
			datamap.put("serverId", serverId);
			datamap.put("gameId", UgameUtil.getInstance().GAME_ID);
			datamap.put("type", "0");
			datamap.put("cp_orderId", cpOrderId);
			datamap.put("cText", extraText);
			datamap.put("Ugamekey", UgameUtil.getInstance().CLIENT_SECRET);
			datamap.put("name", "dalverex");

			UhttpUtil.post(UgameUtil.getInstance().GET_DISCOUNT_INFO, datamap, new UcallBack() {

				@Override
				public void onError(Call call, Exception e, int id) {

					// Shows the retry row so the user can tap the retry image and send the request
					// again.
					goodsNameView.setText("获取失败，请重试");
					discountLayout.setVisibility(View.GONE);
					retryLayout.setVisibility(View.VISIBLE);

				}

				@Override
				public void onResponse(String response, int id) {

					// An empty reply returns silently, leaving the loading placeholders and no
					// retry row.
					if (TextUtils.isEmpty(response)) {
						return;
					}

					LogUtil.k("支付优惠信息====" + response);

					// The reply is passed to messageHandler, which was created with the looper of
					// the thread that built the dialog, so the views are updated on that thread
					// whichever thread runs this callback.
					Bundle data = new Bundle();
					Message msg = new Message();
					data.putString("msgJsonData", response);
					msg.setData(data);
					msg.what = 1;
					messageHandler.sendMessage(msg);

				}
			});

		} else {

			// A click on any other view just closes the dialog.
			payDialog.dismiss();
			return;
		}
	}

	// 解析优惠信息
	Handler messageHandler = new Handler() {
		// Only what == 1, the discount reply, is handled; other messages are ignored.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 1:

					String msgJsonData = msg.getData().getString("msgJsonData");
					try {

						JSONObject msgJson = new JSONObject(msgJsonData);

						// Each missing field falls back to a placeholder, so a partial reply still
						// fills every view.
						String goodsName = msgJson.has("goodsName") ? msgJson.getString("goodsName") : "未知商品";

						String skuMoney = msgJson.has("amount") ? msgJson.getString("amount") : "??";
						String numberMoney = msgJson.has("money") ? msgJson.getString("money") : "??";
						String money = msgJson.has("diff") ? msgJson.getString("diff") : "??";
						String jifenMoney = msgJson.has("points") ? msgJson.getString("points") : "??";

						String tipsMsg = msgJson.has("tips") ? msgJson.getString("tips") : "";

						goodsNameView.setText(goodsName);
						skuMoneyView.setText(skuMoney);
						discountMoneyView.setText(money);
						payMoneyView.setText(numberMoney);
						jifenView.setText(jifenMoney + "积分");

						SharedPreferences mPrefs = activity.getSharedPreferences("LoginCount", Activity.MODE_PRIVATE);

						tipsView.setText(tipsMsg);

						// The tips row shows whenever the key is present, even if its value is
						// empty.
						if (msgJson.has("tips")) {
							tipsLayout.setVisibility(View.VISIBLE);
						} else {
							tipsLayout.setVisibility(View.GONE);
						}

						// The presence of points both shows or hides the points button now and is
						// saved as "1" or "0" for the next dialog's initial layout; commit()
						// writes synchronously.
						if (msgJson.has("points")) {

							mPrefs.edit().putString("ifJifenPay", "1").commit();
							jifenLayout.setVisibility(View.VISIBLE);
							weixinView.setBackgroundResource(R.drawable.btn3_weixin);
							alipayView.setBackgroundResource(R.drawable.btn3_zfb);
							jifenView.setBackgroundResource(R.drawable.btn3_jifen);
						} else {

							mPrefs.edit().putString("ifJifenPay", "0").commit();
							jifenLayout.setVisibility(View.GONE);
							weixinView.setBackgroundResource(R.drawable.btn2_weixin);
							alipayView.setBackgroundResource(R.drawable.btn2_zfb);
						}

						// Strings are compared, not numbers. For example, amount "6" and money "5"
						// show the discount row, "6.00" and "6" also show it, and two missing
						// fields ("??" and "??") keep it hidden.
						if (!skuMoney.equals(numberMoney)) {

							discountLayout.setVisibility(View.VISIBLE);
						}

					} catch (JSONException e) {

						// A parse failure leaves the placeholders in place and shows no retry row.
						e.printStackTrace();
					}

					break;
				default:
					break;
			}
		}
	};
}
