/*
 * Robolectric test that starts AppActivity from cleared Payment state and checks what onCreate
 * wires up: the activity handed to Payment, 14 pay info entries, the channel string and the
 * VERSION field.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startReadsPayInfoChannelAndVersion() throws Exception {
        // Clearing payInfo and CHANNELID first means the asserts below can only pass if starting
        // the activity fills them again.
        Payment.payInfo.clear();
        Payment.CHANNELID = null;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertSame(activity, Payment.activity);
        assertEquals(14, Payment.payInfo.size());
        assertEquals("1_zhiyifu_", Purchase.getChannel());
        // VERSION is read by reflection with setAccessible, so the check works whatever its access
        // level.
        Field version = Payment.class.getDeclaredField("VERSION");
        version.setAccessible(true);
        assertEquals("1", version.get(null));
    }
}
