/*
 * Drives the temporary-password change screen against the test server, filling both password
 * fields and tapping OK through the submit helper. setUp logs in with a temporary password and
 * stores the logo path before the activity is built, so each test starts on a fully created
 * screen. One test follows a valid change to the tutorial and then checks the server side with a
 * fresh login. The other shows that empty, too short and mismatched entries are handled on the
 * screen with no next screen started.
 */
package obsanor.vcamp.vkinny.TempPassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Network.NifLogin;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Tutorial.TutorialActivity;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Wait;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeTempPasswordActivityTest {

    @Rule
    public final TestServer.Running server = new TestServer.Running();
    private final Context app = RuntimeEnvironment.getApplication();
    private ChangeTempPasswordActivity activity;

    @Before
    public void setUp() {
        // Leaves a logged-in session whose password is the temporary one this screen replaces.
        TestServer.login("carol", "temp1234");
        // CompanyCodeActivity also leaves the company's logo path, which this screen shows.
        VkinnyPreference.setProperty(app, "company_logo_path", "http://demo.tenant-host.example:80/files/demo/tenant/logo.png");
        // Built last because setup() runs the activity through onResume, and it reads the session
        // and logo stored above.
        activity = Robolectric.buildActivity(ChangeTempPasswordActivity.class).setup().get();
    }

    private void submit(String password, String again) {
        ((EditText) activity.findViewById(R.id.new_password)).setText(password);
        ((EditText) activity.findViewById(R.id.new_check_password)).setText(again);
        activity.findViewById(R.id.ok).performClick();
    }

    @Test
    public void newPasswordIsSetOnTheServerAndTheTutorialOpens() {
        submit("newpass123", "newpass123");

        // The change request finishes asynchronously; peeking waits without consuming the intent
        // that the next line takes.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.settings_changepw_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The password as the app saved it in the stored user JSON after the change.
        String saved = new Gson().fromJson(VkinnyPreference.getUser(app), NifLogin.LoginResult.class).userPassword;

        // Logging in with the new password checks the server side; its joinStatus and returned
        // password must agree with what the app saved.
        NifLogin.LoginResult again = TestServer.login("carol", "newpass123");
        assertEquals("JOIN", again.joinStatus);
        assertEquals(again.userPassword, saved);
    }

    @Test
    public void lengthAndEqualityAreCheckedBeforeAnyRequest() {
        submit("", "");
        // Empty input is ignored quietly: the button is not marked selected and no toast is shown.
        assertFalse(activity.findViewById(R.id.ok).isSelected());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Seven characters fails the length check, while a ten-character pair differing only in
        // its last digit reaches the equality check instead.
        submit("short12", "short12");
        assertEquals(app.getString(R.string.settings_changepw_alert4), ShadowToast.getTextOfLatestToast());
        submit("newpass123", "newpass124");
        assertEquals(app.getString(R.string.settings_changepw_alert1), ShadowToast.getTextOfLatestToast());

        // None of the three submissions started another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Logs in once more with the temporary password after the rejected submissions.
        TestServer.login("carol", "temp1234");
    }
}
