/*
 * Tests the intro screen's start-up. After the version check it moves on after a delay: to company
 * code when no user is saved, and to main after logging a saved user in again. When the installed
 * version is older than the server's, it shows an update prompt instead. nextStarted advances the
 * paused main looper's clock in 200 ms steps, so both the network answers and the delayed start
 * get to run, and it polls until an activity start has been recorded.
 */
package obsanor.vcamp.vkinny.Intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import obsanor.vcamp.vkinny.CompanyCode.CompanyCodeActivity;
import obsanor.vcamp.vkinny.Main.MainActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Wait;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Rule
    public final TestServer.Running server = new TestServer.Running();

    /** Runs the main looper (with its clock) until the activity starts another one. */
    private static Intent nextStarted(Activity activity) {
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        // peekNextStartedActivity leaves the intent in place for the check, and
        // getNextStartedActivity then takes it.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutSavedUserTheVersionCheckLeadsToCompanyCode() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        Intent next = nextStarted(intro);
        assertEquals(CompanyCodeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void leavingBeforeTheDelayOpensNothing() {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        // Calling onVersionError directly takes the error path at once, and the activity is
        // destroyed before any delay can run.
        controller.get().onVersionError(400, "");
        controller.pause().stop().destroy();

        // Three seconds of looper time is enough for the delayed start to run, yet nothing is
        // started once the activity is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void savedUserLogsInAgainWithTheReturnedPasswordAndPassesDataToMain() {
        // A saved login from TestServer.login makes intro log in again instead of asking for a
        // company code.
        TestServer.login("alice", "alice123");
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class).putExtra("DATA", "{\"type\":\"MESSAGE\"}");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();

        Intent next = nextStarted(intro);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The "DATA" launch extra reaches MainActivity unchanged.
        assertEquals("{\"type\":\"MESSAGE\"}", next.getStringExtra("DATA"));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void olderVersionThanTheServersShowsTheUpdatePromptWhichOpensTheStore() {
        Context app = RuntimeEnvironment.getApplication();
        // The installed app is older than the seed's latest version 1.0.0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message_textview) != null;
        });
        // Three more seconds pass with no activity started, so the prompt holds back the delayed
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(intro).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.common_update), ((TextView) dialog.findViewById(R.id.message_textview)).getText().toString());

        // The first button opens the store page for the app's own package id and finishes intro.
        dialog.findViewById(R.id.first_btn_textview).performClick();
        Intent market = shadowOf(intro).getNextStartedActivity();
        assertEquals("market://details?id=obsanor.vcamp.vkinny", market.getDataString());
        assertTrue(intro.isFinishing());
    }
}
