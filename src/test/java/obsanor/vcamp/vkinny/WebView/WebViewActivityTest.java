/*
 * Opens WebViewActivity with the pageType extras 7, 8 and 9, after logging in against the test
 * server. For each, it checks the URL the WebView loaded and the header title. It then checks that
 * the language parameter follows the JVM default locale.
 */
package obsanor.vcamp.vkinny.WebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.testing.TestServer;

import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * A new server runs for each test, and the HTTP proxy properties point at it, so setUp's login
     * reaches it.
     */
    @Rule
    public final TestServer.Running server = new TestServer.Running();

    @Before
    public void setUp() {
        // Login stores the company host that the URLs below are built on.
        TestServer.login("alice", "alice123");
    }

    private WebViewActivity open(int pageType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("pageType", pageType);
        // setup() runs the activity through its create and resume steps, so the page has been
        // requested before get() returns.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheTenantPageOfEachTypeInTheDeviceLanguage() {
        String host = "http://demo.tenant-host.example:80";
        int[] types = {7, 8, 9};
        // Types 7 and 9 expect the same terms URL; only their titles tell them apart.
        String[] urls = {host + "/#/terms/mobile?language=en", host + "/#/counsel/mobile?language=en", host + "/#/terms/mobile?language=en"};
        int[] titles = {R.string.settings_user_agreement, R.string.settings_help, R.string.settings_privacy_statement};
        for (int i = 0; i < types.length; i++) {
            WebViewActivity activity = open(types[i]);
            // Robolectric's WebView shadow records the URL passed to loadUrl without fetching it.
            assertEquals(urls[i], shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
            assertEquals(activity.getString(titles[i]), ((TextView) activity.findViewById(R.id.header_title_textview)).getText().toString());
        }

        // The default locale is JVM-wide, so it is restored in finally to keep later tests
        // unaffected.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.KOREA);
        try {
            WebViewActivity activity = open(8);
            assertEquals(host + "/#/counsel/mobile?language=ko", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
