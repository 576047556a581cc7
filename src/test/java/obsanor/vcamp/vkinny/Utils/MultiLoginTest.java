/*
 * Verifies the forced logout that follows a second login of the same user elsewhere. The test logs
 * in through the app's session and performs a raw login request for the same account. It then
 * opens the notice screen, whose server call gets the rejection. It checks that the app returns to
 * the intro screen with a cleared task, shows the multi-login toast, and wipes the stored user,
 * tenant property and login cookies.
 */
package obsanor.vcamp.vkinny.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Intro.IntroActivity;
import obsanor.vcamp.vkinny.Notice.NoticeActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Wait;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** VkinnyUtils.MultiLogin: the forced logout when the server answers code 1500. */
@RunWith(RobolectricTestRunner.class)
public class MultiLoginTest {

    @Rule
    public final TestServer.Running server = new TestServer.Running();
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void loginOnAnotherDeviceLogsThisOneOutAtItsNextCall() throws Exception {
        TestServer.login("alice", "alice123");
        // The same user logs in on another device (through the proxy setting, like the app).
        HttpURLConnection other = (HttpURLConnection) new URL("http://demo.tenant-host.example/rest/api/v1/auth/login"
                + "?id=alice&password=alice123&autoLoginYn=N&osType=ANDROID&deviceToken=&tenantCode=demo").openConnection();
        other.setRequestMethod("POST");
        assertEquals(200, other.getResponseCode());
        other.disconnect();

        // Only setup runs here; no user action precedes the expected redirect.
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();

        Wait.until(() -> shadowOf(notices).peekNextStartedActivity() != null);
        Intent next = shadowOf(notices).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK means the intro replaces the whole back stack, not just this
        // screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(notices.isFinishing());
        assertEquals(app.getString(R.string.account_multi_login), ShadowToast.getTextOfLatestToast());
        // Everything the session relied on is gone: the saved user, the tenant property and the
        // cookie list.
        assertNull(VkinnyPreference.getUser(app));
        assertEquals("", VkinnyPreference.getProperty(app, "company_tant", ""));
        assertTrue(VkinnyPreference.getUserLoginToken(app).isEmpty());
    }
}
