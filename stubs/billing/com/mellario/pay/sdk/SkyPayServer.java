package com.mellario.pay.sdk;

import android.app.Activity;
import android.os.Handler;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the billing SDK's payment server, which is not rebuilt. It signs the order data,
 * shows no payment UI and answers each order it takes through the Handler given to init()
 * (what=1000, obj "key=value&..."). It answers unpaid unless a test's own call set paid.
 */
public class SkyPayServer {
    public static final int MSG_WHAT_TO_APP = 1000;
    public static final int PAY_STATUS_PAID = 102;
    public static final int PAY_STATUS_UNPAID = 101;

    // 只有测试自己可以设为已支付
    public static boolean paid = false;
    // 收到的订单
    public static final List<String> orders = new ArrayList<String>();

    private static final SkyPayServer INSTANCE = new SkyPayServer();
    private Handler mHandler;

    public static SkyPayServer getInstance() {
        return INSTANCE;
    }

    public int init(Handler handler) {
        mHandler = handler;
        return 0;
    }

    public String getSignOrderString(SkyPaySignerInfo info) {
        String data = "merchantId=" + info.merchantId + "&appId=" + info.appId
                + "&appName=" + info.appName + "&appVersion=" + info.appVersion
                + "&payType=" + info.payType + "&price=" + info.price + "&orderId=" + info.orderId;
        return data + "&merchantSign=" + md5(data + "&key=" + info.merchantPasswd);
    }

    public int startActivityAndPay(Activity activity, String orderInfo) {
        Map<String, String> order = new HashMap<String, String>();
        for (String item : orderInfo.split("&")) {
            String[] pair = item.split("=", 2);
            order.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        if (mHandler == null || order.get("merchantSign") == null || order.get("price") == null) {
            return -1;
        }
        orders.add(orderInfo);
        String result = paid
                ? "pay_status=" + PAY_STATUS_PAID + "&pay_price=" + order.get("price")
                : "pay_status=" + PAY_STATUS_UNPAID + "&error_code=" + PAY_STATUS_UNPAID;
        mHandler.obtainMessage(MSG_WHAT_TO_APP, result + "&orderId=" + order.get("orderId")).sendToTarget();
        return 0;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
