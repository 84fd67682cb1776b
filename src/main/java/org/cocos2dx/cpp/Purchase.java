/*
 * Entry point for purchase requests and outcomes: doPurchase starts one payment at a time through
 * Payment, and paySuccess or payFailed clear the busy flag and call the native callbacks.
 * g_sgIndex holds the index of the purchase in progress, which Payment and Payhandle read.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import com.umeng.analytics.game.UMGameAgent;

public class Purchase {
    private static String TAG = Purchase.class.getSimpleName();
    public static int g_sgIndex = 0;
    public static boolean isPaying = false;
    public static native void purchaseSuccess(int purchaseId);
    public static native void purchaseFailed(int purchaseId);

    public static void doPurchase(int purchaseId, int price, String description) {
        Log.i(TAG, "doPurchase purchaseId="+purchaseId+" price="+price+" description="+description);
        
        // While isPaying is set, further requests are dropped; their price and description are
        // only logged.
        if (!isPaying) {
        	isPaying = true;
        	g_sgIndex = purchaseId;
        	Payment.mellarioPay(purchaseId, false);
        }
        
    }

    public static void uMengPay(int price, String payID) {
        UMGameAgent.pay(price, payID, 1, price, 2);
        Log.i(TAG, "=================>doPurchase purchaseId="+payID+" price="+price);
    }
    
    
	public static void paySuccess(int sgIndex) {
		isPaying = false;
		Purchase.purchaseSuccess(sgIndex);
	}
	
	public static void payFailed(int sgIndex) {
		isPaying = false;
		Purchase.purchaseFailed(sgIndex);
	}
	
	// return channel ID
	public static String getChannel(){
		return Payment.CHANNELID;
	}    
}
