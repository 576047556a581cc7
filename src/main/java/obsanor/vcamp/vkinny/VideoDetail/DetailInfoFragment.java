/*
 * Shows the details of one video message in one of three layouts picked by page type: sent
 * message, received message or evaluation. newInstance stores the host activity, page type and
 * video in static fields and builds a VideoDetailPresenter bound to the new fragment.
 * onViewCreated then reads those fields to fill the labels and set which buttons are visible. The
 * cancel and option buttons share one click listener, which either asks for confirmation and calls
 * the presenter or opens another activity. The presenter answers through the VideoDetailView
 * callbacks, and only a successful cancel or an error has an effect there.
 */
package obsanor.vcamp.vkinny.VideoDetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Common.BaseFragment;
import obsanor.vcamp.vkinny.Common.CommonDialog;
import obsanor.vcamp.vkinny.Common.Listener.DialogCallbackListener;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.Evaluation.EvaluationResultActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ButtonView;
import obsanor.vcamp.vkinny.VideoDetail.receiver.ReceiverListActivity;
import obsanor.vcamp.vkinny.model.User;
import obsanor.vcamp.vkinny.model.Video;

import okhttp3.ResponseBody;

public class DetailInfoFragment extends BaseFragment implements VideoDetailView {

    private TextView mVideoTitleTextView;
    private TextView mDateTitleTextView;
    private TextView mCreateDateTextView;
    private TextView mReceiverTitleTextView;
    private TextView mReceiverNameTextView;
    private View mBlankView;
    private ButtonView mCancelButton;
    private ViewGroup mOptionButtonView;
    private ImageView mEvaluateImageView;
    private TextView mCategoryTextView;
    private TextView mButtonTextView;
    private TextView mVideoMessageTextView;

    /**
     * These four fields are static, so every DetailInfoFragment shares them and the latest
     * newInstance call decides what any instance shows. onViewCreated reads them, so newInstance
     * has to run before the fragment's view is created.
     */
    public static int mPageType = VkinnyDefine.MY_VIDEO;
    public static VideoDetailPresenter mPresenter;
    public static Video mVideoContent;
    public static Activity mActivity;

    public static DetailInfoFragment newInstance(Activity activity, int type, Video videoContent) {
        DetailInfoFragment fragment = new DetailInfoFragment();
        mActivity = activity;
        mPageType = type;
        mVideoContent = videoContent;
        // The presenter gets the activity as its context, so its progress indicator and its
        // multi-login handling are tied to the host activity rather than to the fragment.
        mPresenter = new VideoDetailPresenter(mActivity, fragment);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_detail_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mVideoTitleTextView = view.findViewById(R.id.video_title_textview);
        mDateTitleTextView = view.findViewById(R.id.date_title_textview);
        mCreateDateTextView = view.findViewById(R.id.create_date_textview);
        mReceiverTitleTextView = view.findViewById(R.id.receiver_title_textview);
        mReceiverNameTextView = view.findViewById(R.id.receiver_name_textview);
        mBlankView = view.findViewById(R.id.blank_view);

        mCancelButton = view.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(mClickListener);
        mOptionButtonView = view.findViewById(R.id.option_button);
        mOptionButtonView.setOnClickListener(mClickListener);

        mEvaluateImageView = view.findViewById(R.id.evaluate_imageview);
        mCategoryTextView = view.findViewById(R.id.category_textview);
        mButtonTextView = view.findViewById(R.id.button_textview);
        mVideoMessageTextView = view.findViewById(R.id.video_message_textview);

        // Without a video there is nothing to show, so the host activity is closed and no view is
        // filled.
        if (mVideoContent == null) {
            getActivity().finish();
            return;
        } else {
            mVideoTitleTextView.setText(mVideoContent.title);
            mVideoMessageTextView.setText(mVideoContent.contents);

            // Page types other than these three, such as the default MY_VIDEO, get only the title
            // and message, and every button keeps the visibility set in the layout.
            if (mPageType == VkinnyDefine.SEND_MESSAGE) {
                mReceiverTitleTextView.setText(getString(R.string.common_receiver));

                int receiverCount = mVideoContent.receiveUserCount;
                // With several receivers only the count is shown, e.g. receiveUserCount 3 formats
                // common_usercount with 3. With one or zero, the first entry of receiveUsers is
                // written out as group, name and job grade, and an empty list leaves the receiver
                // text unchanged.
                if (receiverCount > 1) {
                    mReceiverNameTextView.setText(getString(R.string.common_usercount, receiverCount));
                } else {
                    if (mVideoContent.receiveUsers.size() > 0) {
                        User user = mVideoContent.receiveUsers.get(0);
                        mReceiverNameTextView.setText(user.userGroupName + " " + user.userName + " " + user.userJobGradeName);
                    }
                }

                mDateTitleTextView.setText(mActivity.getString(R.string.common_senddate));
                mCreateDateTextView.setText(VkinnyUtils.convertTimeStampToDateTime(mActivity, mVideoContent.sendDate));

                mOptionButtonView.setVisibility(View.VISIBLE);
                mCancelButton.setVisibility(View.VISIBLE);
                mBlankView.setVisibility(View.VISIBLE);
            } else if (mPageType == VkinnyDefine.RECEIVE_MESSAGE) {
                // A received message shows the sender instead of the receiver, and the receive
                // date instead of the send date.
                mReceiverTitleTextView.setText(getString(R.string.incming_sender));
                mReceiverNameTextView.setText(mVideoContent.sendUserGroupName + " " + mVideoContent.sendUserName
                        + " " + mVideoContent.sendUserJobGradeName);

                mDateTitleTextView.setText(mActivity.getString(R.string.incming_date));
                mCreateDateTextView.setText(VkinnyUtils.convertTimeStampToDateTime(mActivity, mVideoContent.receiveDate));

                mOptionButtonView.setVisibility(View.VISIBLE);
                // The cancel button and its spacer are removed on this page; the option button
                // still opens the receiver list.
                mCancelButton.setVisibility(View.GONE);
                mBlankView.setVisibility(View.GONE);
            } else if (mPageType == VkinnyDefine.EVALUATE) {
                mReceiverTitleTextView.setText(getString(R.string.common_receiver));

                String receiverName = mVideoContent.receiveUserGroupName + " " + mVideoContent.receiveUserName
                        + " " + mVideoContent.receiveUserJobGradeName;
                // A confirm date above zero means the receiver has opened the video, and its
                // formatted time goes on a second line in parentheses; zero or less shows the
                // unread label there instead.
                if (mVideoContent.receiveConfirmDate > 0L) {
                    receiverName += "\n(" + VkinnyUtils.convertTimeStampToDateTime(mActivity, mVideoContent.receiveConfirmDate) + ")";
                } else {
                    receiverName += "\n(" + getString(R.string.common_unread) + ")";
                }
                mReceiverNameTextView.setText(receiverName);

                String parentCategoryName = mVideoContent.parentCategoryName;
                // The category shows only when a parent name exists, e.g. parent "A" and child "B"
                // give "A > B", and parent "A" alone gives "A". A child name without a parent is
                // not shown, and the whole line is hidden.
                if (!TextUtils.isEmpty(parentCategoryName)) {
                    String category = parentCategoryName;
                    String childCategoryName = mVideoContent.childCategoryName;
                    if (!TextUtils.isEmpty(childCategoryName)) {
                        category += " > " + mVideoContent.childCategoryName;
                    }

                    mCategoryTextView.setText(category);
                    mCategoryTextView.setVisibility(View.VISIBLE);
                } else {
                    mCategoryTextView.setVisibility(View.GONE);
                }

                mDateTitleTextView.setText(mActivity.getString(R.string.common_senddate));
                mCreateDateTextView.setText(VkinnyUtils.convertTimeStampToDateTime(mActivity, mVideoContent.sendDate));

                mOptionButtonView.setVisibility(View.VISIBLE);
                mCancelButton.setVisibility(View.VISIBLE);
                mBlankView.setVisibility(View.VISIBLE);

                mEvaluateImageView.setVisibility(View.VISIBLE);
                // On this page the cancel button withdraws the evaluation, so its label is
                // replaced.
                mCancelButton.setText(getString(R.string.evaluate_check_cancel));
                // A completed evaluation shows the highlighted icon and the score out of ten, e.g.
                // totalEvaluationScore 7 shows "7 / 10". Any other status shows the gray icon and
                // the not-rated label.
                if (mVideoContent.evaluationStatus.equals("COMPLETE_EVALUATION")) {         // 평가 완료
                    mEvaluateImageView.setBackgroundResource(R.drawable.ic_notice_important);
                    mButtonTextView.setText(mVideoContent.totalEvaluationScore + " / 10");
                } else {
                    mEvaluateImageView.setBackgroundResource(R.drawable.ic_notice_important_gray);
                    mButtonTextView.setText(getString(R.string.evaluate_notrated));
                }
            }
        }
    }

    /**
     * One listener serves both buttons and tells them apart by object identity. It is created with
     * the fragment, before onViewCreated attaches it.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mCancelButton) {
                // Both branches ask for confirmation and call the presenter only on yes. The
                // presenter then reports back through onCancelVideo or error.
                if (mPageType == VkinnyDefine.EVALUATE) {
                    CommonDialog.showYesNoDialog(getActivity(), "", getString(R.string.evaluate_cancel_contents),
                            getString(R.string.common_cancel), getString(R.string.common_ok), new DialogCallbackListener() {
                                @Override
                                public void onSelectYes() {
                                    mPresenter.cancelEvaluate(mVideoContent.seq);
                                }

                                @Override
                                public void onSelectNo() {
                                }
                            });
                } else {
                    CommonDialog.showYesNoDialog(getActivity(), "", getString(R.string.sentmsg_cancel_confirm_txt),
                            getString(R.string.common_cancel), getString(R.string.common_ok), new DialogCallbackListener() {
                                @Override
                                public void onSelectYes() {
                                    mPresenter.cancelSendMessage(mVideoContent.seq);
                                }

                                @Override
                                public void onSelectNo() {
                                }
                            });
                }
            } else if (view == mOptionButtonView) {
                if (mPageType == VkinnyDefine.EVALUATE) {
                    // For evaluations the option button opens the result screen only once the
                    // evaluation is complete; otherwise the tap does nothing.
                    if (mVideoContent.evaluationStatus.equals("COMPLETE_EVALUATION")) {

                        Intent intent = EvaluationResultActivity.newIntent(getActivity(), mVideoContent.evaluationSeq, mVideoContent.seq);
                        startActivity(intent);
                    }
                } else {
                    int sendMessageSeq;
                    // The receiver list is keyed by the sending message. On the sent page that is
                    // the video's own seq; on any other page sendMessageSeq is used instead, e.g.
                    // a video with seq 12 and sendMessageSeq 5 lists the receivers of 5.
                    if (mPageType == VkinnyDefine.SEND_MESSAGE) {
                        sendMessageSeq = mVideoContent.seq;
                    } else {
                        sendMessageSeq = mVideoContent.sendMessageSeq;
                    }

                    Intent intent = ReceiverListActivity.newIntent(getActivity(), sendMessageSeq, mPageType);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Left empty because this fragment itself requests no details, deletion or redirects; only
     * cancel results and errors matter here.
     */
    @Override
    public void onGetDetail(Video videoContent) {

    }

    @Override
    public void onDeleteVideo(ResponseBody response) {

    }

    @Override
    public void onCancelVideo(ResponseBody response) {
        // The success toast appears for every page type but EVALUATE. In both cases RESULT_OK goes
        // to whoever started the activity for a result, and the activity closes.
        if (mPageType != VkinnyDefine.EVALUATE) {
            VkinnyUtils.toast(getActivity(), getString(R.string.sentmsg_cancel_success));
        }

        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    @Override
    public void error(int code, String message) {
        // Code 500 gets the generic network message instead of the server text. Code 1500 never
        // reaches here because the presenter handles it first.
        if (code == 500) {
            VkinnyUtils.toast(getActivity(), R.string.common_network_msg);
        } else {
            VkinnyUtils.toast(getActivity(), message);
        }
    }

    @Override
    public void onFollowRedirects(String url) {

    }

    @Override
    public void onDestroy() {
        // Detaching first makes the presenter drop any callbacks that arrive late, and it closes
        // the progress indicator. The shared fields then let the finished activity go.
        mPresenter.detachView();
        mPresenter = null;
        mActivity = null;
        super.onDestroy();
    }
}
