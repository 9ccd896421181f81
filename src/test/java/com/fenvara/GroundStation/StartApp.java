package com.fenvara.GroundStation;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in its host, Robolectric (README, "Start the app"): Robolectric creates
 * MApplication from the manifest, the radio-board and drone stand-ins come up, MainActivity is
 * launched as the launcher does, the main looper runs for -Dseconds (default 20) and the window is
 * written as a PNG to -Dpng (default main.png). Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        AppRun app = new AppRun(true, true);
        try {
            MainActivity main = app.launch();
            AppRun.runUntil(() -> false, Long.getLong("seconds", 20) * 1000);
            View window = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            PixelCopy.request(main.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
            shadowOf(Looper.getMainLooper()).idle();
            String png = System.getProperty("png", "main.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Connection state " + AppRun.connectionState() + "; window written to " + png);
        } finally {
            app.stop();
        }
    }
}
