/*
 * Launches Vvcgcj01 against the server and prints the loaded URL, the message text, whether the
 * kit is set up, and the action bar's state. It then draws the window into a bitmap, saves it as a
 * PNG, and asserts what it printed.
 */
package com.brinorio.shiq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alex.haier.instance.AliInstance;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job G1, and the README's start: GameApplication, then the launcher Vvcgcj01 against the server
 * replacement; prints what the screen shows and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startLoadsTheGameFromTheServerConfig() throws Exception {
        Vvcgcj01 activity = AppRun.launch().get();
        WebView webView = activity.findViewById(R.id.main_webview);
        TextView message = activity.findViewById(R.id.message);
        String url = shadowOf(webView).getLastLoadedUrl();
        // impl being non-null shows that the kit was set up during the launch.
        boolean kitReady = AliInstance.getInstance().impl != null;
        System.out.println("Game url loaded: " + url);
        System.out.println("Message: " + message.getText());
        System.out.println("Kit initialised: " + kitReady);
        System.out.println("Action bar hidden: " + (activity.getSupportActionBar() == null || !activity.getSupportActionBar().isShowing()));

        View root = activity.getWindow().getDecorView();
        // Uses the size of the laid-out decor view; with NATIVE graphics the draw produces real
        // pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        // A path relative to the working directory; FileOutputStream throws if the target
        // directory does not exist.
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());

        // The URL has to be under the server's /game/ path and carry a ?v= query, for example base
        // + "/game/1/index.html?v=…".
        assertTrue(url, url.startsWith(AppRun.startServer() + "/game/") && url.contains("?v="));
        assertTrue(kitReady);
        assertTrue(message.getText().toString().contains("click here"));
        assertNotNull(AliInstance.getInstance().impl);
    }
}
