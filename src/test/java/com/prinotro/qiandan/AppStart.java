package com.prinotro.qiandan;

import static com.prinotro.qiandan.AppTestSupport.backend;
import static com.prinotro.qiandan.AppTestSupport.texts;
import static com.prinotro.qiandan.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.prinotro.qiandan.util.FragmentContainerActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app with Robolectric as its host against the stub backend, prints the text of
 * the home screen and of the login screen that the login gate opens, and writes both side by side to
 * target/screen.png. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("backend at " + backend().baseUrl());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent gate = shadowOf(main).getNextStartedActivity();
        waitUntil(() -> main.getSharedPreferences(Constants.USER_INFO, 0).getString(Constants.CITY_ID, "").length() > 0);
        settle();
        Activity login = Robolectric.buildActivity(FragmentContainerActivity.class, gate).setup().get();
        settle();

        View home = main.getWindow().getDecorView();
        View gateView = login.getWindow().getDecorView();
        System.out.println("== home screen: " + texts(home));
        System.out.println("== login screen: " + texts(gateView));

        Bitmap screen = Bitmap.createBitmap(home.getWidth() * 2, home.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.WHITE);
        home.draw(canvas);
        canvas.translate(home.getWidth(), 0);
        gateView.draw(canvas);
        File file = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(file);
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /** Lets the images and the last replies arrive. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
