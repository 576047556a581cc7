/*
 * Tests the account model against a MockWebServer. A login sets two cookies, and the next request
 * must send the session back; both cookies must also reach the media player's HTTP factory. A 204
 * reply must reach the error callback. The mock answers queued replies in order, so the login has
 * to be issued before the menu request. Each callback stores either the result or the error code
 * in an AtomicReference that the test waits on, so a wrong branch fails a cast or comparison
 * instead of hanging.
 */
package obsanor.vcamp.vkinny.Network.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Network.NifLogin;
import obsanor.vcamp.vkinny.VkinnyApplication;
import obsanor.vcamp.vkinny.testing.Wait;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountModelTest {

    @Test
    public void loginStoresTheSessionCookieAndTheNextRequestSendsItBack() throws Exception {
        MockWebServer server = new MockWebServer();
        // Two Set-Cookie headers, so the test can show that both cookies are kept, not only the
        // last.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "SESSION=s1; Path=/").addHeader("Set-Cookie", "ROUTE=r1").setBody("{\"userId\":\"kim\"}"));
        // The second queued reply answers the menu request.
        server.enqueue(new MockResponse().setBody("[{\"code\":\"EVALUATION_SUBMIT\"}]"));
        server.start();
        // Stores the mock server's base URL under "company_tant" so the model's requests reach it.
        VkinnyPreference.setProperty(RuntimeEnvironment.getApplication(), "company_tant", server.url("/").toString());

        AtomicReference<Object> login = new AtomicReference<>();
        new AccountModel().login("kim", "secret", "N", "ANDROID", "", "demo", new AccountModel.LoginListener() {
            public void onLoginSuccess(NifLogin.LoginResult result) { login.set(result); }
            public void onLoginError(int errorCode, String errorMessage) { login.set(errorCode); }
        });
        Wait.until(() -> login.get() != null);
        assertEquals("kim", ((NifLogin.LoginResult) login.get()).userId);

        AtomicReference<Object> menu = new AtomicReference<>();
        new AccountModel().getMenuList(new AccountModel.MenuListener() {
            public void onGetMenuSuccess(ArrayList<NifLogin.MenuResult> result) { menu.set(result); }
            public void onGetMenuError(int errorCode, String errorMessage) { menu.set(errorCode); }
        });
        Wait.until(() -> menu.get() != null);

        RecordedRequest loginRequest = server.takeRequest();
        // The password must stay out of the request path; the form body carries it instead.
        assertFalse(loginRequest.getPath(), loginRequest.getPath().contains("secret"));
        assertTrue(loginRequest.getBody().readUtf8().contains("password=secret"));
        RecordedRequest menuRequest = server.takeRequest();
        assertEquals("/rest/api/v1/menu/my/menus", menuRequest.getPath());
        // The menu request carries the session cookie from the login reply.
        assertTrue(menuRequest.getHeader("Cookie"), menuRequest.getHeader("Cookie").contains("SESSION=s1"));
        // The media data source factory's default headers must also carry both cookies, so video
        // requests share the session.
        String mediaCookie = ((VkinnyApplication) RuntimeEnvironment.getApplication()).buildHttpDataSourceFactory(null).getDefaultRequestProperties().getSnapshot().get("Cookie");
        assertTrue(mediaCookie, mediaCookie.contains("SESSION=s1") && mediaCookie.contains("ROUTE=r1"));
        server.shutdown();
    }

    @Test
    public void aSuccessWithoutBodyOtherThan200ReachesTheErrorCallback() throws Exception {
        MockWebServer server = new MockWebServer();
        // A success code other than 200, with no body.
        server.enqueue(new MockResponse().setResponseCode(204));
        server.start();
        VkinnyPreference.setProperty(RuntimeEnvironment.getApplication(), "company_tant", server.url("/").toString());

        AtomicReference<Object> menu = new AtomicReference<>();
        new AccountModel().getMenuList(new AccountModel.MenuListener() {
            public void onGetMenuSuccess(ArrayList<NifLogin.MenuResult> result) { menu.set(result); }
            public void onGetMenuError(int errorCode, String errorMessage) { menu.set(errorCode); }
        });
        Wait.until(() -> menu.get() != null);
        // The error callback gets code 0; it is compared with the boxed Integer that was stored.
        assertEquals(0, menu.get());
        server.shutdown();
    }
}
