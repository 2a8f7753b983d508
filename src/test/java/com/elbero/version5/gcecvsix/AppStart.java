/*
 * main runs the run test through JUnitCore and exits with 0 on success, 1 otherwise. run starts
 * the app through Host and captures each screen with show; it accepts the privacy policy if that
 * appears and signs in when the signin property is set. show prints the visible view tree through
 * print and writes a numbered PNG under the start.out directory.
 */
package com.elbero.version5.gcecvsix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app headless: the replacement server, then the launcher under Robolectric with the
 * host's part done by Host; prints the views of each screen shown and saves it as a PNG. As a
 * user would, it accepts the privacy policy when that shows, and with a username and a password
 * given it signs in. Run with `mvn -q test-compile exec:exec [-Dsignin=user:password]`.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    public static void main(String[] args) {
        // run() is loaded again by Robolectric's class loader: it reads what it needs from properties
        if (args.length > 0) System.setProperty("start.out", args[0]);
        Result r = new JUnitCore().run(AppStart.class);
        // Only failure traces are printed; the exit code carries the overall result.
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host host = new Host();
        Activity shown = host.start();
        show(shown);
        if (shown instanceof PrivacyPolicy) {
            shown.findViewById(R.id.accept_privacy).performClick();
            show(shown = host.follow());
        }
        // The limit of 2 keeps a password containing ':' whole, so "user:pa:ss" gives "user" and
        // "pa:ss". An empty property gives one element and no sign-in.
        String[] signIn = System.getProperty("signin", "").split(":", 2);
        if (signIn.length == 2 && shown instanceof MainActivity) {
            Host.submit(shown, signIn[0], signIn[1]);
            Host.idle(3000); // what shows after it, the tracker list or the form again
            show(shown);
        }
    }

    /**
     * Numbers the PNG files in the order shown, for example 1-PrivacyPolicy.png and then
     * 2-MainActivity.png.
     */
    static int shots;

    static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(root, "  ");
        // NATIVE graphics mode makes this draw real pixels at the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The directory defaults to target/run unless main received an argument.
        File out = new File(System.getProperty("start.out", "target/run"));
        out.mkdirs();
        File png = new File(out, ++shots + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream f = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("Saved " + png);
    }

    static void print(View v, String indent) {
        // Invisible and gone views are skipped together with their whole subtrees.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only positive ids are looked up; entryName returns "" when the id has no resource entry.
        String name = v.getId() > 0 && v.getResources() != null ? entryName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + name + text);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    private static String entryName(View v) {
        try {
            return " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
