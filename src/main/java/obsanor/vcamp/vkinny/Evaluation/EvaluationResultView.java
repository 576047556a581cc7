/*
 * Screen-side callback through which the presenter delivers a fetched evaluation result; error
 * reporting comes from BaseView.
 */
package obsanor.vcamp.vkinny.Evaluation;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.Network.NifEvaluation;

public interface EvaluationResultView extends BaseView {

    void onGetResult(NifEvaluation.EvaluationItem item);
}
