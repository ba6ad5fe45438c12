/*
 * Follows the app's start-up chain in one Robolectric test. The Intent each screen starts becomes
 * a new activity built with that Intent, and the loop stops at the first screen that starts
 * nothing. Each screen gets 3000 ms of looper time, so delayed hand-offs such as the splash's fire
 * before the check. The last screen's shown texts are printed, then its decor view is laid out at
 * 480 by 800 pixels and drawn with native graphics into a bitmap saved as PNG.
 */
package com.welsafen.bnsquickbuy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsafen.bnsquickbuy.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * README's start command: the host's part and no more. Launches SplashActivity against the server
 * stand-in, runs the main looper as a device would, starts each screen the app asks for, then prints
 * which screen shows with its visible texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Server stand-in at " + Device.startServer().base());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Device.idle(3000);
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            // The component's class name is loaded and narrowed to an Activity class; a name that
            // is not an Activity makes asSubclass throw ClassCastException.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            Device.idle(3000);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // EXACTLY forces 480 by 800 whatever the layout asks for; without measure and layout the
        // view would have no size to draw into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text comes first, and an empty TextView prints its hint in brackets: a hint of
            // Mobile prints (Mobile). With neither text nor hint, nothing prints.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint() == null ? "" : "(" + text.getHint() + ")");
            if (!shown.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
