/*
 * Renders the main and sign-in screens in native graphics mode and writes each one to a PNG, so
 * their look can be seen without a device. The main screen is drawn only after its forum card
 * shows and pending work has settled.
 */
package com.wellaren;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.auth.AuthActivity;
import com.facebook.advanced.search.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: opens the two starts against the stub server as a user would and saves their first
 * screens as target/main.png and target/auth.png. Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends ServerTestBase {

    @Test
    public void launch() throws Exception {
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        // The sleep gives background loads time to finish, and the next waitFor idles the main
        // looper once so their posted results reach the views.
        Thread.sleep(500);
        waitFor(() -> true);
        save(main, "target/main.png");
        save(Robolectric.buildActivity(AuthActivity.class).setup().get(), "target/auth.png");
    }

    private static void save(Activity activity, String file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the view must already be laid out; the
        // target folder must exist under the working directory.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
