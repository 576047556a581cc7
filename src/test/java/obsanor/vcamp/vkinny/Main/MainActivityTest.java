/*
 * Robolectric tests drive the main screen against a running test server: its six list tabs and
 * their paging, push payloads that open a video detail, results coming back from that detail, the
 * notice popup, and the tabs and buttons controlled by the account's menu codes. Each test logs in
 * and seeds data through the server before it builds the activity. Lists arrive asynchronously, so
 * the tests wait on the recycler's adapter. setUp attaches a request log to the server's port and
 * tearDown stops it, so each test's request counts cover only that test.
 */
package obsanor.vcamp.vkinny.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Create.SendMessageActivity;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Evaluation.SeclectEvaluator.SelectEvaluatorActivity;
import obsanor.vcamp.vkinny.Intro.IntroActivity;
import obsanor.vcamp.vkinny.Notice.NoticeActivity;
import obsanor.vcamp.vkinny.Notification.NotificationActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Search.SearchActivity;
import obsanor.vcamp.vkinny.SelectReceiver.SelectReceiverActivity;
import obsanor.vcamp.vkinny.SelectRecordingContent.SelectRecordingContentActivity;
import obsanor.vcamp.vkinny.Setting.SettingActivity;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.VideoDetail.VideoDetailActivity;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Uploads;
import obsanor.vcamp.vkinny.testing.Wait;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Tab view ids in page order, so TABS[page - 1] maps pages 1 to 6, the numbers newIntent
     * takes, to their tab.
     */
    private static final int[] TABS = {R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_3, R.id.main_tab_4, R.id.main_tab_5, R.id.main_tab_6};

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final TestServer.Running server = new TestServer.Running();
    private Items.RequestLog log;

    @Before
    public void setUp() throws Exception {
        // A new log for each test, so requests from earlier tests never reach the counts.
        log = new Items.RequestLog(server.get().port());
    }

    @After
    public void tearDown() throws Exception {
        log.stop();
    }

    /**
     * Builds through setup (create, start, resume) and returns only once the recycler has an
     * adapter. Without that wait, an item count read right after would find no adapter and throw.
     */
    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        Wait.until(() -> recycler.getAdapter() != null);
        return activity;
    }

    @Test
    public void eachListShowsItsFirstPageAndLoadsTheNextOnScrollUntilTotalPage() throws Exception {
        // 21 items on every list: 20 a page, so two pages.
        Items.loginWithMenus("bob", "bob123");
        // These messages from bob fill alice's received list; only the upload's id is kept for
        // them.
        int bobsVideo = Uploads.uploadVideo("bob video");
        for (int i = 0; i < 21; i++) Items.sendMessage(bobsVideo, "to alice " + i, "11");
        Items.loginWithMenus("alice", "alice123");
        int video = 0;
        // Only the last upload's id survives the loop, and every message, URL and evaluation below
        // attaches to it.
        for (int i = 0; i < 21; i++) video = Uploads.uploadVideo("video " + i);
        for (int i = 0; i < 21; i++) {
            Items.sendMessage(video, "to bob " + i, "12");
            Items.createUrl(video, "url " + i);
            Items.requestEvaluation(video, 14, "review " + i);
        }
        File dir = new File(VkinnyUtils.getSaveDir(app));
        dir.mkdirs();
        // Each name gets a two-digit index, so i = 5 gives "20180101000005_clip 5.mp4".
        // createNewFile must return true, which proves no such file existed, so the device tab
        // sees exactly 21 files.
        for (int i = 0; i < 21; i++) assertTrue(new File(dir, String.format("201801010000%02d_clip %d.mp4", i, i)).createNewFile());

        // Opens on page 1, so the loop's first pass needs no tab click.
        MainActivity activity = start(MainActivity.newIntent(app, 1));
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        for (int page = 1; page <= 6; page++) {
            if (page > 1) {
                // The old adapter is kept so the wait can tell when this tab's list has been
                // swapped in. A count check alone could pass on the previous tab's list.
                RecyclerView.Adapter<?> before = recycler.getAdapter();
                activity.findViewById(TABS[page - 1]).performClick();
                Wait.until(() -> recycler.getAdapter() != before);
            }
            assertTrue(activity.findViewById(TABS[page - 1]).isSelected());
            // a header row, then the first page (the device list has no pages: all 21 files)
            assertEquals("page " + page, page == 4 ? 22 : 21, recycler.getAdapter().getItemCount());
            // The first scroll loads page 2, and 22 is the header plus all 21 items. The second
            // scroll comes after the last page and must load nothing. On the device tab the count
            // is already 22, so the wait passes at once.
            Items.scrollToEnd(recycler);
            Wait.until(() -> recycler.getAdapter().getItemCount() == 22);
            Items.scrollToEnd(recycler);
        }
        // Lets late requests land before they are counted.
        Items.settle();
        // One path for each paged tab; the device tab lists local files and has no path here. Each
        // path must be logged once with 2 and never with 3, so scrolling past the last page does
        // not fetch another.
        for (String path : new String[]{"/video/my/videos", "/message/send/messages", "/message/receive/messages", "/message/campaign/messages", "/evaluation/submit/submits"}) {
            assertEquals(path, 1, log.count(path, 2));
            assertEquals(path, 0, log.count(path, 3));
        }
        assertEquals(22, recycler.getAdapter().getItemCount());
    }

    @Test
    public void pushDataOpensTheDetailOfItsItem() {
        TestServer.login("alice", "alice123");
        // Each push arrives as JSON in the "DATA" extra.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("DATA", "{\"type\":\"MESSAGE\",\"receiveSeq\":7}")).setup();
        // A MESSAGE push with receiveSeq 7 opens type 3 with id 7, not as a comment.
        assertDetail(shadowOf(controller.get()), 3, 7, false);

        // a push while the screen is open comes through onNewIntent
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("DATA", "{\"type\":\"SEND_MESSAGE_COMMENT\",\"sendSeq\":8}"));
        // A SEND_MESSAGE_COMMENT push with sendSeq 8 opens type 2 with id 8, as a comment.
        assertDetail(shadowOf(controller.get()), 2, 8, true);

        MainActivity evaluation = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("DATA", "{\"type\":\"RECEIVE_EVALUTION_COMMENT\",\"receiveSeq\":9}")).setup().get();
        // This push type shows a toast and starts no detail.
        assertEquals(app.getString(R.string.notification_alert2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(evaluation).getNextStartedActivityForResult());
    }

    /**
     * Pops the next intent started for result and checks its target, request code and extras;
     * since it pops, a second call checks the following launch.
     */
    private static void assertDetail(ShadowActivity activity, int type, int seq, boolean isComment) {
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals(VideoDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(VkinnyDefine.MOVE_VIDEO_DETAIL, started.requestCode);
        assertEquals(type, started.intent.getIntExtra("EXTRA_TYPE", -1));
        assertEquals(seq, started.intent.getIntExtra("EXTRA_ID", -1));
        // The default is the opposite of the expected value, so a missing extra fails instead of
        // passing by chance.
        assertEquals(isComment, started.intent.getBooleanExtra("EXTRA_IS_COMMENT", !isComment));
    }

    @Test
    public void theDetailAnswerUpdatesTheCommentCountReloadsOrSwitchesThePage() throws Exception {
        TestServer.login("alice", "alice123");
        // One sent message, so the sent list on page 2 holds a header plus this row at position 1.
        int message = Items.sendMessage(Uploads.uploadVideo("video"), "hello bob", "12");
        MainActivity activity = start(MainActivity.newIntent(app, 2));
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Runs pending main-thread work so view holders are bound before the click.
        shadowOf(Looper.getMainLooper()).idle();

        recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_layout).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(message, detail.intent.getIntExtra("EXTRA_ID", -1));
        RecyclerView.Adapter<?> list = recycler.getAdapter();

        // A result with COMMENT and ID updates the matching row in place: the adapter stays the
        // same and the row's count reads 5 with no reload.
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("COMMENT", 5).putExtra("ID", message));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(list, recycler.getAdapter());
        TextView count = recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.comment_count_textview);
        assertEquals("5", count.getText().toString());

        // no data: the item was deleted or cancelled, the page loads again
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, null);
        Wait.until(() -> recycler.getAdapter() != list);
        // Page 1 of the sent list was loaded twice: on opening and on this reload.
        assertEquals(2, log.count("/message/send/messages", 1));

        RecyclerView.Adapter<?> reloaded = recycler.getAdapter();
        // EXTRA_START_MAIN_PAGE switches to tab 1, whose list is the header plus the one uploaded
        // video, hence 2.
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra(VkinnyDefine.EXTRA_START_MAIN_PAGE, 1));
        Wait.until(() -> recycler.getAdapter() != reloaded);
        assertTrue(activity.findViewById(R.id.main_tab_1).isSelected());
        assertEquals(2, recycler.getAdapter().getItemCount());
    }

    @Test
    public void theNoticePopupShowsUntilClosedForToday() throws Exception {
        TestServer.login("alice", "alice123");
        start(MainActivity.newIntent(app, 1));
        // The popup comes after a request, so the wait looks for a dialog that has the popup's
        // title view, not just any dialog.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.popup_title_textview) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Welcome to the demo", ((TextView) popup.findViewById(R.id.popup_title_textview)).getText().toString());

        popup.findViewById(R.id.popup_close_today_textview).performClick();
        assertFalse(popup.isShowing());
        // Formatted as yyyyMMdd in Locale.KOREA, the same form the preference is expected to hold.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date());
        assertEquals(today, VkinnyPreference.getProperty(app, VkinnyPreference.DIALOG_CLOSE_DAY, ""));

        // the next launch (the intro screen clears the once-per-launch flag) asks for no popup today
        Robolectric.buildActivity(IntroActivity.class).create();
        start(MainActivity.newIntent(app, 1));
        Items.settle();
        // Across both launches the popup endpoint is requested once; the second launch skips it
        // because today is stored.
        assertEquals(1, log.lines.stream().filter(l -> l.contains("/popup/popupes")).count());
    }

    @Test
    public void menuCodesGateTheUrlAndEvaluationEntriesAndEachEntryOpensItsScreen() throws Exception {
        TestServer.login("bob", "bob123");
        // bob's message gives alice the unread notification the badge check below relies on.
        Items.sendMessage(Uploads.uploadVideo("bob video"), "to alice", "11");

        // a company without the two menu codes; alice has an unread notification
        TestServer.login("alice", "alice123");
        // After a login without the menu codes, both gated tabs and both gated buttons are GONE.
        MainActivity plain = start(MainActivity.newIntent(app, 1));
        for (int id : new int[]{R.id.main_tab_5, R.id.main_tab_6, R.id.main_create_url_button, R.id.main_request_evaluation_button}) {
            assertEquals(View.GONE, plain.findViewById(id).getVisibility());
        }
        // The badge turns visible only after the notification count arrives, so it is waited for.
        Wait.until(() -> plain.findViewById(R.id.main_notification_badge).getVisibility() == View.VISIBLE);

        // After a login with the menu codes, the same four views become VISIBLE.
        Items.loginWithMenus("alice", "alice123");
        MainActivity main = start(MainActivity.newIntent(app, 5));
        for (int id : new int[]{R.id.main_tab_5, R.id.main_tab_6, R.id.main_create_url_button, R.id.main_request_evaluation_button}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        Object[][] entries = {
                {R.id.main_notice_button, NoticeActivity.class},
                {R.id.main_notification_button, NotificationActivity.class},
                {R.id.main_search_button, SearchActivity.class},
                {R.id.main_setting_button, SettingActivity.class},
                {R.id.main_record_button, SelectRecordingContentActivity.class},
                {R.id.main_send_message_button, SelectReceiverActivity.class},
                {R.id.main_create_url_button, SendMessageActivity.class},
                {R.id.main_request_evaluation_button, SelectEvaluatorActivity.class},
        };
        // Each entry pairs a button id with the screen it must start. getNextStartedActivity pops
        // the intent, so each click is checked against its own launch.
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            if (entry[1] == SearchActivity.class) {
                // Search receives the page the main screen opened on, 5 here.
                assertEquals(5, started.getIntExtra("EXTRA_PAGE_TYPE", -1));
            }
        }
    }
}
