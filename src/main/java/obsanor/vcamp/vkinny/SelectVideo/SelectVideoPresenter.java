/*
 * Sits between SelectVideoActivity and VideoListModel: it requests pages of the user's videos,
 * shows a progress indicator while a request runs, and routes each success or error back to the
 * view. Error code 1500 is handed to VkinnyUtils.MultiLogin with the context as an Activity
 * instead of reaching the view. After detachView the view is null, so later callbacks only dismiss
 * the progress indicator.
 */
package obsanor.vcamp.vkinny.SelectVideo;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.model.VideoListModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;
import obsanor.vcamp.vkinny.model.VideoList;

public class SelectVideoPresenter extends BasePresenter implements VideoListModel.VideoListListener {
    private SelectVideoView view;
    private VideoListModel videoListModel;
    private Context mContext;
    private ProgressBarHandler mProgressBarHandler;

    /**
     * The context is cast to SelectVideoView here, so a context that does not implement it throws
     * ClassCastException.
     */
    public SelectVideoPresenter(Context context) {
        this.mContext = context;
        view = (SelectVideoView) context;
        videoListModel = new VideoListModel();
    }

    public void getMyVideoList(int page, int row, boolean showProgress) {
        if(showProgress)
            setProgress();

        // Results come back through this presenter's VideoListListener methods.
        videoListModel.getMyVideoList(page, row, this);
    }

    @Override
    public void detachView() {
        dismissProgress();
        view = null;
    }

    @Override
    public void onVideoListSuccess(VideoList list) {
        if (view != null) {
            view.onGetVideoList(list);
        }
        dismissProgress();
    }

    @Override
    public void onVideoListError(int errorCode, String message) {
        if (view != null) {
            if (errorCode == 1500) {
                VkinnyUtils.MultiLogin((Activity) mContext);
            } else {
                view.onVideoListError(errorCode, message);
            }
        }
        dismissProgress();
    }

    /**
     * Creates the ProgressBarHandler on first use and reuses it for later requests.
     */
    private void setProgress() {
        if (mProgressBarHandler != null) {
            mProgressBarHandler.show();
        } else {
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();
        }
    }

    private void dismissProgress() {
        if (mProgressBarHandler != null) {
            mProgressBarHandler.hide();
            mProgressBarHandler.dismiss();
        }
    }
}
