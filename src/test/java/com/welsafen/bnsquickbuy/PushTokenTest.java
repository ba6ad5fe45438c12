/*
 * Checks that a Firebase token reaches the server only after the login screen runs again. The test
 * creates each content provider the manifest declares, so Firebase starts as it would on a device.
 * It then opens LoginActivity with an empty mobile and expects the server's last Google token to
 * be empty once the skip button shows. Next it hands MyFirebaseMessagingService a new token and
 * pauses and resumes the screen, after which the server must hold that token.
 */
package com.welsafen.bnsquickbuy;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;

import com.welsafen.bnsquickbuy.firebase.MyFirebaseMessagingService;
import com.welsafen.bnsquickbuy.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void newTokenIsSentWithTheNextVersionCheck() throws Exception {
        ShopServer server = Device.startServer();
        // The device starts the manifest's content providers (FirebaseInitProvider starts Firebase)
        // before the app's screens; Robolectric leaves that out (robolectric issue 8461).
        Context app = RuntimeEnvironment.getApplication();
        // GET_PROVIDERS fills providers from the manifest, and each class is created with its own
        // ProviderInfo, so its authority and attributes match its manifest entry.
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("customer_mobile", "")).setup();
        View skip = login.get().findViewById(R.id.skipLogin);
        Device.idleUntil(() -> skip.getVisibility() == View.VISIBLE);
        assertEquals("", server.lastGoogleToken());

        // Firebase hands the service a token; LoginActivity's receiver then subscribes to "global".
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");
        Device.idle(200);

        // Pausing and resuming LoginActivity is the only step between the token's arrival and the
        // server holding it, so the screen has to send it again.
        login.pause().resume();
        Device.idleUntil(() -> !"".equals(server.lastGoogleToken()));
        assertEquals("fcm-token-1", server.lastGoogleToken());
        server.stop();
    }
}
