/*
 * Follows the app from SplashScreenActivity through each activity it starts, building every next
 * activity from the intent it was started with. The chain stops after ten steps or when nothing
 * new starts within 10000 ms. Optional addresses from system properties are first written to the
 * default shared preferences, so the splash reads them. The final screen's visible texts are then
 * collected and its decor view is drawn into a PNG.
 */
package rallalin.com.amyx_android_falcon_sale;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

import rallalin.com.amyx_android_falcon_sale.activities.SplashScreenActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: SplashScreenActivity first, then every activity the app
 * starts in turn. Prints the screen it reached (activity and visible texts) and writes its screenshot to
 * target/screens/. Run: mvn -q test -Dtest=AppLauncher [-Dserver=127.0.0.1:8089] [-Dfiles=127.0.0.1:8089]
 * (server and files are typed into the server settings the way a user does in ConfigSettingPreferenceActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Preferences are written before the splash is built so that its first read sees them, and
        // commit writes them synchronously.
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        String server = System.getProperty("server", "");
        if (!server.isEmpty()) editor.putString("KEY_SERVER_PROTOCOL", "http").putString("KEY_SERVER_IP", server);
        String files = System.getProperty("files", "");
        if (!files.isEmpty()) {
            String[] hostPort = files.split(":");
            editor.putString("KEY_SERVER_FILE_PROTOCOL", "http").putString("KEY_SERVER_FILE_IP", hostPort[0])
                    .putString("KEY_SERVER_FILE_PORT", hostPort.length > 1 ? hostPort[1] : "80");
        }
        editor.commit();

        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // At most ten steps, so a screen that keeps starting activities cannot loop forever, and
        // the chain also ends when nothing starts within the wait.
        for (int step = 0; step < 10; step++) {
            Intent next = waitForNextActivity(activity, 10000);
            if (next == null) break;
            // The intent's component names the class to build, and the intent is passed on so its
            // extras reach the new activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + texts);

        View decor = activity.getWindow().getDecorView();
        // Uses the laid-out window size and falls back to 480 by 800 when the decor has no size
        // yet, since a zero-sized bitmap cannot be created.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480, height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Polls every 100 ms until the deadline. Each pass idles the main looper so posted work runs,
     * then takes the next started intent. An intent without a component is taken off the queue and
     * skipped, and null is returned on timeout.
     */
    private static Intent waitForNextActivity(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(100);
        }
        return null;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped with its whole subtree, and each non-empty
        // TextView adds one indented line.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
