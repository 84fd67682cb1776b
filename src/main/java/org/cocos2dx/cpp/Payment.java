/*
 * Holds a fixed table of pay points and drives a payment. mellarioPay posts the request to a
 * main-thread handler, which looks up the pay point's order fields and either shows a confirmation
 * dialog or calls pay. pay signs the order through SkyPayServer and starts the payment activity,
 * and the result comes back to a Payhandle. activity must be set, and initPayInfo must run to fill
 * payInfo, the channel and the version, before any payment is requested.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.mellario.pay.sdk.SkyPayServer;
import com.mellario.pay.sdk.SkyPaySignerInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Payment {
    private static final String TAG = Payment.class.getSimpleName();
    /**
     * Used for the package manager, the assets, dialogs and starting the payment; it must be
     * assigned before initPayInfo or mellarioPay runs.
     */
    public static Activity activity;
    
	private static final String APPID = "YOUR_APP_ID";
	private static final String MERCHANTID = "YOUR_MERCHANT_ID";
	private static final String MERCHANTPASSWD = "YOUR_MERCHANT_PASSWORD";
	private static final String SYSTEMID = "300021";
	private static final String PAYTYPE = "0";
    private static final String GAMETYPE = "0";
	/**
	 * Keeps this value until initPayInfo replaces it with the content of the channel asset or with
	 * that method's default.
	 */
	public static String CHANNELID = "9_zhiyifu_";
    private static String VERSION;


    public static final String ORDER_INFO_PAY_PRICE = "price";
    public static final String ORDER_INFO_PRODUCT_NAME = "productName";
    public static final String ORDER_INFO_ORDER_DESC = "orderDesc";

	private static final String ORDER_INFO_SYSTEM_ID = "systemId";
	private static final String ORDER_INFO_CHANNEL_ID = "channelId";
	private static final String ORDER_INFO_PAY_POINT_NUM = "payPointNum";
	private static final String ORDER_INFO_GAME_TYPE = "gameType";
	private static final String ORDER_INFO_PAY_METHOD = "payMethod";
	
	/**
	 * Keyed by the pay point index as a decimal string, "1" to "14". Each value holds the pay
	 * method, pay point number, price in hundredths and description, and Payhandle also reads
	 * prices from it.
	 */
	public static Map<String, Map<String, String>> payInfo = new HashMap<String, Map<String, String>>();
     
	
    private static String mOrderInfo = null;
    private static Payhandle mPayHandler = null;
    private static SkyPayServer mSkyPayServer = null;
	// 版本信息
    private static PackageManager packageManager = null;
    private static PackageInfo packInfo = null;

    /**
     * Sets the channel id, VERSION and payInfo; calling it again overwrites the same keys.
     */
    public static void initPayInfo() {
    	String pkgName = activity.getPackageName();
    	CHANNELID = getChannelId(activity, "1_zhiyifu_");
    	Log.i("pay", "Channel id = " + CHANNELID);
    	
    	
		try {
			// 获取packagemanager的实例
			packageManager = activity.getPackageManager();
			// VERSION comes from versionCode; if the package lookup throws, it stays null.
			PackageInfo packInfo = packageManager.getPackageInfo(pkgName, 0);
			VERSION = String.valueOf(packInfo.versionCode);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		Map<String, String> info1 = new HashMap<String, String>();
		
		info1.put(ORDER_INFO_PAY_METHOD, "sms");
		info1.put(ORDER_INFO_PAY_POINT_NUM, "1");
		// Prices are stored in hundredths: 400 is shown as 4.0 in the confirm dialog and reported
		// to analytics as 4 on success.
		info1.put(ORDER_INFO_PAY_PRICE, "400");
		info1.put(ORDER_INFO_ORDER_DESC, "购买鼠王模式道具 x 10");
		payInfo.put("1", info1);
		

		Map<String, String> info2 = new HashMap<String, String>();
		info2.put(ORDER_INFO_PAY_METHOD, "sms");
		info2.put(ORDER_INFO_PAY_POINT_NUM, "2");
		info2.put(ORDER_INFO_PAY_PRICE, "1000");
		info2.put(ORDER_INFO_ORDER_DESC, "购买20000金币");
		payInfo.put("2", info2);

		Map<String, String> info3 = new HashMap<String, String>();
		info3.put(ORDER_INFO_PAY_METHOD, "sms");
		info3.put(ORDER_INFO_PAY_POINT_NUM, "3");
		info3.put(ORDER_INFO_PAY_PRICE, "1000");
		info3.put(ORDER_INFO_ORDER_DESC, "购买40000金币");
		payInfo.put("3", info3);
		
		Map<String, String> info4 = new HashMap<String, String>();
		info4.put(ORDER_INFO_PAY_METHOD, "sms");
		info4.put(ORDER_INFO_PAY_POINT_NUM, "4");
		info4.put(ORDER_INFO_PAY_PRICE, "1000");
		info4.put(ORDER_INFO_ORDER_DESC, "购买60000金币");
		payInfo.put("4", info4);
		
		Map<String, String> info5 = new HashMap<String, String>();
		info5.put(ORDER_INFO_PAY_METHOD, "sms");
		info5.put(ORDER_INFO_PAY_POINT_NUM, "5");
		info5.put(ORDER_INFO_PAY_PRICE, "1000");
		info5.put(ORDER_INFO_ORDER_DESC, "快速复活，更高记录等待您的挑战！");
		payInfo.put("5", info5);
		
		Map<String, String> info6 = new HashMap<String, String>();
		info6.put(ORDER_INFO_PAY_METHOD, "sms");
		info6.put(ORDER_INFO_PAY_POINT_NUM, "6");
		info6.put(ORDER_INFO_PAY_PRICE, "1000");
		info6.put(ORDER_INFO_ORDER_DESC, "新手大礼包");
		payInfo.put("6", info6);
		
		Map<String, String> info7 = new HashMap<String, String>();
		info7.put(ORDER_INFO_PAY_METHOD, "sms");
		info7.put(ORDER_INFO_PAY_POINT_NUM, "7");
		info7.put(ORDER_INFO_PAY_PRICE, "200");
		info7.put(ORDER_INFO_ORDER_DESC, "购买装备礼包");
		payInfo.put("7", info7);
		
		Map<String, String> info8 = new HashMap<String, String>();
		info8.put(ORDER_INFO_PAY_METHOD, "sms");
		info8.put(ORDER_INFO_PAY_POINT_NUM, "8");
		info8.put(ORDER_INFO_PAY_PRICE, "400");
		info8.put(ORDER_INFO_ORDER_DESC, "购买装备礼包");
		payInfo.put("8", info8);
		
		Map<String, String> info9 = new HashMap<String, String>();
		info9.put(ORDER_INFO_PAY_METHOD, "sms");
		info9.put(ORDER_INFO_PAY_POINT_NUM, "9");
		info9.put(ORDER_INFO_PAY_PRICE, "1000");
		info9.put(ORDER_INFO_ORDER_DESC, "购买装备礼包");
		payInfo.put("9", info9);
		
		Map<String, String> info10 = new HashMap<String, String>();
		info10.put(ORDER_INFO_PAY_METHOD, "sms");
		info10.put(ORDER_INFO_PAY_POINT_NUM, "10");
		info10.put(ORDER_INFO_PAY_PRICE, "600");
		info10.put(ORDER_INFO_ORDER_DESC, "购买装备礼包");
		payInfo.put("10", info10);
		
		Map<String, String> info11 = new HashMap<String, String>();
		info11.put(ORDER_INFO_PAY_METHOD, "sms");
		info11.put(ORDER_INFO_PAY_POINT_NUM, "11");
		info11.put(ORDER_INFO_PAY_PRICE, "600");
		info11.put(ORDER_INFO_ORDER_DESC, "购买装备礼包");
		payInfo.put("11", info11);
		
		Map<String, String> info12 = new HashMap<String, String>();
		info12.put(ORDER_INFO_PAY_METHOD, "sms");
		info12.put(ORDER_INFO_PAY_POINT_NUM, "12");
		info12.put(ORDER_INFO_PAY_PRICE, "600");
		info12.put(ORDER_INFO_ORDER_DESC, "12");
		payInfo.put("12", info12);
		
		Map<String, String> info13 = new HashMap<String, String>();
		info13.put(ORDER_INFO_PAY_METHOD, "sms");
		info13.put(ORDER_INFO_PAY_POINT_NUM, "13");
		info13.put(ORDER_INFO_PAY_PRICE, "600");
		info13.put(ORDER_INFO_ORDER_DESC, "12");
		payInfo.put("13", info13);
		
		Map<String, String> info14 = new HashMap<String, String>();
		info14.put(ORDER_INFO_PAY_METHOD, "sms");
		info14.put(ORDER_INFO_PAY_POINT_NUM, "14");
		info14.put(ORDER_INFO_PAY_PRICE, "1000");
		info14.put(ORDER_INFO_ORDER_DESC, "12");
		payInfo.put("14", info14);
	}
    
    /**
     * With secondConfirm set, only a dialog is shown. Its confirm button reports success to the
     * native side without starting a payment, and cancel does nothing. Otherwise the order fields
     * are handed to pay.
     */
    private static void showPay(Map<String, String> info, boolean secondConfirm) {
    	if (secondConfirm) {
    		String name = info.get(ORDER_INFO_ORDER_DESC);
    		// A description may carry "N.NN", which becomes "%.1f" so the price is formatted in;
    		// for example, price "1000" gives t = 1000 and price = 10.0. A description without the
    		// marker is shown unchanged.
    		name = name.replace("N.NN", "%.1f");
    		
        	int t = Integer.valueOf(info.get(ORDER_INFO_PAY_PRICE));
        	float price = t / 100f;
			new AlertDialog.Builder(activity)
			.setTitle("提示")
			.setMessage(String.format(name, price))
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Purchase.purchaseSuccess(Purchase.g_sgIndex);
				}
			})
			.setNegativeButton("取消", null)
			.show();

    	} else {
    		pay(info.get(ORDER_INFO_PAY_METHOD),
    				info.get(ORDER_INFO_PAY_POINT_NUM),
    				info.get(ORDER_INFO_PAY_PRICE),
    				info.get(ORDER_INFO_ORDER_DESC));
    	}
    }
    
    /**
     * Bound to the main looper, so dialogs and the payment activity start on the UI thread
     * whatever thread calls mellarioPay.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
			case 1:
				PayParams pp = (PayParams)msg.obj;
            	// The index must match a key that initPayInfo filled (1 to 14).
            	Map<String, String> info = payInfo.get(String.valueOf(pp.payPoint));
            	showPay(info, pp.isSecondConfirm);
            	
            	break;
			default:
				break;
            }
        };
    };
    
    
    /**
     * Carries the pay point index and the confirm flag from mellarioPay to mHandler in
     * Message.obj.
     */
    static class PayParams {
    	public int payPoint;
    	public boolean isSecondConfirm;
    }
    /**
     * Returns at once; the lookup and payment happen later on the main thread, and what = 1
     * selects the handler's only case.
     */
    public static void mellarioPay(int sgIndex, boolean secondConfirm) {

    	Message message = new Message();
    	PayParams pp = new PayParams();
    	pp.isSecondConfirm = secondConfirm;
    	pp.payPoint = sgIndex;
    	message.what = 1;
    	message.obj = pp;
    	mHandler.sendMessage(message);
    }
    
    private static void pay(final String payMethod, final String payPointNum, final String price, 
    		final String orderDesc) {
    	
		// A new Payhandle is registered with the server on every payment, so this payment's result
		// string goes to it.
		mPayHandler = new Payhandle();
		// 初始化支付控件
		mSkyPayServer = SkyPayServer.getInstance();
		mSkyPayServer.init(mPayHandler);
    	
		final String merchantPasswd = MERCHANTPASSWD;
		final String merchantId = MERCHANTID;
    	if ((merchantPasswd == null) || (merchantId == null)) {
    		return;
    	}
    	
        // Milliseconds since boot, as text, serve as the order id given to the signer.
        final String orderId = SystemClock.elapsedRealtime() + "";
        // 版本信息
        packageManager = activity.getPackageManager();
		try {
			packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        // The application label is read from packInfo, which the lookup just above fills.
        final String appName = packInfo.applicationInfo.loadLabel(
                    packageManager).toString();
            // 生成计费要封装的数据及签名码，并添加到订单数据里
                SkyPaySignerInfo skyPaySignerInfo = new SkyPaySignerInfo();
                skyPaySignerInfo.setMerchantPasswd(merchantPasswd);
                skyPaySignerInfo.setMerchantId(merchantId);
                skyPaySignerInfo.setAppId(APPID);
                skyPaySignerInfo.setAppName(appName);
                skyPaySignerInfo.setAppVersion(VERSION);
                skyPaySignerInfo.setPayType(PAYTYPE);
                skyPaySignerInfo.setPrice(price);
                skyPaySignerInfo.setOrderId(orderId);
            // The signer turns these fields into a signed string that is appended as-is to the
            // order.
            String orderInfo = mSkyPayServer.getSignOrderString(skyPaySignerInfo);

            // The order is one key=value&key=value string, for example
            // payMethod=sms&systemId=...&channelId=...&payPointNum=2&useAppUI=true&gameType=0&<signed
            // part>&orderDesc=..., the same form that Payhandle parses in the result.
            mOrderInfo = ORDER_INFO_PAY_METHOD+ "=" + payMethod + "&"
                            + ORDER_INFO_SYSTEM_ID + "=" + SYSTEMID + "&"
                            + ORDER_INFO_CHANNEL_ID + "=" + CHANNELID + "&"
                            + ORDER_INFO_PAY_POINT_NUM + "=" + payPointNum + "&"
                            + "useAppUI=true" + "&"
                            + ORDER_INFO_GAME_TYPE + "=" + GAMETYPE + "&"
                            + orderInfo;
            
            // Only payMethod "3rd" adds a fixed productName before the description.
            if ("3rd".equals(payMethod)) {
            	mOrderInfo += "&productName=金豆&orderDesc=" + orderDesc;
            } else {
            	mOrderInfo += "&orderDesc=" + orderDesc;
                    
            }
            
            
            // A non-zero return reports failure to the native side right away; on zero the outcome
            // arrives later through Payhandle.
            int ret = mSkyPayServer.startActivityAndPay(activity, mOrderInfo);
            if (ret != 0) {
                  Purchase.purchaseFailed(Purchase.g_sgIndex);
            }
    }
    
    
    
    // 获取渠道号
	private static String getChannelId(Context context, String defaultValue) {
		// Returns defaultValue when the channel asset is missing, unreadable or reports no
		// available bytes. Otherwise it returns the asset's whole content decoded as UTF-8 without
		// trimming, so a trailing newline in the asset stays in the id.
		String channelId = defaultValue;
		try {
			InputStream inputStream = context.getAssets().open("channel");
			if (inputStream.available() != 0) {
				byte[] bs = new byte[inputStream.available()];
				inputStream.read(bs);
				channelId = new String(bs, "utf-8");
			}
		} catch (IOException e) {

		}

		return channelId;
	}
}
