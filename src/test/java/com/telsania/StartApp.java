/*
 * Starts the RechargeService on a free port, points CommonSettingGeSe at it and fills
 * ResponseString before building the launcher, because screens read the URL and session as they
 * run. The launcher class comes from the manifest's launch intent. The decor view is sized and
 * drawn by hand into a bitmap, and native graphics mode makes that drawing produce pixels. The
 * service is stopped in finally, whatever happens in between.
 */
package com.telsania;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.allmodulelib.BeansLib.CommonSettingGeSe;
import com.allmodulelib.BeansLib.ResponseString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import rechargeservice.RechargeService;

/**
 * The start, not a test (surefire's default run leaves it out): the replacement service on 127.0.0.1, the app
 * pointed at it, a member signed in, the launcher activity started as Android starts it, its screen saved as
 * target/screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which port() reads back.
        RechargeService service = RechargeService.start(0);
        try {
            // The base path follows the port, so the OtherService.asmx that serviceCall appends
            // lands on the local service.
            CommonSettingGeSe.setURL("http://127.0.0.1:" + service.port() + RechargeService.BASE);
            ResponseString.setMobno("9000000001");
            ResponseString.setSmspwd("1234");
            ResponseString.setBalance("1000.00");
            ResponseString.setMemberType("5");
            ResponseString.setRTLevel("5");

            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // Resolving the class from the launch intent's component means a change of launcher in
            // the manifest needs no edit here.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

            View root = activity.getWindow().getDecorView();
            // Measured EXACTLY at 480 by 800 and laid out at that size, so the view tree matches
            // the bitmap it is drawn into.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            File out = new File("target/screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // compress returns false on failure; the assert turns that into a failed run
                // instead of a silent empty file.
                assertTrue(screen.compress(Bitmap.CompressFormat.PNG, 100, stream));
            }
            System.out.println(launcher.getSimpleName() + " started; screen saved as " + out.getAbsolutePath());
        } finally {
            service.stop();
        }
    }
}
