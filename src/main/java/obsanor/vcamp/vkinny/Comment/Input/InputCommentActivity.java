/*
 * Screen for writing a new comment or editing an existing one; the mode depends on whether the
 * launching Intent carries EXTRA_POSITION (any value other than -1 means edit). It reads the
 * content id, comment type and position from the Intent and keeps a character counter and the save
 * button's colour in step with the text. On save it passes the trimmed text to
 * InputCommentPresenter, which answers through onCallbackComment on success or error on failure.
 * Success hides the keyboard and finishes with RESULT_OK, and in edit mode the result also carries
 * the position and the updated comment.
 */
package obsanor.vcamp.vkinny.Comment.Input;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.model.Comment;

public class InputCommentActivity extends BaseActivity implements InputCommentView {


    /**
     * Intent keys shared with the caller; EXTRA_POSITION and EXTRA_COMMENT are read on launch in
     * edit mode and written back into the result Intent.
     */
    public static String EXTRA_ID = "EXTRA_ID";
    public static String EXTRA_COMMENT_TYPE = "EXTRA_COMMENT_TYPE";
    public static String EXTRA_COMMENT = "EXTRA_COMMENT";
    public static String EXTRA_POSITION = "EXTRA_POSITION";

    private int mContentId;
    private String mPageType = "";
    private int mPosition = 0;
    private Comment.CommentInfo mComment;

    private InputCommentPresenter mPresenter;

    private TextView commnetCountTextView;
    private EditText commentEditText;
    private TextView commentSaveTextView;

    //여백
    private ViewGroup backgroundLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_input);

        // A missing extra yields -1; a position of -1 is what selects create mode throughout this
        // class.
        mContentId = getIntent().getIntExtra(EXTRA_ID, -1);
        // Stays null if the caller omits it and is passed unchanged to the presenter when
        // creating.
        mPageType = getIntent().getStringExtra(EXTRA_COMMENT_TYPE);
        mPosition = getIntent().getIntExtra(EXTRA_POSITION, -1);

        mPresenter = new InputCommentPresenter(this);

        commnetCountTextView = findViewById(R.id.comment_text_count_textview);
        commentEditText = findViewById(R.id.input_comment_edittext);
        // The watcher reads commentSaveTextView, which is assigned further down; the edit-mode
        // prefill must stay after that assignment, because setText fires this watcher.
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "hi" shows "2/300" run through VkinnyUtils.highLightNumber with the solid
                // colour; empty text shows a plain "0/300" and the same colour with alpha byte 7f,
                // about half opacity.
                if(s.length() > 0){
                    commentSaveTextView.setTextColor(Color.parseColor("#4cb6c1"));
                    commnetCountTextView.setText(VkinnyUtils.highLightNumber(InputCommentActivity.this, s.length() + "/300"));
                } else {
                    commentSaveTextView.setTextColor(Color.parseColor("#7f4cb6c1"));
                    commnetCountTextView.setText(s.length() + "/300");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        commentSaveTextView = findViewById(R.id.comment_save_textview);
        commentSaveTextView.setOnClickListener(mClickListener);

        //댓글 수정일 경우
        if (mPosition != -1) {
            // Edit mode requires a serialized CommentInfo under EXTRA_COMMENT; its text is
            // prefilled and the button is relabelled with the save string.
            mComment = (Comment.CommentInfo) getIntent().getSerializableExtra(EXTRA_COMMENT);
            commentEditText.setText(mComment.contents);
            commentEditText.setSelection(commentEditText.length());
            commentSaveTextView.setText(getString(R.string.common_save));

        }

        // Tapping the area around the editor hides the soft keyboard; see the click listener.
        backgroundLayout = findViewById(R.id.background_layout);
        backgroundLayout.setOnClickListener(mClickListener);
    }

    @Override
    public void error(int errType, String msg) {
        // Only errType 500 is replaced by the fixed network message; every other code shows the
        // msg it was given.
        if (errType == 500) {
            VkinnyUtils.toast(this, getString(R.string.common_network_msg));
        } else {
            VkinnyUtils.toast(this, msg);
        }
    }

    @Override
    public void onCallbackComment(Comment.CommentInfo comment) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
        //댓글 등록일 경우
        if (mPosition == -1) {
            setResult(RESULT_OK);
            finish();

        }
        //댓글 수정일 경우
        else {
            // Returning the position with the edited comment lets the caller update that one list
            // entry.
            Intent resultIntent = new Intent();
            resultIntent.putExtra(InputCommentActivity.EXTRA_POSITION, mPosition);
            resultIntent.putExtra(InputCommentActivity.EXTRA_COMMENT, comment);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * 클릭 리스너
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == commentSaveTextView) {
                // Trimming makes whitespace-only input count as empty, so "   " shows the alert
                // toast and sends no request.
                String content = commentEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    // Create mode sends the content id and page type; edit mode needs only the
                    // existing comment's seq.
                    if(mPosition == -1) mPresenter.inputComment(mContentId, content, mPageType);
                    else mPresenter.editComment(mComment.seq, content);
                } else {
                    VkinnyUtils.toast(InputCommentActivity.this, getString(R.string.common_comment_alert));
                }
            }

            else if (v == backgroundLayout) {
                InputMethodManager imm= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Detaching first dismisses any progress indicator and nulls the presenter's view, so
        // replies arriving later never call back into this activity.
        mPresenter.detachView();
        super.onDestroy();
    }
}
