/*
 * Builds MainActivity through its full setup, idles the main looper, draws the decor view into a
 * bitmap saved as a PNG, then prints the visible texts by walking the view tree depth first.
 */
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvabex.mobilesafaty.mobilesafety.App;
import com.zalvabex.mobilesafaty.mobilesafety.ui.MainActivity;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part and no more. It starts the backend stand-in, launches
 * MainActivity as the launcher does (Robolectric stands in for the phone), writes what the screen
 * shows to target/screenshots/start.png and prints the screen's visible texts.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = App.class, qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started before the activity, so a request sent during startup finds it
        // running.
        BackendServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted to the main looper during setup, so the screen drawn is the settled
        // one.
        shadowOf(getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, set by the w360dp-h640dp-xhdpi
        // qualifier; at xhdpi's density of 2, a full-screen decor would give 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // White fill, so areas the views leave transparent do not come out transparent in the PNG.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/start.png");
        // Creates target/screenshots if it is missing, as on the first run.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        printTexts(root);
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree. TextViews with empty
     * text are not printed, and texts appear in child order.
     */
    private static void printTexts(View pView) {
        if (pView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (pView instanceof TextView && ((TextView) pView).getText().length() > 0) {
            System.out.println("  " + ((TextView) pView).getText());
        }
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                printTexts(((ViewGroup) pView).getChildAt(i));
            }
        }
    }
}
