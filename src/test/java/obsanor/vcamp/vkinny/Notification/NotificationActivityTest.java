/*
 * Tests opening a notification. bob sends alice a message, so alice's notification list shows a
 * header and one notification, and clicking it starts the video detail for the received message.
 * The test then queries the server through two models: the detail id must match alice's received
 * copy, and the unread count must have dropped to zero. Each model callback stores the result or
 * the error message, and the test waits for both before it casts them.
 */
package obsanor.vcamp.vkinny.Notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Main.Items;
import obsanor.vcamp.vkinny.Network.NifNotification;
import obsanor.vcamp.vkinny.Network.model.NotificationModel;
import obsanor.vcamp.vkinny.Network.model.VideoListModel;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.VideoDetail.VideoDetailActivity;
import obsanor.vcamp.vkinny.model.VideoList;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Uploads;
import obsanor.vcamp.vkinny.testing.Wait;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    @Rule
    public final TestServer.Running server = new TestServer.Running();

    @Test
    public void openingANotificationMarksItReadOnTheServerAndOpensItsMessage() throws Exception {
        TestServer.login("bob", "bob123");
        Items.sendMessage(Uploads.uploadVideo("bob video"), "to alice", "11");
        TestServer.login("alice", "alice123");

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Two items: the header at 0 and the one notification at 1.
        Wait.until(() -> recycler.getAdapter().getItemCount() == 2);
        // Binds the view holders so positions 0 and 1 can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 notifications", ((TextView) recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());

        recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_layout).performClick();
        // The detail starts only after an asynchronous step, so the test waits for it.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(1001, detail.requestCode);
        // Type 3 and not a comment, the same form the main screen uses for a received-message
        // push.
        assertEquals(3, detail.intent.getIntExtra("EXTRA_TYPE", -1));
        assertEquals(false, detail.intent.getBooleanExtra("EXTRA_IS_COMMENT", true));

        // the detail opens alice's copy of the message, and the server no longer counts it unread
        AtomicReference<Object> received = new AtomicReference<>();
        // Page 1, size 20, of alice's received messages; the one message sent above is its first
        // item.
        new VideoListModel().getReceiveMessageList(1, 20, new VideoListModel.VideoListListener() {
            public void onVideoListSuccess(VideoList videos) { received.set(videos); }
            public void onVideoListError(int code, String message) { received.set(message); }
        });
        AtomicReference<Object> unread = new AtomicReference<>();
        new NotificationModel().getNewNotification(1, 1, "UNREAD", new NotificationModel.NotificationListListener() {
            public void onNotificationListSuccess(NifNotification.NotificationList list) { unread.set(list); }
            public void onNotificationListError(int code, String message) { unread.set(message); }
        });
        Wait.until(() -> received.get() != null && unread.get() != null);
        assertEquals(((VideoList) received.get()).contents.get(0).seq, detail.intent.getIntExtra("EXTRA_ID", -1));
        // A total of 0 shows that opening the notification marked it read on the server.
        assertEquals(0, ((NifNotification.NotificationList) unread.get()).totalCount);
    }
}
