/*
 * Tests the inquiry list and the write screen against the test server, with alice logged in and
 * storage permissions granted in setUp. attach acts as the image picker: it creates a file of the
 * requested size in the cache directory and returns its file Uri as the pick result, and
 * InquiryDetailActivityTest reuses it. The tests cover writing an inquiry with an image and
 * opening it from the list, the write screen's input checks, and paging again after a pull to
 * refresh, where Items.RequestLog counts the requests made for each page.
 */
package obsanor.vcamp.vkinny.Inquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Inquiry.Detail.InquiryDetailActivity;
import obsanor.vcamp.vkinny.Inquiry.Message.InquiryMessageActivity;
import obsanor.vcamp.vkinny.Main.Items;
import obsanor.vcamp.vkinny.Network.NifInquiry;
import obsanor.vcamp.vkinny.Network.core.VkinnyNif;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.model.Inquiry;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Wait;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;

import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InquiryActivityTest {
    @Rule
    public final TestServer.Running server = new TestServer.Running();

    @Before
    public void setUp() {
        TestServer.login("alice", "alice123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Clicking attach must start an ACTION_PICK for result; setLength only sizes the file, so any
     * size can be tested without writing content, and the name carries the extension that the type
     * check sees.
     */
    public static void attach(InquiryMessageActivity message, String name, long size) throws Exception {
        message.findViewById(R.id.attach_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(message).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File file = new File(message.getCacheDir(), name);
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(size);
        }
        // Delivers the pick with RESULT_OK and the file Uri as data, as a gallery answer would.
        shadowOf(message).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void inquiryWrittenWithAnImageAppearsInTheListAndOpensItsDetail() throws Exception {
        InquiryActivity list = Robolectric.buildActivity(InquiryActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.inquiry_listview);
        // One adapter row while the empty layout shows means there are no inquiries yet; the
        // paging test shows the list counts a footer row.
        Wait.until(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_layout).getVisibility());

        list.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult write = shadowOf(list).getNextStartedActivityForResult();
        // 1001 is the request code for writing a new inquiry.
        assertEquals(1001, write.requestCode);
        InquiryMessageActivity message = Robolectric.buildActivity(InquiryMessageActivity.class, write.intent).setup().get();
        ((EditText) message.findViewById(R.id.title_edittext)).setText("Upload fails");
        ((EditText) message.findViewById(R.id.content_edittext)).setText("The upload stops at 90%.");
        // Exactly 5 * 1024 * 1024 = 5,242,880 bytes is accepted, while the other test shows one
        // byte more is refused, so the limit includes 5 MiB itself.
        attach(message, "screen.png", 5 * 1024 * 1024);
        assertEquals(new File(message.getCacheDir(), "screen.png").getPath(), text(message, R.id.attach_file_edittext));
        message.findViewById(R.id.send_layout).performClick();
        Wait.until(message::isFinishing);
        assertEquals(message.getString(R.string.settings_inquiry_success), ShadowToast.getTextOfLatestToast());

        // Handing the write screen's result to the list makes it reload; a count of 2 is the new
        // inquiry plus the footer.
        shadowOf(list).receiveResult(write.intent, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());
        Wait.until(() -> listView.getAdapter().getCount() == 2);
        ListAdapter adapter = listView.getAdapter();
        View row = adapter.getView(0, null, listView);
        assertEquals("Upload fails", ((TextView) row.findViewById(R.id.inquiry_title_textview)).getText().toString());
        // Row 0 is the new inquiry, and it shows a photo mark because it was written with an
        // image.
        assertEquals(View.VISIBLE, row.findViewById(R.id.photo_imageview).getVisibility());

        // Clicking the row opens the detail screen with the inquiry's seq in "ID", the same extra
        // InquiryDetailActivityTest builds by hand.
        row.findViewById(R.id.item_layout).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(InquiryDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(((Inquiry.InquiryInfo) adapter.getItem(0)).seq, detail.intent.getIntExtra("ID", -1));
    }

    @Test
    public void refusesAnImageOver5MiBAGifAndAnEmptyTitleOrContent() throws Exception {
        InquiryMessageActivity message = Robolectric.buildActivity(InquiryMessageActivity.class).setup().get();
        // 5,242,881 bytes is one over the limit: the screen shows alert1 and leaves the attachment
        // field empty.
        attach(message, "big.png", 5 * 1024 * 1024 + 1);
        assertEquals(message.getString(R.string.settings_inquiry_alert1), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(message, R.id.attach_file_edittext));
        // A 10-byte file cannot fail the size check, so alert2 comes from the type, and the
        // upper-case ".GIF" is still caught.
        attach(message, "moving.GIF", 10);
        assertEquals(message.getString(R.string.settings_inquiry_alert2), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(message, R.id.attach_file_edittext));

        ((EditText) message.findViewById(R.id.content_edittext)).setText("text");
        // The empty title is refused before the content is looked at.
        message.findViewById(R.id.send_layout).performClick();
        assertEquals(message.getString(R.string.common_msg_titlehint), ShadowToast.getTextOfLatestToast());
        ((EditText) message.findViewById(R.id.title_edittext)).setText("title");
        ((EditText) message.findViewById(R.id.content_edittext)).setText("   ");
        // Content of only spaces counts as empty, and after both refusals the screen must still be
        // open.
        message.findViewById(R.id.send_layout).performClick();
        assertEquals(message.getString(R.string.common_msg_contenthint), ShadowToast.getTextOfLatestToast());
        assertFalse(message.isFinishing());
    }

    @Test
    public void aReloadedListPagesAgainFromPageTwo() throws Exception {
        // 23 inquiries are posted straight through the API, more than one page's worth.
        for (int i = 1; i <= 23; i++) {
            HashMap<String, RequestBody> parts = new HashMap<>();
            parts.put("title", VkinnyNif.createPart("Question " + i));
            parts.put("contents", VkinnyNif.createPart("text"));
            NifInquiry.api().inputInquiry(parts).execute();
        }
        // The log is started before the activity, so the list's requests pass through it.
        Items.RequestLog log = new Items.RequestLog(server.get().port());
        InquiryActivity activity = Robolectric.buildActivity(InquiryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.inquiry_listview);
        // 20 rows and the footer, then the 3 of page 2
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
        // Page 1 holds 20 rows, and selecting position 20, the footer, makes the list load page 2:
        // 23 rows plus the footer gives 24.
        list.setSelection(20);
        Wait.until(() -> list.getAdapter().getCount() == 24);

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        // Refresh must reset the list to page 1 (21 rows); if it kept its page count, the next
        // scroll would ask for page 3 and page 2 would be logged only once instead of twice.
        Items.pullToRefresh(swipe);
        Wait.until(() -> list.getAdapter().getCount() == 21);
        list.setSelection(20);
        Wait.until(() -> list.getAdapter().getCount() == 24);
        assertEquals(2, log.count("/question/questiones", 2));
        log.stop();
    }
}
