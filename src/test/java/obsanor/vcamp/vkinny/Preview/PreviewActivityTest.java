/*
 * Tests the preview screen with files written by SelectRecordingContentActivityTest.writeFiles. A
 * three-page PDF is stepped through with the previous and next buttons, and a video loads only
 * once storage permission is granted. preview() writes the files into the app's external "media"
 * dir and opens the named one with the given type number.
 */
package obsanor.vcamp.vkinny.Preview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Application;

import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.SelectRecordingContent.SelectRecordingContentActivityTest;
import obsanor.vcamp.vkinny.Utils.videoPlayer.CustomExoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens one of the written files (a PDF of three pages) as content of the given type. */
    private ActivityController<PreviewActivity> preview(int type, String name) throws Exception {
        // writeFiles returns the folder it filled, and the name picks one file in it.
        File file = new File(SelectRecordingContentActivityTest.writeFiles(new File(app.getExternalFilesDir(null), "media"), 3), name);
        return Robolectric.buildActivity(PreviewActivity.class, PreviewActivity.newIntent(app, type, file.getAbsolutePath())).setup();
    }

    @Test
    public void pdfIsPreviewedPageByPageAndKeepsItsPage() throws Exception {
        ActivityController<PreviewActivity> controller = preview(3, "slides.pdf");
        PreviewActivity activity = controller.get();
        // On the first page, previous is disabled and next is enabled.
        assertFalse(activity.findViewById(R.id.previous).isEnabled());
        assertTrue(activity.findViewById(R.id.next).isEnabled());

        // three pages: two steps reach the last one
        activity.findViewById(R.id.next).performClick();
        assertTrue(activity.findViewById(R.id.next).isEnabled());
        activity.findViewById(R.id.next).performClick();
        assertFalse(activity.findViewById(R.id.next).isEnabled());
        assertTrue(activity.findViewById(R.id.previous).isEnabled());

        // the page index survives recreation
        activity = controller.recreate().get();
        assertFalse(activity.findViewById(R.id.next).isEnabled());
        activity.findViewById(R.id.previous).performClick();
        assertTrue(activity.findViewById(R.id.next).isEnabled());
    }

    @Test
    public void aVideoWaitingForTheStoragePermissionLoadsOnceItIsGranted() throws Exception {
        ActivityController<PreviewActivity> controller = preview(1, "clip.mp4");
        CustomExoPlayerView video = controller.get().findViewById(R.id.video);
        // Without the permission, no media item is set on the player.
        assertNull(video.getPlayer().getCurrentMediaItem());

        // the permission dialog pauses the screen; back from it with the permission
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Pausing then resuming is what returning from the permission dialog does; with the
        // permission now granted, the resume loads the video.
        controller.pause().resume();
        assertNotNull(video.getPlayer().getCurrentMediaItem());
    }
}
