/*
 * Parses the payment result that the pay server posts to this handler as a key=value&key=value
 * string and decides success from its status codes. It then settles the purchase through Purchase,
 * and on success it also reports the price to analytics.
 */
package org.cocos2dx.cpp;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class Payhandle extends Handler {
    public static final String STRING_PAY_STATUS = "pay_status";
    public static final String STRING_CHARGE_STATUS = "3rdpay_status";
    public static final String STRING_MSG_CODE = "msg_code";
    public static final String STRING_ERROR_CODE = "error_code";
    public static final String STRING_PAY_PRICE = "pay_price";

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Only message code 1000 carries a payment result; other codes are ignored.
            case 1000:
                // 取得支付结果
                String jsonResult = (String) msg.obj;
                Map<String, String> result = new HashMap<String, String>();
                // 解析 key=value&key=value 格式数据
                String itemArray[] = jsonResult.split("&|=");
                // Splitting on either '&' or '=' gives alternating keys and values, so
                // "pay_status=102&error_code=0" becomes [pay_status, 102, error_code, 0] and each
                // pass pairs index i with i+1.
                for (int i = 0; i < itemArray.length; i = i + 2) {
                    result.put(itemArray[i], itemArray[i + 1]);
                }
                // 判断短代支付成功
                if (((result.get(STRING_PAY_STATUS) != null)
                        && (Integer.parseInt(result.get(STRING_PAY_STATUS)) == 102))
                        || ((result.get(STRING_CHARGE_STATUS) != null)
                        && (Integer.parseInt(result.get(STRING_CHARGE_STATUS)) == 201))) {
                    // Success means a pay_status of 102 or a 3rdpay_status of 201; paySuccess
                    // clears the busy flag before calling the native callback.
                    Purchase.paySuccess(Purchase.g_sgIndex);
                    // The price is read back from Payment.payInfo for the current index and
                    // integer-divided by 100, so "400" gives 4 and "1000" gives 10.
                    int price = Integer.parseInt(Payment.payInfo.get(String.valueOf(Purchase.g_sgIndex)).get(Payment.ORDER_INFO_PAY_PRICE)) / 100;

                    String productid =  Purchase.g_sgIndex + "";
                    Purchase.uMengPay(price, productid);
                } else {
                    // 支付失败
                    Purchase.payFailed(Purchase.g_sgIndex);
                }
                break;
            default:
                break;
        }
    }
}
