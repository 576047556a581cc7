/*
 * Connects the result screen to EvaluationModel: getResult shows a progress dialog and asks the
 * model for one evaluation's items. The model answers through onGetEvaluationItemList or onError,
 * and each of these forwards to the view if it is still attached, then dismisses the progress.
 * detachView drops the view, so later answers are ignored.
 */
package obsanor.vcamp.vkinny.Evaluation;

import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.NifEvaluation;
import obsanor.vcamp.vkinny.Network.model.EvaluationModel;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;

public class EvaluationResultPresenter extends BasePresenter implements EvaluationModel.GetItemListener {

    private EvaluationModel evaluationModel;
    private EvaluationResultView view;

    private Context mContext;

    private ProgressBarHandler mProgressBarHandler;

    public EvaluationResultPresenter(Context context) {
        mContext = context;
        // The context passed in must also implement EvaluationResultView, otherwise this cast
        // throws ClassCastException.
        view = (EvaluationResultView) mContext;

        evaluationModel = new EvaluationModel();
    }

    public void getResult(int evaluationSeq, int submitSeq) {
        setProgress();

        evaluationModel.getEvaluationItemList(evaluationSeq, submitSeq, this);
    }

    @Override
    public void onError(int code, String message) {
        if (view != null) {
            view.error(code, message);
        }

        dismissProgress();
    }

    @Override
    public void detachView() {
        dismissProgress();
        view = null;
    }

    @Override
    public void onGetEvaluationItemList(NifEvaluation.EvaluationItem item) {
        if (view != null) {
            view.onGetResult(item);
        }

        dismissProgress();
    }

    private void setProgress() {
        // The progress handler is created on first use and reused for later requests.
        if (mProgressBarHandler != null)
            mProgressBarHandler.show();
        else {
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();
        }
    }

    private void dismissProgress() {
        // Does nothing if no request was ever started, since the handler is only created in
        // setProgress.
        if (mProgressBarHandler != null) {
            mProgressBarHandler.hide();
            mProgressBarHandler.dismiss();
        }
    }
}
