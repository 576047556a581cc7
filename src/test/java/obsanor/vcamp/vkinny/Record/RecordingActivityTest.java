/*
 * Drives the recording flow end to end under Robolectric against the test server: a recording
 * screen over a two-page PDF, an image and a video, its one-time tutorial, drawing, paging, a
 * short recording and the check screen that follows. The framework launches no activity here; each
 * started intent is read from a shadow and built by hand, so the steps must run in the order
 * shown. The static helpers click a view and then flush the main looper, read the page counter,
 * and send one touch stroke.
 */
package obsanor.vcamp.vkinny.Record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.SelectRecordingContent.SelectRecordingContentActivityTest;
import obsanor.vcamp.vkinny.model.LineItem;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Wait;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import stubshadows.ShadowMediaProjection;
import stubshadows.ShadowMediaProjectionManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMediaProjectionManager.class, ShadowMediaProjection.class})
public class RecordingActivityTest {
    @Rule
    public final TestServer.Running server = new TestServer.Running();

    @Before
    public void setUp() {
        TestServer.login("alice", "alice123");
    }

    // Idling the main looper after the click runs whatever the click posted, so the next assertion
    // sees the updated screen.
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String page(Activity activity) {
        return ((TextView) activity.findViewById(R.id.page)).getText().toString();
    }

    // Returns only whether the view accepted the ACTION_DOWN at (10, 10); the move to (60, 40) and
    // the lift at (90, 80) are sent either way, 10 ms apart in event time, so an accepted down
    // always gets a complete stroke.
    private static boolean stroke(View drawing) {
        boolean taken = drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 80, 0));
        return taken;
    }

    @Test
    public void recordingOverPdfImageAndVideoReachesTheCheckScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = SelectRecordingContentActivityTest.writeFiles(new File(app.getExternalFilesDir(null), "media"), 2);
        ArrayList<LineItem> items = new ArrayList<>();
        // The items point at the files written by the content-selection test, and the values 3, 2
        // and 1 match the types that test expects for a PDF, an image and a video; setPageCount(2)
        // matches the two PDF pages written.
        items.add(new LineItem(false, -1, 0, "slides.pdf", "1", "", null, null, 3, new File(dir, "slides.pdf").getPath()));
        items.get(0).setPageCount(2);
        items.add(new LineItem(false, 0, 0, "photo.png", "2", "", null, null, 2, new File(dir, "photo.png").getPath()));
        items.add(new LineItem(false, 0, 0, "clip.mp4", "3", "", null, "00:02", 1, new File(dir, "clip.mp4").getPath()));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer has to exist for the later check that no sensor listener is registered
        // to mean anything.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        // First time the tutorial shows first; with the permissions granted beforehand, the camera and
        // recorder are still set up, though no permission answer comes.
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class,
                RecordingActivity.newIntent(app, "Trip", items, "")).setup().get();
        // On its first run the recording screen starts the tutorial before anything else.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordHelpActivity.class.getName(), help.getComponent().getClassName());
        RecordHelpActivity helpActivity = Robolectric.buildActivity(RecordHelpActivity.class, help).setup().get();
        ((ViewPager) helpActivity.findViewById(R.id.viewpager)).setCurrentItem(2);
        click(helpActivity, R.id.start_button);
        assertTrue(helpActivity.isFinishing());

        // One stroke on the PDF page: the drawing takes it only while the palette is on.
        RecordContentPagerAdapter pages = (RecordContentPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
        View drawing = pages.getCurrentFragment().getView().findViewById(R.id.drawing);
        // Before the palette is turned on, the drawing declines the touch.
        assertFalse(stroke(drawing));
        click(activity, R.id.pallete);
        assertTrue(stroke(drawing));

        // The arrows step through the PDF's pages, then the image and the video.
        assertEquals("1 / 4", page(activity));
        // The counter shows four pages because the two-page PDF counts one page each, followed by
        // the image and the video, so three right-arrow presses reach the last page and disable
        // the right arrow.
        click(activity, R.id.right_arrrow);
        assertEquals("2 / 4", page(activity));
        click(activity, R.id.right_arrrow);
        click(activity, R.id.right_arrrow);
        assertEquals("4 / 4", page(activity));
        assertFalse(activity.findViewById(R.id.right_arrrow).isEnabled());
        // The video page leaves the player's orientation detection off, so turning the device does not
        // rotate the landscape-locked recording screen.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // The recreated PDF page comes back on the page it last showed, so the counter and the arrows stay
        // in step down to page 1.
        click(activity, R.id.left_arrrow);
        // From page 4 the first two left presses go through the image back to the PDF's last page,
        // which must read 2 / 4, not 1 / 4.
        click(activity, R.id.left_arrrow);
        assertEquals("2 / 4", page(activity));
        click(activity, R.id.left_arrrow);
        assertEquals("1 / 4", page(activity));
        assertFalse(activity.findViewById(R.id.left_arrrow).isEnabled());

        // Record: screen-capture consent, 3 s countdown, then stop after the first second.
        ToggleButton record = activity.findViewById(R.id.record);
        record.performClick();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, new Intent());
        // Four seconds of simulated time cover the three-second countdown and one second of
        // recording; Wait.until then polls until the button is usable again before the second
        // click stops it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Wait.until(record::isEnabled);
        record.performClick();
        assertTrue(activity.isFinishing());

        Intent checkIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordCheckActivity.class.getName(), checkIntent.getComponent().getClassName());
        String path = checkIntent.getStringExtra("EXTRA_FILE_PATH");
        // The output file name ends with the title passed in the intent, here Trip.
        assertTrue(path, path.endsWith("_Trip.mp4"));

        // Check screen: rename the file (the shadow recorder writes none), then record again.
        new File(path).createNewFile();
        // Built from the intent the recording screen started, so the check screen reads the same
        // file path.
        RecordCheckActivity check = Robolectric.buildActivity(RecordCheckActivity.class, checkIntent).setup().get();
        click(check, R.id.modify);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title_edit)).setText("Trip2");
        dialog.findViewById(R.id.second_btn_textview).performClick();
        // The rename replaces only the title segment and keeps the part of the name before it.
        File renamed = new File(path.replace("_Trip.mp4", "_Trip2.mp4"));
        assertTrue(renamed.exists());
        assertEquals(renamed.getName(), ((TextView) check.findViewById(R.id.filename)).getText().toString());
        assertEquals("Trip2", ((TextView) check.findViewById(R.id.title)).getText().toString());

        while (shadowOf(check).getNextStartedActivity() != null) ;   // leaves the platform's own screens behind
        // The queue was just drained, so the next started activity read below is the one this
        // click starts.
        click(check, R.id.rerecord);
        RecordingActivity again = Robolectric.buildActivity(RecordingActivity.class,
                shadowOf(check).getNextStartedActivity()).setup().get();
        assertEquals("1 / 4", page(again));
        // A second recording starts back on page 1 and does not show the tutorial again.
        assertNull("the tutorial shows once", shadowOf(again).getNextStartedActivity());
    }
}
