/*
 * Tests content selection for a recording: files written to disk are registered in a test
 * MediaStore provider, one PDF, one image and one video are ticked in the tabbed lists, and the
 * started recording intent is checked. writeFiles is public and static so the recording test
 * reuses the same files; addMedia inserts one row per file, and pick switches tab, lays out the
 * list and ticks a row.
 */
package obsanor.vcamp.vkinny.SelectRecordingContent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Record.RecordingActivity;
import obsanor.vcamp.vkinny.model.LineItem;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubshadows.MediaStoreProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SelectRecordingContentActivityTest {

    /**
     * Fills the common media columns from the file; the ID is the low 16 bits of the file name's
     * hash, so it is non-negative and the same for the same name. DURATION is set on every row,
     * whatever the table.
     */
    static void addMedia(Context context, Uri table, File file, String mime) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns._ID, String.valueOf(file.getName().hashCode() & 0xffff));
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.TITLE, file.getName());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, 1700000000L);
        row.put(MediaStore.Video.VideoColumns.DURATION, 2000L);
        context.getContentResolver().insert(table, row);
    }

    /** Small files written by the test: a PNG, a PDF of the given pages (PDFBox), and a bare MP4 header. */
    public static File writeFiles(File dir, int pdfPages) throws IOException {
        // The three files are written again on each call, into a directory created with any
        // missing parents.
        dir.mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "photo.png"));
        // try-with-resources closes the document after saving; pdfPages blank pages are added, so
        // 2 gives a two-page PDF.
        try (PDDocument pdf = new PDDocument()) {
            for (int i = 0; i < pdfPages; i++)
                pdf.addPage(new PDPage());
            pdf.save(new File(dir, "slides.pdf"));
        }
        Files.write(new File(dir, "clip.mp4").toPath(),
                new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
        return dir;
    }

    /**
     * The tab index doubles as the fragment's ARG_TYPE, so the fragment found is the one whose
     * type equals the tab passed.
     */
    private static void pick(SelectRecordingContentActivity activity, int tab, int row) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // Idling lets the pager create and attach the fragment for the new tab before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        ContentFragment fragment = (ContentFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ContentFragment && f.getArguments().getInt("ARG_TYPE") == tab).findFirst().get();
        RecyclerView list = fragment.getView().findViewById(R.id.recycler);
        // A RecyclerView creates no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition would find no row to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.check).performClick();
    }

    @Test
    public void pickedImagePdfAndVideoStartTheRecordingWithTheTitle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = writeFiles(new File(app.getExternalFilesDir(null), "media"), 2);
        // The provider is registered under the media authority before any insert, so the resolver
        // has somewhere to send the rows.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        addMedia(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(dir, "photo.png"), "image/png");
        addMedia(app, MediaStore.Files.getContentUri("external"), new File(dir, "slides.pdf"), "application/pdf");
        // A PDF row without name and title is left out instead of stopping the list.
        ContentValues nameless = new ContentValues();
        nameless.put(MediaStore.MediaColumns._ID, "7");
        nameless.put(MediaStore.MediaColumns.DATA, new File(dir, "slides.pdf").getAbsolutePath());
        nameless.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
        nameless.put(MediaStore.MediaColumns.DATE_MODIFIED, 1700000000L);
        // The nameless row goes into the same table as the named PDF, so the PDF list must skip it
        // and still show the named row at position 0.
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), nameless);
        addMedia(app, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(dir, "clip.mp4"), "video/mp4");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        SelectRecordingContentActivity activity = Robolectric.setupActivity(SelectRecordingContentActivity.class);
        pick(activity, ContentFragment.TYPE_PDF, 0);
        pick(activity, ContentFragment.TYPE_IMAGE, 1);   // row 0 is the date header
        pick(activity, ContentFragment.TYPE_VIDEO, 1);
        ((EditText) activity.findViewById(R.id.title_edit)).setText(" Trip ");
        activity.findViewById(R.id.next).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordingActivity.class.getName(), started.getComponent().getClassName());
        // The spaces around the typed title are trimmed.
        assertEquals("Trip", started.getStringExtra("EXTRA_TITLE"));
        ArrayList<LineItem> items = started.getParcelableArrayListExtra(RecordingActivity.EXTRA_ITEMS);
        // The items keep the order picked: the PDF (type 3, two pages), the image (type 2) and the
        // video (type 1), each with the absolute path of its file.
        assertEquals(3, items.size());
        assertEquals(3, items.get(0).type);
        assertEquals(2, items.get(0).pageCount);
        assertEquals(new File(dir, "slides.pdf").getAbsolutePath(), items.get(0).path);
        assertEquals(2, items.get(1).type);
        assertEquals(new File(dir, "photo.png").getAbsolutePath(), items.get(1).path);
        assertEquals(1, items.get(2).type);
        assertEquals(new File(dir, "clip.mp4").getAbsolutePath(), items.get(2).path);
    }
}
