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

/**
 * Three fixed tutorial pages. Each page's key object is its own inflated view.
 */
public class TutorialPagerAdapter extends PagerAdapter {

    private Activity mActivity;
    private LayoutInflater mInflater;

    public TutorialPagerAdapter(Activity act){
        mActivity = act;
        mInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public Object instantiateItem(View collection, int position) {

        View vv = null;
        // Checked on every page creation. On tablets the layout's default image is replaced by a
        // pad drawable, scaled with fitCenter.
        boolean isTablet = VkinnyUtils.checkTabletDeviceWithScreenSize(mActivity);
        if(position == 0) {
            // Inflated without a parent so the ViewPager attaches it below and supplies its layout
            // params.
            vv = mInflater.inflate(R.layout.layout_tutorial_1, null);
            if(isTablet) {
                Glide.with(mActivity)
                        .load(R.drawable.img_tutorial_pad01)
                        .fitCenter()
                        .into((ImageView) vv.findViewById(R.id.image_view));
            }
        }else if(position == 1) {
            vv = mInflater.inflate(R.layout.layout_tutorial_2, null);
            if(isTablet) {
                Glide.with(mActivity)
                        .load(R.drawable.img_tutorial_pad02)
                        .fitCenter()
                        .into((ImageView) vv.findViewById(R.id.image_view));
            }
        }else if(position == 2) {
            vv = mInflater.inflate(R.layout.layout_tutorial_3, null);
            if(isTablet) {
                Glide.with(mActivity)
                        .load(R.drawable.img_tutorial_pad03)
                        .fitCenter()
                        .into((ImageView) vv.findViewById(R.id.image_view));
            }
            // Only the last page has a start button. It opens MainActivity with CLEAR_TOP and
            // finishes the tutorial, so back does not return here.
            vv.findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(mActivity, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mActivity.startActivity(i);
                    mActivity.finish();
                }
            });
        }

        ((ViewPager) collection).addView(vv, 0);
        return vv;
    }

    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
        ((ViewPager) arg0).removeView((View) arg2);
    }

    @Override
    public int getCount() {
        // Must match the positions handled in instantiateItem, since any other position would
        // leave the page null.
        return 3;
    }

    @Override
    public void finishUpdate(View arg0) {

    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Works because instantiateItem returns the inflated view as the key.
        return arg0 == arg1;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    @Override
    public Parcelable saveState() {
        // No paging state is saved, so restoreState has nothing to read.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {

    }
}
