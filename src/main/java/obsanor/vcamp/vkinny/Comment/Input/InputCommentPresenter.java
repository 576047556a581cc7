/*
 * Mediates between the comment input screen and CommentModel: it shows a progress indicator,
 * starts an add or edit request with itself as the callback, and on either reply dismisses the
 * indicator before forwarding the result. After detachView the view is null, so later replies only
 * dismiss progress.
 */
package obsanor.vcamp.vkinny.Comment.Input;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.model.CommentModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;
import obsanor.vcamp.vkinny.model.Comment;

public class InputCommentPresenter extends BasePresenter implements CommentModel.InputCallbackListener {

    private ProgressBarHandler mProgressBarHandler;
    private Context mContext;
    private InputCommentView view;

    private CommentModel commentModel;

    public InputCommentPresenter(Context context) {
        mContext = context;
        // The Context passed in must implement InputCommentView, or this cast throws
        // ClassCastException.
        view = (InputCommentView) mContext;
        commentModel = new CommentModel();

    }

    @Override
    public void detachView() {
        dismissProgress();
        view = null;
    }

    /**
     * 댓글 입력
     *
     * @param content
     */
    public void inputComment(int contentId, String content, String pageType) {
        setProgress();
        commentModel.inputComment(contentId, content, pageType, this);
    }


    /**
     * 댓글 수정
     *
     * @param reviewCommentSeq
     * @param content
     */
    public void editComment(int reviewCommentSeq, String content) {
        setProgress();
        commentModel.editComment(reviewCommentSeq, content, this);
    }


    //interface---------------------------------------------------------------------------------
    @Override
    public void onSuccess(Comment.CommentInfo result) {
        dismissProgress();
        if (view != null) view.onCallbackComment(result);
    }

    @Override
    public void onError(int errType, String msg) {
        dismissProgress();
        if (view != null) {
            // errType 1500 goes to VkinnyUtils.MultiLogin with the context cast to Activity
            // instead of to view.error; this happens only while a view is attached.
            if (errType == 1500) {
                VkinnyUtils.MultiLogin((Activity) mContext);
            } else
                view.error(errType, msg);
        }
    }

    private void setProgress() {
        // One handler is created lazily and reused by later requests.
        if (mProgressBarHandler != null) {
            mProgressBarHandler.show();
        } else {
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();
        }
    }

    private void dismissProgress() {
        if (mProgressBarHandler != null) {
            mProgressBarHandler.hide();
            mProgressBarHandler.dismiss();
        }
    }
}
