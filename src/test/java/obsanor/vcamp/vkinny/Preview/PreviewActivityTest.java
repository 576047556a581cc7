package obsanor.vcamp.vkinny.Preview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.SelectRecordingContent.SelectRecordingContentActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Test
    public void pdfIsPreviewedPageByPageAndKeepsItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pdf = new File(SelectRecordingContentActivityTest.writeFiles(new File(app.getExternalFilesDir(null), "media"), 3), "slides.pdf");
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class,
                PreviewActivity.newIntent(app, 3, pdf.getAbsolutePath())).setup();
        PreviewActivity activity = controller.get();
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
}
