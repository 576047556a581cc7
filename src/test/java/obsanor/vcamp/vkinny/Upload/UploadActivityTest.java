/*
 * Exercises uploading a device video through the upload screen and its service, with the test
 * server keeping the partial file between attempts. startUpload opens the screen, takes the
 * service intent it starts and runs the service by hand. serverRemaining asks the server directly
 * how many bytes it still expects. The main test cancels after the first chunk and reopens the
 * upload so it resumes from the server's remaining size. It then checks that the video is listed
 * among the user's videos and that the reused detail screen shows it as an uploaded video.
 */
package obsanor.vcamp.vkinny.Upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ProgressBar;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import android.widget.TextView;

import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Network.model.VideoListModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.VideoDetail.VideoDetailActivity;
import obsanor.vcamp.vkinny.model.Video;
import obsanor.vcamp.vkinny.model.VideoList;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Wait;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {
    /**
     * Chunk size 5 * 1024 * 1024 = 5,242,880 bytes, so a two-chunk file is 10,485,760 bytes.
     */
    private static final long CHUNK = 5 * 1024 * 1024;
    @Rule
    public final TestServer.Running server = new TestServer.Running();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.login("alice", "alice123");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the upload screen and runs the service it starts; returns the service's remaining length. */
    private long startUpload(String url, UploadActivity[] screen, ServiceController<?>[] service) {
        screen[0] = Robolectric.buildActivity(UploadActivity.class, UploadActivity.newIntent(app, url)).setup().get();
        Wait.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent start = shadowOf(app).getNextStartedService();
        // The one-element arrays act as out-parameters so the caller keeps both the screen and the
        // service controller; Robolectric only records a started service, so it is created and
        // given a start command explicitly.
        service[0] = Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1);
        // Falls back to -1 if the intent carries no remaining length.
        return start.getLongExtra("EXTRA_REMAIN_LENGTH", -1);
    }

    /** The server's remaining size, asked directly (not through the app's looper), with the app's session cookie. */
    private long serverRemaining(File video) throws Exception {
        HttpURLConnection check = (HttpURLConnection) new URL("http://demo.tenant-host.example/rest/api/v1/storage/video/upload"
                + "?videoTitle=Trip&totalFileSize=" + video.length() + "&fileName=20240102030405.mp4").openConnection();
        // Every stored login cookie is sent, so the server sees the same session as the app.
        for (String cookie : VkinnyPreference.getUserLoginToken(app))
            check.addRequestProperty("Cookie", cookie);
        // Any non-200 answer yields -1, which never equals CHUNK, so the polling loop keeps
        // waiting.
        if (check.getResponseCode() != 200)
            return -1;
        try (InputStream in = check.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), "UTF-8"), JsonObject.class).get("remainingSize").getAsLong();
        }
    }

    @Test
    public void withoutAVideoTheScreenCloses() {
        // Started without an intent carrying a video, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(UploadActivity.class).setup().get().isFinishing());
    }

    @Test
    public void uploadIsCancelledAfterTheFirstChunkResumedAndListedAsMyVideo() throws Exception {
        File video = new File(VkinnyUtils.getSaveDir(app), "20240102030405_Trip.mp4");
        video.getParentFile().mkdirs();
        // setLength gives a 10,485,760-byte file without writing its content.
        try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
            f.setLength(2 * CHUNK);
        }
        // The shadow retriever has no real decoder, so a duration and a frame at time 100 are
        // registered for this path.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 100, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        String url = "file://" + video.getPath();
        // The device video's detail screen, whose Upload leads here; "view now" reuses it for the uploaded video.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<VideoDetailActivity> shown = Robolectric.buildActivity(VideoDetailActivity.class, VideoDetailActivity.newIntent(app, 4,
                new Video(0, "Trip", 1704164645000L, 0, 0, 0L, video.getPath(), video.getPath(), "N", null))).setup();
        View quality = shown.get().findViewById(R.id.control_quality_textview);
        // A device video offers no quality choice.
        assertEquals(View.GONE, quality.getVisibility());
        // Paused and stopped but not destroyed, so the same activity and its quality view can be
        // brought back with a new intent at the end.
        shown.pause().stop();
        UploadActivity[] screen = new UploadActivity[1];
        ServiceController<?>[] service = new ServiceController<?>[1];

        // The check answers 8208, the thumbnail goes first, then the whole file in 5 MiB chunks.
        assertEquals(2 * CHUNK, startUpload(url, screen, service));
        screen[0].findViewById(R.id.upload_cancel_textview).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirmed once the server holds the first chunk, before the app's main looper hears of it.
        for (long end = System.currentTimeMillis() + 10000; serverRemaining(video) != CHUNK; Thread.sleep(5))
            assertTrue("first chunk not stored", System.currentTimeMillis() < end);
        confirm.findViewById(R.id.second_btn_textview).performClick();
        // Confirming the cancel makes the service stop itself and the screen finish.
        Wait.until(() -> shadowOf((UploadService) service[0].get()).isStoppedBySelf());
        assertTrue(screen[0].isFinishing());

        // Opened again, it resumes from the server's remaining size and finishes.
        assertEquals(CHUNK, startUpload(url, screen, service));
        // The completion dialog is a new one, distinct from the cancel confirmation still held
        // above.
        Wait.until(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(100, ((ProgressBar) screen[0].findViewById(R.id.progressbar)).getProgress());
        // The local file is removed once the upload completes.
        assertFalse(video.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.second_btn_textview).performClick();
        Intent detail = shadowOf(screen[0]).getNextStartedActivity();
        // Seq of the uploaded video, 0 if the extra is missing.
        int seq = detail.getIntExtra("EXTRA_ID", 0);

        // Page 1 of my videos holds it, and the detail screen opens it.
        AtomicReference<VideoList> page = new AtomicReference<>();
        // Fetched directly through the model's listener; an error fails the test with the server's
        // message.
        new VideoListModel().getMyVideoList(1, 20, new VideoListModel.VideoListListener() {
            public void onVideoListSuccess(VideoList videos) { page.set(videos); }
            public void onVideoListError(int code, String message) { throw new AssertionError(message); }
        });
        Wait.until(() -> page.get() != null);
        // get() throws if no video on page 1 has this seq, failing the test.
        Video mine = page.get().contents.stream().filter(v -> v.seq == seq).findFirst().get();
        assertEquals("Trip", mine.title);

        // The reused screen loads it as my video (page type 1), whose player offers the quality choice.
        shown.newIntent(detail).restart().start().resume();
        Wait.until(() -> shown.get().findViewById(R.id.upload_button_layout).getVisibility() == View.GONE);
        assertEquals("Trip", ((TextView) shown.get().findViewById(R.id.video_title_textview)).getText().toString());
        // quality is the view found before the restart, so the same activity instance now shows
        // the quality choice.
        assertEquals(View.VISIBLE, quality.getVisibility());
    }
}
