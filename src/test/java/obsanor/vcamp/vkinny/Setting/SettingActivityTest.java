/*
 * Tests the settings screen against the test server with a logged-in user: the profile, usage and
 * version it shows, the two preferences it stores, logout, and the screens its entries open. setUp
 * logs in before building the activity so the screen finds the saved user, and the text helper
 * reads a TextView of that activity.
 */
package obsanor.vcamp.vkinny.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import obsanor.vcamp.vkinny.ChangePassword.ChangePasswordActivity;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Fcm.DeleteTokenService;
import obsanor.vcamp.vkinny.Inquiry.InquiryActivity;
import obsanor.vcamp.vkinny.Intro.IntroActivity;
import obsanor.vcamp.vkinny.ProfileSetting.ProfileSettingActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Setting.OpenLicense.OpenLicenseActivity;
import obsanor.vcamp.vkinny.WebView.WebViewActivity;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Wait;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public final TestServer.Running server = new TestServer.Running();
    private SettingActivity activity;

    @Before
    public void setUp() {
        TestServer.login("alice", "alice123");
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsSavedUserUsageAndVersionAndStoresWifiAndResolution() {
        // Usage is filled in later than the other fields, so the test waits for it before checking
        // the rest.
        Wait.until(() -> text(R.id.usage_textview).length() > 0);
        assertTrue(text(R.id.usage_textview), text(R.id.usage_textview).endsWith(" / 10GB"));
        assertEquals("Alice Kim", text(R.id.name));
        assertEquals("Head Office / Sales / Sales Team 1", text(R.id.workgroup));
        assertEquals("alice", text(R.id.email));
        assertEquals("010-1111-2222", text(R.id.phonenum));
        assertEquals("v1.0.0", text(R.id.version));

        // The switch starts on: the first click stores N and shows the off toast, the second
        // stores Y.
        activity.findViewById(R.id.wifi_switch).performClick();
        assertEquals("N", VkinnyPreference.getProperty(activity, "used_wifi", ""));
        assertEquals(activity.getString(R.string.settings_wifi_set_off), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.wifi_switch).performClick();
        assertEquals("Y", VkinnyPreference.getProperty(activity, "used_wifi", ""));

        assertEquals("720", text(R.id.resolution));
        activity.findViewById(R.id.resolution_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the resolution dialog is 1080; it is shown as text and stored as the int
        // preference recording_quality.
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals("1080", text(R.id.resolution));
        assertEquals(1080, VkinnyPreference.getProperty(activity, "recording_quality", 0));
    }

    @Test
    public void logoutEndsTheSessionClearsThePrefsAndOpensIntro() {
        activity.findViewById(R.id.logout_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The second button of the confirmation dialog confirms; the test then waits for the
        // screen to finish.
        dialog.findViewById(R.id.second_btn_textview).performClick();
        Wait.until(activity::isFinishing);

        assertNull(VkinnyPreference.getUser(activity));
        // The service is started through the application, so the application's queue is read, not
        // the activity's.
        assertEquals(DeleteTokenService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void entriesOpenTheirScreensAndAChangeIsReportedOnBack() {
        // The three arrays are parallel: entry i must open screens[i] with pageTypes[i], where 0
        // also covers an absent extra, since getIntExtra defaults to 0 here.
        int[] ids = {R.id.profile_layout, R.id.change_password_layout, R.id.inquery_layout, R.id.help_layout,
                R.id.user_agree_layout, R.id.privacy_layout, R.id.opensource_layout};
        Class<?>[] screens = {ProfileSettingActivity.class, ChangePasswordActivity.class, InquiryActivity.class,
                WebViewActivity.class, WebViewActivity.class, WebViewActivity.class, OpenLicenseActivity.class};
        // The three WebViewActivity entries differ only in their pageType.
        int[] pageTypes = {0, 0, 0, 8, 7, 9, 0};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(pageTypes[i], started.getIntExtra("pageType", 0));
        }

        activity.findViewById(R.id.profile_imageview).performClick();
        // Peeking leaves the request queued, so the following get returns the same request with
        // its code.
        Intent profile = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity).receiveResult(profile, Activity.RESULT_OK, null);
        // Having received an OK result from the profile screen, back must report RESULT_OK to the
        // caller.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
