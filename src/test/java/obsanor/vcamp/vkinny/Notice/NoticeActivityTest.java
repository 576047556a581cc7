/*
 * Tests the notice list against the test server: the seeded notices, the order with held notices
 * first, opening a notice's detail, and pull-to-refresh. setUp logs in, opens the screen and waits
 * for four rows, so every test starts from a loaded list. A request log bound to the server's port
 * counts requests and is stopped after each test.
 */
package obsanor.vcamp.vkinny.Notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Main.Items;
import obsanor.vcamp.vkinny.Notice.Detail.NoticeDetailActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {
    @Rule
    public final TestServer.Running server = new TestServer.Running();
    private Items.RequestLog log;
    private NoticeActivity activity;
    private ListView list;

    /** alice opens the notices, and the seed's four rows show. */
    @Before
    public void setUp() throws Exception {
        log = new Items.RequestLog(server.get().port());
        TestServer.login("alice", "alice123");
        activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        list = activity.findViewById(R.id.notice_listview);
        // Four rows: the held notice, a spacer, then the two others.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
    }

    @After
    public void tearDown() throws Exception {
        log.stop();
    }

    @Test
    public void holdNoticesComeFirstAndOpenTheirDetail() throws Exception {
        // the seed's HOLD notice 301, the spacer, then the UNHOLD ones, newest first
        View hold = list.getAdapter().getView(0, null, list);
        assertEquals("Service guide", ((TextView) hold.findViewById(R.id.notice_title_textview)).getText().toString());
        assertEquals(View.VISIBLE, hold.findViewById(R.id.notice_important_imageview).getVisibility());
        // The spacer row has no title view.
        assertEquals(null, list.getAdapter().getView(1, null, list).findViewById(R.id.notice_title_textview));
        assertEquals("New evaluation items", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.notice_title_textview)).getText().toString());

        hold.findViewById(R.id.item_layout).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The detail intent carries the notice's id under "ID".
        assertEquals(301, detail.getIntExtra("ID", -1));
        NoticeDetailActivity shown = Robolectric.buildActivity(NoticeDetailActivity.class, detail).setup().get();
        TextView title = shown.findViewById(R.id.notice_title_textview);
        // The detail's title loads asynchronously, so the test waits for it before reading the
        // body.
        Wait.until(() -> "Service guide".equals(title.getText().toString()));
        assertEquals("How to record, upload and send videos.", ((TextView) shown.findViewById(R.id.message_textview)).getText().toString());
    }

    @Test
    public void aRefreshLoadsPageOneOnceAndTheListKeepsItsCount() throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        Items.pullToRefresh(swipe);
        // Waits for the spinner to stop, then lets late requests finish before counting.
        Wait.until(() -> !swipe.isRefreshing());
        Items.settle();

        assertEquals(4, list.getAdapter().getCount());
        // Page 1 was requested twice, by the first load and by the refresh. The list is replaced,
        // not appended to, so it stays at 4.
        assertEquals(2, log.count("/notice/notices", 1));

        // A reload that fails stops the spinner too.
        System.setProperty("http.proxyPort", "1");
        Items.pullToRefresh(swipe);
        // Only the stopped spinner is checked after the failing reload; the list is not.
        Wait.until(() -> !swipe.isRefreshing());
    }
}
