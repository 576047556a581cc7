/*
 * Lets the user search a member tree passed in the launch intent, pick receivers and return them
 * to the caller. The keyboard search action walks the tree for names containing the typed text and
 * shows the matches in a vertical list. Selecting a row adds it to a horizontal strip of chosen
 * members with a count label. Deselecting a row or deleting from the strip unchecks the member in
 * the result list and refreshes the count. The strip, separator and next button stay hidden or
 * disabled while nothing is selected; next returns the strip's selection with RESULT_OK, and back
 * finishes without setting a result.
 */
package obsanor.vcamp.vkinny.SearchReceiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Common.adapter.ReceiverAdapter;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.SelectReceiver.SelectedMemberAdapter;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.model.Member;

import java.util.ArrayList;
import java.util.Locale;

public class SearchReceiverActivity extends BaseActivity implements SelectedMemberAdapter.DeleteListener, ReceiverAdapter.SelectListener {
    /**
     * Key of the member-tree list extra that newIntent stores and the search handler reads back on
     * every search.
     */
    public static final String EXTRA_MEMBER = "EXTRA_MEMBER";
    /**
     * Key of the result extra holding the members sent back when next is tapped.
     */
    public static final String EXTRA_SEARCH_RECEIVER_RESULT = "EXTRA_SEARCH_RECEIVER_RESULT";

    private EditText searchET;
    private TextView nextTV;
    private RecyclerView resultRecyclerView;
    private RecyclerView selectedRecyclerView;
    private LinearLayout searchNumLL;
    private TextView searchNumTV;
    private TextView emptyTV;
    private View partitionV;

    private ReceiverAdapter searchReceiverAdapter;
    private SelectedMemberAdapter selectedMemberAdapter;

    /**
     * Trimmed text of the last non-blank search; findReceiver matches names against it.
     */
    private String needle;
    /**
     * Matches of the current search, reused across searches and cleared before each walk.
     */
    private ArrayList<Member> searchedMember;

    /**
     * The list given here is the root the search walks every time, so the caller decides which
     * members can be found.
     */
    public static Intent newIntent(Context context, ArrayList<Member> myDepartmentMember) {
        Intent intent = new Intent(context, SearchReceiverActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_MEMBER, myDepartmentMember);
        return intent;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.header_back:
                    finish();
                    break;
                case R.id.header_next:
                    Intent intent = new Intent();
                    // Sends whatever the strip adapter holds at this moment, so members removed
                    // from the strip are not returned.
                    intent.putExtra(EXTRA_SEARCH_RECEIVER_RESULT, selectedMemberAdapter.getSelected());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handle = false;
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    // A blank or whitespace-only query shows the empty notice and leaves needle
                    // unchanged.
                    if (VkinnyUtils.trim(v).equals("")) {
                        showEmpty();
                    } else {
                        // -- UI 변경
                        ArrayList<Member> headTeamRoot = getIntent().getParcelableArrayListExtra(EXTRA_MEMBER);
                        // needle must be set before findReceiver runs because the walk reads it,
                        // and the list is cleared so matches from the previous query are not kept.
                        needle = VkinnyUtils.trim(v);
                        searchedMember.clear();
                        findReceiver(headTeamRoot);
                        if (searchedMember.size() == 0) {
                            showEmpty();
                        } else {
                            searchReceiverAdapter.setData(searchedMember, selectedMemberAdapter.getSelected());
                            hideEmpty();
                        }
                    }
                    // The field is cleared after every search action, blank or not, while needle
                    // keeps the query; returning true consumes the action, and other editor
                    // actions return false and get default handling.
                    searchET.setText("");
                    handle = true;
                    break;
            }
            return handle;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_receiver);
        initView();

        searchedMember = new ArrayList<>();
        needle = "";
    }

    private void initView() {
        findViewById(R.id.header_back).setOnClickListener(onClickListener);
        nextTV = findViewById(R.id.header_next);
        nextTV.setOnClickListener(onClickListener);

        searchET = findViewById(R.id.header_search);
        searchET.setOnEditorActionListener(onEditorActionListener);

        resultRecyclerView = findViewById(R.id.search_recycler);
        resultRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchReceiverAdapter = new ReceiverAdapter(this, VkinnyDefine.RECEIVER_SEARCH_MULTI_SELECT_TYPE, this);
        resultRecyclerView.setAdapter(searchReceiverAdapter);

        selectedRecyclerView = findViewById(R.id.selected_recycler);
        selectedRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedMemberAdapter = new SelectedMemberAdapter(this, this);
        selectedRecyclerView.setAdapter(selectedMemberAdapter);

        searchNumLL = findViewById(R.id.selected_receiver_num_layout);
        searchNumTV = findViewById(R.id.selected_receiver_num);

        emptyTV = findViewById(R.id.empty);
        partitionV = findViewById(R.id.partition);

        // The strip, separator and next button start hidden or disabled, so next cannot be tapped
        // before something is selected.
        hideSelectedMember();
    }

    /**
     * Depth-first walk: for each member only the entries of its invisibleChildren are tested, by
     * case-sensitive substring match against needle, and the walk then descends into
     * invisibleMember, so a member is tested only where it appears in some invisibleChildren list.
     * Example: with needle "Lee", a child named "Lee Ann" is added but "lee" is not. Matches keep
     * the order they are found in, and an equal member reached through two branches is added once.
     */
    private void findReceiver(ArrayList<Member> departmentMember) { // 재귀호출
        for(Member member : departmentMember) {
            if(member.invisibleChildren != null && member.invisibleChildren.size() > 0) {
                for(Member child : member.invisibleChildren) {
                    if(child.name.contains(needle)) {
                        if(!isDuplicate(searchedMember, child)) {
                            searchedMember.add(child);
                        }
                    }
                }
            }
            if(member.invisibleMember != null && member.invisibleMember.size() > 0) {
                findReceiver(member.invisibleMember);
            }
        }
    }

    /**
     * Linear scan using Member.equals, so what counts as a duplicate depends on how Member defines
     * equality; each check costs one pass over the matches found so far.
     */
    private boolean isDuplicate(ArrayList<Member> searchedMember, Member member) {
        boolean isDuplicate = false;
        for(Member duplicate : searchedMember) {
            if(duplicate.equals(member)) {
                isDuplicate = true;
                break;
            }
        }
        return isDuplicate;
    }

    /**
     * Called by the result adapter when a row is picked: the strip is shown before the member is
     * added, then the count label is rebuilt.
     */
    @Override
    public void onSelectReceiver(Member member) {
        showSelectedMember();
        selectedMemberAdapter.addData(member);
        setReceiverNumber();
    }

    @Override
    public void onAllSelectReceiver() {

    }

    @Override
    public void onDeSelectReceiver() {

    }

    private void showSelectedMember() {
        searchNumLL.setVisibility(View.VISIBLE);
        partitionV.setVisibility(View.VISIBLE);
        nextTV.setEnabled(true);
    }

    /**
     * Rebuilds the count label after every add or removal, so it must run after the strip adapter
     * has changed.
     */
    private void setReceiverNumber() {
        SpannableString searchResult = new SpannableString(String.format(Locale.US, getString(R.string.myvideo_select_receiver_count), selectedMemberAdapter.getItemCount()));
        // From API 24 the first entry of the configuration's locale list is used, on older
        // versions the single legacy locale field; only Korean gets the accent color on the last
        // character.
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        if (locale.getLanguage().equals("ko")) {
            searchResult.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)),
                    searchResult.length() - 1, searchResult.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The text shown is built anew by highLightNumber and counts every selected member
        // (getCount), not only the rows the strip shows; searchResult above is not shown.
        searchNumTV.setText(VkinnyUtils.highLightNumber(this, String.format(Locale.US, getString(R.string.myvideo_select_receiver_count), selectedMemberAdapter.getCount())), TextView.BufferType.SPANNABLE);
    }

    /**
     * Also disables next, so an empty selection cannot be returned.
     */
    private void hideSelectedMember() {
        searchNumLL.setVisibility(View.GONE);
        partitionV.setVisibility(View.GONE);
        nextTV.setEnabled(false);
    }

    /**
     * Hides the result list and separator and shows the search alert text in their place.
     */
    private void showEmpty() {
        emptyTV.setVisibility(View.VISIBLE);
        emptyTV.setText(R.string.myvideo_search_alert);
        resultRecyclerView.setVisibility(View.GONE);
        partitionV.setVisibility(View.GONE);
    }

    /**
     * Leaves the separator as it is; showSelectedMember is what reveals it.
     */
    private void hideEmpty() {
        emptyTV.setVisibility(View.GONE);
        resultRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Deselect from the result list: the member is removed from the strip and unchecked in the
     * results, and the strip hides once its item count reaches zero.
     */
    @Override
    public void onDeSelectReceiver(Member member) {
        selectedMemberAdapter.deleteData(member);
        searchReceiverAdapter.deSelectData(member);
        setReceiverNumber();
        if (selectedMemberAdapter.getItemCount() == 0) {
            hideSelectedMember();
        }
    }

    /**
     * Delete from the strip: unlike onDeSelectReceiver this does not call deleteData on the strip
     * adapter; it only unchecks the member in the results, refreshes the count and hides the strip
     * when its item count is zero.
     */
    @Override
    public void onDelete(Member member) {
        searchReceiverAdapter.deSelectData(member);
        setReceiverNumber();
        if (selectedMemberAdapter.getItemCount() == 0) {
            hideSelectedMember();
        }
    }
}
