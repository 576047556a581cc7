/*
 * Loads one page of a receiver list through MemberModel and passes the result to the
 * ReceiverListView screen that created it. A progress dialog is shown for each request and closed
 * when the model reports success or error. detachView closes the dialog and clears the view
 * reference, so any callbacks that arrive afterwards are ignored.
 */
package obsanor.vcamp.vkinny.VideoDetail.receiver;

import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.NifMember;
import obsanor.vcamp.vkinny.Network.model.MemberModel;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;

public class ReceiverListPresenter extends BasePresenter implements MemberModel.GetReceiverListener {

    private ReceiverListView view;
    private Context mContext;

    private MemberModel memberModel;
    private ProgressBarHandler mProgressBarHandler;

    public ReceiverListPresenter(Context context) {
        mContext = context;
        // The Context passed in must also implement ReceiverListView. Otherwise this cast throws
        // ClassCastException.
        view = (ReceiverListView) context;
        memberModel = new MemberModel();
    }

    @Override
    public void detachView() {
        dismissProgress();
        view = null;
    }

    /**
     * Shows progress and then starts the model request, with this presenter as the listener. The
     * result comes back in onGetMemberSuccess or onGetMemberError.
     */
    public void getReceiverList(int page_num, int show_num, String sendKind, int id){
        setProgress();
        memberModel.getReceiverList(page_num, show_num, sendKind, id, this);
    }

    @Override
    public void onGetMemberSuccess(NifMember.ReceviceList content){
        dismissProgress();
        // The view is null after detachView. A response that arrives after the screen is gone only
        // closes the dialog.
        if(view != null){ view.onGetReceiverList(content); }
    }

    @Override
    public void onGetMemberError(int error, String message){
        dismissProgress();
        if(view != null){ view.error(error, message); }
    }

    /**
     * The ProgressBarHandler is created lazily on the first request and reused for every later
     * request.
     */
    private void setProgress() {
        if (mProgressBarHandler != null) {
            mProgressBarHandler.show();
        } else {
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();
        }
    }

    /**
     * Does nothing if no request was ever made, because the handler is only created by
     * setProgress.
     */
    private void dismissProgress() {
        if (mProgressBarHandler != null) {
            mProgressBarHandler.hide();
            mProgressBarHandler.dismiss();
        }
    }
}
