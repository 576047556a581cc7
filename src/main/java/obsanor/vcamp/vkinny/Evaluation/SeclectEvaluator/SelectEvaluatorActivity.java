/*
 * Lets the user pick one evaluator, either by tapping a member in a list loaded through the
 * presenter or by choosing one on the search screen, and then opens the message composer with that
 * member and an optional video. The selected-member list holds at most one entry, because
 * selectMember clears it before adding. The summary panel and the next button's selected state
 * follow that entry. Tapping next with nothing chosen only shows a toast, and the clear button
 * empties the selection in both this screen and the adapter.
 */
package obsanor.vcamp.vkinny.Evaluation.SeclectEvaluator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Create.SendMessageActivity;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Evaluation.SearchEvaluator.SearchEvaluatorActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.VkinnyApplication;
import obsanor.vcamp.vkinny.model.Member;
import obsanor.vcamp.vkinny.model.Video;

import java.util.ArrayList;

public class SelectEvaluatorActivity extends BaseActivity implements SelectEvaluatorView, EvaluatorMemberAdapter.SelectedListener{
    private SelectEvaluatorPresenter presenter;
    /**
     * Request code for the search screen; onActivityResult acts only on a result that carries this
     * code.
     */
    private static final int RESULT_ACTIVITY_SEARCH_EVALUATOR = 1001;



    /**
     * Key for the video extra; the one-argument newIntent stores null under it.
     */
    private static final String EXTRA_VIDEO = "EXTRA_VIDEO";
    private RecyclerView memberRecyclerView;
    /**
     * Holds zero or one member: selectMember clears it before adding, and the clear button empties
     * it.
     */
    private ArrayList<Member> selectedMember = new ArrayList<>();
    private EvaluatorMemberAdapter evaluatorMemberAdapter;

    private ImageView selectIV;
    private TextView nextTV;
    private TextView selectedInfoTV;

    private LinearLayout selectedMemberLL;
    private ImageView profileIV;
    private TextView nameTV;
    private TextView worknameTV;
    private TextView workgroupTV;
    /**
     * Built once in onCreate and attached to every profile image request, so it must be set before
     * showSelectedMember runs.
     */
    private LazyHeaders headers;

    public static Intent newIntent(Context context){
        return newIntent(context, null);
    }

    /**
     * The video may be null; the next button passes whatever was stored on to SendMessageActivity.
     */
    public static Intent newIntent(Context context, Video video){
        Intent intent = new Intent(context, SelectEvaluatorActivity.class);
        intent.putExtra(EXTRA_VIDEO, video);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list request comes last, after initView, so the adapter already exists when
        // onGetEvaluator calls setData.
        presenter = new SelectEvaluatorPresenter(this);
        setContentView(R.layout.activity_select_evaluator);
        headers = VkinnyUtils.getGlideRedirectHeader(this);
        initView();
        presenter.getEvaluator();
    }

    private void initView() {
        memberRecyclerView = findViewById(R.id.member_recycler);
        memberRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is both context and selection listener, so a tap in the list comes back
        // through onSelect.
        evaluatorMemberAdapter = new EvaluatorMemberAdapter(this, this);
        memberRecyclerView.setAdapter(evaluatorMemberAdapter);

        findViewById(R.id.header_back).setOnClickListener(onClickListener);
        nextTV = findViewById(R.id.header_next);
        nextTV.setOnClickListener(onClickListener);

        selectedInfoTV = findViewById(R.id.select_receiver_info);
        findViewById(R.id.search_receiver_layout).setOnClickListener(onClickListener);

        selectedMemberLL = findViewById(R.id.selected_member_layout);
        profileIV = findViewById(R.id.profile_imageview);
        nameTV = findViewById(R.id.name);
        worknameTV = findViewById(R.id.workname);
        workgroupTV = findViewById(R.id.workgroup);

        selectIV = findViewById(R.id.select);
        selectIV.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.header_next:
                    // With nothing chosen, the user gets a toast and stays on this screen.
                    if(selectedMember.size() == 0){
                        VkinnyUtils.toast(SelectEvaluatorActivity.this, R.string.evaluate_select_alert);
                    }else{
                        // This is null when the screen was started through the one-argument
                        // newIntent.
                        Video video = getIntent().getParcelableExtra(EXTRA_VIDEO);
                        // 6: evaluation request message type
                        startActivity(SendMessageActivity.newIntent(SelectEvaluatorActivity.this, VkinnyDefine.EVALUATE, selectedMember, video));
                    }
                    break;
                case R.id.header_back:
                    finish();
                    break;
                case R.id.search_receiver_layout:
                    // Hands the members already loaded into the adapter to the search screen; its
                    // pick comes back through onActivityResult.
                    startActivityForResult(SearchEvaluatorActivity.newIntent(SelectEvaluatorActivity.this, evaluatorMemberAdapter.getMembers()), RESULT_ACTIVITY_SEARCH_EVALUATOR);
                    break;
                case R.id.select:
                    // Clears the panel, the stored choice and the list highlight, so all three
                    // agree that nothing is selected.
                    hideSelectedMember();
                    selectedMember.clear();
                    evaluatorMemberAdapter.deSelect();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled search, or any other request code, leaves the current selection unchanged.
        if(requestCode == RESULT_ACTIVITY_SEARCH_EVALUATOR && resultCode == RESULT_OK){
            Member selected = data.getParcelableExtra("EXTRA_SEARCH_EVALUATOR_RESULT");
            selectMember(selected);
            // Marks the same member in the list so the list highlight matches the summary panel.
            evaluatorMemberAdapter.setSelected(selected);
        }
    }

    private void showSelectedMember(){
        selectedMemberLL.setVisibility(View.VISIBLE);
        selectedInfoTV.setVisibility(View.GONE);
        // The next button shows a selected state only while a member is chosen; hideSelectedMember
        // turns it off.
        nextTV.setSelected(true);
        // Reads index 0, so this must run only after selectMember has added a member.
        Member selected = selectedMember.get(0);
        // The image address is the stored company_tant preference, or an empty string when it is
        // unset, followed by the member's profileUrl.
        GlideUrl glideUrl = new GlideUrl(VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", "") + selected.profileUrl, headers);
        // With disk caching off, each display fetches the image again; the default profile
        // drawable shows while it loads and if it fails.
        Glide.with(this).load(glideUrl).placeholder(R.drawable.ic_profile_default).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.ic_profile_default).into(profileIV);
        nameTV.setText(selected.name);
        worknameTV.setText(selected.workName);
        workgroupTV.setText(selected.displayName);
    }

    private void hideSelectedMember(){
        selectedMemberLL.setVisibility(View.GONE);
        selectedInfoTV.setVisibility(View.VISIBLE);
        nextTV.setSelected(false);
    }

    /**
     * Replacing the contents rather than appending keeps the selection to a single member.
     */
    private void selectMember(Member member) {
        selectedMember.clear();
        selectedMember.add(member);
        showSelectedMember();
    }

    @Override
    public void onGetEvaluator(ArrayList<Member> members) {
        evaluatorMemberAdapter.setData(members);
    }

    /**
     * Errors from the presenter are not shown, so the list keeps whatever it held before.
     */
    @Override
    public void error(int errorCode, String errorMessage) {

    }

    @Override
    public void onSelect(Member member) {
        selectMember(member);
    }

    @Override
    protected void onDestroy() {
        // A late evaluator list is dropped instead of reaching this finished screen.
        presenter.detachView();
        super.onDestroy();
    }
}
