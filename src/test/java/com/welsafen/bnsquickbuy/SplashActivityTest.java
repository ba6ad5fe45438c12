/*
 * Checks where SplashActivity and MainActivity send a device with no saved user. The splash opens
 * LoginActivity with an empty customer_mobile only after the looper advances 2000 ms, while
 * MainActivity hands off to LoginActivity at once and finishes.
 */
package com.welsafen.bnsquickbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welsafen.bnsquickbuy.view.LoginActivity;
import com.welsafen.bnsquickbuy.view.MainActivity;
import com.welsafen.bnsquickbuy.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void withoutSavedUserOpensLoginAfterDelay() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Nothing has started yet, so the splash's hand-off is delayed rather than done during
        // setup.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());

        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The extra is an empty string, not absent, since getStringExtra would give null for a
        // missing one.
        assertEquals("", next.getStringExtra("customer_mobile"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainWithoutSavedUserOpensLoginOnly() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A second read gives null, so MainActivity starts exactly one activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }
}
