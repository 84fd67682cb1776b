package org.cocos2dx.cpp;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's native (C++) side of Purchase, which is not rebuilt: a Robolectric shadow
 * whose purchaseSuccess / purchaseFailed record and log each call the Java side makes.
 */
@Implements(Purchase.class)
public class ShadowPurchase {
    private static final String TAG = "native";
    public static final List<String> calls = new ArrayList<String>();

    @Implementation
    public static void purchaseSuccess(int purchaseId) {
        record("purchaseSuccess(" + purchaseId + ")");
    }

    @Implementation
    public static void purchaseFailed(int purchaseId) {
        record("purchaseFailed(" + purchaseId + ")");
    }

    private static void record(String call) {
        calls.add(call);
        Log.i(TAG, call);
    }
}
