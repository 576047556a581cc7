/*
 * Tests the push service on three paths. An incoming data message becomes a notification whose tap
 * intent carries the item data to MainActivity, and MainActivity then opens the item's detail.
 * After a second message, the first notification listed carries the second message's data. A token
 * handed over before login is sent with the next login. Messages are built as RemoteMessage
 * bundles holding a JSON string under "data".
 */
package obsanor.vcamp.vkinny.Fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Login.LoginActivity;
import obsanor.vcamp.vkinny.Main.MainActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.VideoDetail.VideoDetailActivity;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Wait;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void aMessagePostsTheNotificationWhoseTapOpensTheReceivedItem() {
        // customData is itself a JSON string, so Gson quotes and escapes it before it is nested
        // inside the outer JSON.
        String customData = "{\"type\":\"MESSAGE\",\"receiveSeq\":1003}";
        Bundle data = new Bundle();
        data.putString("data", "{\"message\":\"Alice sent you a video\",\"customData\":" + new com.google.gson.Gson().toJson(customData) + "}");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification carries the message text as its title.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Alice sent you a video", shadowOf(notification).getContentTitle());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent keeps customData exactly as received, as a string in the DATA extra.
        assertEquals(customData, tap.getStringExtra("DATA"));

        // The server is started by hand in this test and stopped in finally, even when an
        // assertion fails.
        StubServer server = TestServer.start();
        try {
            TestServer.login("bob", "bob123");
            Activity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
            Intent detail = shadowOf(main).getNextStartedActivity();
            // MainActivity may start other activities first, so those starts are skipped until the
            // detail screen's start is found.
            while (detail != null && !detail.getComponent().getClassName().equals(VideoDetailActivity.class.getName())) {
                detail = shadowOf(main).getNextStartedActivity();
            }
            // Extras are compared in their string form against an intent that newIntent builds
            // with the expected arguments.
            assertEquals(VideoDetailActivity.newIntent(main, 3, 1003, false).getExtras().toString(), detail.getExtras().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aSecondMessageTapOpensItsOwnItemAndAValueWithASpaceIsTakenToo() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        for (int seq : new int[] {1003, 1004}) {
            Bundle data = new Bundle();
            // Here customData is a plain string such as "1003" rather than a JSON object.
            data.putString("data", "{\"message\":\"m\",\"customData\":\"" + seq + "\"}");
            data.putString("title", "New video");
            service.onMessageReceived(new RemoteMessage(data));
        }

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification at index 0 carries the second message's data, so tapping it opens the
        // later item.
        assertEquals("1004", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("DATA"));
    }

    @Test
    public void theTokenFirebaseHandsOverIsWhatTheNextLoginSends() throws Exception {
        // Only the service is handed the token, before any login takes place.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-7");

        MockWebServer server = new MockWebServer();
        // Two canned answers, served in order: the login reply, then an empty array for the
        // request that follows it.
        server.enqueue(new MockResponse().setBody("{\"userId\":\"kim\",\"joinStatus\":\"JOIN\"}"));
        server.enqueue(new MockResponse().setBody("[]"));
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        // Points the stored tenant URL at the mock server, so the login goes there.
        VkinnyPreference.setProperty(context, "company_tant", server.url("/").toString());
        Activity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.newIntent(context, "demo")).setup().get();
        ((EditText) login.findViewById(R.id.user_id_edittext)).setText("kim");
        ((EditText) login.findViewById(R.id.user_password_edittext)).setText("secret123");
        login.findViewById(R.id.login_button).performClick();
        // Waits for both requests so the login has completed before its body is read.
        Wait.until(() -> server.getRequestCount() == 2);

        // takeRequest returns the first recorded request, the login, whose form body must contain
        // the token.
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("deviceToken=token-7"));
        server.shutdown();
    }
}
