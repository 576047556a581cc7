/*
 * Drives the video detail screen across its page types with data created on the test server: an
 * uploaded video (type 1), a sent message (2), a received message (3), a device file (4), an
 * external URL (5) and an evaluation submission (6). Each test opens the screen with newIntent and
 * waits for the asynchronous load to fill it. It then triggers one of the screen's actions and
 * confirms it through the latest dialog's second button. Server-side effects are checked
 * afterwards through the network APIs, mostly by expecting 404 for removed items.
 */
package obsanor.vcamp.vkinny.VideoDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Evaluation.EvaluationResultActivity;
import obsanor.vcamp.vkinny.Network.NifEvaluation;
import obsanor.vcamp.vkinny.Network.NifExternalURL;
import obsanor.vcamp.vkinny.Network.NifUpload;
import obsanor.vcamp.vkinny.Network.NifVideoDetail;
import obsanor.vcamp.vkinny.Network.NifVideoList;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Setting.SettingActivity;
import obsanor.vcamp.vkinny.Upload.UploadActivity;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.VideoDetail.receiver.ReceiverListActivity;
import obsanor.vcamp.vkinny.model.Video;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Uploads;
import obsanor.vcamp.vkinny.testing.Wait;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {
    @Rule
    public final TestServer.Running server = new TestServer.Running();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends the video as a message with the given title and a fixed body, and returns the new
     * message's seq from the response body; execute() returns the response directly to the test
     * thread.
     */
    static int sendToBob(int videoSeq, String title) throws Exception {
        return NifUpload.api().sendMessage(videoSeq, title, "Please watch", "12").execute().body().seq;
    }

    private VideoDetailActivity open(Intent intent) {
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        // The title is filled only after the detail request answers, so a non-empty title marks
        // the load as finished.
        Wait.until(() -> ((TextView) activity.findViewById(R.id.video_title_textview)).length() > 0);
        return activity;
    }

    private static void confirm() {
        // Each dialog these tests answer is confirmed with its second button.
        ShadowDialog.getLatestDialog().findViewById(R.id.second_btn_textview).performClick();
    }

    private static String text(Object root, int id) {
        // Accepts either an activity or a view, so the same lookup serves screens, pager pages and
        // list rows.
        TextView view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((android.view.View) root).findViewById(id);
        return view.getText().toString();
    }

    @Test
    public void myVideoPlaysTheServersFileAndIsDeleted() throws Exception {
        TestServer.login("alice", "alice123");
        int seq = Uploads.uploadVideo("Clip");
        VideoDetailActivity activity = open(VideoDetailActivity.newIntent(app, 1, seq, false));
        assertEquals("Clip", text(activity, R.id.video_title_textview));

        // The player maps the server's track and takes the default quality.
        Wait.until(() -> !activity.defaultQuality.isEmpty());
        assertEquals("480", activity.defaultQuality);

        activity.findViewById(R.id.delete_video_layout).performClick();
        confirm();
        Wait.until(activity::isFinishing);
        assertEquals(app.getString(R.string.local_detail_delete_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The deleted video answers 9101: the screen shows the server's message and closes.
        VideoDetailActivity again = Robolectric.buildActivity(VideoDetailActivity.class, VideoDetailActivity.newIntent(app, 1, seq, false)).setup().get();
        Wait.until(again::isFinishing);
        // The toast repeats the server's own error message for the missing seq.
        assertEquals("no such video: " + seq, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceVideoIsUploadedOnlyOverWifiAndDeletedFromTheDevice() throws Exception {
        // A device video as MainPresenter.getDeviceList lists it: <yyyyMMddHHmmss>_<title>.mp4 in the save directory.
        File file = new File(VkinnyUtils.getSaveDir(app), "20240102030405_Beach.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Uploads.mp4());
        Video video = new Video(0, "Beach", 1704164645000L, 0, 0, 0L, file.getPath(), file.getPath(), "N", null);
        // Reading a device file needs the storage permission granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        VideoDetailActivity activity = open(VideoDetailActivity.newIntent(app, 4, video));
        assertEquals("Beach", text(activity, R.id.video_title_textview));

        // Before a Wi-Fi network is active, the send button only asks for confirmation, and
        // confirming opens settings.
        activity.findViewById(R.id.send_message_button).performClick();
        confirm();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a connected Wi-Fi network, the same button starts the upload screen directly with
        // the file path.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.send_message_button).performClick();
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(file.getPath(), upload.getStringExtra(UploadActivity.EXTRA_VIDEO_URL));

        activity.findViewById(R.id.video_delete_button).performClick();
        confirm();
        // Deleting a device video removes the file itself and closes the screen with RESULT_OK.
        assertFalse(file.exists());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void messageReadByTheReceiverShowsWhoReadItAndIsCancelled() throws Exception {
        TestServer.login("alice", "alice123");
        int messageSeq = sendToBob(Uploads.uploadVideo("Clip"), "Hello Bob");
        TestServer.login("bob", "bob123");
        // The receiver's first listed message is taken as the one just sent.
        int receivedSeq = NifVideoList.api().getReceiveMessageList(1, 10).execute().body().contents.get(0).seq;
        VideoDetailActivity received = open(VideoDetailActivity.newIntent(app, 3, receivedSeq, false));
        ViewPager tabs = received.findViewById(R.id.viewpager);
        Wait.until(() -> tabs.findViewById(R.id.receiver_name_textview) != null);
        // On a received message the name line shows the sender and the cancel button is hidden.
        assertEquals("Sales Team 1 Alice Kim Manager", text(tabs, R.id.receiver_name_textview));
        assertEquals("Please watch", text(tabs, R.id.video_message_textview));
        assertEquals(android.view.View.GONE, tabs.findViewById(R.id.cancel_button).getVisibility());

        TestServer.login("alice", "alice123");
        // The sender's view of the same message names the receiver instead.
        VideoDetailActivity sent = open(VideoDetailActivity.newIntent(app, 2, messageSeq, false));
        ViewPager sentTabs = sent.findViewById(R.id.viewpager);
        Wait.until(() -> sentTabs.findViewById(R.id.receiver_name_textview) != null);
        assertEquals("Sales Team 1 Bob Lee Associate", text(sentTabs, R.id.receiver_name_textview));
        sentTabs.findViewById(R.id.option_button).performClick();
        // The option button only records the receiver-list intent, so that screen is built from it
        // by hand.
        ReceiverListActivity receivers = Robolectric.buildActivity(ReceiverListActivity.class, shadowOf(sent).getNextStartedActivity()).setup().get();
        RecyclerView list = receivers.findViewById(R.id.recycler);
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        // RecyclerView creates child rows only during layout, so it is measured and laid out in a
        // 480 x 800 box before getChildAt(0) can return a row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        String read = text(list.getChildAt(0), R.id.read_status_textview);
        // The receiver opened the message above, so the status must be neither blank nor the
        // unread label.
        assertFalse(read.isEmpty() || read.equals(app.getString(R.string.common_unread)));

        sentTabs.findViewById(R.id.cancel_button).performClick();
        confirm();
        Wait.until(sent::isFinishing);
        assertEquals(app.getString(R.string.sentmsg_cancel_success), ShadowToast.getTextOfLatestToast());
        // The cancelled message no longer exists on the server.
        assertEquals(404, NifVideoDetail.api().getSendMessageDetail(messageSeq).execute().code());
    }

    @Test
    public void externalUrlIsCopiedAndDeleted() throws Exception {
        TestServer.login("alice", "alice123");
        // The returned url is a path, which the screen prefixes with its base address when
        // copying.
        NifExternalURL.createURLResult url = NifExternalURL.api().createURL(Uploads.uploadVideo("Clip"), "Promo", "For customers", "20991231").execute().body();
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, VideoDetailActivity.newIntent(app, 5, url.seq, false)).setup().get();
        Wait.until(() -> ((TextView) activity.findViewById(R.id.url_title_textview)).length() > 0);
        assertEquals("Promo", text(activity, R.id.url_title_textview));
        assertEquals(app.getString(R.string.url_information), text(activity, R.id.url_status_textview));

        activity.findViewById(R.id.url_clipboard_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the base address followed by the path in url.url.
        assertEquals("http://demo.tenant-host.example:15050" + url.url, clipboard.getText().toString());
        assertEquals(app.getString(R.string.url_copied), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.url_delete_button).performClick();
        confirm();
        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Gone on the server after the confirmed delete.
        assertEquals(404, NifVideoDetail.api().getExternalURDetail(url.seq).execute().code());
    }

    @Test
    public void evaluatedRequestOpensItsResultAndIsCancelled() throws Exception {
        TestServer.login("alice", "alice123");
        int submitSeq = NifEvaluation.api().createEvaluation(Uploads.uploadVideo("Clip"), 14, "Rate me", "My pitch", 101, 111).execute().body().seq;
        // Completed on the server before the screen opens, so the detail loads with a result to
        // open.
        server.get().completeEvaluation(submitSeq, 3, 3, 1);
        VideoDetailActivity activity = open(VideoDetailActivity.newIntent(app, 6, submitSeq, false));
        ViewPager tabs = activity.findViewById(R.id.viewpager);
        Wait.until(() -> tabs.findViewById(R.id.category_textview) != null);
        assertEquals("Sales pitch > Opening", text(tabs, R.id.category_textview));
        // The evaluator's line continues on a second line that begins with a parenthesis.
        assertTrue(text(tabs, R.id.receiver_name_textview).startsWith("Training Dave Choi Trainer\n("));

        // On an evaluated submission the option button opens the result screen with the evaluation
        // seq and the submit seq.
        tabs.findViewById(R.id.option_button).performClick();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(EvaluationResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(201, result.getIntExtra(EvaluationResultActivity.EXTRA_EVALUATION_SEQ, -1));
        assertEquals(submitSeq, result.getIntExtra(EvaluationResultActivity.EXTRA_SUBMIT_SEQ, -1));

        tabs.findViewById(R.id.cancel_button).performClick();
        confirm();
        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Cancelling removes the submission on the server.
        assertEquals(404, NifVideoDetail.api().getEvaluateDetail(submitSeq).execute().code());
    }
}
