/*
 * Sends keyword searches for five list types to VideoListModel and routes the answers back to the
 * SearchView that created it. Every request shows a progress indicator and gets a fresh
 * VideoModelListener. That listener hides the indicator and forwards data or errors while the view
 * is still attached. detachView dismisses the indicator and drops the view, and responses after
 * that are discarded.
 */
package obsanor.vcamp.vkinny.Search;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.model.VideoListModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;
import obsanor.vcamp.vkinny.model.VideoList;

public class SearchPresenter extends BasePresenter implements VideoListModel.VideoListListener {

    private VideoListModel videoListModel;
    private SearchView view;
    private Context mContext;
    private ProgressBarHandler mProgressBarHandler;

    public SearchPresenter(Context context) {
        mContext = context;
        // The context must implement SearchView, and for error code 1500 it must also be an
        // Activity, since both casts are unchecked.
        view = (SearchView) mContext;
        videoListModel = new VideoListModel();
        mProgressBarHandler = new ProgressBarHandler(mContext);
    }

    @Override
    public void detachView() {
        // The indicator is hidden and dismissed here so it does not outlive the activity that owns
        // it.
        mProgressBarHandler.hide();
        mProgressBarHandler.dismiss();
        view = null;
    }

    public void SearchMyVideoList(int pageNum, int pageSize, String keyword) {
        mProgressBarHandler.show();

        // Each call creates its own listener, and all of them share this presenter's view and
        // progress indicator.
        videoListModel.SearchMyVideoList(pageNum, pageSize, keyword, new VideoModelListener());
    }

    public void SearchSendMessageList(int pageNum, int pageSize, String keyword) {
        mProgressBarHandler.show();

        videoListModel.SearchSendMessageList(pageNum, pageSize, keyword, new VideoModelListener());
    }

    public void SearchReceiveMessageList(int pageNum, int pageSize, String keyword) {
        mProgressBarHandler.show();

        videoListModel.SearchReceiveMessageList(pageNum, pageSize, keyword, new VideoModelListener());
    }

    public void SearchExternalURLList(int pageNum, int pageSize, String keyword) {
        mProgressBarHandler.show();

        videoListModel.SearchExternalURLList(pageNum, pageSize, keyword, new VideoModelListener());
    }

    public void SearchEvaluationList(int pageNum, int pageSize, String keyword) {
        mProgressBarHandler.show();

        videoListModel.SearchEvaluationList(pageNum, pageSize, keyword, new VideoModelListener());
    }

    // Listener handed to each search request
    private class VideoModelListener implements VideoListModel.VideoListListener {
        @Override
        public void onVideoListSuccess(VideoList data) {
            // The indicator is hidden before the null check, so a response that arrives after
            // detachView still hides it.
            mProgressBarHandler.hide();

            if (view != null) {
                view.onSearchVideoList(data);
            }
        }

        @Override
        public void onVideoListError(int errorCode, String errorMessage) {
            mProgressBarHandler.hide();

            if (view != null) {
                //강제 로그아웃(멀티로그인)
                if (errorCode == 1500) {
                    // Error 1500 goes to VkinnyUtils.MultiLogin with the host activity instead of
                    // to the view.
                    VkinnyUtils.MultiLogin((Activity) mContext);
                } else
                    view.error(errorCode, errorMessage);
            }
        }
    }


    @Override
    public void onVideoListSuccess(VideoList data) {
        mProgressBarHandler.hide();

        if (view != null) {
            view.onSearchVideoList(data);
        }
    }

    @Override
    public void onVideoListError(int errorCode, String errorMessage) {
        mProgressBarHandler.hide();

        if (view != null) {
            //강제 로그아웃(멀티로그인)
            if (errorCode == 1500) {
                VkinnyUtils.MultiLogin((Activity) mContext);
            } else
                view.error(errorCode, errorMessage);
        }
    }
}
