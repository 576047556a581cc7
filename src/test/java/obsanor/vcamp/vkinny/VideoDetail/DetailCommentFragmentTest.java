/*
 * Walks the comment list of a sent message's detail screen through loading, paging, writing,
 * editing, deleting and refreshing. Comments from another account are created through the comment
 * API, with TestServer.login switching sessions. New and edited comments go through the real input
 * screen, and the input helper feeds its result back to the detail screen. The row menu's edit and
 * delete listeners are called on the adapter directly. The final back press checks the comment
 * total and message seq handed back to the caller.
 */
package obsanor.vcamp.vkinny.VideoDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Comment.CommentListAdapter;
import obsanor.vcamp.vkinny.Comment.Input.InputCommentActivity;
import obsanor.vcamp.vkinny.Network.NifComment;
import obsanor.vcamp.vkinny.Main.Items;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.model.Comment;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Uploads;
import obsanor.vcamp.vkinny.testing.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailCommentFragmentTest {
    @Rule
    public final TestServer.Running server = new TestServer.Running();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh row view with no recycled view and reads one TextView, so it works whether or
     * not the ListView has laid out its children.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Writes or edits a comment on the real input screen the detail screen started, and hands its result back. */
    private static void input(VideoDetailActivity detail, Intent started, String text) {
        // Built from the intent the detail screen started, so it carries the extras the detail
        // screen chose for a new or edited comment.
        InputCommentActivity input = Robolectric.buildActivity(InputCommentActivity.class, started).setup().get();
        ((EditText) input.findViewById(R.id.input_comment_edittext)).setText(text);
        input.findViewById(R.id.comment_save_textview).performClick();
        Wait.until(input::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        // Hands the input screen's result intent to the detail screen's onActivityResult, as the
        // framework would on return.
        shadowOf(detail).receiveResult(started, Activity.RESULT_OK, shadowOf(input).getResultIntent());
    }

    @Test
    public void commentsAreReadPagedWrittenEditedAndDeleted() throws Exception {
        TestServer.login("alice", "alice123");
        // sendToBob is package-private in VideoDetailActivityTest and returns the sent message's
        // seq.
        int messageSeq = VideoDetailActivityTest.sendToBob(Uploads.uploadVideo("Clip"), "Hello Bob");
        TestServer.login("bob", "bob123");
        // Eleven comments from the other account, one more than the first page shows.
        for (int i = 1; i <= 11; i++) {
            NifComment.api().inputComment(messageSeq, "from bob " + i, "MESSAGE").execute();
        }
        TestServer.login("alice", "alice123");

        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, VideoDetailActivity.newIntent(app, 2, messageSeq, true)).setup().get();
        ListView list = detail.findViewById(R.id.comment_listview);
        TextView count = detail.findViewById(R.id.comment_count_textview);
        // Page 1 holds 10 of the 11 comments, newest first, so row 0 is number 11 while the count
        // label shows the total of 11.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals("from bob 11", row(list, 0, R.id.comment_message_textview));
        assertTrue(count.getText().toString(), count.getText().toString().contains("11"));
        // Others' comments offer no edit or delete menu.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.comment_more_imageview).getVisibility());

        // Scrolling near the end loads page 2 after the last comment shown.
        shadowOf(list).getOnScrollListener().onScroll(list, 0, 10, 10);
        shadowOf(list).getOnScrollListener().onScroll(list, 0, 10, 10);
        // Page 2 adds the one remaining comment, the oldest, at index 10.
        Wait.until(() -> list.getAdapter().getCount() == 11);
        assertEquals("from bob 1", row(list, 10, R.id.comment_message_textview));

        detail.findViewById(R.id.write_comment_button).performClick();
        input(detail, shadowOf(detail).getNextStartedActivityForResult().intent, "mine");
        // After a write the list reloads page 1: 10 rows with the new comment on top, and the
        // total becomes 11 + 1 = 12.
        Wait.until(() -> list.getAdapter().getCount() == 10 && row(list, 0, R.id.comment_message_textview).equals("mine"));
        assertTrue(count.getText().toString().contains("12"));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.comment_more_imageview).getVisibility());

        // The row's menu (a support PopupMenu, which Robolectric does not drive) calls these listeners.
        CommentListAdapter adapter = (CommentListAdapter) list.getAdapter();
        // Position 0 and the adapter's first item are the user's own comment.
        adapter.mItemClickListListener.onEdit(0, (Comment.CommentInfo) adapter.getItem(0));
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        input(detail, edit, "mine, edited");
        assertEquals("mine, edited", row(list, 0, R.id.comment_message_textview));

        adapter.mItemClickListListener.onDelete(0, (Comment.CommentInfo) adapter.getItem(0));
        // Deletion leaves 9 rows, and the total drops back to 11.
        Wait.until(() -> list.getAdapter().getCount() == 9);
        assertTrue(count.getText().toString().contains("11"));

        // A pull to refresh reloads page 1 with what others wrote meanwhile.
        TestServer.login("bob", "bob123");
        // Posted by the other account while this screen stays open.
        NifComment.api().inputComment(messageSeq, "bob again", "MESSAGE").execute();
        TestServer.login("alice", "alice123");
        SwipeRefreshLayout swipe = detail.findViewById(R.id.swipe_refresh_layout);
        Items.pullToRefresh(swipe);
        Wait.until(() -> list.getAdapter().getCount() > 0 && row(list, 0, R.id.comment_message_textview).equals("bob again"));
        // The refresh resets to a single page of 10 rows, with the newly posted comment first.
        assertEquals(10, list.getAdapter().getCount());

        detail.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // 11 from the other account + 1 own - 1 deleted + 1 new = 12.
        assertEquals(12, shadowOf(detail).getResultIntent().getIntExtra("COMMENT", -1));
        assertEquals(messageSeq, shadowOf(detail).getResultIntent().getIntExtra("ID", -1));
    }
}
