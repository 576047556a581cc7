/*
 * Shows a three-page recording tutorial in a fullscreen, landscape ViewPager, with a row of dot
 * indicators below it. onCreate sets the tutorial preference to false and builds one dot per page.
 * It then installs HelpPagerAdapter and a page-change listener that turns the dot for the selected
 * page white. The immersive UI flags are computed in onCreate but only applied from
 * onWindowFocusChanged. The start button on the last page closes the activity.
 */
package obsanor.vcamp.vkinny.Record;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;

public class RecordHelpActivity extends BaseActivity {

    /**
     * Drives both the dot count and the adapter's getCount. It must stay at 3 to match the three
     * cases in instantiateItem; a fourth page would reach addView with a null view.
     */
    private static final int HELP_PAGE_SIZE = 3;
    private View decorView;
    private int uiOption;

    public static Intent newIntent(Context context) {
        return new Intent(context, RecordHelpActivity.class);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The flags are reapplied on every focus gain because the system can clear them while
        // focus is away from the window, for example behind a dialog.
        if (hasFocus) {
            decorView.setSystemUiVisibility(uiOption);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_record_help);
        // The property is set to false at creation, before any page is viewed. It is therefore
        // false whether the user reaches the start button or leaves another way.
        VkinnyPreference.setProperty(this, "show_record_tutorial", false);

        decorView = getWindow().getDecorView();
        uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        final LinearLayout ballLL;
        int size = (int) VkinnyUtils.dipToPixels(this, 8);
        int margin = (int) VkinnyUtils.dipToPixels(this, 6);
        ballLL = findViewById(R.id.ball_layout);

        // Builds 8dp square dots, and every dot after the first gets a 6dp left margin, so three
        // dots span 3×8 + 2×6 = 36dp. Dot 0 starts white because the pager opens on page 0.
        for (int i = 0; i < HELP_PAGE_SIZE; i++) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size, size);
            View v = new View(this);
            if (i == 0) {
                v.setBackgroundResource(R.drawable.ball_white);
            } else {
                v.setBackgroundResource(R.drawable.ball_gray);
                param.leftMargin = margin;
            }
            v.setLayoutParams(param);
            ballLL.addView(v);
        }

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new HelpPagerAdapter(this));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Recolors every dot, not just the old and new ones. Selecting position 1 makes
                // dot 1 white and dots 0 and 2 gray.
                for (int i = 0; i < ballLL.getChildCount(); i++) {
                    if (i == position)
                        ballLL.getChildAt(i).setBackgroundResource(R.drawable.ball_white);
                    else
                        ballLL.getChildAt(i).setBackgroundResource(R.drawable.ball_gray);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    private class HelpPagerAdapter extends PagerAdapter {

        private Context mContext;

        public HelpPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return HELP_PAGE_SIZE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            View mView = null;
            switch (pos) {
                case 0:
                    // The page is inflated with attachToRoot false and attached once at the end of
                    // the method.
                    mView = LayoutInflater.from(mContext).inflate(R.layout.item_record_tutorial0, container, false);
                    break;

                case 1:
                    mView = LayoutInflater.from(mContext).inflate(R.layout.item_record_tutorial1, container, false);
                    break;

                case 2:
                    mView = LayoutInflater.from(mContext).inflate(R.layout.item_record_tutorial2, container, false);
                    // Only the last page has a start button, and it finishes the activity.
                    mView.findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                    break;
            }
            container.addView(mView);
            return mView;
        }

        @Override
        public void destroyItem(ViewGroup container, int pos, Object view) {
            // The object is the view that instantiateItem returned, so it can be removed directly.
            container.removeView((View) view);
        }
    }

}
