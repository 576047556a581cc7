/*
 * Searches the user's videos by keyword and lets one result be picked and returned to the caller.
 * The field's search action clears the list and, for the MY_VIDEO page type, asks the presenter
 * for page 1 of the trimmed keyword. Scrolling then requests later pages with the same stored
 * keyword until totalPage is reached. The presenter answers through onSearchVideoList or error,
 * which fill the adapter or switch the empty view to a no-result or network message. The next
 * button returns the adapter's selected Video as the "VIDEO" extra with RESULT_OK.
 */
package obsanor.vcamp.vkinny.SelectSearchVideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.SelectVideo.VideoListAdapter;
import obsanor.vcamp.vkinny.Utils.EndlessListScrollListener;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ClearEditText;
import obsanor.vcamp.vkinny.model.Video;
import obsanor.vcamp.vkinny.model.VideoList;

import java.util.ArrayList;

public class SearchVideoActivity extends BaseActivity implements SearchVideoView {
    private static final String EXTRA_PAGE_TYPE = "EXTRA_PAGE_TYPE";
    private SearchVideoPresenter presenter;

    /**
     * Chooses which search runs; only MY_VIDEO triggers a request in searchWord.
     */
    private int mPageType;
    /**
     * Last page response from the presenter. It stays null until the first result, which keeps the
     * scroll listener from paging before a search.
     */
    private VideoList mListContent;
    private ArrayList<Video> mVideoList = new ArrayList<Video>();
    private VideoListAdapter mListAdapter;

    private ClearEditText mSearchEditText;
    private ListView mListView;

    private ImageView mEmptyImageView;
    private TextView mEmptyMessageTextView;
    private TextView mEmptyTitleTextView;
    private ViewGroup mEmptyLayout;

    /**
     * Rows per page requested from the server.
     */
    private int mPaginationSize = 20;

    /**
     * The keyword of the search shown; later pages ask for it.
     */
    private String mKeyword = "";

    InputMethodManager imm;

    /**
     * Builds the launch intent; the page type defaults to MY_VIDEO when the extra is absent.
     */
    public static Intent newIntent(Context context, int pageType){
        Intent intent = new Intent(context, SearchVideoActivity.class);
        intent.putExtra(EXTRA_PAGE_TYPE, pageType);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_external_url_search_video);
        mPageType = getIntent().getIntExtra(EXTRA_PAGE_TYPE, VkinnyDefine.MY_VIDEO);
        initView();
    }

    private void initView() {
        presenter = new SearchVideoPresenter(this);
        findViewById(R.id.header_back).setOnClickListener(onClickListener);
        findViewById(R.id.header_next).setOnClickListener(onClickListener);

        // 검색창
        mSearchEditText = findViewById(R.id.header_search);
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {

                // Only the keyboard's search action starts a search; other actions fall through to
                // default handling.
                if(action == EditorInfo.IME_ACTION_SEARCH){
                    searchWord();
                    return true;
                }

                return false;
            }
        });

        imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // ListView
        mListView = findViewById(R.id.list_view);
        mListView.setOnScrollListener(new EndlessListScrollListener() {
            @Override
            public boolean onLoadMore(int page) {
                // Page 1 is already requested by getMyVideoList, so only pages 2 and up within
                // totalPage are fetched. With totalPage 3, pages 2 and 3 load and page 4 is
                // ignored.
                if(mListContent != null) {
                    if(page != 1) {
                        if( mListContent.totalPage >= page ){
                            // Keeps the keyword of the search shown, even if the field was edited
                            // since.
                            presenter.SearchMyVideoList(page, mPaginationSize, mKeyword);
                        }
                    }
                }
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Marks the tapped row as the single selection that header_next returns.
                mListAdapter.setSelectedIndex(position);
                mListAdapter.notifyDataSetChanged();
            }
        });

        mListAdapter = new VideoListAdapter(this, mVideoList);
        mListView.setAdapter(mListAdapter);

        // 결과가 없고 에러가 발생했을때 표시될 뷰
        mEmptyLayout = findViewById(R.id.empty_layout);
        mEmptyImageView = findViewById(R.id.empty_imageview);
        mEmptyMessageTextView = findViewById(R.id.empty_message_textview);
        mEmptyTitleTextView = findViewById(R.id.empty_textview);
        // Before any search, only the prompt message shows in the empty view.
        mEmptyImageView.setVisibility(View.GONE);
        mEmptyTitleTextView.setVisibility(View.GONE);
        mEmptyMessageTextView.setText(getString(R.string.common_search_default));
        // The ListView shows mEmptyLayout whenever the adapter has no rows.
        mListView.setEmptyView(mEmptyLayout);
    }

    private void searchWord(){
        mVideoList.clear();

        // Blank or whitespace-only input shows the prompt as a toast instead of searching.
        if(!TextUtils.isEmpty(mSearchEditText.getText().toString().trim())){
            if(mPageType == VkinnyDefine.MY_VIDEO) {
                getMyVideoList();
            }
            hideKeyboard();
        }else {
            VkinnyUtils.toast(this, getString(R.string.common_search_default));
        }
    }

    private void hideKeyboard() {
        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
    }

    private void getMyVideoList() {
        mVideoList.clear();
        // Stores the keyword before the request so later pages ask for the same search.
        mListAdapter.initList();
        String keyword = mSearchEditText.getText().toString().trim();
        mKeyword = keyword;
        presenter.SearchMyVideoList(1, mPaginationSize, keyword);
    }

    private void getData(int page, int size) {
        presenter.SearchMyVideoList(page, size, mKeyword);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
                case R.id.header_back:
                    finish();
                    break;
                case R.id.header_next:
                    // Without a selection the button does nothing and the screen stays open.
                    if(mListAdapter.getSelectItem() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("VIDEO", mListAdapter.getSelectItem());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    public void error(int code, String message) {
        // Code 500 turns the empty view into a network-error screen; any other code is shown as a
        // toast.
        if(code == 500){
            // 네트워크 에러
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyImageView.setVisibility(View.VISIBLE);
            mEmptyImageView.setImageDrawable(getDrawable(R.drawable.ic_empty_network));
            mEmptyTitleTextView.setVisibility(View.VISIBLE);
            mEmptyTitleTextView.setText(getString(R.string.common_network_msg));
            mEmptyMessageTextView.setText("");
        }else{
            VkinnyUtils.toast(this, message);
        }
    }

    @Override
    public void onVideoListError(int errorCode, String errorMessage) {

    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter before the activity ends, so replies arriving later find a null
        // view and are dropped.
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onSearchVideoList(VideoList videoList) {
        mListContent = videoList;
        // A new search clears mVideoList, so the first page takes the else branch: it sets the
        // no-result text in case the page is empty, copies the page into mVideoList and resets the
        // adapter. Once mVideoList holds rows, later pages go straight to the adapter.
        if(mVideoList.size() > 0) {
            mListAdapter.setList(videoList.contents);
        }else {
            mEmptyTitleTextView.setVisibility(View.VISIBLE);
            mEmptyTitleTextView.setText(getString(R.string.common_search_noresult));
            mEmptyTitleTextView.setTypeface(Typeface.DEFAULT);
            mEmptyMessageTextView.setVisibility(View.GONE);
            mVideoList.clear();
            mVideoList.addAll(videoList.contents);
            mListAdapter.initList();
            mListAdapter.setList(mVideoList);
        }
    }

}
