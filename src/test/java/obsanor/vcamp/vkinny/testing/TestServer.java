package obsanor.vcamp.vkinny.testing;

import android.content.Context;

import com.google.gson.Gson;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Network.NifLogin;
import obsanor.vcamp.vkinny.Network.model.AccountModel;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the replacement server of stubs/ with a fresh seed and points the app's host names at it
 * through the JVM's proxy setting, as the README's start command does.
 */
public final class TestServer {
    private TestServer() {
    }

    public static StubServer start() {
        StubServer server = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** As a JUnit rule: the server of start() runs for each test and stops after it. */
    public static final class Running extends ExternalResource {
        private StubServer server;

        @Override
        protected void before() {
            server = start();
        }

        @Override
        protected void after() {
            server.stop();
        }

        public StubServer get() {
            return server;
        }
    }

    /**
     * What CompanyCodeActivity and LoginActivity leave behind for the seed's company "demo": its
     * host, and the user logged in through the app's AccountModel.
     */
    public static NifLogin.LoginResult login(String id, String password) {
        Context context = RuntimeEnvironment.getApplication();
        VkinnyPreference.setProperty(context, "company_code", "demo");
        VkinnyPreference.setProperty(context, "company_tant", "http://demo.tenant-host.example:80");
        AtomicReference<Object> answer = new AtomicReference<>();
        new AccountModel().login(id, password, "N", "ANDROID", "", "demo", new AccountModel.LoginListener() {
            public void onLoginSuccess(NifLogin.LoginResult result) { answer.set(result); }
            public void onLoginError(int errorCode, String errorMessage) { answer.set(errorCode + " " + errorMessage); }
        });
        Wait.until(() -> answer.get() != null);
        if (!(answer.get() instanceof NifLogin.LoginResult)) {
            throw new AssertionError("login failed: " + answer.get());
        }
        NifLogin.LoginResult result = (NifLogin.LoginResult) answer.get();
        VkinnyPreference.setUser(context, new Gson().toJson(result));
        return result;
    }
}
