/*
 * Passes each video-detail request from a screen to a VideoDetailModel and hands the result back
 * to a VideoDetailView, with a progress indicator shown while requests run. Every request method
 * except followRedirects shows the indicator first, and every model callback hides it before
 * forwarding, so it closes on success and on failure. detachView clears the view reference, and
 * results that arrive after that are dropped. Error code 1500 goes to the multi-login handler
 * instead of the view.
 */
package obsanor.vcamp.vkinny.VideoDetail;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.model.VideoDetailModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;
import obsanor.vcamp.vkinny.model.Video;

import okhttp3.ResponseBody;

public class VideoDetailPresenter extends BasePresenter implements VideoDetailModel.CallbackListListener,
        VideoDetailModel.DeleteCallbackListener,
        VideoDetailModel.CancelCallbackListener,
        VideoDetailModel.FollowRedirectsListener {
    /**
     * Used to build the progress indicator and, cast to Activity, for multi-login handling, so it
     * has to be an Activity.
     */
    private Context mContext;
    private VideoDetailModel videoDetailModel;
    private VideoDetailView view;
    private ProgressBarHandler mProgressBarHandler;

    public VideoDetailPresenter(Context context, VideoDetailView view) {
        this.mContext = context;
        this.view = view;
        // One model per presenter, and the presenter passes itself as the listener for every
        // request.
        this.videoDetailModel = new VideoDetailModel();
    }

    @Override
    public void detachView() {
        dismissProgress();
        this.view = null;
    }

    public void getMyVideoDetail(int videoSeq) {
        setProgress();
        this.videoDetailModel.getMyVideoDetail(videoSeq, this);
    }

    public void getSendMessageDetail(int videoSeq) {
        setProgress();
        this.videoDetailModel.getSendMessageDetail(videoSeq, this);
    }

    public void getReceiveMessageDetail(int videoSeq) {
        setProgress();
        this.videoDetailModel.getReceiveMessageDetail(videoSeq, this);
    }

    public void getExternalURLDetail(int videoSeq) {
        setProgress();
        this.videoDetailModel.getExternalURLDetail(videoSeq, this);
    }

    public void getEvaluateDetail(int videoSeq) {
        setProgress();
        this.videoDetailModel.getEvaluateDetail(videoSeq, this);
    }

    public void deleteMyVideo(int videoSeq) {
        setProgress();
        this.videoDetailModel.deleteMyVideo(videoSeq, this);
    }

    public void cancelSendMessage(int videoSeq) {
        setProgress();
        this.videoDetailModel.cancelSendMessage(videoSeq, this);
    }

    public void cancelEvaluate(int videoSeq) {
        setProgress();
        this.videoDetailModel.cancelEvaluate(videoSeq, this);
    }

    /**
     * No indicator is shown for redirects, but both redirect callbacks still call dismissProgress,
     * so a redirect result also closes an indicator opened by another request that is still
     * running.
     */
    public void followRedirects(String videoURL) {
        this.videoDetailModel.followRedirects(videoURL, this);
    }

    public void externalURLDelete(int videoSeq) {
        setProgress();
        this.videoDetailModel.externalURLDelete(videoSeq, this);
    }

    @Override
    public void onSuccess(Video videoContent) {
        dismissProgress();
        if (this.view != null) {
            this.view.onGetDetail(videoContent);
        }
    }

    @Override
    public void onSuccess(ResponseBody response) {
        dismissProgress();
        if (this.view != null) {
            this.view.onDeleteVideo(response);
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        dismissProgress();
        if (this.view != null) {
            // 1500 is intercepted whatever request failed, so the view's error method never sees
            // it. It is handled only while a view is attached.
            if (errorCode == 1500) {
                VkinnyUtils.MultiLogin((Activity) mContext);
            } else {
                this.view.error(errorCode, message);
            }
        }
    }

    @Override
    public void onCancelSuccess(ResponseBody response) {
        dismissProgress();
        if (this.view != null) {
            this.view.onCancelVideo(response);
        }
    }

    @Override
    public void onCancelError(int errorCode, String message) {
        dismissProgress();
        if (this.view != null) {
            if (errorCode == 1500) {
                VkinnyUtils.MultiLogin((Activity) mContext);
            } else {
                this.view.error(errorCode, message);
            }
        }
    }

    @Override
    public void onFollowRedirectsSuccess(String url) {
        dismissProgress();
        if (this.view != null) {
            this.view.onFollowRedirects(url);
        }
    }

    @Override
    public void onFollowRedirectsError(int errorCode, String message) {
        // Redirect failures only close the indicator; the view is not told.
        dismissProgress();
    }

    private void setProgress(){
        // One handler is created lazily and reused, so repeated requests show the same indicator
        // instead of creating new ones.
        if(mProgressBarHandler != null){
            mProgressBarHandler.show();
        }else{
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();
        }
    }

    private void dismissProgress(){
        // Does nothing if no request has shown the indicator yet.
        if(mProgressBarHandler != null){
            mProgressBarHandler.hide();
            mProgressBarHandler.dismiss();
        }
    }
}
