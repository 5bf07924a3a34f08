/*
 * Runs the app in Robolectric against the local store server and records what its first screen
 * shows. StoreRun.start must come first: it clears process-wide listeners, points the API at the
 * server and grants permissions before any activity exists. The activity is then built from an
 * intent, StoreRun.settle waits for its requests to finish, and only then are the texts printed
 * and the decor view drawn to a PNG.
 */
package net.zennomex.appstore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app against the store stand-in, then prints what the screen shows
 * and saves it as target/screen.png. -Dactivity names a declared activity (default: the
 * launcher), -Dextras gives its string extras as key=value,key=value.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class StartApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        StoreRun.start();
        // An empty value chooses the launcher intent, so both branches give an intent with a
        // component.
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.zennomex.appstore")
                : new Intent().setClassName("net.zennomex.appstore", name);
        // With extras "a=1,b=x=y", the split at the first '=' gives a="1" and b="x=y". Pieces
        // without '=' are skipped, including the single empty piece when the property is unset.
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) {
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and makes its window
        // visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Waiting here lets the server's replies reach the views before screen() and the drawing
        // read them.
        StoreRun.settle();
        System.out.println(StoreRun.screen(activity));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come out only because the class uses the native graphics mode.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        // PNG is lossless, so the quality of 100 is ignored.
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
