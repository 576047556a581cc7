/*
 * End-to-end tests of composing and sending from SendMessageActivity against the test server rule.
 * They cover a message to a picked receiver, an evaluation request with two category levels, a URL
 * with an expiry date, a category picker and refusals of incomplete input. Each test builds one
 * activity at a time with Robolectric, takes the intent the previous one started through start,
 * and feeds results back with receiveResult, so screens are chained by hand. row, find and layout
 * search the laid-out view tree by visible text, and Wait.until polls for work the app finishes
 * asynchronously.
 */
package obsanor.vcamp.vkinny.Create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Comment.Input.InputCommentActivity;
import obsanor.vcamp.vkinny.Evaluation.EvaluationResultActivity;
import obsanor.vcamp.vkinny.Evaluation.SeclectEvaluator.SelectEvaluatorActivity;
import obsanor.vcamp.vkinny.Main.MainActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.SelectReceiver.SelectReceiverActivity;
import obsanor.vcamp.vkinny.SelectVideo.SelectVideoActivity;
import obsanor.vcamp.vkinny.VideoDetail.VideoDetailActivity;
import obsanor.vcamp.vkinny.model.Member;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Uploads;
import obsanor.vcamp.vkinny.testing.Wait;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendMessageActivityTest {
    @Rule
    public final TestServer.Running server = new TestServer.Running();

    @Before
    public void setUp() {
        // Every test begins logged in as the sending account; later steps log in as the receiving
        // account to check delivery.
        TestServer.login("alice", "alice123");
    }

    @Test
    public void messageSentByAliceReachesBobsReceivedListWithHerComment() throws Exception {
        // Only one video is uploaded, which pickVideo relies on when it waits for a one-item list.
        Uploads.uploadVideo("Quarterly pitch");
        SelectReceiverActivity select = Robolectric.buildActivity(SelectReceiverActivity.class,
                SelectReceiverActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView tree = select.findViewById(R.id.member_recycler);
        // The member tree loads from the server, so the first row is awaited before any click.
        Wait.until(() -> row(tree, "Head Office") != null);
        for (String group : new String[]{"Head Office", "Sales", "Sales Team 1"}) {
            // Each click on a group name must bring up the next level, because row only finds rows
            // already in the list; the loop walks three levels down to the receiver.
            row(tree, group).findViewById(R.id.name).performClick();
        }
        row(tree, "Bob Lee").performClick();
        // header_next starts SendMessageActivity with the chosen receiver, and start asserts that
        // class name.
        select.findViewById(R.id.header_next).performClick();

        SendMessageActivity send = start(select, SendMessageActivity.class);
        pickVideo(send);
        write(send, "Hello Bob", "Please watch this.");
        // The send button shows a dialog, and only that dialog's ok_textview submits.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_textview).performClick();
        Wait.until(send::isFinishing);
        assertEquals(send.getString(R.string.myvideo_msg_success), ShadowToast.getTextOfLatestToast());

        // alice comments on it from her sent list (page 2, where the app goes after sending)
        MainActivity sent = start(send, MainActivity.class);
        RecyclerView sentList = sent.findViewById(R.id.recycler);
        Wait.until(() -> row(sentList, "Hello Bob") != null);
        row(sentList, "Hello Bob").performClick();
        // Clicking the sent row starts the detail screen for result with EXTRA_ID. That id is
        // reused to open the comment input directly as a MESSAGE comment.
        int sentSeq = shadowOf(sent).getNextStartedActivityForResult().intent.getIntExtra("EXTRA_ID", -1);
        InputCommentActivity input = Robolectric.buildActivity(InputCommentActivity.class, new Intent(sent, InputCommentActivity.class)
                .putExtra(InputCommentActivity.EXTRA_ID, sentSeq).putExtra(InputCommentActivity.EXTRA_COMMENT_TYPE, "MESSAGE")).setup().get();
        ((EditText) input.findViewById(R.id.input_comment_edittext)).setText("Any questions?");
        input.findViewById(R.id.comment_save_textview).performClick();
        Wait.until(input::isFinishing);

        // Switching the login makes the next MainActivity load the receiving account's lists; the
        // received item is expected on page 3.
        TestServer.login("bob", "bob123");
        MainActivity received = Robolectric.buildActivity(MainActivity.class,
                MainActivity.newIntent(RuntimeEnvironment.getApplication(), 3)).setup().get();
        RecyclerView receivedList = received.findViewById(R.id.recycler);
        Wait.until(() -> row(receivedList, "Hello Bob") != null);
        // A comment count of "1" counts the comment added from the sending side.
        assertEquals("1", ((TextView) row(receivedList, "Hello Bob").findViewById(R.id.comment_count_textview)).getText().toString());
        row(receivedList, "Hello Bob").performClick();
        VideoDetailActivity detail = start(received, VideoDetailActivity.class);
        // The comment text must appear somewhere in the detail screen's view tree.
        Wait.until(() -> find(detail.getWindow().getDecorView(), "Any questions?") != null);
    }

    @Test
    public void evaluationRequestWithTwoCategoryLevelsReachesDaveAndShowsItsResult() throws Exception {
        Uploads.uploadVideo("Demo take");
        SelectEvaluatorActivity evaluators = Robolectric.buildActivity(SelectEvaluatorActivity.class,
                SelectEvaluatorActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView tree = evaluators.findViewById(R.id.member_recycler);
        Wait.until(() -> row(tree, "Head Office") != null);
        // Opens the top group and then its training group to reach the evaluator's row.
        row(tree, "Head Office").findViewById(R.id.name).performClick();
        row(tree, "Training").findViewById(R.id.name).performClick();
        row(tree, "Dave Choi").performClick();
        evaluators.findViewById(R.id.header_next).performClick();

        SendMessageActivity send = start(evaluators, SendMessageActivity.class);
        pickVideo(send);
        send.findViewById(R.id.select_button).performClick();
        // performItemClick takes the same value as position and row id; position 1 chooses the
        // category noted.
        listDialog().getListView().performItemClick(null, 1, 1); // Sales pitch
        // The second category level appears only after a first-level choice.
        Wait.until(() -> send.findViewById(R.id.sub_category_layout).getVisibility() == View.VISIBLE);
        send.findViewById(R.id.sub_select_button).performClick();
        listDialog().getListView().performItemClick(null, 2, 2); // Closing
        write(send, "Rate my demo", "Two minutes.");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_textview).performClick();
        // For an evaluation request, success is checked through the toast rather than by the
        // screen finishing.
        Wait.until(() -> send.getString(R.string.evaluate_check_success).equals(ShadowToast.getTextOfLatestToast()));

        TestServer.login("dave", "dave123");
        // MainActivity is opened on page 6, where the evaluator's request row is expected.
        MainActivity list = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent(RuntimeEnvironment.getApplication(), 6)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler);
        Wait.until(() -> row(rows, "Rate my demo") != null);
        row(rows, "Rate my demo").performClick();
        Intent open = shadowOf(list).peekNextStartedActivityForResult().intent;
        // Calls completeEvaluation on the test server with the row's EXTRA_ID and the values 3, 4
        // and 1, before the detail screen is built.
        server.get().completeEvaluation(open.getIntExtra("EXTRA_ID", -1), 3, 4, 1);
        VideoDetailActivity detail = start(list, VideoDetailActivity.class);
        // The detail screen shows both category levels joined by " > ".
        Wait.until(() -> find(detail.getWindow().getDecorView(), "Sales pitch > Closing") != null);
        detail.findViewById(R.id.option_button).performClick();
        EvaluationResultActivity result = start(detail, EvaluationResultActivity.class);
        // The result screen must show the text "8 / 10" and a "Time keeping" entry.
        Wait.until(() -> find(result.getWindow().getDecorView(), "8 / 10") != null);
        assertNotNull(find(result.getWindow().getDecorView(), "Time keeping"));
    }

    @Test
    public void urlIsCreatedWithAnExpiryDateAndDeleted() throws Exception {
        Uploads.uploadVideo("Launch clip");
        SendMessageActivity send = Robolectric.buildActivity(SendMessageActivity.class,
                SendMessageActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        pickVideo(send);
        // the framework's clock under Robolectric starts at midnight; give it the app's (real) time
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        send.findViewById(R.id.date_layout).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Chooses 15 January (month 0) of next year, so the expiry date lies in the future
        // whenever the test runs.
        date.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-looper work so the date choice reaches the views before sending.
        shadowOf(Looper.getMainLooper()).idle();
        write(send, "Launch offer", "See our launch.");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_textview).performClick();
        // A URL send ends by starting another activity, and no toast is expected.
        Wait.until(() -> shadowOf(send).peekNextStartedActivity() != null);
        assertNull(ShadowToast.getTextOfLatestToast());

        // Builds the screen the send started, which lists the created URLs.
        MainActivity urls = start(send, MainActivity.class);
        RecyclerView rows = urls.findViewById(R.id.recycler);
        Wait.until(() -> row(rows, "Launch offer") != null);
        row(rows, "Launch offer").performClick();
        Intent open = shadowOf(urls).getNextStartedActivityForResult().intent;
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, open).setup().get();
        Wait.until(() -> detail.findViewById(R.id.url_delete_button).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.url_delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.second_btn_textview).performClick();
        Wait.until(detail::isFinishing);
        // The detail screen's result code and data are handed back to the list by hand, as they
        // would be when it finishes.
        shadowOf(urls).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        String none = urls.getString(R.string.main_list_count, 0);
        // The list counts as empty when the row is gone and the count text for zero items is
        // shown.
        Wait.until(() -> row(rows, "Launch offer") == null && find(rows, none) != null);
    }

    @Test
    public void categoryLevelsOfferTheParentsSubcategoriesAndADismissLeavesNoChoice() {
        // Opened directly with page 6, an empty member list and null, without going through the
        // member tree.
        SendMessageActivity send = Robolectric.buildActivity(SendMessageActivity.class, SendMessageActivity.newIntent(
                RuntimeEnvironment.getApplication(), 6, new ArrayList<Member>(), null)).setup().get();
        String first = send.getString(R.string.evaluate_category_alert1);
        // Asking for a subcategory before choosing a category only gives the alert1 toast.
        send.findViewById(R.id.sub_select_button).performClick();
        assertEquals(first, ShadowToast.getTextOfLatestToast());

        send.findViewById(R.id.select_button).performClick();
        listDialog().getListView().performItemClick(null, 2, 2); // Product demo
        Wait.until(() -> send.findViewById(R.id.sub_category_layout).getVisibility() == View.VISIBLE);
        send.findViewById(R.id.sub_select_button).performClick();
        ListAdapter subs = listDialog().getListView().getAdapter();
        // The category at position 2 has two subcategories, and the one at position 1 is
        // "Walkthrough".
        assertEquals(2, subs.getCount());
        assertEquals("Walkthrough", subs.getItem(1).toString());
        listDialog().getListView().performItemClick(null, 1, 1);
        assertEquals("Walkthrough", text(send, R.id.sub_category_textview));

        send.findViewById(R.id.select_button).performClick();
        // Cancelling the category dialog clears both levels and hides the second one, so the
        // subcategory button toasts again.
        listDialog().cancel();
        assertEquals("", text(send, R.id.category_textview));
        assertEquals("", text(send, R.id.sub_category_textview));
        assertEquals(View.GONE, send.findViewById(R.id.sub_category_layout).getVisibility());
        ShadowToast.reset();
        send.findViewById(R.id.sub_select_button).performClick();
        assertEquals(first, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noVideoEmptyTitleOrEmptyContentIsRefused() throws Exception {
        Uploads.uploadVideo("Any clip");
        SendMessageActivity send = Robolectric.buildActivity(SendMessageActivity.class, SendMessageActivity.newIntent(
                RuntimeEnvironment.getApplication(), 1, new ArrayList<Member>(), null)).setup().get();
        // Each case gives a title, the content and the name of the string resource expected as the
        // toast. The first case runs before any video is picked.
        String[][] cases = {{"Title", "Text", "myvideo_msg_videohint"}, {" ", "Text", "common_msg_titlehint"}, {"Title", "  ", "common_msg_contenthint"}};
        for (String[] c : cases) {
            // A video is picked once after the first case, so the later cases can fail only on the
            // title or the content.
            if (!c[2].equals("myvideo_msg_videohint") && text(send, R.id.select_video_textview).isEmpty()) {
                pickVideo(send);
            }
            // Reset so the check below sees no dialog unless this send attempt opened one.
            ShadowDialog.reset();
            write(send, c[0], c[1]);
            // Looks up the expected string by its name; the name also serves as the assertion
            // message.
            assertEquals(c[2], send.getString(send.getResources().getIdentifier(c[2], "string", send.getPackageName())), ShadowToast.getTextOfLatestToast());
            // A refused send opens no confirmation dialog.
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    /** Picks the uploaded video through SelectVideoActivity, as select_video_button does. */
    static void pickVideo(SendMessageActivity send) {
        send.findViewById(R.id.select_video_button).performClick();
        // The picker's start intent is kept so it can be passed back as the request in
        // receiveResult.
        Intent pick = shadowOf(send).getNextStartedActivity();
        SelectVideoActivity picker = Robolectric.buildActivity(SelectVideoActivity.class, pick).setup().get();
        ListView videos = picker.findViewById(R.id.video_listview);
        // Waits for the video list to load with exactly one item, the video the test uploaded.
        Wait.until(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 1);
        videos.performItemClick(null, 0, 0);
        // send_layout confirms the pick, which gives the picker its result intent.
        picker.findViewById(R.id.send_layout).performClick();
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    static void write(SendMessageActivity send, String title, String content) {
        ((EditText) send.findViewById(R.id.title_edittext)).setText(title);
        ((EditText) send.findViewById(R.id.content_edittext)).setText(content);
        // Taps send; valid input brings up the confirmation dialog, and invalid input gives a
        // toast instead.
        send.findViewById(R.id.send_layout).performClick();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static AlertDialog listDialog() {
        // Polls because the list dialog may open only after its items have loaded.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Builds the activity that the given one started last. */
    static <T extends Activity> T start(Activity from, Class<T> type) {
        // Takes the next started intent, so calling start twice on one activity returns successive
        // starts.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The row of a list that shows the text, after a layout pass. */
    public static View row(ViewGroup list, String text) {
        // Lays out the whole window first, since a RecyclerView creates its rows only during
        // layout.
        layout((Activity) list.getContext());
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the direct child of the list rather than the matching TextView, so callers
            // click the whole row.
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    public static View find(View v, String text) {
        // Depth-first search for an exact whole-text match, returning the first match in child
        // order.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void layout(Activity a) {
        // Runs pending main-looper work so adapter updates are applied before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        // A fixed 1080 by 4000 size gives the views real bounds; a list creates only the rows that
        // fit into them.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }
}
