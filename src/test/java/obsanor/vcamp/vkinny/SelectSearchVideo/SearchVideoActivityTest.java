/*
 * Tests SearchVideoActivity's keyword search: paging through results, and the screen shown when no
 * server answers. The search helper builds the activity, types the keyword and fires the IME
 * search action the way a keyboard would.
 */
package obsanor.vcamp.vkinny.SelectSearchVideo;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Uploads;
import obsanor.vcamp.vkinny.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchVideoActivityTest {

    private static SearchVideoActivity search(String keyword) {
        SearchVideoActivity search = Robolectric.buildActivity(SearchVideoActivity.class,
                SearchVideoActivity.newIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        EditText field = search.findViewById(R.id.header_search);
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    @Test
    public void laterPagesKeepTheKeywordSearchedEvenWhenTheFieldChanged() throws Exception {
        // This test starts and stops its own server in try/finally instead of using a rule.
        StubServer server = TestServer.start();
        try {
            TestServer.login("alice", "alice123");
            for (int i = 1; i <= 21; i++) {
                Uploads.uploadVideo("Clip " + i);
            }
            SearchVideoActivity search = search("Clip");
            ListView list = search.findViewById(R.id.list_view);
            Wait.until(() -> list.getAdapter().getCount() == 20);

            ((EditText) search.findViewById(R.id.header_search)).setText("Other");
            // Reporting items 0 to 19 of 20 as visible means the end of the list; the repeated
            // call checks that a second scroll does not load the page twice, and the 21st clip
            // arriving shows the later page still searched for Clip, not the edited text.
            shadowOf(list).getOnScrollListener().onScroll(list, 0, 20, 20);
            shadowOf(list).getOnScrollListener().onScroll(list, 0, 20, 20);
            Wait.until(() -> list.getAdapter().getCount() == 21);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aSearchThatNoServerAnswersShowsTheNetworkImage() {
        // Sends HTTP through a proxy at port 1 of the loopback address, where the search request
        // is expected to fail.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        SearchVideoActivity search = search("Clip");
        Wait.until(() -> search.findViewById(R.id.empty_imageview).getVisibility() == View.VISIBLE);
    }
}
