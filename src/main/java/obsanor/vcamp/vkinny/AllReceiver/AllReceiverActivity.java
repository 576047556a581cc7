/*
 * Lists the members handed in through newIntent and lets the user view them or remove some before
 * returning. The activity switches between a show mode, which displays a receiver count, and an
 * edit mode, which shows delete and select-all controls; setShowMode and setEditMode keep the
 * local mode, the adapter's mode and the header views in step. The back button returns the
 * adapter's current selection as a RESULT_OK result under EXTRA_ALL_RECEIVER_RESULT. The
 * select-all state lives in isSelectAll and the button label, and it is updated both by this
 * screen's button and by the adapter's all-select and deselect callbacks.
 */
package obsanor.vcamp.vkinny.AllReceiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Common.adapter.ReceiverAdapter;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.model.Member;

import java.util.ArrayList;

public class AllReceiverActivity extends BaseActivity implements ReceiverAdapter.SelectListener {

    /**
     * Compared in the header_next switch and passed to the adapter through setCurrentMode, so both
     * sides share one mode value.
     */
    public static final int MODE_SHOW = 0;
    public static final int MODE_EDIT = 1;

    /**
     * Only newIntent writes this key, so the member list is found only when the activity is
     * started through that factory method.
     */
    private static final String EXTRA_SELECTED_MEMBERS = "EXTRA_SELECTED_MEMBERS";
    public static final String EXTRA_ALL_RECEIVER_RESULT = "EXTRA_ALL_RECEIVER_RESULT";

    private ImageView backIV;
    private TextView nextTV;
    private TextView selectedNumTV;
    private TextView deleteTV;
    private TextView selectAllTV;

    private boolean isSelectAll;

    private ArrayList<Member> members;
    private ReceiverAdapter allReceiverAdapter;
    private int currentMode;

    private RecyclerView recyclerView;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.header_back:
                    Intent result = new Intent();
                    // Whatever the adapter reports as selected at the moment of leaving is handed
                    // back to the caller.
                    result.putExtra(EXTRA_ALL_RECEIVER_RESULT, allReceiverAdapter.getSelected());
                    setResult(Activity.RESULT_OK, result);
                    finish();
                    break;

                case R.id.header_next:
                    switch (currentMode) {
                        case MODE_SHOW:
                            setEditMode();
                            break;
                        case MODE_EDIT:
                            setShowMode();
                            break;
                    }
                    break;

                // After a delete the screen drops back to show mode, which also refreshes the
                // count and clears select-all.
                case R.id.delete:
                    allReceiverAdapter.deleteSelected();
                    setShowMode();
                    break;

                case R.id.select_all:
                    // The flag flips before setAll runs, so the adapter gets the new value.
                    // Example: with isSelectAll false, selectAll sets it true and shows the
                    // cancel-all label, and the adapter then receives setAll(true).
                    if (!isSelectAll)
                        selectAll();
                    else
                        deSelectAll();
                    allReceiverAdapter.setAll(isSelectAll);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allreceiver);
        initView();
    }

    private void initView() {
        backIV = findViewById(R.id.header_back);
        backIV.setOnClickListener(onClickListener);
        nextTV = findViewById(R.id.header_next);
        nextTV.setOnClickListener(onClickListener);
        selectedNumTV = findViewById(R.id.selected_receiver_num);
        deleteTV = findViewById(R.id.delete);
        deleteTV.setOnClickListener(onClickListener);
        selectAllTV = findViewById(R.id.select_all);
        selectAllTV.setOnClickListener(onClickListener);

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        allReceiverAdapter = new ReceiverAdapter(this, VkinnyDefine.RECEIVER_MULTI_SELECT_TYPE, this);
        recyclerView.setAdapter(allReceiverAdapter);

        members = getIntent().getParcelableArrayListExtra(EXTRA_SELECTED_MEMBERS);
        // The data is set before setShowMode, so setReceiverNumber reads the count of the passed
        // members.
        allReceiverAdapter.setData(members);
        setShowMode();
    }

    public static Intent newIntent(Context context, ArrayList<Member> members) {
        Intent intent = new Intent(context, AllReceiverActivity.class);
        intent.putExtra(EXTRA_SELECTED_MEMBERS, members);
        return intent;
    }

    private void selectAll() {
        isSelectAll = true;
        selectAllTV.setText(R.string.myvideo_edit_cancelall);
    }

    private void deSelectAll() {
        isSelectAll = false;
        selectAllTV.setText(R.string.myvideo_edit_selectall);
    }

    /**
     * Also resets select-all to false and pushes that to the adapter, so any selection made in
     * edit mode is dropped when leaving it.
     */
    private void setShowMode() {
        currentMode = MODE_SHOW;
        allReceiverAdapter.setCurrentMode(MODE_SHOW);

        backIV.setImageResource(R.drawable.ic_navi_back);
        nextTV.setText(R.string.myvideo_receiver_edit);
        selectedNumTV.setVisibility(View.VISIBLE);
        deleteTV.setVisibility(View.GONE);
        selectAllTV.setVisibility(View.GONE);
        setReceiverNumber();
        deSelectAll();
        allReceiverAdapter.setAll(isSelectAll);
    }

    /**
     * Leaves the selection state alone and hides the count label while the delete and select-all
     * controls are shown.
     */
    private void setEditMode() {
        currentMode = MODE_EDIT;
        allReceiverAdapter.setCurrentMode(MODE_EDIT);

        backIV.setImageResource(R.drawable.ic_navi_cancel);
        nextTV.setText(R.string.common_cancel);
        selectedNumTV.setVisibility(View.GONE);
        deleteTV.setVisibility(View.VISIBLE);
        selectAllTV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelectReceiver(Member member) {
    }

    @Override
    public void onDeSelectReceiver(Member member) {
    }

    /**
     * These callbacks only update the flag and label and do not call setAll back into the adapter.
     */
    @Override
    public void onAllSelectReceiver() {
        selectAll();
    }

    @Override
    public void onDeSelectReceiver() {
        deSelectAll();
    }

    @Override
    public void onDelete(Member member) {

    }

    private void setReceiverNumber() {
        // The count is formatted into the receiver-count string resource, passed through
        // highLightNumber, and set as a spannable buffer.
        selectedNumTV.setText(VkinnyUtils.highLightNumber(this, getString(R.string.myvideo_select_receiver_count, allReceiverAdapter.getItemCount())), TextView.BufferType.SPANNABLE);
    }

}
