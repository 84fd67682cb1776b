/*
 * Runs the app under Robolectric with log output on the console, buys pay point 2, idles the
 * looper so the reply is handled, and prints the native calls recorded; it asserts nothing.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the program under Robolectric and, doing the game's part, buys pay point 2. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        // Sends Log output, such as the "native" lines ShadowPurchase writes, to standard output.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup().get();
        Purchase.doPurchase(2, 1000, "pay point 2");
        // Without idling the main looper, the reply is never handled and the printed list stays
        // empty.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("native callback received: " + ShadowPurchase.calls);
    }
}
