/*
 * Lets the user type a recording comment and returns it to the caller. Save puts the trimmed text
 * under EXTRA_RECORDING_COMMENT with RESULT_OK and finishes. Back finishes without setting a
 * result here, so no comment extra is returned.
 */
package obsanor.vcamp.vkinny.Record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.TextCountWatcher;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;

public class RecordingCommentActivity extends BaseActivity {

    public static final String EXTRA_RECORDING_COMMENT = "EXTRA_RECORDING_COMMENT";
    private View decorView;
    private int uiOption;
    private EditText commentET;

    public static Intent newIntent(Context context) {
        return new Intent(context, RecordingCommentActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recording_comment);
        commentET = findViewById(R.id.comment);
        // The watcher receives the textnum view and the value 100, and it runs on every edit of
        // the comment field.
        commentET.addTextChangedListener(new TextCountWatcher(RecordingCommentActivity.this, findViewById(R.id.textnum), 100));

        findViewById(R.id.save).setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            if (id == R.id.save)
            {
                Intent intent=new Intent();
                // VkinnyUtils.trim is given the EditText itself, and its result is the string the
                // caller reads back.
                intent.putExtra(EXTRA_RECORDING_COMMENT, VkinnyUtils.trim(commentET));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {
        finish();
    }
}
