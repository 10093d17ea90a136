/*
 * Drives the launcher activity the way a phone would and dumps what ends up on screen. Each
 * activity that finishes at once is replaced by the one it started, until one stays open. The
 * final screen is drawn into a bitmap, each showing dialog is drawn centred over a dimmed copy,
 * and the texts of all visible views are printed.
 */
package com.milera.walletspasswordfreeversion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the manifest's launcher activity on a fresh install, follows the activities
 * it starts, prints the texts on the screen and saves a picture of it to target/start-screen.png.
 * Run it with: mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Each finishing activity is expected to have started another; on a fresh install this
        // moves from MainActivity to the pattern creation screen.
        while (activity.isFinishing()) {
            activity = TestSupport.follow(activity);
        }
        // Runs the posted messages, such as the welcome dialog, before the screen is measured and
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The NATIVE graphics mode makes drawing produce real pixels in this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(screen);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                System.out.println("Dialog:");
                printTexts(window);
                // Before each dialog, dims everything drawn so far with black at alpha 120 out of
                // 255.
                canvas.drawARGB(120, 0, 0, 0);
                canvas.save();
                // Centres the dialog: a 1080-wide screen and an 800-wide dialog shift it right by
                // 140.
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        // The relative path resolves against the working directory of the test run.
        File picture = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + picture.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Views that are invisible or gone are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass counts, buttons included, and empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
