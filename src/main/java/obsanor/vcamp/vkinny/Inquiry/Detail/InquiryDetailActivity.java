/*
 * Shows one inquiry with its comments. The inquiry's title, author, date, text and optional image
 * sit in a list header view, and pages of comments fill a StickyListHeadersListView through
 * InquiryCommentAdapter. Loading runs as a chain: onCreate asks InquiryDetailPresenter for the
 * inquiry, onGetInquiryDetail fills the header and asks CommentPresenter for page one, and
 * onGetCommentList then either builds a new adapter or appends a page. Whether mCommentList is
 * empty decides between those two paths, so every full reload clears the list first. Edits,
 * deletions and new comments set isChange, and leaving the screen then returns the inquiry with
 * its updated comment count.
 */
package obsanor.vcamp.vkinny.Inquiry.Detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.gson.Gson;

import obsanor.vcamp.vkinny.Comment.CommentPresenter;
import obsanor.vcamp.vkinny.Comment.CommentView;
import obsanor.vcamp.vkinny.Comment.Input.InputCommentActivity;
import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Common.CommonDialog;
import obsanor.vcamp.vkinny.Common.Listener.DialogCallbackListener;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Inquiry.Message.InquiryMessageActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.EndlessListScrollListener;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.VkinnyApplication;
import obsanor.vcamp.vkinny.model.Comment;
import obsanor.vcamp.vkinny.model.Inquiry;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 1:1 문의 상세 화면
 */
public class InquiryDetailActivity extends BaseActivity implements InquiryDetailView, CommentView {

    private ViewGroup mBackLayout;
    private ViewGroup mMoreLayout;

    private StickyListHeadersListView mInquiryDetailListView;
    private InquiryCommentAdapter mAdapter;

    private TextView mHeaderTitleTextView;
    private TextView mWritorTextView;
    private TextView mCreateDateTextView;

    private ImageView mImageView;
    private TextView mMessageTextView;

    private InquiryDetailPresenter mPresenter;
    private CommentPresenter mCommentPresenter;

    private int mContentId;
    /**
     * The activity's own copy of the loaded comments, separate from the adapter's list. When it is
     * empty, onGetCommentList builds a new adapter instead of appending.
     */
    private ArrayList<Comment.CommentInfo> mCommentList = new ArrayList<>();

    /**
     * The last comment page received. Its totalPage limits paging, and its totalCount is the count
     * returned when the screen is left.
     */
    private Comment mInquiryComment;
    private Inquiry.InquiryInfo mInquiryInfoContent;

    /**
     * Adapter position of the comment being deleted, kept until onDeleteComment runs; -1 when no
     * deletion is pending.
     */
    private int deletePosition = -1;
    private int mPageSize = 10;

    /**
     * Request code for the inquiry edit screen, checked in onActivityResult.
     */
    private int MOVE_MESSAGE = 1004;

    /**
     * Set once anything on this screen has changed, so leaving returns RESULT_OK together with the
     * updated inquiry.
     */
    private boolean isChange = false;

    private LazyHeaders headers;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_detail);

        mBackLayout = findViewById(R.id.back_layout);
        mBackLayout.setOnClickListener(mClickListener);

        mMoreLayout = findViewById(R.id.more_layout);
        mMoreLayout.setOnClickListener(mClickListener);

        mInquiryDetailListView = findViewById(R.id.inquiry_detail_listview);

        // The inquiry itself is added as a list header view, so it scrolls above the comments and
        // their sticky count header.
        ViewGroup headerView = (ViewGroup) View.inflate(this, R.layout.layout_inquiry_detail_header, null);

        mHeaderTitleTextView = headerView.findViewById(R.id.inquiry_title_textview);
        mWritorTextView = headerView.findViewById(R.id.writor_textview);
        mCreateDateTextView = headerView.findViewById(R.id.create_date_textview);
        mImageView  = headerView.findViewById(R.id.inquiry_imageview);
        mMessageTextView = headerView.findViewById(R.id.message_textview);

        mInquiryDetailListView.addHeaderView(headerView);
        mInquiryDetailListView.setDrawingListUnderStickyHeader(true);
        mInquiryDetailListView.setAreHeadersSticky(true);

        // Loads the next page only while pages remain and comments are shown. The seq of the last
        // loaded comment is sent along with the page number.
        mInquiryDetailListView.setOnScrollListener(new EndlessListScrollListener() {
            @Override
            public boolean onLoadMore(int page) {
                if (mInquiryComment != null && mInquiryComment.totalPage >= page && mCommentList.size() > 0) {
                    mCommentPresenter.getCommentList(page, mPageSize, mContentId, "QUESTION", mCommentList.get(mCommentList.size()-1).seq);
                }

                return false;
            }
        });

        // -1 is the default when no "ID" extra was passed; in that case the screen is closed.
        mContentId = getIntent().getIntExtra("ID", -1);
        if (mContentId == -1) {
            finish();
        }

        mPresenter = new InquiryDetailPresenter(this);
        // Starts the load chain; the comment list is requested only later, from
        // onGetInquiryDetail.
        mPresenter.getInquiryDetail(mContentId);

        mCommentPresenter = new CommentPresenter(this, this);
    }

    @Override
    public void error(int code, String msg) {
        // Code 500 shows the generic network message; any other code shows the server's own text.
        if (code == 500){
            VkinnyUtils.toast(this, getString(R.string.common_network_msg));
        } else {
            VkinnyUtils.toast(this, msg);
        }
    }

    @Override
    public void onGetInquiryDetail(Inquiry.InquiryInfo content) {

        mInquiryInfoContent = content;

        mHeaderTitleTextView.setText(mInquiryInfoContent.title);
        mWritorTextView.setText(mInquiryInfoContent.userGroupName + " " + mInquiryInfoContent.userName + " " + mInquiryInfoContent.userJobGradeName);
        mMessageTextView.setText(mInquiryInfoContent.contents);

        mCreateDateTextView.setText(VkinnyUtils.convertTimeStampToDate(this, mInquiryInfoContent.registDate));

        // The image is shown only when imageFilePath is non-empty. Its URL is the preference value
        // stored under "company_tant" followed by the path, and it is requested with the headers
        // from getGlideRedirectHeader.
        if(!TextUtils.isEmpty(mInquiryInfoContent.imageFilePath)){
            mImageView.setVisibility(View.VISIBLE);
            headers = VkinnyUtils.getGlideRedirectHeader(this);

            GlideUrl glideUrl = new GlideUrl(VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", "") + mInquiryInfoContent.imageFilePath, headers);

            Glide.with(this)
                    .load(glideUrl)
                    .into(mImageView);
        }else {
            mImageView.setVisibility(View.GONE);
        }

        // The more menu for editing or deleting the inquiry appears only for "MODIFIABLE"
        // inquiries.
        if(mInquiryInfoContent.modifiableType.equals("MODIFIABLE")){
            mMoreLayout.setVisibility(View.VISIBLE);
        }else{
            mMoreLayout.setVisibility(View.GONE);
        }
        // Page one is fetched without a last seq; later pages from the scroll listener also pass
        // the seq of the last loaded comment.
        mCommentPresenter.getCommentList(1, mPageSize, mContentId, "QUESTION");
    }

    @Override
    public void onDeleteInquiry() {
        // Deletion returns RESULT_OK without the "COMMENT" extra that a change carries.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onGetCommentList(Comment commentContent) {
        mInquiryComment = commentContent;
        // A non-empty list means this is a later page, so both lists receive the new comments.
        // Otherwise a fresh adapter is built from this Comment, which also becomes the adapter's
        // static source for the header count.
        if (mCommentList.size() > 0) {
            mCommentList.addAll(mInquiryComment.contents);
            mAdapter.addCommentList(mInquiryComment.contents);
        } else {
            mCommentList.addAll(mInquiryComment.contents);
            if(isChange){
                // The adapter's inquiry id for new comments is the seq taken from the inquiry
                // detail response.
                mAdapter = new InquiryCommentAdapter(InquiryDetailActivity.this, mInquiryComment, mInquiryInfoContent.seq, mItemClickListener);
                mInquiryDetailListView.setAdapter(mAdapter);
            }else {
                mAdapter = new InquiryCommentAdapter(InquiryDetailActivity.this, mInquiryComment, mInquiryInfoContent.seq, mItemClickListener);
                mInquiryDetailListView.setAdapter(mAdapter);
            }
        }
    }

    @Override
    public void onDeleteComment(ResponseBody responseBody) {
        // The total drops by one and is handed to the adapter's static Comment for the header.
        // Clearing mCommentList then makes the page-one reload build a new adapter.
        mCommentList.remove(deletePosition);
        mInquiryComment.totalCount = mInquiryComment.totalCount - 1;
        InquiryCommentAdapter.setCommentCount(mInquiryComment);
        mAdapter.notifyDataSetChanged();
        isChange = true;
        deletePosition = -1;
        mCommentList.clear();
        mCommentPresenter.getCommentList(1, mPageSize, mContentId, "QUESTION");
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBackLayout) {
                // Same result as onBackPressed: the latest total is copied into the inquiry, which
                // is returned under "COMMENT".
                if (isChange) {
                    mInquiryInfoContent.commentTotalCount = mInquiryComment.totalCount;
                    Intent intent = new Intent();
                    intent.putExtra("COMMENT", mInquiryInfoContent);
                    setResult(RESULT_OK, intent);
                }
                finish();
            } else if(v == mMoreLayout){
                PopupMenu popup = new PopupMenu(InquiryDetailActivity.this, v);

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.comment_my_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.edit_menu:
                                Intent intent = new Intent(InquiryDetailActivity.this, InquiryMessageActivity.class);
                                // The inquiry is passed to the edit screen as Gson JSON under
                                // "CONTENT"; its RESULT_OK comes back under MOVE_MESSAGE.
                                intent.putExtra("CONTENT", new Gson().toJson(mInquiryInfoContent));
                                startActivityForResult(intent, MOVE_MESSAGE);
                                break;
                            case R.id.delete_menu:
                                // Deletion runs only after the user confirms with the yes button;
                                // onDeleteInquiry then closes the screen.
                                CommonDialog.showYesNoDialog(InquiryDetailActivity.this, "", getString(R.string.settings_inquiry_delete2), getString(R.string.common_cancel), getString(R.string.common_ok), new DialogCallbackListener() {
                                    @Override
                                    public void onSelectYes() {
                                        mPresenter.deleteInquiry(mContentId);
                                    }

                                    @Override
                                    public void onSelectNo() {

                                    }
                                });
                                break;
                        }
                        return false;
                    }
                });
                popup.show();
            }
        }
    };

    /**
     * Receives the row actions chosen in InquiryCommentAdapter's popup menus.
     */
    private InquiryCommentAdapter.ItemClickListListener mItemClickListener = new InquiryCommentAdapter.ItemClickListListener() {

        @Override
        public void onEdit(int position, Comment.CommentInfo comment) {
            // The position is sent along so that the edited comment can replace the same row when
            // the result carries it back.
            Intent intent = new Intent(InquiryDetailActivity.this, InputCommentActivity.class);
            intent.putExtra(VkinnyDefine.EXTRA_ID, mContentId);
            intent.putExtra(VkinnyDefine.EXTRA_POSITION, position);
            intent.putExtra(VkinnyDefine.EXTRA_COMMENT, comment);
            startActivityForResult(intent, VkinnyDefine.MOVE_COMMENT_INPUT);

            // isChange is set as soon as the editor opens, before any result arrives.
            isChange = true;
        }
        @Override
        public void onDelete(int position, Comment.CommentInfo comment) {
            // Remembered so that onDeleteComment knows which row to drop once the server confirms
            // the deletion.
            deletePosition = position;
            mCommentPresenter.deleteComment(comment.seq);
        }

        @Override
        public void onSave(int position) {
            // Only the stored total changes; no rows are touched.
            mInquiryComment.totalCount = mInquiryComment.totalCount + 1;
        }
    };

    @Override
    public void onBackPressed() {
        // The hardware back press returns the same result as the on-screen back button.
        if (isChange) {
            mInquiryInfoContent.commentTotalCount = mInquiryComment.totalCount;
            Intent intent = new Intent();
            intent.putExtra("COMMENT", mInquiryInfoContent);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK marks the screen as changed, whatever the request was.
        if (resultCode == RESULT_OK) {
            isChange = true;
            if (requestCode == VkinnyDefine.MOVE_COMMENT_INPUT) {
                // With data, the edited comment replaces its row in place when a position came
                // back. Without data, the comments are reloaded from page one.
                if (data != null) {
                    int position = data.getIntExtra(VkinnyDefine.EXTRA_POSITION, -1);
                    Comment.CommentInfo comment = (Comment.CommentInfo) data.getSerializableExtra(VkinnyDefine.EXTRA_COMMENT);

                    if (position != -1) {
                        mAdapter.setChangeComment(position, comment);
                    }
                } else {
                    mCommentList.clear();
                    mCommentPresenter.getCommentList(1, mPageSize, mContentId, "QUESTION");
                }
            }else if(requestCode == MOVE_MESSAGE){
                mCommentList.clear();
                mPresenter.getInquiryDetail(mContentId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // InquiryDetailPresenter drops its view reference and hides its progress dialog here, so
        // its later callbacks are ignored.
        mPresenter.detachView();
        mCommentPresenter.detachView();
        super.onDestroy();
    }
}
