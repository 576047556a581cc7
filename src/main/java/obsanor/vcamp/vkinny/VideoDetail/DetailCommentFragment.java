/*
 * Shows the comment list for one video or received message, with paging, pull-to-refresh, writing,
 * editing and deleting. newInstance stores its arguments and a CommentPresenter in static fields,
 * and the presenter reports back through the CommentView methods onGetCommentList, onDeleteComment
 * and error. CommentInit clears the shared list and requests page 1, scrolling asks for later
 * pages, and each response is appended to mCommentList, which the adapter displays. Writing or
 * editing opens InputCommentActivity, and its result either replaces one item or reloads from page
 * 1. After an edit or delete, the registered ChangeCallback is called with true.
 */
package obsanor.vcamp.vkinny.VideoDetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Comment.CommentListAdapter;
import obsanor.vcamp.vkinny.Comment.CommentPresenter;
import obsanor.vcamp.vkinny.Comment.CommentView;
import obsanor.vcamp.vkinny.Comment.Input.InputCommentActivity;
import obsanor.vcamp.vkinny.Common.BaseFragment;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.EndlessListScrollListener;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ButtonView;
import obsanor.vcamp.vkinny.model.Comment;
import obsanor.vcamp.vkinny.model.Video;

import java.util.ArrayList;

import okhttp3.ResponseBody;

/**
 * 댓글 목록 화면
 */
public class DetailCommentFragment extends BaseFragment implements CommentView {

    /**
     * These static fields are shared by every instance; each newInstance call overwrites them, so
     * an earlier fragment then uses the newer activity, video and presenter.
     */
    public static Activity mActivity;
    public static int mPageType;
    public static Video mVideoContent;
    public static CommentPresenter mPresenter;
    public static String mUseType;
    /**
     * Holds the most recent page response; its totalPage drives paging and its totalCount drives
     * the count label and getCommentCount.
     */
    private static Comment mCommentContent;
    public static ChangeCallback changeCallback;
    private CommentListAdapter mListAdapter;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * This same list object is passed to the adapter, so any change to it must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Comment.CommentInfo> mCommentList = new ArrayList<>();
    private int mPageSize = 10;

    private ViewGroup mCommentCountLayout;
    private TextView mCommentCountTextView;
    private ButtonView mWriteCommentButton;
    /**
     * Holds the list position of the comment whose delete request is pending, or -1 when none is
     * pending; onDelete sets it, and onDeleteComment and error reset it.
     */
    private int deletePosition = -1;

    /**
     * The presenter is built with this fragment as its view, so its results come back to
     * onGetCommentList, onDeleteComment and error.
     */
    public static DetailCommentFragment newInstance(Activity activity, int pageType, Video videoContent, String useType) {
        DetailCommentFragment fragment = new DetailCommentFragment();
        mActivity = activity;
        mPageType = pageType;
        mVideoContent = videoContent;
        mUseType = useType;
        mPresenter = new CommentPresenter(mActivity, fragment);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_detail_comment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 댓글 리스트
        mListView = view.findViewById(R.id.comment_listview);
        mListView.setOnScrollListener(new EndlessListScrollListener() {
            @Override
            public boolean onLoadMore(int page) {
                // Further pages are requested only when there is more than one page, the
                // requested page is within totalPage and comments are shown. The seq of the last
                // comment already in the list is passed along with the page number.
                if (mCommentContent.totalPage > 1 && page <= mCommentContent.totalPage && mCommentList.size() > 0) {
                    if (mPageType == VkinnyDefine.RECEIVE_MESSAGE) {
                        // For example, with totalPage 3 and page 2 requested, 10 more comments are
                        // asked for after the seq of the current last item.
                        mPresenter.getCommentList(page, mPageSize, mVideoContent.sendMessageSeq, mUseType, mCommentList.get(mCommentList.size() - 1).seq);
                    } else {
                        mPresenter.getCommentList(page, mPageSize, mVideoContent.seq, mUseType, mCommentList.get(mCommentList.size() - 1).seq);
                    }
                }
                return false;
            }
        });
        // The ListView shows this layout, with its own write button, whenever the adapter has no
        // items.
        mListView.setEmptyView(view.findViewById(R.id.empty_layout));
        ButtonView writeButton = view.findViewById(R.id.empty_comment_write_button);
        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                writeComment();
            }
        });

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // A pull reloads from page 1; the spinner is stopped when onGetCommentList receives the
        // response.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CommentInit();
            }
        });

        // 댓글 수
        mCommentCountLayout = view.findViewById(R.id.comment_count_layout);
        mCommentCountTextView = view.findViewById(R.id.comment_count_textview);

        // 댓글 쓰기 버튼
        mWriteCommentButton = view.findViewById(R.id.write_comment_button);
        mWriteCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                writeComment();
            }
        });

        // The first load runs only after every view above is found, because the response handler
        // writes to the list, the count layout and the text view.
        CommentInit();
    }

    /**
     * Returns the total from the latest response, lowered by one after each successful delete.
     */
    public static int getCommentCount() {
        return mCommentContent.totalCount;
    }

    public static void setChangeCallback(ChangeCallback callback) {
        changeCallback = callback;
    }

    public interface ChangeCallback {
        boolean isChange(boolean isChange);
    }

    private void CommentInit() {
        // The list is cleared before page 1 is requested, because onGetCommentList only ever
        // appends to it. The adapter shows this list, so it is told at once.
        mCommentList.clear();
        if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
        if (mPageType == VkinnyDefine.RECEIVE_MESSAGE) {
            mPresenter.getCommentList(1, mPageSize, mVideoContent.sendMessageSeq, mUseType);
        } else {
            mPresenter.getCommentList(1, mPageSize, mVideoContent.seq, mUseType);
        }
    }

    /**
     * The count header is hidden when the list is empty. A new adapter is built over the shared
     * list each time page 1 arrives.
     */
    private void setList() {
        if (mCommentList.size() == 0) {
            mCommentCountLayout.setVisibility(View.GONE);
        } else {
            mCommentCountLayout.setVisibility(View.VISIBLE);
        }
        mListAdapter = new CommentListAdapter(mActivity, mCommentList, mVideoContent.seq, mItemClickListener);
        mListView.setAdapter(mListAdapter);
    }

    /**
     * 댓글 달기 화면으로 이동
     */
    private void writeComment() {
        // Comments on received messages are keyed by sendMessageSeq; all other page types use the
        // video seq.
        int seq = (mPageType == VkinnyDefine.RECEIVE_MESSAGE) ? mVideoContent.sendMessageSeq : mVideoContent.seq;
        Intent intent = new Intent(getActivity(), InputCommentActivity.class);
        intent.putExtra(VkinnyDefine.EXTRA_ID, seq);
        intent.putExtra(VkinnyDefine.EXTRA_COMMENT_TYPE, mUseType);
        // The result returns to this fragment's onActivityResult with MOVE_COMMENT_INPUT.
        startActivityForResult(intent, VkinnyDefine.MOVE_COMMENT_INPUT);
    }

    @Override
    public void onGetCommentList(Comment comment) {
        mCommentContent = comment;
        // Page 1 comes after CommentInit has cleared the list, so the adapter is rebuilt; later
        // pages only append and refresh the existing adapter.
        if (mCommentContent.page == 1) {
            mCommentList.addAll(mCommentContent.contents);
            setList();
        } else {
            mCommentList.addAll(mCommentContent.contents);
            mListAdapter.notifyDataSetChanged();
        }
        // The label is recomputed from totalCount on every page, so it follows the server's latest
        // count.
        mCommentCountTextView.setText(VkinnyUtils.BlodNumber(VkinnyUtils.NumberDot(mCommentContent.totalCount, getString(R.string.common_comment_count))));
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDeleteComment(ResponseBody body) {
        if (mCommentList != null) {
            // The item is removed by the position saved in onDelete; for example, deleting the
            // third visible comment removes index 2.
            mCommentList.remove(deletePosition);
            mListAdapter.notifyDataSetChanged();
            // The count is adjusted locally instead of refetched, e.g. 25 becomes 24.
            mCommentContent.totalCount = mCommentContent.totalCount - 1;
            mCommentCountTextView.setText(VkinnyUtils.BlodNumber(VkinnyUtils.NumberDot(mCommentContent.totalCount, getString(R.string.common_comment_count))));
            deletePosition = -1;
        }
        if (changeCallback != null) {
            changeCallback.isChange(true);
        }
    }

    @Override
    public void error(int code, String msg) {
        // Clearing the pending position keeps a failed delete from leaving a stale index for a
        // later response.
        deletePosition = -1;
        // Code 500 shows a generic network message; any other code shows the server's message as
        // given.
        if (code == 500) {
            VkinnyUtils.toast(getActivity(), getString(R.string.common_network_msg));
        } else {
            VkinnyUtils.toast(getActivity(), msg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == VkinnyDefine.MOVE_COMMENT_INPUT) {
                if (data != null) {
                    // An edit returns the edited item's position and the updated comment, which
                    // replaces that list entry; without a position (-1) nothing is replaced.
                    int position = data.getIntExtra(VkinnyDefine.EXTRA_POSITION, -1);
                    Comment.CommentInfo commentInfo = (Comment.CommentInfo) data.getSerializableExtra(VkinnyDefine.EXTRA_COMMENT);
                    if (position != -1) {
                        mCommentList.set(position, commentInfo);
                        mListAdapter.notifyDataSetChanged();
                    }
                } else {
                    // When no data comes back, the whole list is reloaded from page 1 to pick up
                    // the new comment.
                    mCommentList.clear();
                    CommentInit();
                }
                if (changeCallback != null) {
                    changeCallback.isChange(true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The view is detached from the presenter so that its callbacks stop reaching this
        // fragment, and the shared fields let the finished activity go.
        mPresenter.detachView();
        mPresenter = null;
        mActivity = null;
        super.onDestroy();
    }

    private CommentListAdapter.ItemClickListListener mItemClickListener = new CommentListAdapter.ItemClickListListener() {
        @Override
        public void onEdit(int position, Comment.CommentInfo comment) {
            int seq = (mPageType == VkinnyDefine.RECEIVE_MESSAGE) ? mVideoContent.sendMessageSeq : mVideoContent.seq;
            Intent intent = new Intent(mActivity, InputCommentActivity.class);
            intent.putExtra(VkinnyDefine.EXTRA_ID, seq);
            intent.putExtra(VkinnyDefine.EXTRA_POSITION, position);
            intent.putExtra(VkinnyDefine.EXTRA_COMMENT, comment);
            // This request is started on the host activity rather than the fragment, so the
            // activity receives the result.
            mActivity.startActivityForResult(intent, VkinnyDefine.MOVE_COMMENT_INPUT);
        }

        @Override
        public void onDelete(int position, Comment.CommentInfo comment) {
            // The position is saved before the request because onDeleteComment only receives a
            // response body and must know which item to remove.
            deletePosition = position;
            mPresenter.deleteComment(comment.seq);
        }
    };
}
