/*
 * Sits between the search screen and VideoListModel. Each search shows a progress indicator, calls
 * the model with page, size and keyword, then hides the indicator and forwards the reply to the
 * view. The view is the constructing Context cast to SearchVideoView, and detachView nulls it so
 * replies after the screen ends are dropped. Error code 1500 goes to VkinnyUtils.MultiLogin
 * instead of the view.
 */
package obsanor.vcamp.vkinny.SelectSearchVideo;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.model.VideoListModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;
import obsanor.vcamp.vkinny.model.VideoList;

public class SearchVideoPresenter extends BasePresenter implements VideoListModel.VideoListListener {
    private Context mContext;
    private SearchVideoView view;
    private VideoListModel videoListModel;

    private ProgressBarHandler mProgressBarHandler;

    public SearchVideoPresenter(Context context) {
        this.mContext = context;
        // The context must implement SearchVideoView, or this cast throws ClassCastException;
        // error 1500 also casts it to Activity.
        this.view = (SearchVideoView) context;
        this.videoListModel = new VideoListModel();
    }

    public void SearchMyVideoList(int page, int pageSize, String keyWord) {
        setProgress();

        // This per-request listener sends errors to view.error, while the presenter's own listener
        // methods below send them to view.onVideoListError.
        videoListModel.SearchMyVideoList(page, pageSize, keyWord, new VideoListModel.VideoListListener() {
            @Override
            public void onVideoListSuccess(VideoList videoList) {
                dismissProgress();
                if(view != null) {
                    view.onSearchVideoList(videoList);
                }
            }

            @Override
            public void onVideoListError(int errorCode, String errorMessage) {
                dismissProgress();
                if(view != null) {
                    if(errorCode == 1500) {
                        VkinnyUtils.MultiLogin((Activity) mContext);
                    }else {
                        view.error(errorCode, errorMessage);
                    }
                }
            }
        });
    }

    @Override
    public void detachView() {
        dismissProgress();
        view = null;
    }

    @Override
    public void onVideoListSuccess(VideoList videoList) {
        if(view != null) {
            view.onSearchVideoList(videoList);
        }
        dismissProgress();
    }

    @Override
    public void onVideoListError(int errorCode, String errorMessage) {
        if(view != null) {
            if(errorCode == 1500) {
                VkinnyUtils.MultiLogin((Activity) mContext);
            }else {
                view.onVideoListError(errorCode, errorMessage);
            }
        }
        dismissProgress();
    }

    /**
     * Creates the progress handler on first use and reuses it for later requests.
     */
    private void setProgress() {
        if(mProgressBarHandler != null) {
            mProgressBarHandler.show();
        }else {
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();
        }
    }

    private void dismissProgress() {
        if(mProgressBarHandler != null) {
            mProgressBarHandler.hide();
            mProgressBarHandler.dismiss();
        }
    }

}
