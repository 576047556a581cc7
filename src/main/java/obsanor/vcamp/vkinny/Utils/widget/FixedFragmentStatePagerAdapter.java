package obsanor.vcamp.vkinny.Utils.widget;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * FragmentStatePagerAdapter for pages whose fragments keep their state: a page that leaves the
 * pager's reach has its fragment's state saved and handed back when the page is created again,
 * and the primary page gets setUserVisibleHint(true), the others false.
 */
public abstract class FixedFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public FixedFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
