/*
 * Searches one of several video or message lists by keyword and shows the results in a paged
 * RecyclerView. The page type comes from the launching intent and picks both the SearchPresenter
 * request and the adapter that renders results. searchWord clears the shared mVideoList and asks
 * for page 1. onSearchVideoList then either builds the adapters and header through setList when
 * the list is empty, or hands a later page to the existing adapter. The endless scroll listener
 * fetches further pages through getData, and a return from the detail screen updates one item or
 * reruns the search.
 */
package obsanor.vcamp.vkinny.Search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Main.MainCardListAdapter;
import obsanor.vcamp.vkinny.Main.MainListAdapter;
import obsanor.vcamp.vkinny.Main.MainUrlListAdapter;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.recyclerView.EndlessRecyclerOnScrollListener;
import obsanor.vcamp.vkinny.Utils.recyclerView.HeaderAndFooterRecyclerViewAdapter;
import obsanor.vcamp.vkinny.Utils.widget.ClearEditText;
import obsanor.vcamp.vkinny.model.Video;
import obsanor.vcamp.vkinny.model.VideoList;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements SearchView{
    private static final String EXTRA_PAGE_TYPE ="EXTRA_PAGE_TYPE";
    private ClearEditText mSearchEditText;
    /**
     * One of the VkinnyDefine list types. It decides the request, adapter, column count and header
     * layout throughout the class.
     */
    private int mPageType;
    private TextView initTV;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;

    /**
     * Holds the last response. setList reads its totalCount and the scroll listener its totalPage,
     * and both run only after a response has arrived.
     */
    private VideoList mContent;
    /**
     * Shared with the adapters built in setList. Its emptiness tells onSearchVideoList whether a
     * response is the first page of a new search.
     */
    private ArrayList<Video> mVideoList = new ArrayList<>();
    /**
     * The page size sent with every request, for page 1 and for later pages alike.
     */
    private int mPaginationSize = 20;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    private MainCardListAdapter mCardListAdapter;
    private MainListAdapter mMessageListAdapter;
    private MainUrlListAdapter mUrlListAdapter;
    private ViewGroup mEmptyLayout;
    private TextView mEmptyTitleTextView;
    private TextView mEmptyMessageTextView;
    private ImageView mEmptyImageView;
    InputMethodManager imm;
    /**
     * Set when a return from the detail screen without data reran the search. The back button then
     * reports RESULT_OK to the caller.
     */
    private boolean editdata = false;


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.header_back:
                    // setResult runs only after editdata was set; otherwise no result is set here
                    // before finishing.
                    if(editdata)
                        setResult(RESULT_OK);
                    finish();
                    break;

                case R.id.header_next:
                    searchWord();
                    break;
            }
        }
    };

    private SearchPresenter presenter;

    public static Intent newIntent(Context context ,int type) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(EXTRA_PAGE_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Without the extra, the screen behaves as a MY_VIDEO search.
        mPageType = getIntent().getIntExtra(EXTRA_PAGE_TYPE, VkinnyDefine.MY_VIDEO);

        initView();
    }

    private void initView() {
        presenter = new SearchPresenter(this);
        findViewById(R.id.header_back).setOnClickListener(onClickListener);
        findViewById(R.id.header_next).setOnClickListener(onClickListener);
        mSearchEditText = findViewById(R.id.header_search);

        // The keyboard's search action runs the same search as the header button. Returning true
        // consumes that action, and any other action falls through.
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchWord();
                    return true;
                }
                return false;
            }
        });

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initTV = findViewById(R.id.init_info);
        mRecyclerView = findViewById(R.id.recycler);
        initTV.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);

        mEmptyLayout = findViewById(R.id.empty_layout);
        mEmptyImageView = findViewById(R.id.empty_imageview);
        mEmptyMessageTextView = findViewById(R.id.empty_message_textview);
        mEmptyTitleTextView = findViewById(R.id.empty_textview);
        // The empty layout starts with only the default search message; error() and
        // onSearchVideoList rewrite it later.
        mEmptyTitleTextView.setVisibility(View.GONE);
        mEmptyMessageTextView.setText(getString(R.string.common_search_default));
    }

    private void searchWord() {
        // Whitespace-only input counts as empty and only shows a toast, so nothing is cleared or
        // requested.
        if (!TextUtils.isEmpty(mSearchEditText.getText().toString().trim())) {
            initTV.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

            // Clearing the list first sends the next response down the rebuild path in
            // onSearchVideoList.
            mVideoList.clear();
            // A type outside these five, such as DEVICE_VIDEO, sends no request, though the result
            // panel is still shown and the keyboard hidden.
            if (mPageType == VkinnyDefine.MY_VIDEO) {

                getMyVideoList();
            } else if (mPageType == VkinnyDefine.SEND_MESSAGE) {

                getSendMessageList();
            } else if (mPageType == VkinnyDefine.RECEIVE_MESSAGE) {

                getReceiveMessageList();
            } else if (mPageType == VkinnyDefine.EXTERNAL_URL) {

                getExternalURLList();
            } else if (mPageType == VkinnyDefine.EVALUATE) {

                getEvaluationList();
            }
            hideKeyboard();
        } else {
            VkinnyUtils.toast(SearchActivity.this, getString(R.string.common_search_default));
        }
    }

    private void hideKeyboard() {
        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
    }

    private void setList()
    {
        int grid = 2;

        // Message and evaluation types use MainListAdapter in one column, and external URLs use
        // MainUrlListAdapter in one column. The remaining types use cards, in two columns on a
        // tablet and one otherwise. Each adapter is wrapped together with mEmptyLayout.
        if (mPageType == VkinnyDefine.SEND_MESSAGE || mPageType == VkinnyDefine.RECEIVE_MESSAGE || mPageType == VkinnyDefine.EVALUATE) {
            mMessageListAdapter = new MainListAdapter(this, mPageType, mVideoList);
            mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mMessageListAdapter, mEmptyLayout);
            grid = 1;
        } else if (mPageType == VkinnyDefine.EXTERNAL_URL) {
            mUrlListAdapter = new MainUrlListAdapter(this, mPageType, mVideoList);
            mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mUrlListAdapter, mEmptyLayout);
            grid = 1;
        } else {
            mCardListAdapter = new MainCardListAdapter(this, mPageType, mVideoList);
            mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mCardListAdapter, mEmptyLayout);
            grid = VkinnyPreference.getIsTablet(this) ? 2 : 1;
        }
        // A new layout manager and adapter are built for each search, so nothing from an earlier
        // search's adapter is reused.
        mLayoutManager = new GridLayoutManager(this, grid);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The listener of the previous search goes, or each page would be asked once per search.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // Loads the next page only while currentPage <= totalPage. With totalPage 3,
                // loading stops once page 3 has been requested.
                if (mContent != null && mContent.totalPage >= currentPage) {
                    getData(currentPage, mPaginationSize);
                }
            }
        });
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);

        ViewGroup header = (ViewGroup) View.inflate(this, R.layout.layout_video_list_header, null);
        TextView tv_count = header.findViewById(R.id.video_count_textview);
        // The count comes from the response's totalCount, not from the number of items on the
        // first page.
        tv_count.setText(String.format(getString(R.string.common_search_count), mContent.totalCount));
        // The divider line is hidden for these three types.
        if(mPageType == VkinnyDefine.EXTERNAL_URL || mPageType == VkinnyDefine.MY_VIDEO || mPageType == VkinnyDefine.DEVICE_VIDEO)
            header.findViewById(R.id.line_view).setVisibility(View.GONE);

        // MY_VIDEO also gets a blank 72dp footer after the last row.
        if(mPageType == VkinnyDefine.MY_VIDEO){
            header.findViewById(R.id.line_view).setVisibility(View.GONE);
            View blankFooter = new View(this);
            int blankLength = (int) VkinnyUtils.dipToPixels(this, 72);
            blankFooter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, blankLength));
            mHeaderAndFooterRecyclerViewAdapter.addFooterView(blankFooter);
        }
        mHeaderAndFooterRecyclerViewAdapter.addHeaderView(header);
    }

    /**
     * Each get*List method reads the trimmed keyword and asks for page 1 with mPaginationSize
     * items. The clear repeats the one already done in searchWord.
     */
    private void getMyVideoList() {
        mVideoList.clear();
        String search = mSearchEditText.getText().toString().trim();
        presenter.SearchMyVideoList(1, mPaginationSize, search);
    }

    private void getSendMessageList() {
        mVideoList.clear();
        String search = mSearchEditText.getText().toString().trim();
        presenter.SearchSendMessageList(1, mPaginationSize, search);
    }

    private void getReceiveMessageList() {
        mVideoList.clear();
        String search = mSearchEditText.getText().toString().trim();
        presenter.SearchReceiveMessageList(1, mPaginationSize, search);
    }

    private void getExternalURLList() {
        mVideoList.clear();
        String search = mSearchEditText.getText().toString().trim();
        presenter.SearchExternalURLList(1, mPaginationSize, search);
    }

    private void getEvaluationList() {
        mVideoList.clear();
        String search = mSearchEditText.getText().toString().trim();
        presenter.SearchEvaluationList(1, mPaginationSize, search);
    }

    /**
     * Uses the same dispatch as searchWord but for a given page. The keyword is read from the
     * field again, so text edited after searching becomes the keyword for later pages.
     */
    private void getData(int page, int pageSize) {
        String search = mSearchEditText.getText().toString().trim();
        if (mPageType == VkinnyDefine.MY_VIDEO) {

            presenter.SearchMyVideoList(page, pageSize, search);
        }
        else if (mPageType == VkinnyDefine.SEND_MESSAGE) {

            presenter.SearchSendMessageList(page, pageSize, search);
        }
        else if (mPageType == VkinnyDefine.RECEIVE_MESSAGE) {

            presenter.SearchReceiveMessageList(page, pageSize, search);
        }
        else if (mPageType == VkinnyDefine.EXTERNAL_URL) {

            presenter.SearchExternalURLList(page, pageSize, search);
        }
        else if (mPageType == VkinnyDefine.EVALUATE) {

            presenter.SearchEvaluationList(page, pageSize, search);
        }
    }

    @Override
    public void error(int code, String message) {
        // Code 500 turns the empty layout into a network-error state with a blank message line.
        // Any other code is shown only as a toast.
        if (code == 500) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyImageView.setImageDrawable(getDrawable(R.drawable.ic_empty_network));
            mEmptyTitleTextView.setVisibility(View.VISIBLE);
            mEmptyTitleTextView.setText(getString(R.string.common_network_msg));
            mEmptyMessageTextView.setText("");
        } else {
            VkinnyUtils.toast(this, message);
        }
    }

    @Override
    public void onSearchVideoList(VideoList content) {
        mContent = content;
        // A non-empty list means this response is a further page of the current search. Its
        // contents go to the adapter that setList built, chosen by the same page-type split.
        if(mVideoList.size() > 0) {
            if (mPageType == VkinnyDefine.SEND_MESSAGE || mPageType == VkinnyDefine.RECEIVE_MESSAGE || mPageType == VkinnyDefine.EVALUATE) {

                mMessageListAdapter.setList(mContent.contents);
            } else if (mPageType == VkinnyDefine.EXTERNAL_URL) {
                mUrlListAdapter.setList(mContent.contents);
            } else {
                mCardListAdapter.setList(mContent.contents);
            }
            mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
        }
        else
        {
            // On the first page of a search, the empty-state texts are reset to the no-result
            // message before the adapters are rebuilt, so an empty result shows that message. If
            // that page is empty, mVideoList stays empty and the next response takes this path
            // again.
            mEmptyImageView.setImageDrawable(null);
            mEmptyTitleTextView.setVisibility(View.GONE);
            mEmptyMessageTextView.setText(getString(R.string.common_search_noresult));
            mVideoList.addAll(mContent.contents);
            Log.d("test", mContent.contents.toArray().toString());
            setList();
        }

    }

    /**
     * Passes the item seq and its new comment count to the adapter for the current page type.
     */
    private void refreshItem(int commentCount, int seq) {
        if (mPageType == VkinnyDefine.SEND_MESSAGE || mPageType == VkinnyDefine.RECEIVE_MESSAGE || mPageType == VkinnyDefine.EVALUATE) {
            mMessageListAdapter.changeItem(seq, commentCount);
        } else if (mPageType == VkinnyDefine.EXTERNAL_URL) {
            mUrlListAdapter.changeItem(seq, commentCount);
        } else {
            mCardListAdapter.changeItem(seq, commentCount);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the detail screen opened with MOVE_VIDEO_DETAIL are handled.
        if (resultCode == RESULT_OK && requestCode == VkinnyDefine.MOVE_VIDEO_DETAIL) {

            if(data != null) {
                try {
                    // -1 marks a missing extra, and the list is touched only when both the count
                    // and the item id are present.
                    int commentCount = data.getIntExtra("COMMENT", -1);
                    int seq = data.getIntExtra("ID", -1);

                    if (commentCount != -1 && seq != -1) {
                        refreshItem(commentCount, seq);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // A result without data reruns the current search and marks the data as changed
                // for the caller.
                searchWord();
                editdata = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the header back button, so it reports RESULT_OK exactly when that
        // button would.
        findViewById(R.id.header_back).performClick();
    }

    @Override
    protected void onDestroy() {
        // Detaching first clears the presenter's view, so responses that arrive after destruction
        // are not delivered to this activity.
        presenter.detachView();
        super.onDestroy();
    }

}
