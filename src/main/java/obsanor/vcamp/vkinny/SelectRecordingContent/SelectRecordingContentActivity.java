/*
 * Lets the user pick device videos, images and PDFs plus a title, then hands them to
 * RecordingActivity. The selected list is the only shared state. It is restored from saved state
 * or the intent, given to each ContentFragment tab, changed through the SelectContentListener
 * calls and saved on recreation. The tabs are built only once the storage read permission is held,
 * either at once or after the permission answer.
 */
package obsanor.vcamp.vkinny.SelectRecordingContent;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Record.RecordingActivity;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.model.LineItem;

import java.util.ArrayList;

/**
 * Picks the videos, images and PDFs of a recording from the device, one ContentFragment tab per
 * kind, and starts RecordingActivity with them in the order they were picked.
 */
public class SelectRecordingContentActivity extends BaseActivity implements SelectContentListener {

    /**
     * Key for the selected items in both the starting intent and the saved state.
     */
    private static final String EXTRA_ITEMS = "EXTRA_ITEMS";
    private static final int REQUEST_PERMISSIONS = 10;

    /**
     * Items in the order they were checked; never null after onCreate, and the same list object is
     * given to every tab.
     */
    private ArrayList<LineItem> selected;
    private EditText titleET;

    /**
     * selected may be null; the items come back checked, e.g. when RecordingActivity returns here.
     */
    public static Intent newIntent(Context context, ArrayList<LineItem> selected) {
        Intent intent = new Intent(context, SelectRecordingContentActivity.class);
        // A null list is stored as it is, and onCreate replaces it with an empty one.
        intent.putExtra(EXTRA_ITEMS, selected);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_recording_content);

        // Saved state is read before the intent, so picks made before a recreation are not lost.
        if (savedInstanceState != null) {
            selected = savedInstanceState.getParcelableArrayList(EXTRA_ITEMS);
        } else {
            selected = getIntent().getParcelableArrayListExtra(EXTRA_ITEMS);
        }
        if (selected == null) {
            selected = new ArrayList<>();
        }

        titleET = findViewById(R.id.title_edit);
        findViewById(R.id.header_back).setOnClickListener(onClickListener);
        findViewById(R.id.next).setOnClickListener(onClickListener);

        // The fragments query the media store as soon as they are shown.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initTabs();
        } else {
            // If the permission is granted, the tabs are built later in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // An empty result, as from a cancelled request, counts as denied: the screen toasts
            // and closes, since it cannot list any media.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initTabs();
            } else {
                VkinnyUtils.toast(this, R.string.record_permission_media);
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current picks so onCreate can restore them.
        outState.putParcelableArrayList(EXTRA_ITEMS, selected);
    }

    private void initTabs() {
        final String[] titles = {getString(R.string.content_tab_video), getString(R.string.content_tab_image), getString(R.string.content_tab_pdf)};
        ViewPager viewPager = findViewById(R.id.viewpager);
        // The tab position is the ContentFragment type: TYPE_VIDEO, TYPE_IMAGE, TYPE_PDF.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every tab gets the same selected list, so a page that the pager rebuilds still
                // shows its items checked.
                return ContentFragment.getInstance(position, selected);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tablayout)).setupWithViewPager(viewPager);
    }

    /**
     * Used by ContentFragment to check the items already picked.
     */
    public ArrayList<LineItem> getSelected() {
        return selected;
    }

    @Override
    public void onSelectContent(LineItem lineItem) {
        selected.add(lineItem);
    }

    @Override
    public void onDeSelectContent(LineItem lineItem) {
        // Removes the first item that LineItem's equals matches; the other picks keep their order.
        selected.remove(lineItem);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.header_back:
                    finish();
                    break;
                case R.id.next:
                    // The selection is checked before the title, so a tap shows at most one toast.
                    if (selected.size() == 0) {
                        VkinnyUtils.toast(SelectRecordingContentActivity.this, R.string.content_msg_select);
                    } else if (VkinnyUtils.trim(titleET).equals("")) {
                        VkinnyUtils.toast(SelectRecordingContentActivity.this, R.string.common_msg_titlehint);
                    } else {
                        // The memo is written on the recording screen, so it starts empty.
                        startActivity(RecordingActivity.newIntent(SelectRecordingContentActivity.this, VkinnyUtils.trim(titleET), selected, ""));
                        // This screen is finished, so going back from the recording screen skips
                        // it.
                        finish();
                    }
                    break;
            }
        }
    };
}
