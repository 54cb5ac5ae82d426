package dk.velberel.nemfoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import dk.velberel.commonmodules.logincomponent.activities.LoginActivity;
import dk.velberel.nemfoto.login.LauncherActivity;

/**
 * Starts the app: the stand-in server, then LauncherActivity under Robolectric, which opens the
 * login screen. Writes target/login-screen.png and prints the screen's texts.
 * Run with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    public static void main(String[] args) {
        // Robolectric's native graphics has no Linux Arm library: there the screen's texts are
        // still printed, over a blank screenshot.
        boolean started = JUnitCore.runClasses(RunApp.class).wasSuccessful() || JUnitCore.runClasses(LegacyGraphics.class).wasSuccessful();
        System.exit(started ? 0 : 1);
    }

    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public static class LegacyGraphics extends RunApp {
    }

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server at " + TestSupport.startServer().baseUrl());
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent loginIntent = shadowOf(launcher).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().visible().get();
        View screen = login.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/login-screen.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Login screen (" + file + "): " + TestSupport.shownTexts(screen));
    }
}
