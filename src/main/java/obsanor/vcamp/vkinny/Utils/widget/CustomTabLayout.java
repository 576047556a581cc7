/*
 * Tabs are TextViews built by setViewPager, so the styling setters only have children to restyle
 * after that call. mCurrentTab is the shared state: it comes from the pager's current item and
 * from onPageSelected. updateTabs uses it to colour the titles, and onDraw uses it to place the
 * indicator. A tab click goes to the listener if one is set, and otherwise moves the pager. The
 * pager then calls onPageSelected, which recolours the tabs and redraws.
 */
package obsanor.vcamp.vkinny.Utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Common.Listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * A row of text tabs bound to a ViewPager, with an indicator line under the current tab. It builds
 * the pager's adapter from the given fragments and titles.
 */
public class CustomTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    /**
     * Used both as a child index and as a page index, so tab i must match page i.
     */
    private int mCurrentTab;
    /**
     * ARGB values, opaque black and grey. The select colour also paints the indicator.
     */
    private int mTextSelectColor = 0xFF000000;
    private int mTextUnselectColor = 0xFF888888;
    private boolean mIndicatorWidthEqualTitle;
    /**
     * Held in px; the constructor sets 2dp.
     */
    private float mIndicatorHeight;
    private boolean mTabSpaceEqual;
    private OnTabSelectListener mListener;
    private final Paint mIndicatorPaint = new Paint();

    public CustomTabLayout(Context context) {
        this(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Without this, a LinearLayout with no background skips onDraw and the indicator never
        // appears.
        setWillNotDraw(false);
        mIndicatorHeight = dp(2);
    }

    /**
     * Recolours at once if tabs exist; otherwise the colour is only stored for setViewPager.
     */
    public void setTextSelectColor(int color) {
        mTextSelectColor = color;
        updateTabs();
    }

    public void setTextUnselectColor(int color) {
        mTextUnselectColor = color;
        updateTabs();
    }

    /**
     * Sets a pager adapter over the fragments on the activity's fragment manager, one tab per
     * title.
     */
    public void setViewPager(ViewPager viewPager, String[] titles, FragmentActivity fragmentActivity, ArrayList<Fragment> fragments) {
        // Detaches from the previous pager so its page changes stop reaching this layout.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.setAdapter(new TabPagerAdapter(fragmentActivity.getSupportFragmentManager(), fragments));
        mViewPager.addOnPageChangeListener(this);
        // Tab count comes from titles and page count from fragments; nothing checks that they
        // match.
        mCurrentTab = mViewPager.getCurrentItem();

        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener set, a click on another tab only notifies it, and the pager
                    // moves only if the listener moves it. Without a listener, a reselect does
                    // nothing.
                    if (mCurrentTab == position) {
                        if (mListener != null) {
                            mListener.onTabReselect(position);
                        }
                    } else if (mListener != null) {
                        mListener.onTabSelect(position);
                    } else {
                        mViewPager.setCurrentItem(position);
                    }
                }
            });
            addView(tab);
        }
        // Both passes work on the children just added.
        updateTabLayout();
        updateTabs();
    }

    /**
     * True draws the indicator as wide as the title text; false as wide as the tab.
     */
    public void setIndicatorWidthEqualTitle(boolean equalTitle) {
        mIndicatorWidthEqualTitle = equalTitle;
        invalidate();
    }

    /**
     * Height of the indicator line in dp.
     */
    public void setIndicatorHeight(float height) {
        // Converted to px when set, using the display density at that moment.
        mIndicatorHeight = dp(height);
        invalidate();
    }

    /**
     * True shares the width equally between the tabs; false gives each tab its text width.
     */
    public void setTabSpaceEqual(boolean tabSpaceEqual) {
        mTabSpaceEqual = tabSpaceEqual;
        updateTabLayout();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentTab = position;
        updateTabs();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null when there are no tabs yet or mCurrentTab is past the last child.
        View tab = getChildAt(mCurrentTab);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        if (mIndicatorWidthEqualTitle && tab instanceof TextView) {
            TextView textView = (TextView) tab;
            float textWidth = textView.getPaint().measureText(textView.getText().toString());
            // Centres the text width in the tab. Example: left 100, width 200, text 80 gives left
            // 160 and right 240.
            left = tab.getLeft() + (tab.getWidth() - textWidth) / 2;
            right = left + textWidth;
        }
        mIndicatorPaint.setColor(mTextSelectColor);
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }

    private void updateTabLayout() {
        // 16dp of horizontal padding on each side of every tab.
        int padding = (int) dp(16);
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            // Zero width with weight 1 splits the row evenly, for example 3 tabs in 900px get
            // 300px each.
            LayoutParams params = mTabSpaceEqual
                    ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tab.setPadding(padding, 0, padding, 0);
            tab.setLayoutParams(params);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == mCurrentTab ? mTextSelectColor : mTextUnselectColor);
            }
        }
        // Redraws so the indicator moves under the new current tab.
        invalidate();
    }

    private float dp(float value) {
        // Example: 2dp at density 3.0 gives 6px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Keeps the caller's list itself, not a copy, so getCount follows later changes to it.
         */
        private final ArrayList<Fragment> mFragments;

        TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
