/*
 * Checks the agreement screen's check rows through their activated state. Clicking the all row
 * sets or clears every row. Clearing any one row clears the all row, and setting the last unset
 * row sets it again.
 */
package obsanor.vcamp.vkinny.Agreement;

import static org.junit.Assert.assertEquals;

import android.view.View;

import obsanor.vcamp.vkinny.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    /**
     * Encodes each view's activated state as '1' or '0' in argument order. With (all, first,
     * second, third), "0101" means all and second are off and first and third are on.
     */
    private static String states(View... views) {
        StringBuilder s = new StringBuilder();
        for (View v : views) s.append(v.isActivated() ? '1' : '0');
        return s.toString();
    }

    @Test
    public void allRowTogglesEveryRowAndEachRowKeepsTheAllRowInStep() {
        AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        View all = activity.findViewById(R.id.all_check_layout);
        View first = activity.findViewById(R.id.agreement1_layout);
        View second = activity.findViewById(R.id.agreement2_layout);
        View third = activity.findViewById(R.id.agreement3_layout);

        all.performClick();
        assertEquals("1111", states(all, first, second, third));
        second.performClick();
        assertEquals("0101", states(all, first, second, third));
        second.performClick();
        assertEquals("1111", states(all, first, second, third));
        all.performClick();
        assertEquals("0000", states(all, first, second, third));

        // Starting from all off, setting two of the three rows leaves the all row off until the
        // third is set too.
        first.performClick();
        third.performClick();
        assertEquals("0101", states(all, first, second, third));
        second.performClick();
        assertEquals("1111", states(all, first, second, third));
    }
}
