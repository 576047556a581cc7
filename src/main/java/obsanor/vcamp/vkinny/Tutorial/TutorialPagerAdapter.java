/*
 * Supplies the three pages of a tutorial ViewPager, inflating one fixed layout per position. On
 * tablet-sized screens each page's image_view is refilled through Glide with a larger drawable,
 * scaled with fitCenter. The third page also wires its start button to open MainActivity and close
 * the hosting activity. Each page view is both added to the pager and returned as its own key, so
 * identity comparison is enough to match pages.
 */
package obsanor.vcamp.vkinny.Tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import obsanor.vcamp.vkinny.Main.MainActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;

public class TutorialPagerAdapter extends PagerAdapter {

    private Activity mActivity;
    private LayoutInflater mInflater;

    public TutorialPagerAdapter(Activity act){
        mActivity = act;
        mInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public Object instantiateItem(View collection, int position) {

        View page = null;
        // Checked on every page creation; when false the image from the inflated layout is left as
        // it is.
        boolean isTablet = VkinnyUtils.checkTabletDeviceWithScreenSize(mActivity);
        if(position == 0) {
            page = mInflater.inflate(R.layout.layout_tutorial_1, null);
            if(isTablet) {
                Glide.with(mActivity)
                        .load(R.drawable.img_tutorial_pad01)
                        .fitCenter()
                        .into((ImageView) page.findViewById(R.id.image_view));
            }
        }else if(position == 1) {
            page = mInflater.inflate(R.layout.layout_tutorial_2, null);
            if(isTablet) {
                Glide.with(mActivity)
                        .load(R.drawable.img_tutorial_pad02)
                        .fitCenter()
                        .into((ImageView) page.findViewById(R.id.image_view));
            }
        }else if(position == 2) {
            page = mInflater.inflate(R.layout.layout_tutorial_3, null);
            if(isTablet) {
                Glide.with(mActivity)
                        .load(R.drawable.img_tutorial_pad03)
                        .fitCenter()
                        .into((ImageView) page.findViewById(R.id.image_view));
            }
            // Only the last page has a start button; FLAG_ACTIVITY_CLEAR_TOP closes any activities
            // above an existing MainActivity in the task, and finish() takes the tutorial off the
            // back stack.
            page.findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(mActivity, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mActivity.startActivity(i);
                    mActivity.finish();
                }
            });
        }

        ((ViewPager) collection).addView(page, 0);
        return page;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // Fixed at three, matching positions 0 to 2 handled in instantiateItem.
        return 3;
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, so restoreState has nothing to read back.
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }
}
