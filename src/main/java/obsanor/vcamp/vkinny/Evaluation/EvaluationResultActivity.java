/*
 * Shows the scored result of one submitted evaluation. The caller builds the launch intent with
 * newIntent, onCreate reads the two sequence numbers back and asks an EvaluationResultPresenter
 * for the result, and the presenter calls back into onGetResult or error to fill the screen. The
 * presenter is detached in onDestroy so that callbacks arriving afterwards no longer reach this
 * activity.
 */
package obsanor.vcamp.vkinny.Evaluation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Network.NifEvaluation;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;

public class EvaluationResultActivity extends BaseActivity implements EvaluationResultView {

    public static String EXTRA_EVALUATION_SEQ = "EVALUATION_SEQ";
    public static String EXTRA_SUBMIT_SEQ = "SUBMIT_SEQ";

    private EvaluationResultPresenter mPresenter;

    private ViewGroup mBackLayout;
    private TextView mScoreTextView;
    private TableLayout mTableLayout;

    /**
     * Packs the evaluation and submit sequence numbers as int extras; initView reads them with -1
     * as the default, so passing -1 here counts the same as a missing value.
     */
    public static Intent newIntent(Context context, int evaluationSeq, int submitSeq) {
        Intent intent = new Intent(context, EvaluationResultActivity.class);
        intent.putExtra(EXTRA_EVALUATION_SEQ, evaluationSeq);
        intent.putExtra(EXTRA_SUBMIT_SEQ, submitSeq);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_result);

        // The presenter casts this activity to EvaluationResultView, and it must exist before
        // initView because initView ends by requesting the result.
        mPresenter = new EvaluationResultPresenter(this);

        initView();
    }

    private void initView() {
        int evaluationSeq = getIntent().getExtras().getInt(EXTRA_EVALUATION_SEQ, -1);
        int submitSeq = getIntent().getExtras().getInt(EXTRA_SUBMIT_SEQ, -1);
        if (evaluationSeq == -1 || submitSeq == -1) {
            // 시퀀스가 없을 때
            finish();
        }

        mBackLayout = findViewById(R.id.close_layout);

        mBackLayout.setOnClickListener(mClickListener);

        mScoreTextView = findViewById(R.id.score_textview);

        mTableLayout = findViewById(R.id.table_layout);

        mPresenter.getResult(evaluationSeq, submitSeq);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the presenter's view reference and hides its progress dialog, so a result that
        // arrives after destruction is dropped.
        mPresenter.detachView();
    }

    @Override
    public void error(int code, String message) {
        // A 500 code shows the app's generic network message rather than the text the server sent.
        if (code == 500)
            VkinnyUtils.toast(this, getString(R.string.common_network_msg));
        else
            VkinnyUtils.toast(this, message);
    }

    @Override
    public void onGetResult(NifEvaluation.EvaluationItem item) {
        // A null item leaves the score and the table untouched.
        if (item != null) {
            // The total is always shown out of 10; for example a totalScore of 7 becomes the text
            // 7 / 10 before highlighting.
            mScoreTextView.setText(VkinnyUtils.highLightNumber(this, item.totalScore + " / 10", R.color.colorFF7000), TextView.BufferType.SPANNABLE);

            // Each scoring item inflates one table row that is appended to mTableLayout; existing
            // rows are not removed first.
            for (NifEvaluation.EvaluationItemList evaluationItem : item.evaluationItems) {
                View child = getLayoutInflater().inflate(R.layout.layout_table_row, null);

                TextView textView = child.findViewById(R.id.item_title_textview);
                textView.setText(evaluationItem.itemName);

                TextView scoreView = child.findViewById(R.id.item_score_textview);
                // Each item's score is shown against that item's distribution, e.g. score 3 with
                // distribution 5 gives 3 / 5.
                scoreView.setText(VkinnyUtils.highLightNumber(this, evaluationItem.score + " / " + evaluationItem.distribution, R.color.colorFF7000), TextView.BufferType.SPANNABLE);

                mTableLayout.addView(child);
            }
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBackLayout) {
                finish();
            }
        }
    };
}
