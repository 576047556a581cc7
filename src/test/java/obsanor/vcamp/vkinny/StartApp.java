/*
 * Walks the app from its launcher screen, building each activity the app starts and printing its
 * visible texts until no new screen appears for three seconds, then prints any dialog still
 * showing. HTTP goes through a proxy pointed at a stub server on a free port, so requests reach
 * that server; print flushes the main looper before texts collects the strings.
 */
package obsanor.vcamp.vkinny;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Intro.IntroActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Starts the app as Android would, under Robolectric, against the replacement server of stubs/:
 * the launcher Activity first, then each Activity that the app starts, printing the screen that
 * shows and its visible texts. It stops when the app waits for the user.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, read back through port() for the proxy setting.
        StubServer server = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
            print(activity);
            long quietSince = System.currentTimeMillis();
            // quietSince is reset after each new screen, so the loop stops once three seconds of
            // wall time pass with no activity started.
            while (System.currentTimeMillis() - quietSince < 3000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The short real sleep gives background threads time to post their work before the
                // queue is checked.
                Thread.sleep(20);
                // Started activities are read from the application's shadow, so screens started by
                // earlier activities are found too.
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    activity = Robolectric.buildActivity(screen, next).setup().get();
                    print(activity);
                    quietSince = System.currentTimeMillis();
                }
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("[dialog] " + texts(dialog.getWindow().getDecorView()));
            }
            System.out.println("Waiting for the user on " + activity.getClass().getSimpleName() + "; stopped.");
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[screen] " + activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
    }

    /**
     * Depth-first over the view tree: a shown TextView adds its text, or its hint when the text is
     * empty, quoted and followed by a space; null or empty values add nothing.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append('"').append(shown).append("\" ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
