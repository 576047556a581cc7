/*
 * Drives the inquiry detail screen end to end against the test server. setUp logs in as alice,
 * posts one inquiry through InquiryModel, opens InquiryDetailActivity with that inquiry's seq as
 * the "ID" extra, and waits until the comment list has an adapter. Robolectric only records the
 * activities a screen starts, so chooseMenu and inputComment act for the user: they work the popup
 * menus and the comment input screen, then feed the result back into the detail activity by hand.
 * One test checks the shown fields, an edit with an attachment and the deletion; the other writes,
 * edits and deletes a comment and checks the count handed back on leaving.
 */
package obsanor.vcamp.vkinny.Inquiry.Detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Comment.Input.InputCommentActivity;
import obsanor.vcamp.vkinny.Inquiry.InquiryActivityTest;
import obsanor.vcamp.vkinny.Inquiry.Message.InquiryMessageActivity;
import obsanor.vcamp.vkinny.Network.model.InquiryModel;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.model.Comment;
import obsanor.vcamp.vkinny.model.Inquiry;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Wait;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class InquiryDetailActivityTest {
    @Rule
    public final TestServer.Running server = new TestServer.Running();
    private InquiryDetailActivity detail;

    /** Starting point: alice has written one inquiry, through the app's InquiryModel. */
    @Before
    public void setUp() {
        TestServer.login("alice", "alice123");
        // answer receives either the InquiryInfo on success or a "code message" String on error;
        // the cast at the intent below assumes success, so an error answer ends setUp with a
        // ClassCastException.
        AtomicReference<Object> answer = new AtomicReference<>();
        new InquiryModel().inputInquiry("Upload fails", "It stops at 90%.", new InquiryModel.InquiryInfoCallbackListener() {
            public void onSuccess(Inquiry.InquiryInfo info) { answer.set(info); }
            public void onError(int code, String message) { answer.set(code + " " + message); }
        });
        // The model answers through its callback, so setUp blocks on Wait.until until one of the
        // two callbacks has filled answer.
        Wait.until(() -> answer.get() != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InquiryDetailActivity.class)
                .putExtra("ID", ((Inquiry.InquiryInfo) answer.get()).seq);
        // setup() takes the activity through create, start and resume, so the screen begins
        // loading the inquiry named by "ID".
        detail = Robolectric.buildActivity(InquiryDetailActivity.class, intent).setup().get();
        // The tests read rows and headers from the adapter, so setUp does not return until the
        // screen has set one on its list.
        Wait.until(() -> adapter() != null);
    }

    /**
     * Returns null before the screen sets its adapter; the tests compare the returned objects by
     * identity to notice when the screen replaces its adapter after a reload.
     */
    private InquiryCommentAdapter adapter() {
        return (InquiryCommentAdapter) ((StickyListHeadersListView) detail.findViewById(R.id.inquiry_detail_listview)).getAdapter();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Opens the popup menu of an anchor and picks its item 0 (edit) or 1 (delete). */
    private void chooseMenu(View anchor, int item) {
        // The click opens the anchor's popup menu; the latest popup is then walked down through
        // first children until the ListView holding the menu items, which is clicked with position
        // and id both equal to item.
        anchor.performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = window.getContentView();
        while (!(content instanceof ListView)) {
            content = ((ViewGroup) content).getChildAt(0);
        }
        ((ListView) content).performItemClick(null, item, item);
    }

    /** Runs an InputCommentActivity request of the detail screen with the given text. */
    private void inputComment(String contents) {
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        // 1003 is the request code the detail screen uses to open comment input, both for a new
        // comment and for editing one in these tests.
        assertEquals(1003, request.requestCode);
        InputCommentActivity input = Robolectric.buildActivity(InputCommentActivity.class, request.intent).setup().get();
        ((EditText) input.findViewById(R.id.input_comment_edittext)).setText(contents);
        input.findViewById(R.id.comment_save_textview).performClick();
        // Saving finishes the input screen only after its request answers, so the wait comes
        // before its result code and intent are handed to the detail screen as onActivityResult
        // would receive them.
        Wait.until(input::isFinishing);
        shadowOf(detail).receiveResult(request.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    @Test
    public void showsTheInquiryThenEditsAndDeletesIt() throws Exception {
        // Title and message are those posted in setUp; the writer line must contain alice's
        // display name from the server's data.
        assertEquals("Upload fails", text(detail.getWindow().getDecorView(), R.id.inquiry_title_textview));
        assertEquals("It stops at 90%.", text(detail.getWindow().getDecorView(), R.id.message_textview));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.writor_textview).contains("Alice Kim"));
        // The inquiry was posted without a file, so its image view starts hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.inquiry_imageview).getVisibility());

        // Item 0 of the more menu is edit; it opens the write screen for result with request code
        // 1004, prefilled with the current title.
        chooseMenu(detail.findViewById(R.id.more_layout), 0);
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(1004, edit.requestCode);
        InquiryMessageActivity message = Robolectric.buildActivity(InquiryMessageActivity.class, edit.intent).setup().get();
        EditText title = message.findViewById(R.id.title_edittext);
        assertEquals("Upload fails", title.getText().toString());
        title.setText("Upload fails on Wi-Fi");
        // Storage permissions are granted before attaching, since the screen reads the picked
        // file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 1024-byte file is well under the 5 MiB limit tested in InquiryActivityTest.
        InquiryActivityTest.attach(message, "screen.png", 1024);
        message.findViewById(R.id.send_layout).performClick();
        Wait.until(message::isFinishing);
        shadowOf(detail).receiveResult(edit.intent, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());
        // The detail reloads after the edit result arrives, so the test waits for the new title
        // before checking that the attached image is now shown.
        Wait.until(() -> text(detail.getWindow().getDecorView(), R.id.inquiry_title_textview).equals("Upload fails on Wi-Fi"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.inquiry_imageview).getVisibility());

        // Item 1 is delete; it asks in a dialog whose second button confirms, after which the
        // screen finishes with RESULT_OK.
        chooseMenu(detail.findViewById(R.id.more_layout), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.second_btn_textview).performClick();
        Wait.until(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void commentsAreWrittenEditedAndDeleted() {
        // Rows and headers are built against the wrapped inner list as their parent, as the sticky
        // list would build them.
        ViewGroup list = ((StickyListHeadersListView) detail.findViewById(R.id.inquiry_detail_listview)).getWrappedList();
        // Writing a comment makes the screen set a new adapter, so the old one is kept to wait for
        // that change.
        InquiryCommentAdapter before = adapter();
        // getHeaderView builds a fresh header, and its write button starts the comment input
        // request.
        adapter().getHeaderView(0, null, list).findViewById(R.id.write_comment_button).performClick();
        inputComment("Which network?");
        Wait.until(() -> adapter() != before);
        assertEquals("Which network?", ((Comment.CommentInfo) adapter().getItem(0)).contents);
        // The header counts comments: "Comments 1" after one is written.
        assertEquals("Comments 1", text(adapter().getHeaderView(0, null, list), R.id.comment_count_textview));

        chooseMenu(adapter().getView(0, null, list).findViewById(R.id.comment_more_imageview), 0);
        inputComment("Which network do you use?");
        assertEquals("Which network do you use?", ((Comment.CommentInfo) adapter().getItem(0)).contents);

        InquiryCommentAdapter written = adapter();
        // Unlike the inquiry, a comment is deleted straight from its menu with no confirmation
        // dialog, so the test only waits for the adapter to be replaced.
        chooseMenu(adapter().getView(0, null, list).findViewById(R.id.comment_more_imageview), 1);
        Wait.until(() -> adapter() != written);
        // With no comments left, row 0 is no longer a comment row and has no message view.
        assertNull(adapter().getView(0, null, list).findViewById(R.id.comment_message_textview));
        assertEquals("Comments 0", text(adapter().getHeaderView(0, null, list), R.id.comment_count_textview));

        // Back returns the updated inquiry in the "COMMENT" extra, whose commentTotalCount drops
        // to 0 after the deletion.
        detail.findViewById(R.id.back_layout).performClick();
        Inquiry.InquiryInfo back = (Inquiry.InquiryInfo) shadowOf(detail).getResultIntent().getSerializableExtra("COMMENT");
        assertEquals(0, back.commentTotalCount);
    }
}
