/*
 * Builds a receiver list through the receiver selection screen and its two helper screens,
 * checking the selected count at each step. Group rows are expanded and a whole team is toggled;
 * then the list editor's result replaces the selection and the member search's result is merged
 * into it. Each helper activity is built from the intent the selection screen started for a
 * result, and its result intent is fed back by hand. Row and text lookups use the static helpers
 * of the send-message test.
 */
package obsanor.vcamp.vkinny.SelectReceiver;

import static obsanor.vcamp.vkinny.Create.SendMessageActivityTest.row;
import static obsanor.vcamp.vkinny.Create.SendMessageActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import obsanor.vcamp.vkinny.AllReceiver.AllReceiverActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.SearchReceiver.SearchReceiverActivity;
import obsanor.vcamp.vkinny.model.Member;
import obsanor.vcamp.vkinny.testing.TestServer;
import obsanor.vcamp.vkinny.testing.Wait;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectReceiverActivityTest {
    @Rule
    public final TestServer.Running server = new TestServer.Running();

    @Test
    public void groupSelectionAllReceiverEditAndSearchMergeMakeTheReceiverList() {
        TestServer.login("alice", "alice123");
        SelectReceiverActivity select = Robolectric.buildActivity(SelectReceiverActivity.class,
                SelectReceiverActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView tree = select.findViewById(R.id.member_recycler);
        // The group tree arrives from the test server asynchronously, so the test waits for the
        // top group row.
        Wait.until(() -> row(tree, "Head Office") != null);

        // With nothing selected, next only shows a toast and starts no screen.
        select.findViewById(R.id.header_next).performClick();
        assertEquals(select.getString(R.string.myvideo_select_share), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());

        // Clicking the names in this order expands each level so that the next group's row exists.
        for (String group : new String[]{"Head Office", "Sales", "Sales Team 1"}) {
            row(tree, group).findViewById(R.id.name).performClick();
        }
        row(tree, "Sales Team 1").findViewById(R.id.select).performClick();
        assertEquals(select.getString(R.string.myvideo_select_receiver_count, 2), text(select, R.id.selected_receiver_num));
        // The select button toggles: the team's two members are selected, deselected, and selected
        // again by the third click.
        row(tree, "Sales Team 1").findViewById(R.id.select).performClick();
        assertEquals(select.getString(R.string.myvideo_select_receiver_count, 0), text(select, R.id.selected_receiver_num));
        row(tree, "Sales Team 1").findViewById(R.id.select).performClick();

        // AllReceiverActivity: edit mode, tick Alice, delete; its result replaces the selection
        select.findViewById(R.id.show_all).performClick();
        Intent all = shadowOf(select).getNextStartedActivityForResult().intent;
        AllReceiverActivity edit = Robolectric.buildActivity(AllReceiverActivity.class, all).setup().get();
        edit.findViewById(R.id.header_next).performClick();
        RecyclerView receivers = edit.findViewById(R.id.recycler);
        row(receivers, "Alice Kim").findViewById(R.id.select).performClick();
        edit.findViewById(R.id.delete).performClick();
        edit.findViewById(R.id.header_back).performClick();
        // The editor's result after deleting one member takes the count from 2 to 1.
        shadowOf(select).receiveResult(all, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals(select.getString(R.string.myvideo_select_receiver_count, 1), text(select, R.id.selected_receiver_num));

        // SearchReceiverActivity: its picks are merged into the selection
        select.findViewById(R.id.search_receiver_layout).performClick();
        Intent search = shadowOf(select).getNextStartedActivityForResult().intent;
        SearchReceiverActivity finder = Robolectric.buildActivity(SearchReceiverActivity.class, search).setup().get();
        EditText field = finder.findViewById(R.id.header_search);
        field.setText("Carol");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        row(finder.findViewById(R.id.search_recycler), "Carol Park").findViewById(R.id.select).performClick();
        finder.findViewById(R.id.header_next).performClick();
        // The search adds one member to the single one left by the editor.
        shadowOf(select).receiveResult(search, Activity.RESULT_OK, shadowOf(finder).getResultIntent());
        assertEquals(View.VISIBLE, select.findViewById(R.id.show_all).getVisibility());

        select.findViewById(R.id.header_next).performClick();
        // The final list has the searched member first, then the member remaining from the team.
        ArrayList<Member> to = shadowOf(select).getNextStartedActivityForResult().intent.getParcelableArrayListExtra("EXTRA_RECEIVE_USER");
        assertEquals(2, to.size());
        assertEquals("Carol Park", to.get(0).name);
        assertEquals("Bob Lee", to.get(1).name);
    }
}
