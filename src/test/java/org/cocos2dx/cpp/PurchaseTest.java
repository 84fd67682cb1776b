/*
 * Tests Purchase and Payment against SkyPayServer, whose answers arrive as main-looper messages,
 * and against ShadowPurchase, which records the native purchaseSuccess/purchaseFailed calls in
 * order. Each test sets the static flags it needs, calls the Java side, then idles the looper so
 * queued replies are handled before it asserts.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.Message;

import com.mellario.pay.sdk.SkyPayServer;
import com.umeng.analytics.game.UMGameAgent;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * All the state shared between Purchase, SkyPayServer and ShadowPurchase is static, so it is
     * reset here to keep one test's flags, orders and calls out of the next; starting the activity
     * then runs Payment.initPayInfo again.
     */
    @Before
    public void start() {
        Purchase.isPaying = false;
        Purchase.g_sgIndex = 0;
        SkyPayServer.paid = false;
        SkyPayServer.orders.clear();
        ShadowPurchase.calls.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Runs every message queued on the main looper, including the reply SkyPayServer posts to the
     * Handler, so no callback is recorded before this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paidPurchaseSignsOrderAndCallsSuccess() {
        SkyPayServer.paid = true;
        Purchase.doPurchase(2, 1000, "item 2");
        // isPaying stays true from doPurchase until the reply is handled, which idle() below makes
        // happen.
        assertTrue(Purchase.isPaying);
        idle();

        assertEquals(1, SkyPayServer.orders.size());
        String order = SkyPayServer.orders.get(0);
        assertTrue(order, order.contains("payPointNum=2&"));
        assertTrue(order, order.contains("price=1000&"));
        // The orderDesc sent is the one from pay info for key "2", not the "item 2" text passed to
        // doPurchase.
        assertTrue(order, order.endsWith("&orderDesc=" + Payment.payInfo.get("2").get("orderDesc")));
        // SkyPayServer formats the MD5 sign with %032x, so it is exactly 32 lowercase hex digits.
        assertTrue(order, order.matches(".*&merchantSign=[0-9a-f]{32}&.*"));
        assertEquals(Collections.singletonList("purchaseSuccess(2)"), ShadowPurchase.calls);
        assertFalse(Purchase.isPaying);
    }

    @Test
    public void unpaidPurchaseCallsFailed() {
        Purchase.doPurchase(2, 1000, "item 2");
        idle();

        assertEquals(Collections.singletonList("purchaseFailed(2)"), ShadowPurchase.calls);
        assertFalse(Purchase.isPaying);
    }

    /**
     * The second doPurchase comes before idle(), while isPaying is still true, so it is dropped:
     * one order is sent and only pay point 2 gets a callback.
     */
    @Test
    public void purchaseWhilePayingIsIgnored() {
        Purchase.doPurchase(2, 1000, "item 2");
        Purchase.doPurchase(3, 1000, "item 3");
        idle();

        assertEquals(1, SkyPayServer.orders.size());
        assertEquals(Collections.singletonList("purchaseFailed(2)"), ShadowPurchase.calls);
    }

    /**
     * Payhandle is fed raw replies; the id reported is g_sgIndex (4), not anything in the message.
     * 3rdpay_status=201 counts as paid, 202 fails, and pay_status=101 fails too.
     */
    @Test
    public void chargeStatus201CountsAsPaidAnyOtherStatusFails() {
        Purchase.g_sgIndex = 4;
        new Payhandle().handleMessage(Message.obtain(null, 1000, "3rdpay_status=201&pay_price=1000"));
        new Payhandle().handleMessage(Message.obtain(null, 1000, "3rdpay_status=202&error_code=1"));
        new Payhandle().handleMessage(Message.obtain(null, 1000, "pay_status=101&error_code=1"));

        assertEquals(Arrays.asList("purchaseSuccess(4)", "purchaseFailed(4)", "purchaseFailed(4)"),
                ShadowPurchase.calls);
    }

    /**
     * With true as the second argument, mellarioPay shows a "提示" dialog whose message is the pay
     * point's orderDesc; cancelling reports nothing, and confirming reports success for g_sgIndex
     * without sending any order to SkyPayServer.
     */
    @Test
    public void secondConfirmDialogConfirmsOrCancels() {
        Purchase.g_sgIndex = 5;
        Payment.mellarioPay(5, true);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals("提示", shown.getTitle().toString());
        assertEquals(Payment.payInfo.get("5").get("orderDesc"), shown.getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(ShadowPurchase.calls.isEmpty());

        Payment.mellarioPay(5, true);
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.singletonList("purchaseSuccess(5)"), ShadowPurchase.calls);
        assertTrue(SkyPayServer.orders.isEmpty());
    }

    /**
     * CALLS_REAL_METHODS keeps UMGameAgent working while its calls are recorded; the unpaid
     * purchase reports nothing, and the paid one reports the price 1000 given to doPurchase as
     * 10.0 for item "2".
     */
    @Test
    public void onlyPaidPurchaseIsReportedToUmeng() {
        try (MockedStatic<UMGameAgent> umeng = Mockito.mockStatic(UMGameAgent.class, Mockito.CALLS_REAL_METHODS)) {
            Purchase.doPurchase(2, 1000, "item 2");
            idle();
            umeng.verifyNoInteractions();

            SkyPayServer.paid = true;
            Purchase.doPurchase(2, 1000, "item 2");
            idle();
            umeng.verify(() -> UMGameAgent.pay(10.0, "2", 1, 10.0, 2));
        }
    }
}
