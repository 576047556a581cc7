/*
 * Drives the change-password screen against the test server rule while logged in as a fixture
 * account. submit fills the three fields and taps OK. A wrong current password comes back from the
 * server as a toast and the screen stays open. A correct one closes the screen with RESULT_OK,
 * after which the account can log in with the new password. Checks done on the device show their
 * toast at once, without waiting.
 */
package obsanor.vcamp.vkinny.ChangePassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Wait;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    @Rule
    public final TestServer.Running server = new TestServer.Running();
    private ChangePasswordActivity activity;

    @Before
    public void setUp() {
        TestServer.login("alice", "alice123");
        activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    private void submit(String current, String next, String confirm) {
        // Cleared first so the assertions after each submit see only the toast that submit
        // produced, or null when it produced none.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.current_password)).setText(current);
        ((EditText) activity.findViewById(R.id.new_password)).setText(next);
        ((EditText) activity.findViewById(R.id.new_check_password)).setText(confirm);
        activity.findViewById(R.id.ok).performClick();
    }

    @Test
    public void currentPasswordIsCheckedByTheServerThenTheNewOneIsSet() {
        submit("wrong-pass", "newpass1", "newpass1");
        // The current password is checked by the server, so the test polls for a toast before
        // reading it.
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("password does not match", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        submit("alice123", "newpass1", "newpass1");
        Wait.until(activity::isFinishing);
        assertEquals(activity.getString(R.string.settings_changepw_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Logging in again with the new password shows that the server stored it.
        assertEquals("alice", TestServer.login("alice", "newpass1").userId);
    }

    @Test
    public void refusesEmptyFieldsTheSamePasswordWrongLengthAndUnequalConfirmation() {
        // An empty field gives no toast at all.
        submit("alice123", "", "newpass1");
        assertNull(ShadowToast.getTextOfLatestToast());
        submit("alice123", "alice123", "alice123");
        assertEquals(activity.getString(R.string.settings_changepw_alert3), ShadowToast.getTextOfLatestToast());
        // A seven-character password gets alert4. The twenty-character pair below differs only in
        // its last character and gets alert1.
        submit("alice123", "newpas7", "newpas7");
        assertEquals(activity.getString(R.string.settings_changepw_alert4), ShadowToast.getTextOfLatestToast());
        submit("alice123", "newpass1newpass1newp", "newpass1newpass1newX");
        assertEquals(activity.getString(R.string.settings_changepw_alert1), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
