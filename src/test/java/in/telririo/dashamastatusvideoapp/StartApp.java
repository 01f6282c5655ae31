/*
 * Launches the app the way a launcher would, by resolving the manifest's launch intent to its
 * activity class. It then waits for the grid to fill before printing the titles and drawing the
 * window. The feed address comes only from the feed.url system property, so a server must be
 * running there. Without the property, Main.url becomes null and VIDEO_PATH the text
 * "nullupload/".
 */
package in.telririo.dashamastatusvideoapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start (README, stubs/start): opens the activity that the manifest names MAIN/LAUNCHER under
 * Robolectric, with the app's settings pointed at the feed stand-in at the system property feed.url, prints the titles
 * in its grid and saves a screenshot to target/main-screen.png. Not a test: the README's test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Must be set before buildActivity, because the feed call is sent during setup.
        Main.url = System.getProperty("feed.url");
        Main.VIDEO_PATH = Main.url + "upload/";
        Context context = RuntimeEnvironment.getApplication();
        // This is null when the manifest names no launcher activity, and the next line then
        // throws.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the launch intent gives the activity the same intent a real launch would.
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();

        RecyclerView rv = activity.findViewById(R.id.rv);
        // On timeout this returns silently, so a missing feed prints no titles and the screenshot
        // shows an empty grid.
        FeedTest.waitFor(() -> rv.getChildCount() > 0);
        for (int i = 0; i < rv.getChildCount(); i++) {
            System.out.println(((TextView) rv.getChildAt(i).findViewById(R.id.tvtitle)).getText());
        }

        View window = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw render real pixels. The size is the decor view's size
        // after setup on Robolectric's default display.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or this throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
