/*
 * Receives the loaded evaluator list; error reporting comes from BaseView's error method.
 */
package obsanor.vcamp.vkinny.Evaluation.SeclectEvaluator;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.model.Member;

import java.util.ArrayList;

public interface SelectEvaluatorView extends BaseView {
    void onGetEvaluator(ArrayList<Member> members);
}
