/*
 * Shows a pageable list of notices with pull-to-refresh and endless scrolling, fetched through a
 * NoticePresenter that calls back into onNoticeList or error. The activity hands its mNoticeList
 * to NoticeListAdapter by reference, so the adapter's appends and the activity's clears act on one
 * shared list. The first batch after an empty list builds a new adapter and may insert a divider
 * between held and other notices; later pages are appended through the adapter. The empty view
 * switches its image and message between the no-notices state and the network-error state.
 */
package obsanor.vcamp.vkinny.Notice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.EndlessListScrollListener;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.model.Notice;

import java.util.ArrayList;

public class NoticeActivity extends BaseActivity implements NoticeView {

    private ViewGroup mCloseLayout;
    private ListView mNoticeListView;
    private ViewGroup mEmptyView;
    private ImageView mEmptyImageView;
    private TextView mEmptyMessageTextView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Shared with the adapter, so clearing it here also empties the rows the list view shows once
     * the adapter is notified.
     */
    private ArrayList<Notice.NoticeInfo> mNoticeList = new ArrayList<>();
    private NoticeListAdapter mAdapter;

    private NoticePresenter mPresenter;
    /**
     * Last response received; its totalPage bounds endless scrolling, and it stays null until the
     * first response arrives.
     */
    private Notice mNoticeContent;
    private int mPageSize = 20;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        mCloseLayout = findViewById(R.id.close_layout);
        mCloseLayout.setOnClickListener(mClickListener);

        mNoticeListView = findViewById(R.id.notice_listview);

        mEmptyView = findViewById(R.id.empty_layout);
        mEmptyImageView = findViewById(R.id.empty_imageview);
        mEmptyMessageTextView = findViewById(R.id.empty_message_textview);
        mNoticeListView.setEmptyView(mEmptyView);

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first makes the next onNoticeList take its empty-list branch, so the
                // adapter and divider are rebuilt from page 1.
                mNoticeList.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // Restores the no-notices look in case an earlier network error left the empty
                // view showing the error state.
                mEmptyImageView.setImageDrawable(getDrawable(R.drawable.ic_empty_notice));
                mEmptyMessageTextView.setText(getString(R.string.announce_empty));
                // The progress dialog is skipped here because the swipe spinner already indicates
                // loading.
                mPresenter.getNoticeList(1, mPageSize, false);
            }
        });

        mPresenter = new NoticePresenter(NoticeActivity.this);
        mPresenter.getNoticeList(1, mPageSize, true);

        mNoticeListView.setOnScrollListener(new EndlessListScrollListener() {
            @Override
            public boolean onLoadMore(int page) {
                // A page is requested only when it does not exceed the server's totalPage; e.g.
                // with totalPage 3, pages 2 and 3 are fetched but page 4 is not.
                if (mNoticeContent != null && mNoticeContent.totalPage >= page) {
                    mPresenter.getNoticeList(page, mPageSize, true);
                }
                return false;
            }
        });
    }

    /**
     * Inserts a seq-0 entry, which the adapter draws as a divider, before the first UNHOLD that
     * follows a HOLD; e.g. HOLD, HOLD, UNHOLD becomes HOLD, HOLD, divider, UNHOLD. At most one
     * divider is added, and then a new adapter is set on the list.
     */
    private void getNotice() {
        boolean isTop = false;
        for (int i = 0; i < mNoticeList.size(); i++) {
            Notice.NoticeInfo info = mNoticeList.get(i);
            if (info.type.equals("HOLD")) {
                isTop = true;
            }
            if (info.type.equals("UNHOLD") && isTop) {
                Notice.NoticeInfo dummyInfo = new Notice.NoticeInfo(0, "", 0L, "", "", "");
                mNoticeList.add(i, dummyInfo);
                break;
            }
        }

        mAdapter = new NoticeListAdapter(NoticeActivity.this, mNoticeList);
        mNoticeListView.setAdapter(mAdapter);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mCloseLayout) {
                finish();
            }
        }
    };

    @Override
    public void onNoticeList(Notice data) {
        mNoticeContent = data;
        // A non-empty list means this is a later page, so results are appended through the adapter
        // without adding a divider.
        if (mNoticeList.size() > 0) {
            mAdapter.setList(mNoticeContent.contents);
        } else {
            mNoticeList.clear();
            mNoticeList.addAll(mNoticeContent.contents);
            getNotice();
        }

        // The spinner is stopped on success here and on failure in error, so a refresh never stays
        // spinning.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void error(int code, String msg) {
        // Code 500 empties the list so the empty view shows the network message; other codes keep
        // the current rows and only show a toast.
        if (code == 500) {
            mNoticeList.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            mEmptyImageView.setImageDrawable(getDrawable(R.drawable.ic_empty_network));
            mEmptyMessageTextView.setText(getString(R.string.common_network_msg));
        } else {
            VkinnyUtils.toast(NoticeActivity.this, msg);
        }

        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    protected void onDestroy() {
        // Detaching first means network callbacks that arrive later find a null view and are
        // dropped.
        mPresenter.detachView();
        super.onDestroy();
    }
}
