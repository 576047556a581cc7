/*
 * Lets the user choose the receivers of a video message: the presenter loads every member into a
 * vertical list, and choices arrive from that list (onSelect), from the all-receiver and search
 * screens (onActivityResult) and from taps in the selected strip (onDelete). The selected strip's
 * adapter holds the one selection list, which drives the count text, the show-all link and what
 * Next hands to the message screen. Next forwards the Video taken from the starting intent.
 * Leaving by either back route clears two saved draft preferences.
 */
package obsanor.vcamp.vkinny.SelectReceiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obsanor.vcamp.vkinny.AllReceiver.AllReceiverActivity;
import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Create.SendMessageActivity;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.SearchReceiver.SearchReceiverActivity;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.model.Member;
import obsanor.vcamp.vkinny.model.Video;

import java.util.ArrayList;

public class SelectReceiverActivity extends BaseActivity implements SelectReceiverView, MemberAdapter.SelectedListener, SelectedMemberAdapter.DeleteListener {
    /**
     * Key for the Video parcelable, read back from getIntent() when Next is pressed.
     */
    private static final String EXTRA_VIDEO = "EXTRA_VIDEO";

    /**
     * Request codes that tell onActivityResult which child screen returned.
     */
    private static final int RESULT_ACTIVITY_ALL_RECEIVER = 1000;
    private static final int RESULT_ACTIVITY_SEARCH_RECEIVER = 1001;
    private static final int REUSLT_ACTIVITY_MESSAGE = 1002;

    private SelectedMemberAdapter selectedMemberAdapter;
    private MemberAdapter memberAdapter;

    private SelectReceiverPresenter presenter;

    private RecyclerView selectedRecyclerView;
    private RecyclerView memberRecyclerView;

    private TextView nextTV;
    private TextView selectedNumTV;
    private TextView selectedInfoTV;

    private RelativeLayout selectedNumRL;

    private LinearLayout selectedMemberLL;

    private TextView showAllTV;


    /**
     * Only the video goes into the intent; with a null video, Next passes null on to the message
     * screen.
     */
    public static Intent newIntent(Context context, String title, Video video) {
        Intent intent = new Intent(context, SelectReceiverActivity.class);
        intent.putExtra(EXTRA_VIDEO, video);

        return intent;
    }

    public static Intent newIntent(Context context) {
        return newIntent(context, null, null);
    }

    /**
     * One handler for the four views wired in initView, dispatched on view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.header_back:
                    showFinishDialog();
                    break;

                case R.id.header_next:
                    // getItemCount is capped at 10 but is zero only when the selection is empty,
                    // so this test still works.
                    if (selectedMemberAdapter.getItemCount() == 0) {
                        VkinnyUtils.toast(SelectReceiverActivity.this, R.string.myvideo_select_share);
                    } else {
                        Video video = getIntent().getParcelableExtra(EXTRA_VIDEO);
                        // getSelected returns the adapter's own list, not a copy.
                        startActivityForResult(SendMessageActivity.newIntent(SelectReceiverActivity.this, VkinnyDefine.MY_VIDEO, selectedMemberAdapter.getSelected(), video), REUSLT_ACTIVITY_MESSAGE);
                    }
                    break;

                case R.id.show_all:
                    // The all-receiver screen edits the current selection, and its result replaces
                    // it.
                    startActivityForResult(AllReceiverActivity.newIntent(SelectReceiverActivity.this, selectedMemberAdapter.getSelected()), RESULT_ACTIVITY_ALL_RECEIVER);
                    break;

                case R.id.search_receiver_layout:
                    // Search gets the full member list; its result is merged into the selection,
                    // not swapped in.
                    startActivityForResult(SearchReceiverActivity.newIntent(SelectReceiverActivity.this, memberAdapter.getMembers()), RESULT_ACTIVITY_SEARCH_RECEIVER);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, which ends by calling presenter.getMember(); the presenter
        // casts this activity to SelectReceiverView.
        presenter = new SelectReceiverPresenter(this);
        setContentView(R.layout.activity_select_receiver);
        initView();
    }

    private void initView() {
        selectedRecyclerView = findViewById(R.id.selected_recycler);
        // Horizontal strip of the members chosen so far.
        selectedRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedMemberAdapter = new SelectedMemberAdapter(this, this);
        selectedRecyclerView.setAdapter(selectedMemberAdapter);

        memberRecyclerView = findViewById(R.id.member_recycler);
        memberRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        memberAdapter = new MemberAdapter(this, this);
        memberRecyclerView.setAdapter(memberAdapter);

        findViewById(R.id.header_back).setOnClickListener(onClickListener);

        nextTV = findViewById(R.id.header_next);
        nextTV.setOnClickListener(onClickListener);

        selectedNumRL = findViewById(R.id.selected_receiver_num_layout);
        selectedNumTV = findViewById(R.id.selected_receiver_num);
        selectedInfoTV = findViewById(R.id.select_receiver_info);

        showAllTV = findViewById(R.id.show_all);
        showAllTV.setOnClickListener(onClickListener);

        findViewById(R.id.search_receiver_layout).setOnClickListener(onClickListener);

        selectedMemberLL = findViewById(R.id.selected_member_layout);

        // Starts the load; the result arrives in onGetMember, or in error on failure.
        presenter.getMember();
    }

    /**
     * Shows no dialog: it blanks the saved message title and content, then closes.
     */
    private void showFinishDialog() {
        VkinnyPreference.setProperty(this, "send_message_title", "");
        VkinnyPreference.setProperty(this, "send_message_content", "");
        finish();
    }

    @Override
    public void onBackPressed() {
        showFinishDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored and leave the selection as it was.
        if (resultCode == RESULT_OK){
            switch (requestCode) {
                case RESULT_ACTIVITY_ALL_RECEIVER:
                    ArrayList<Member> allReceiverResult = data.getParcelableArrayListExtra("EXTRA_ALL_RECEIVER_RESULT");
                    // A non-empty result replaces the selection in both adapters; a missing or
                    // empty one hides the strip and calls clearData on both.
                    if (allReceiverResult != null && allReceiverResult.size() > 0) {
                        selectedMemberAdapter.setData(allReceiverResult);
                        showAllTV(allReceiverResult.size());
                        setReceiverNumber();
                        memberAdapter.setSelectedMembers(allReceiverResult);
                    } else {
                        hideSelectedMember();
                        selectedMemberAdapter.clearData();
                        memberAdapter.clearData();
                    }
                    break;
                case RESULT_ACTIVITY_SEARCH_RECEIVER:
                    // addDatas skips members already selected, so the size passed to showAllTV is
                    // the merged total: one selected plus two new ones gives 3, and the link
                    // shows.
                    showSelectedMember();
                    ArrayList<Member> searchReceiverResult = data.getParcelableArrayListExtra("EXTRA_SEARCH_RECEIVER_RESULT");
                    selectedMemberAdapter.addDatas(searchReceiverResult);
                    showAllTV(selectedMemberAdapter.getSelected().size());
                    memberAdapter.addSelectedMembers(searchReceiverResult);
                    setReceiverNumber();
                    break;

            }
        }
    }

    private void showSelectedMember() {
        selectedMemberLL.setVisibility(View.VISIBLE);
        selectedInfoTV.setVisibility(View.GONE);
        nextTV.setSelected(true);
    }

    private void hideSelectedMember() {
        selectedMemberLL.setVisibility(View.GONE);
        selectedInfoTV.setVisibility(View.VISIBLE);
        nextTV.setSelected(false);
    }

    /**
     * INVISIBLE rather than GONE keeps the link's space in the layout when one member or none is
     * selected.
     */
    private void showAllTV(int size) {
        if (size > 1) {
            showAllTV.setVisibility(View.VISIBLE);
        } else {
            showAllTV.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSelect(ArrayList<Member> members) {
        if(members != null && members.size() > 0) {
            showSelectedMember();
            showAllTV(members.size());
        } else {
            hideSelectedMember();
        }
        selectedMemberAdapter.setData(members);

        setReceiverNumber();
    }

    @Override
    public void onDeSelect(ArrayList<Member> members) {

    }

    @Override
    public void onDelete(Member member) {
        if (selectedMemberAdapter.getItemCount() == 0) {
            hideSelectedMember();
        }
        memberAdapter.deSelectData(member);

        setReceiverNumber();
    }

    private void setReceiverNumber() {
        // getCount is uncapped, so with 12 selected the text says 12 while the strip shows 10.
        selectedNumTV.setText(VkinnyUtils.highLightNumber(this, getString(R.string.myvideo_select_receiver_count, selectedMemberAdapter.getCount())), TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onGetMember(ArrayList<Member> members) {
        memberAdapter.setData(members);
    }

    @Override
    public void error(int errorCode, String errorMsg) {
        // Only code 9101 is shown as a toast; other errors give no feedback here.
        if (errorCode == 9101){
            VkinnyUtils.toast(this, errorMsg);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching first dismisses the progress bar and stops late load callbacks from reaching
        // this destroyed activity.
        presenter.detachView();
        super.onDestroy();
    }
}
