/*
 * Shows a paged list of inquiries with pull-to-refresh, endless scrolling and a button to write a
 * new one. It asks InquiryPresenter for pages, and the presenter calls back onGetInquiryList or
 * error. The first page fills mInquiryList and builds a new InquiryListAdapter, while later pages
 * are appended through the adapter. Results from the message and detail screens either patch one
 * row or reload from page 1.
 */
package obsanor.vcamp.vkinny.Inquiry;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Inquiry.Message.InquiryMessageActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.EndlessListScrollListener;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.model.Inquiry;

import java.util.ArrayList;

public class InquiryActivity extends BaseActivity implements InquiryView {

    private ViewGroup mBackLayout, mEmptyView;
    private ImageView mEmptyImageView;
    private TextView mEmptyMessageTextView;

    private ListView mInquiryListView;
    private InquiryListAdapter mAdapter;
    /**
     * Holds the first page loaded since the last reset. The adapter keeps its own copy, so later
     * pages are not added here. Whether this list is empty decides if a result builds a new
     * adapter or appends to the existing one.
     */
    private ArrayList<Inquiry.InquiryInfo> mInquiryList = new ArrayList<>();

    private int mPageSize = 20;
    private Inquiry mInquiryContent;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private InquiryPresenter mPresenter;
    private FloatingActionButton mFloatingButton;


    /**
     * Request codes for startActivityForResult. 1002 matches the code the adapter uses when it
     * opens a detail screen, so both kinds of result land in onActivityResult.
     */
    public static final int MOVE_INQUIRY_MESSAGE = 1001;
    public static final int MOVE_INQUIRY_DETAIL = 1002;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the views are set up, because the presenter casts this activity to
        // InquiryView.
        mPresenter = new InquiryPresenter(this);
        setContentView(R.layout.activity_inquiry);

        mBackLayout = findViewById(R.id.back_layout);
        mBackLayout.setOnClickListener(mClickListener);

        mEmptyView = findViewById(R.id.empty_layout);
        mEmptyImageView = findViewById(R.id.empty_imageview);
        mEmptyMessageTextView = findViewById(R.id.empty_message_textview);

        mInquiryListView = findViewById(R.id.inquiry_listview);
        mInquiryListView.setEmptyView(mEmptyView);
        mInquiryListView.setOnScrollListener(new EndlessListScrollListener() {
            @Override
            public boolean onLoadMore(int page) {
                // Nothing is loaded if no page has arrived yet or if the requested page is past
                // the last one.
                if (mInquiryContent == null || mInquiryContent.totalPage < page) {
                    return false;
                }
                // A full first page is required: with a page size of 20, 20 rows give remainder 0
                // and the next page loads, while 15 rows give 15 and loading stops.
                if (mInquiryList.size() % mPageSize != 0) {
                    return false;
                }
                // Passing true for isScroll makes the presenter show a progress dialog for this
                // request.
                mPresenter.getInquiryList(page, mPageSize, true);
                return false;
            }
        });

        View view = new View(this);
        int footerHeight = (int) VkinnyUtils.dipToPixels(this, 72);//스크롤 마지막에 공간 생성
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerHeight));
        mInquiryListView.addFooterView(view);

        mFloatingButton = findViewById(R.id.fab);
        mFloatingButton.setOnClickListener(mClickListener);

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setList();
            }
        });
        setList();
    }

    private void setList(){
        // Restores the default empty-state image and text, since error() may have switched them to
        // the network message.
        mEmptyImageView.setImageDrawable(getDrawable(R.drawable.ic_empty_notice));
        mEmptyMessageTextView.setText(getString(R.string.settings_inquiry_empty));
        mInquiryList.clear();
        // Requests page 1 without a progress dialog, so on a pull-to-refresh only the swipe
        // indicator shows. Clearing the list first makes the result build a fresh adapter.
        mPresenter.getInquiryList(1, mPageSize, false);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == mBackLayout){
                finish();

            }else if(v == mFloatingButton){
                Intent intent = new Intent(InquiryActivity.this, InquiryMessageActivity.class);
                startActivityForResult(intent, MOVE_INQUIRY_MESSAGE);
            }
        }
    };

    @Override
    public void error(int code, String message) {
        // Code 500 empties the adapter so the list's empty view shows the network message. Any
        // other code only shows a toast and keeps the rows.
        if (code == 500) {
            if (mAdapter != null) {
                mAdapter.init();
            }
            mEmptyImageView.setImageDrawable(getDrawable(R.drawable.ic_empty_network));
            mEmptyMessageTextView.setText(getString(R.string.common_network_msg));
        } else {
            VkinnyUtils.toast(this, message);
        }
        // The pull-to-refresh spinner is stopped on failure as well.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onGetInquiryList(Inquiry inquiry) {
        mInquiryContent = inquiry;
        // The list is non-empty only after a first page has been shown, so this branch appends a
        // later page.
        if (mInquiryList.size() > 0) {
            mAdapter.addInquiryList(mInquiryContent.contents);
        } else {
            mInquiryList.addAll(inquiry.contents);
            mAdapter = new InquiryListAdapter(this, mInquiryList);
            mInquiryListView.setAdapter(mAdapter);
        }
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK){
            return;
        }
        switch (requestCode){
            case MOVE_INQUIRY_MESSAGE:
            case MOVE_INQUIRY_DETAIL:
                // With data and a list shown, the edited inquiry under "COMMENT" replaces the row
                // with the same seq. Otherwise the whole list is reloaded.
                if(data != null && mAdapter != null) {
                    Inquiry.InquiryInfo info = (Inquiry.InquiryInfo) data.getSerializableExtra("COMMENT");
                    mAdapter.changeInquiry(info);
                }else{
                    mInquiryList.clear();
                    setList();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches before destruction so that callbacks arriving afterwards are dropped by the
        // presenter's null check.
        mPresenter.detachView();
        super.onDestroy();
    }
}
