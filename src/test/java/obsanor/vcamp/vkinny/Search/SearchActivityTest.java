/*
 * Checks that the evaluation search in SearchActivity pages correctly: each new search replaces
 * the list adapter and fetches the second result page exactly once, however often the list is
 * scrolled to its end. A request log on the test server's port counts the page requests; it is
 * created before each test and stopped after it.
 */
package obsanor.vcamp.vkinny.Search;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Main.Items;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Uploads;
import obsanor.vcamp.vkinny.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public final TestServer.Running server = new TestServer.Running();
    private Items.RequestLog log;

    @Before
    public void setUp() throws Exception {
        log = new Items.RequestLog(server.get().port());
    }

    @After
    public void tearDown() throws Exception {
        log.stop();
    }

    @Test
    public void evaluationSearchLoadsEachLaterPageOnceAfterEverySearch() throws Exception {
        TestServer.login("alice", "alice123");
        int video = Uploads.uploadVideo("video");
        // Twenty-one evaluations contain the keyword and one does not.
        for (int i = 0; i < 21; i++) Items.requestEvaluation(video, 14, "review " + i);
        Items.requestEvaluation(video, 14, "other");

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, SearchActivity.newIntent(RuntimeEnvironment.getApplication(), 6)).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        ((TextView) activity.findViewById(R.id.header_search)).setText("review");
        for (int search = 1; search <= 2; search++) {
            RecyclerView.Adapter<?> before = recycler.getAdapter();
            activity.findViewById(R.id.header_next).performClick();
            // Each search installs a new adapter, so waiting for a different adapter object waits
            // for that search's result.
            Wait.until(() -> recycler.getAdapter() != before);
            assertEquals(21, recycler.getAdapter().getItemCount());
            Items.scrollToEnd(recycler);
            Wait.until(() -> recycler.getAdapter().getItemCount() == 22);
            // The second scroll and the settle give a duplicate page request time to happen; the
            // count below must equal the number of searches made so far, so each search loads page
            // 2 once.
            Items.scrollToEnd(recycler);
            Items.settle();
            assertEquals(22, recycler.getAdapter().getItemCount());
            assertEquals(search, log.count("/evaluation/submit/submits", 2));
        }
        // No third page is ever requested.
        assertEquals(0, log.count("/evaluation/submit/submits", 3));
    }
}
