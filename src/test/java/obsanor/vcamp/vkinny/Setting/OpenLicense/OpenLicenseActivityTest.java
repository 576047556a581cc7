/*
 * Checks that the open-source licence screen lists at least one library in a fixed row format and
 * closes on back.
 */
package obsanor.vcamp.vkinny.Setting.OpenLicense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import obsanor.vcamp.vkinny.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenLicenseActivityTest {

    @Test
    public void listsTheLibrariesWithVersionAndLicenceName() {
        OpenLicenseActivity activity = Robolectric.buildActivity(OpenLicenseActivity.class).setup().get();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.license_listview)).getAdapter();
        assertTrue(adapter.getCount() > 0);
        for (int i = 0; i < adapter.getCount(); i++) {
            String row = String.valueOf(adapter.getItem(i));
            // A row must start with a non-space, then have a space and a dotted version such as
            // 1.0.2 before a line break, then a line mentioning License; (?s) lets .* span lines.
            assertTrue(row, row.matches("(?s)\\S.* \\d+(\\.\\d+)+\\n\\S.*License.*"));
        }

        activity.findViewById(R.id.back_layout).performClick();
        assertEquals(true, activity.isFinishing());
    }
}
