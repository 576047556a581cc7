/*
 * Shows a paged list of the receivers of one sent item, identified by a seq passed in the
 * launching Intent. onCreate builds the views and a ReceiverListPresenter, then asks it for page
 * 1. The presenter calls back into onGetReceiverList: the first response fills the adapter and the
 * total count, and later responses are appended. Further pages are requested by the endless-scroll
 * listener, but only after the first response has set mContent. onDestroy detaches the presenter
 * so that late network replies do not reach this finished activity.
 */
package obsanor.vcamp.vkinny.VideoDetail.receiver;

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
import obsanor.vcamp.vkinny.Network.NifMember;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.recyclerView.EndlessRecyclerOnScrollListener;
import obsanor.vcamp.vkinny.model.Member;

import java.util.ArrayList;

public class ReceiverListActivity extends BaseActivity implements ReceiverListView {
    private TextView headTitleTV;
    private ImageView backIV;

    private ReceiverListPresenter mPresenter;
    private TextView selectedNumTV;
    private RecyclerView recyclerView;
    /**
     * Stays null until the first response arrives. Its totalPage value then decides whether
     * scrolling may request another page.
     */
    private NifMember.ReceviceList mContent;
    private ArrayList<Member> members = new ArrayList<>();
    private ReceiverAdapter allReceiverAdapter;
    private int currentMode;
    /**
     * Rows asked for per request. It is passed both for page 1 and for every page requested by the
     * scroll listener.
     */
    private int mPageSize = 20;

    // 전송된 동영상의 수신자리스트를 가져올 때 필요한 변수
    private int seq;
    /**
     * Stays -1 when the launching Intent carries no EXTRA_TYPE. In that case the plain receiver
     * row type is used.
     */
    private int pageType = -1;

    private static final String EXTRA_ID = "EXTRA_ID";
    private static final String EXTRA_SELECTED_MEMBERS = "EXTRA_SELECTED_MEMBERS";
    private static final String EXTRA_TYPE = "EXTRA_TYPE";

    /**
     * Puts only the item seq and the page type into the Intent. EXTRA_SELECTED_MEMBERS is read in
     * initView but is not set here.
     */
    public static Intent newIntent(Context context, int seq, int type){
        Intent intent = new Intent(context, ReceiverListActivity.class);
        intent.putExtra(EXTRA_ID, seq);
        intent.putExtra(EXTRA_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver);
        mPresenter = new ReceiverListPresenter(this);
        initView();
    }

    private void initView(){
        // When this extra holds a non-empty list, onGetReceiverList appends every response to the
        // adapter instead of replacing the adapter's data.
        members = getIntent().getParcelableArrayListExtra(EXTRA_SELECTED_MEMBERS);
        seq = getIntent().getIntExtra(EXTRA_ID, -1);
        pageType = getIntent().getIntExtra(EXTRA_TYPE, -1);

        headTitleTV = findViewById(R.id.header_title);
        backIV = findViewById(R.id.header_back);
        backIV.setOnClickListener(onClickListener);

        selectedNumTV = findViewById(R.id.selected_receiver_num);
        recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // pageType 2 는 읽음 여부를 표시하는 목록 타입을 사용
        int viewType = pageType == VkinnyDefine.SEND_MESSAGE ? VkinnyDefine.RECEIVER_LIST_READ_TYPE : VkinnyDefine.RECEIVER_LIST_TYPE;

        // The adapter starts with no data. It is filled when the first response reaches
        // onGetReceiverList.
        allReceiverAdapter = new ReceiverAdapter(this, viewType, null);

        recyclerView.setAdapter(allReceiverAdapter);

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // A page is loaded only after the first response has arrived and only while the
                // page is within totalPage. For example, with totalPage 3, page 3 is requested but
                // page 4 is not.
                if(mContent != null && mContent.totalPage >= current_page){
                    mPresenter.getReceiverList(current_page, mPageSize, "MESSAGE", seq);
                }
            }
        });

        setListMode();

        // The first request always asks for page 1 with sendKind "MESSAGE", the same kind used
        // when more pages are loaded.
        mPresenter.getReceiverList(1, mPageSize, "MESSAGE", seq);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.header_back: { finish(); break; }
                default: break;
            }
        }
    };

    private void setListMode(){
        headTitleTV.setText(getString(R.string.common_receiverlist));
        backIV.setImageResource(R.drawable.ic_navi_back);
        selectedNumTV.setVisibility(View.VISIBLE);

    }

    @Override
    public void onGetReceiverList(NifMember.ReceviceList content){
        // If members already holds rows, the new page is appended to what is shown. Otherwise this
        // is treated as the first page: the response is kept in mContent, its list becomes
        // members, and the header count is set.
        if (members != null && members.size() > 0) {
            allReceiverAdapter.addDatas(content.contents);
        } else {
            this.mContent = content;

            members = this.mContent.contents;
            allReceiverAdapter.setData(members);
            // The count comes from totalCount in the response, not from the number of rows loaded
            // so far. The text is set as SPANNABLE so the highlighted number keeps its styling.
            selectedNumTV.setText(VkinnyUtils.BlodHighLightNumber(this, getString(R.string.common_receiver_count, this.mContent.totalCount)), TextView.BufferType.SPANNABLE);
        }
    }

    @Override
    public void error(int errorCode, String description){

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the presenter's view reference and closes its progress dialog. After this, late
        // receiver-list callbacks are dropped.
        mPresenter.detachView();
    }
}
