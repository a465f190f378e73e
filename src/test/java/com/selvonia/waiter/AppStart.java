/*
 * Order matters here. The server is started and its URL stored in AppConstants before the activity
 * is built, so the screen's requests go to it. The decor view is read only after setup, because
 * both the text walk and the bitmap size depend on its layout. Native graphics mode makes the
 * drawing produce real pixels.
 */
package com.selvonia.waiter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvonia.waiter.common.AppConstants;
import com.selvonia.waiter.stubs.PosServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (mvn -q test -Dtest=AppStart), not part of the test suite: does the host's part. It
 * starts the POS stand-in, points the app at it, launches the launcher activity, prints the texts
 * on its screen and saves a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        PosServer server = PosServer.start();
        AppConstants.MAIN_SERVICE_URL = server.url();
        // setup() takes the activity through resume and makes its window visible.
        RestaurantLoginActivity activity = Robolectric.buildActivity(RestaurantLoginActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("POS stand-in at " + server.url());
        printTexts(root);
        // The bitmap is sized from the decor view's laid-out width and height; Bitmap.createBitmap
        // throws if either is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/start.png");
        server.stop();
    }

    private void printTexts(View view) {
        // An invisible or gone view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Buttons and edit fields are TextViews too, so they print. An empty field prints its
            // hint in parentheses, and a view with neither text nor hint prints nothing.
            String text = textView.getText().length() > 0 ? textView.getText().toString()
                    : textView.getHint() != null ? "(" + textView.getHint() + ")" : "";
            if (!text.isEmpty()) {
                System.out.println(view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
