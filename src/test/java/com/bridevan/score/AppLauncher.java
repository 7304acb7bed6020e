/*
 * The screenshot run waits with a condition that never becomes true, so it waits as long as
 * TestSupport.waitFor allows, giving background loads time to land. The decor view is then
 * measured and laid out at exactly 1080 by 1920, the bitmap's size, so the drawing fills it. The
 * view tree is walked to print its texts before being drawn into the bitmap and written as a PNG.
 */
package com.bridevan.score;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.link.SignedHttpClient;

/**
 * Starts the app's launcher activity under Robolectric, prints the texts of its first screen and
 * saves a PNG of it to target/launch.png. Not part of the test run: README says how to start it.
 * The api.base system property points the app at a server (for example the stub server).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        // Without the property the base is "".
        SignedHttpClient.apiBase = System.getProperty("api.base", "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        stub.TestSupport.waitFor(() -> false);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/launch.png");
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("TEXT: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
