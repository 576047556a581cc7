/*
 * Tests the company-code screen against the test server rule. submit types a code, taps OK, waits
 * until the screen starts an activity for result and returns that start. A known code is trimmed
 * and lower-cased, then stored in preferences with its tenant base URL and a logo path under that
 * URL. It also opens login with request code 111. A cancelled login clears the stored values and
 * the field, and an OK result finishes the screen. Blank, unknown and unreachable cases each end
 * in their own toast.
 */
package obsanor.vcamp.vkinny.CompanyCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Login.LoginActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompanyCodeActivityTest {

    @Rule
    public final TestServer.Running server = new TestServer.Running();
    /**
     * Application context, used to read the preferences the activity wrote and to resolve the
     * expected message strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private ShadowActivity.IntentForResult submit(CompanyCodeActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.company)).setText(code);
        activity.findViewById(R.id.ok).performClick();
        // The login start happens only after the server has answered, so the helper polls for it
        // before taking it.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void checkedCodeIsStoredAndOpensLoginForResult() {
        CompanyCodeActivity activity = Robolectric.buildActivity(CompanyCodeActivity.class).setup().get();

        // Padding and capitals in the typed code are dropped: " Demo " is stored and passed on as
        // "demo".
        ShadowActivity.IntentForResult login = submit(activity, " Demo ");
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(111, login.requestCode);
        assertEquals("demo", login.intent.getStringExtra("EXTRA_TANANT"));
        assertEquals("demo", VkinnyPreference.getProperty(app, "company_code", ""));
        String tenant = VkinnyPreference.getProperty(app, "company_tant", "");
        assertEquals("http://demo.tenant-host.example:80", tenant);
        // The logo path is only checked to lie under the tenant URL, not compared in full.
        assertTrue(VkinnyPreference.getProperty(app, "company_logo_path", "").startsWith(tenant + "/"));

        // Back from login without logging in: the company is dropped and the field cleared.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", VkinnyPreference.getProperty(app, "company_code", ""));
        assertEquals("", VkinnyPreference.getProperty(app, "company_tant", ""));
        assertEquals("", ((EditText) activity.findViewById(R.id.company)).getText().toString());

        // Logged in: the company screen closes.
        login = submit(activity, "demo");
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyAndUnknownCodesAreRefusedWithTheirMessages() {
        CompanyCodeActivity activity = Robolectric.buildActivity(CompanyCodeActivity.class).setup().get();
        EditText company = activity.findViewById(R.id.company);

        // Whitespace alone counts as empty, and its toast appears without any wait.
        company.setText("   ");
        activity.findViewById(R.id.ok).performClick();
        assertEquals(app.getString(R.string.login_companycode_alert1), ShadowToast.getTextOfLatestToast());

        company.setText("nosuchcompany");
        activity.findViewById(R.id.ok).performClick();
        Wait.until(() -> app.getString(R.string.login_companycode_alert2).equals(ShadowToast.getTextOfLatestToast()));
        // An unknown code starts nothing and stores no code.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("", VkinnyPreference.getProperty(app, "company_code", ""));

        // No server answers: the user is told so.
        System.setProperty("http.proxyPort", "1");
        company.setText("demo");
        activity.findViewById(R.id.ok).performClick();
        Wait.until(() -> app.getString(R.string.common_network_msg).equals(ShadowToast.getTextOfLatestToast()));
    }
}
