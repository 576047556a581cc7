/*
 * Gives a pager one RecordContentFragment per LineItem, each created with its item and index, and
 * records the fragment the pager marks as primary so the host can reach the visible page through
 * getCurrentFragment.
 */
package obsanor.vcamp.vkinny.Record;

import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import obsanor.vcamp.vkinny.Utils.DLog;
import obsanor.vcamp.vkinny.Utils.widget.FixedFragmentStatePagerAdapter;
import obsanor.vcamp.vkinny.model.LineItem;

import java.util.ArrayList;

public class RecordContentPagerAdapter extends FixedFragmentStatePagerAdapter {

    private ArrayList<LineItem> lineItems;

    /**
     * Null until the pager first calls setPrimaryItem, after which it holds the visible page.
     */
    public RecordContentFragment mCurrentFragment;

    private SparseArray<RecordContentFragment> fragmentSparseArray;

    public RecordContentPagerAdapter(FragmentManager fm, ArrayList<LineItem> lineItems) {
        super(fm);
        this.lineItems = lineItems;
    }

    public RecordContentFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public RecordContentFragment getItem(int position) {
        DLog.i("ddd", "getItem position="+position);
        // Builds a new fragment for each position it is called with; the position becomes the
        // fragment's fragmentPosition.
        return RecordContentFragment.getInstance(lineItems.get(position), position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        // Reassigned only when the primary object changes, so repeated calls for the same page
        // keep the same reference.
        if (mCurrentFragment != object) {
            DLog.i("ddd", "setPrimaryItem position="+position);
            mCurrentFragment = (RecordContentFragment) object;
        }

        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Read from the list held by reference, so the count follows the caller's list.
        return lineItems.size();
    }
}
