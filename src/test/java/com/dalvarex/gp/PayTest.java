package com.dalvarex.gp;

import static com.dalvarex.gp.TestSupport.game;
import static com.dalvarex.gp.TestSupport.latestDialog;
import static com.dalvarex.gp.TestSupport.loginNewUser;
import static com.dalvarex.gp.TestSupport.prefs;
import static com.dalvarex.gp.TestSupport.text;
import static com.dalvarex.gp.TestSupport.verify;
import static com.dalvarex.gp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalvarex.gp.listener.PayListener;
import com.dalvarex.gp.utils.UgameUtil;
import com.dalvarex.usdklib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private final String[] result = new String[1];

    private Dialog open(Activity activity, String sku) {
        return open(activity, sku, result);
    }

    private static Dialog open(Activity activity, String sku, String[] result) {
        new PayChooseDialog(activity, sku, "s1", "cp-1", "extra", new PayListener() {
            @Override
            public void success(String msg) {
                result[0] = "success " + msg;
            }

            @Override
            public void error(String msg) {
                result[0] = "error " + msg;
            }
        });
        Dialog pay = latestDialog();
        waitFor(() -> !"获取中...".equals(text(pay, R.id.goods_name)));
        return pay;
    }

    private static int art(Dialog pay, int id) {
        return shadowOf(pay.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void discountInfoFillsTheDialogWithPointsAndTips() {
        Activity activity = game();
        loginNewUser(activity);
        Dialog pay = open(activity, "sku_30");

        assertEquals("300钻石", text(pay, R.id.goods_name));
        assertEquals("30.00", text(pay, R.id.sku_money));
        assertEquals("3.00", text(pay, R.id.discount_money));
        assertEquals("27.00", text(pay, R.id.pay_meney));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.discount_info).getVisibility());
        assertEquals("限时优惠，立减3.00元", text(pay, R.id.tv_tips));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.lin_tips).getVisibility());
        assertEquals("300积分", text(pay, R.id.jifen));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.lin_jifen).getVisibility());
        assertEquals(R.drawable.btn3_weixin, art(pay, R.id.weixin));
        assertEquals(R.drawable.btn3_jifen, art(pay, R.id.jifen));
        assertEquals("1", prefs("LoginCount").getString("ifJifenPay", null));
    }

    @Test
    public void failedDiscountRequestShowsRetryWhichLoadsAgain() {
        Activity activity = game();
        loginNewUser(activity);
        UgameUtil util = UgameUtil.getInstance();
        String url = util.GET_DISCOUNT_INFO;
        util.GET_DISCOUNT_INFO = url + "-missing";
        Dialog pay = open(activity, "sku_6");
        util.GET_DISCOUNT_INFO = url;

        assertEquals("获取失败，请重试", text(pay, R.id.goods_name));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.retry_module).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.discount_info).getVisibility());

        pay.findViewById(R.id.btn_retey).performClick();
        waitFor(() -> "60钻石".equals(text(pay, R.id.goods_name)));
        assertEquals(View.GONE, pay.findViewById(R.id.retry_module).getVisibility());
        assertEquals(View.INVISIBLE, pay.findViewById(R.id.discount_info).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.lin_tips).getVisibility());
    }

    @Test
    public void wechatOpensThePaymentPage() {
        Activity activity = game();
        loginNewUser(activity);
        verify(activity, "张三", "110101199001011234");
        Dialog pay = open(activity, "sku_6");

        pay.findViewById(R.id.weixin).performClick();
        assertFalse(pay.isShowing());
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MorePay.class.getName(), started[0].getComponent().getClassName());
        assertEquals("weixin", started[0].getStringExtra("payMent"));
        String payUrl = started[0].getStringExtra("payUrl");
        assertTrue(payUrl.endsWith("/paypage/" + started[0].getStringExtra("orderId")));

        MorePay page = Robolectric.buildActivity(MorePay.class, started[0]).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(payUrl, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void payWithoutRealNameOpensVerificationAndUnknownSkuIsRefused() {
        Activity activity = game();
        loginNewUser(activity);
        Dialog pay = open(activity, "sku_6");

        pay.findViewById(R.id.alipay).performClick();
        waitForToast("根据国家规定，支付前请先完成实名认证");
        assertNotNull(latestDialog().findViewById(R.id.edt_id_card));

        verify(activity, "张三", "110101199001011234");
        open(activity, "sku_unknown").findViewById(R.id.weixin).performClick();
        waitForToast("商品不存在");
        assertEquals("error 商品不存在", result[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pointsPayReportsSuccessThenRefusesWhenTooFew() {
        Activity activity = game();
        loginNewUser(activity);
        Dialog pay = open(activity, "sku_10");

        pay.findViewById(R.id.jifen).performClick();
        waitFor(() -> result[0] != null);
        assertEquals("success 支付成功", result[0]);
        assertFalse(pay.isShowing());

        Dialog next = open(activity, "sku_10");
        assertEquals(View.GONE, next.findViewById(R.id.lin_jifen).getVisibility());
        assertEquals(R.drawable.btn2_weixin, art(next, R.id.weixin));
        assertEquals("0", prefs("LoginCount").getString("ifJifenPay", null));
        next.findViewById(R.id.jifen).performClick();
        waitForToast("积分不足");
        assertTrue(next.isShowing());
    }

    @Test
    public void cancelAndNotifyPayResultReachTheNewestListener() {
        Activity activity = game();
        loginNewUser(activity);
        String[] older = new String[1];
        Dialog pay = open(activity, "sku_6", older);
        pay.findViewById(R.id.btn_cancel).performClick();
        assertEquals("error 取消支付", older[0]);
        assertFalse(pay.isShowing());

        open(activity, "sku_6");
        PayChooseDialog.notifyPayResult(1);
        assertEquals("success 支付成功", result[0]);
        PayChooseDialog.notifyPayResult(2);
        assertEquals("error 支付失败", result[0]);
        assertEquals("error 取消支付", older[0]);
    }
}
