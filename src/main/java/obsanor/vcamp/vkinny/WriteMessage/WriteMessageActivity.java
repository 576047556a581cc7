/*
 * Lets the user write a message with a title and body about a video and send it to the receivers
 * passed in the launching Intent. An unsent title and body are saved to preferences on back,
 * restored when the screen opens, and cleared after a successful send. The next button checks that
 * both fields are filled, then shows a preview dialog. Confirming the dialog joins the receiver
 * seqs and calls WriteMessagePresenter.sendMessage. On success the presenter calls onSendMessage,
 * which opens the video's detail screen and closes this one.
 */
package obsanor.vcamp.vkinny.WriteMessage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Network.NifUpload;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.TextCountWatcher;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.VideoDetail.VideoDetailActivity;
import obsanor.vcamp.vkinny.model.Member;
import obsanor.vcamp.vkinny.model.Video;

import java.util.ArrayList;

public class WriteMessageActivity extends BaseActivity implements WriteMessageView{
    private EditText titleET, contentET;

    private WriteMessagePresenter presenter;

    private static final String EXTRA_RECEIVER = "EXTRA_RECEIVER";
    private static final String EXTRA_VIDEO = "EXTRA_VIDEO";

    private Video mVideo;

    /**
     * The receivers and the video must both be present, because showSendDialog reads both of them
     * from this Intent.
     */
    public static Intent newIntent(Context context, ArrayList<Member> receivers, Video video){
        Intent intent = new Intent(context, WriteMessageActivity.class);
        intent.putExtra(EXTRA_RECEIVER, receivers);
        intent.putExtra(EXTRA_VIDEO, video);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new WriteMessagePresenter(this);
        setContentView(R.layout.activity_write_message);
        initView();
    }

    private void initView(){
        findViewById(R.id.header_back).setOnClickListener(onClickListener);
        findViewById(R.id.header_next).setOnClickListener(onClickListener);

        titleET = findViewById(R.id.title);
        contentET = findViewById(R.id.content);

        TextView titleCountTV = findViewById(R.id.title_num);
        TextView contentCountTV = findViewById(R.id.content_num);

        // The counters start at zero. Their limits match the values passed to TextCountWatcher: 60
        // characters for the title and 5000 for the body.
        titleCountTV.setText(VkinnyUtils.NumberDot(0) + "/" + VkinnyUtils.NumberDot(60));
        contentCountTV.setText(VkinnyUtils.NumberDot(0) + "/" + VkinnyUtils.NumberDot(5000));

        titleET.addTextChangedListener(new TextCountWatcher(this, titleCountTV, 60));
        contentET.addTextChangedListener(new TextCountWatcher(this, contentCountTV, 5000));

        // Restores a draft saved by a back action. An empty saved value leaves the field
        // unchanged.
        String title = VkinnyPreference.getProperty(this, "send_message_title", "");
        if(!title.equals("")) {
            titleET.setText(title);
        }

        String content = VkinnyPreference.getProperty(this, "send_message_content", "");
        if(!content.equals("")) {
            contentET.setText(content);
        }

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.header_back:
                    // Saves the trimmed draft before closing so it comes back the next time the
                    // screen is opened. onBackPressed does the same for the system back key.
                    VkinnyPreference.setProperty(WriteMessageActivity.this, "send_message_title", VkinnyUtils.trim(titleET));
                    VkinnyPreference.setProperty(WriteMessageActivity.this, "send_message_content", VkinnyUtils.trim(contentET));
                    finish();
                    break;
                case R.id.header_next:
                    // The preview dialog opens only when the title and the body both have text.
                    if (paramCheck()) {
                        showSendDialog();
                    }
                    break;
                default: break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        VkinnyPreference.setProperty(this, "send_message_title", VkinnyUtils.trim(titleET));
        VkinnyPreference.setProperty(this, "send_message_content", VkinnyUtils.trim(contentET));
        super.onBackPressed();
    }

    /**
     * The title is checked before the body. Text made only of whitespace counts as empty, because
     * the value is trimmed before the check.
     */
    private boolean paramCheck() {

        if (VkinnyUtils.trim(titleET).equals("")) {
            VkinnyUtils.toast(this, R.string.common_msg_titlehint);
            return false;
        }

        if (VkinnyUtils.trim(contentET).equals("")) {
            VkinnyUtils.toast(this, R.string.common_msg_contenthint);
            return false;
        }

        return true;
    }

    private void showSendDialog(){
        final Dialog mDialog = new AppCompatDialog(this);
        mDialog.setContentView(R.layout.dialog_preview_message);
        TextView messageTV = mDialog.findViewById(R.id.dialog_message_textview);
        messageTV.setText(VkinnyUtils.trim(titleET));

        TextView receiverCountTV = mDialog.findViewById(R.id.receiver_count_textview);
        // The receiver list is read from the Intent each time the dialog opens. It is final so the
        // OK listener can use the same list.
        final ArrayList<Member> members = getIntent().getParcelableArrayListExtra(EXTRA_RECEIVER);
        // With exactly one receiver, the dialog shows that receiver's group name, name and work
        // name. Any other count, including zero, shows the count string.
        if(members.size() == 1){
            Member member = members.get(0);
            receiverCountTV.setText(member.groupName + " " +  member.name + " " + member.workName);
        } else {
            receiverCountTV.setText(getString(R.string.sentmsg_video_receiver_count, members.size()));
        }

        // Kept in a field because onSendMessage needs its seq to open the detail screen.
        mVideo = getIntent().getParcelableExtra(WriteMessageActivity.EXTRA_VIDEO);

        TextView videoTitleTV = mDialog.findViewById(R.id.video_title_textview);
        videoTitleTV.setText(mVideo.title);

        mDialog.findViewById(R.id.cancel_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.ok_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 수신자 seq 를 쉼표로 연결
                String receiverSeqs = "";
                // Joins the receiver seqs with commas and no spaces. For example, seqs 3, 7 and 9
                // become "3,7,9", and an empty list gives "".
                for(int i = 0 ; i < members.size() ; i ++) {
                    if(i == 0) receiverSeqs += String.valueOf(members.get(i).seq);
                    else receiverSeqs += "," + members.get(i).seq;
                }

                // The trimmed text is sent. The dialog closes right away, and the result arrives
                // later through onSendMessage or error.
                presenter.sendMessage(mVideo.seq, VkinnyUtils.trim(titleET), VkinnyUtils.trim(contentET), receiverSeqs);
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Override
    public void onSendMessage(NifUpload.SendMessageResult result) {
        VkinnyUtils.toast(this, R.string.myvideo_msg_success);
        // Clears the saved draft so the next message starts empty.
        VkinnyPreference.setProperty(this, "send_message_title", "");
        VkinnyPreference.setProperty(this, "send_message_content", "");
        // Opens the detail screen for the same video as MY_VIDEO, then finishes this screen.
        startActivity(VideoDetailActivity.newIntent(WriteMessageActivity.this, VkinnyDefine.MY_VIDEO, mVideo.seq, false));
        finish();
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached before super.onDestroy. After that, a late send result is not
        // passed to this activity.
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void error(int errorCode, String description){

    }
}
