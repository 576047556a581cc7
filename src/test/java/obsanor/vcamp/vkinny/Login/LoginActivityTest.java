/*
 * Tests LoginActivity against the test server. setUp stores the company code and tenant address;
 * open starts the screen through newIntent, and type fills both fields and presses login. The
 * tests cover a first login (stored user and menu codes, then the tutorial), a user with a
 * temporary password (sent to change it, after which login closes), refused input and a wrong
 * password, and the characters the id field keeps.
 */
package obsanor.vcamp.vkinny.Login;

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
import obsanor.vcamp.vkinny.TempPassword.ChangeTempPasswordActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final TestServer.Running server = new TestServer.Running();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Where CompanyCodeActivity leaves the app for the seed's company.
        VkinnyPreference.setProperty(app, "company_code", "demo");
        VkinnyPreference.setProperty(app, "company_tant", "http://demo.tenant-host.example:80");
    }

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class, LoginActivity.newIntent(app, "demo")).setup().get();
    }

    private static void type(LoginActivity login, String id, String password) {
        ((EditText) login.findViewById(R.id.user_id_edittext)).setText(id);
        ((EditText) login.findViewById(R.id.user_password_edittext)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void firstLoginStoresUserAndMenusThenOpensTheTutorial() {
        LoginActivity login = open();
        type(login, "alice", "alice123");

        // Login answers asynchronously, so the test waits for the started activity before taking
        // it.
        Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // The menu codes of alice's login are stored as menu items.
        assertTrue(VkinnyPreference.getMenuItem(app, "EVALUATION_SUBMIT"));
        assertTrue(VkinnyPreference.getMenuItem(app, "CAMPAIGN_MESSAGE"));
        // The stored user is JSON that parses as NifLogin.LoginResult and carries the id typed in.
        assertEquals("alice", new Gson().fromJson(VkinnyPreference.getUser(app), NifLogin.LoginResult.class).userId);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void temporaryPasswordUserIsSentToChangeItAndLoginClosesAfterwards() {
        LoginActivity login = open();
        // carol's temporary password sends her to ChangeTempPasswordActivity for result, and login
        // stays open until it answers.
        type(login, "carol", "temp1234");

        Wait.until(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(ChangeTempPasswordActivity.class.getName(), next.intent.getComponent().getClassName());
        assertFalse(login.isFinishing());

        // A RESULT_OK with no data from the password change is enough for login to finish with
        // RESULT_OK.
        shadowOf(login).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        LoginActivity login = open();

        // A single space counts as an empty id, and the same holds for the password; each is
        // refused with its own alert before any request.
        type(login, " ", "alice123");
        assertEquals(app.getString(R.string.login_email_alert), ShadowToast.getTextOfLatestToast());
        type(login, "alice", " ");
        assertEquals(app.getString(R.string.login_pw_alert), ShadowToast.getTextOfLatestToast());

        type(login, "alice", "wrong-password");
        // The server's error text is shown as the toast, and the screen neither starts anything
        // nor closes.
        Wait.until(() -> "wrong id or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void idFieldKeepsAnEmailLikeIdAndDropsOtherSpecialCharacters() {
        EditText id = open().findViewById(R.id.user_id_edittext);

        // Letters, digits and . - + _ @ are kept, so an email-like id passes whole.
        id.setText("kim.a-b+c_1@x.com");
        assertEquals("kim.a-b+c_1@x.com", id.getText().toString());
        id.setText("ki m!#$%&*()'\"<>/?,;:~");
        // Other characters, spaces included, are dropped one by one rather than refusing the whole
        // text, which leaves "kim".
        assertEquals("kim", id.getText().toString());
    }
}
