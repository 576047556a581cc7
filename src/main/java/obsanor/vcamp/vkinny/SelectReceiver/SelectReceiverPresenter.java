/*
 * Loads the member list for the receiver screen, showing a progress bar while the request runs.
 * getMember shows progress and starts the request; each callback forwards to the view if still
 * attached, then hides progress. detachView nulls the view, so results that arrive late are
 * dropped.
 */
package obsanor.vcamp.vkinny.SelectReceiver;

import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.model.MemberModel;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;
import obsanor.vcamp.vkinny.model.Member;

import java.util.ArrayList;

public class SelectReceiverPresenter extends BasePresenter implements MemberModel.GetMemberListener{
    private SelectReceiverView view;
    private MemberModel memberModel;
    private ProgressBarHandler mProgressBarHandler;
    private Context mContext;

    public SelectReceiverPresenter(Context context) {
        this.mContext = context;
        // The context must implement SelectReceiverView, or this cast throws.
        view = (SelectReceiverView) context;
        memberModel = new MemberModel();
    }

    public void getMember(){
        setProgress();
        memberModel.getMember(this);
    }

    @Override
    public void detachView() {
        dismissProgress();
        view = null;
    }

    @Override
    public void onGetMemberSuccess(ArrayList<Member> members) {
        if (view != null) {
            view.onGetMember(members);
        }
        dismissProgress();
    }

    @Override
    public void onGetMemberError(int errorCode, String errorMsg) {
        if (view != null) {
            view.error(errorCode, errorMsg);
        }
        dismissProgress();
    }

    private void setProgress() {
        if (mProgressBarHandler != null) {
            mProgressBarHandler.show();
        } else {
            // Created lazily on first use and reused for later requests.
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
