/*
 * Lets the user search a tree of members by name and pick one to return to the calling activity.
 * The member tree arrives as a parcelable list extra from newIntent. Each IME search action
 * re-reads that list, collects matches into searchedMember through the recursive findReceiver, and
 * either hands them to a single-select ReceiverAdapter or shows the empty message. Picking a row
 * calls back onSelectReceiver, which stores selectMember and enables the next button, and the next
 * button returns that member with RESULT_OK.
 */
package obsanor.vcamp.vkinny.Evaluation.SearchEvaluator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Common.adapter.ReceiverAdapter;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.model.Member;

import java.util.ArrayList;

public class SearchEvaluatorActivity extends BaseActivity implements ReceiverAdapter.SelectListener {

    public static final String EXTRA_MEMBER = "EXTRA_MEMBER";
    public static final String EXTRA_SEARCH_EVALUATOR_RESULT = "EXTRA_SEARCH_EVALUATOR_RESULT";

    private EditText searchET;
    private TextView nextTV;
    private TextView emptyTV;
    private RecyclerView resultRecyclerView;

    /**
     * Search text shared with the recursive findReceiver, so it must be set before findReceiver
     * runs.
     */
    private String needle;
    /**
     * Accumulates matches across every level of one search; it is cleared at the start of each
     * search.
     */
    private ArrayList<Member> searchedMember;
    private Member selectMember;

    private ReceiverAdapter evaluatorAdapter;

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:

                    if (VkinnyUtils.trim(v).equals("")) {
                        // show Empty
                        showEmpty();
                    } else {
                        // The full member list is read from the launch intent on every search, so
                        // each search starts from the same tree.
                        ArrayList<Member> members = getIntent().getParcelableArrayListExtra(EXTRA_MEMBER);
                        needle = VkinnyUtils.trim(v);
                        searchedMember.clear();
                        findReceiver(members);
                        if (searchedMember.size() == 0) {
                            // show Empty
                            showEmpty();
                        } else {
                            // show Results
                            evaluatorAdapter.setData(searchedMember);
                            hideEmpty();
                        }
                    }

                    // The input is cleared after every search, whether or not anything matched.
                    searchET.setText("");
                    // Returning true consumes the search action; other actions return false so the
                    // editor's default handling still runs.
                    return true;
            }

            return false;
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.header_back:
                    finish();
                    break;
                case R.id.header_next:
                    Intent intent = new Intent();
                    // Without a selection the next button does nothing and the screen stays open.
                    if (selectMember != null) {
                        intent.putExtra(EXTRA_SEARCH_EVALUATOR_RESULT, selectMember);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    break;
            }
        }
    };

    public static Intent newIntent(Context context, ArrayList<Member> members) {
        Intent intent = new Intent(context, SearchEvaluatorActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_MEMBER, members);

        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_evaluator);

        initView();

        // initView runs before these are set, which works because they are only used from
        // listeners that fire after onCreate.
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
        evaluatorAdapter = new ReceiverAdapter(this, VkinnyDefine.RECEIVER_SINGLE_SELECT_TYPE, this);
        resultRecyclerView.setAdapter(evaluatorAdapter);

        emptyTV = findViewById(R.id.empty);
    }

    /**
     * Walks the tree depth first. A member is matched by a case-sensitive substring test on its
     * name, its invisibleChildren are checked one level deep, and its invisibleMember subgroups
     * are searched recursively. For example, with needle A, a member named Team A and a child
     * named Group A are both added, in that order. Members with a null name are skipped, but their
     * children and subgroups are still searched.
     */
    private void findReceiver(ArrayList<Member> members) {
        for (Member member : members) {
            if (member.name != null && member.name.contains(needle)) {
                if (!isDuplicate(searchedMember, member))
                    searchedMember.add(member);
            }

            if (member.invisibleChildren != null && member.invisibleChildren.size() > 0) {
                for (Member child : member.invisibleChildren) {
                    if (child.name != null && child.name.contains(needle)) {
                        if (!isDuplicate(searchedMember, child))
                            searchedMember.add(child);
                    }
                }
            }

            if (member.invisibleMember != null && member.invisibleMember.size() > 0) {
                findReceiver(member.invisibleMember);
            }
        }
    }

    /**
     * Linear scan using Member.equals, so each add costs a pass over all matches found so far.
     */
    private boolean isDuplicate(ArrayList<Member> members, Member member) {
        for (Member member1 : members) {
            if (member1.equals(member))
                return true;
        }

        return false;
    }

    private void showEmpty() {
        emptyTV.setVisibility(View.VISIBLE);
        emptyTV.setText(R.string.myvideo_search_alert);

        resultRecyclerView.setVisibility(View.GONE);
        // Showing the empty state also disables the next button, so a selection made before a
        // failed search cannot be returned until another row is picked.
        nextTV.setEnabled(false);
    }

    private void hideEmpty() {
        emptyTV.setVisibility(View.GONE);
        resultRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelectReceiver(Member member) {
        // A selection always makes the result list visible and the next button usable.
        hideEmpty();

        nextTV.setEnabled(true);

        selectMember = member;
    }

    /**
     * The other ReceiverAdapter callbacks are empty, so deselecting or deleting in the adapter
     * leaves selectMember unchanged.
     */
    @Override
    public void onAllSelectReceiver() {

    }

    @Override
    public void onDeSelectReceiver() {

    }

    @Override
    public void onDeSelectReceiver(Member data) {

    }

    @Override
    public void onDelete(Member member) {

    }
}
