/*
 * Connects MemberModel's evaluator request to the screen. getEvaluator starts the request with
 * this presenter as the listener. Success and error callbacks are passed on only while a view is
 * attached, so once detachView clears the reference, later callbacks do nothing.
 */
package obsanor.vcamp.vkinny.Evaluation.SeclectEvaluator;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.model.MemberModel;
import obsanor.vcamp.vkinny.model.Member;

import java.util.ArrayList;

public class SelectEvaluatorPresenter extends BasePresenter implements MemberModel.GetEvaluatorListener {
    private SelectEvaluatorView view;
    private MemberModel memberModel;

    public SelectEvaluatorPresenter(SelectEvaluatorView view) {
        this.view = view;
        this.memberModel = new MemberModel();
    }

    public void getEvaluator(){
        memberModel.getEvaluator(this);
    }

    @Override
    public void detachView() {
        if(view != null){
            view = null;
        }
    }

    @Override
    public void onGetEvaluatorSuccess(ArrayList<Member> members) {
        // The null check drops a list that arrives after detachView.
        if(view != null){
            view.onGetEvaluator(members);
        }
    }

    @Override
    public void onGetEvaluatorError(int errorCode, String errorMessage) {
        if(view != null){
            view.error(errorCode, errorMessage);
        }
    }
}
