/*
 * Runs comment list loads and deletions through CommentModel while showing a progress indicator.
 * Results are forwarded to CommentView while it is attached. The second getCommentList overload
 * also passes a reply group id to the model. Every error arrives in the single onError method,
 * where code 1500 goes to multi-login handling instead of the view.
 */
package obsanor.vcamp.vkinny.Comment;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.model.CommentModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;
import obsanor.vcamp.vkinny.model.Comment;

import okhttp3.ResponseBody;

public class CommentPresenter extends BasePresenter implements CommentModel.CallbackListListener, CommentModel.DeleteCallbackListener{
    private CommentView view;
    private CommentModel commentModel;
    private ProgressBarHandler mProgressBarHandler;
    private Context mContext;

    public CommentPresenter(Context context, CommentView v){
        this.mContext = context;
        // The view is passed separately from the context, but the context is still cast to
        // Activity when code 1500 arrives.
        this.view = v;
        commentModel = new CommentModel();
    }

    @Override
    public void detachView() {
        dismissProgress();
        view = null;
    }

    public void getCommentList(int videoId, int page, int pageSize, String category){
        setProgress();
        commentModel.getCommentList(videoId, page, pageSize, category, this);
    }

    public void getCommentList(int videoId, int page, int pageSize, String category, int replyGroupId){
        setProgress();
        // Same request as the overload above, with replyGroupId added for the model.
        commentModel.getCommentList(videoId, page, pageSize, category, replyGroupId, this);
    }

    public void deleteComment(int commentId){
        setProgress();
        // The outcome arrives in onDeleteSuccess or onError.
        commentModel.deleteComment(commentId, this);
    }

    @Override
    public void onSuccess(Comment comment) {
        dismissProgress();
        if (view != null) {
            view.onGetCommentList(comment);
        }
    }

    @Override
    public void onDeleteSuccess(ResponseBody response) {
        dismissProgress();
        if (view != null) {
            view.onDeleteComment(response);
        }
    }

    @Override
    public void onError(int code, String message) {
        // With the view detached, the error is dropped and only the progress indicator is
        // dismissed.
        if (view != null) {
            if (code == 1500) {
                VkinnyUtils.MultiLogin((Activity) mContext);
            } else{
                view.error(code, message);
            }
        }
        // Here dismissal runs after forwarding, whereas the success callbacks dismiss first.
        dismissProgress();
    }

    private void setProgress(){
        // A single handler is created on first use and reused for each later request.
        if(mProgressBarHandler!=null){
            mProgressBarHandler.show();
        }else {
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();
        }
    }

    private void dismissProgress(){
        if(mProgressBarHandler!=null){
            mProgressBarHandler.hide();
            mProgressBarHandler.dismiss();
        }
    }
}
