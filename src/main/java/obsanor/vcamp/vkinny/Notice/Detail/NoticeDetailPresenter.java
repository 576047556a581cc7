/*
 * Fetches one notice through NoticeListModel and relays the result to the attached
 * NoticeDetailView. A progress indicator shows from the start of the request until the success or
 * error callback. Error code 1500 is handed to VkinnyUtils.MultiLogin instead of the view.
 */
package obsanor.vcamp.vkinny.Notice.Detail;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.model.NoticeListModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;
import obsanor.vcamp.vkinny.model.Notice;

public class NoticeDetailPresenter extends BasePresenter implements NoticeListModel.DetailCallbackListener {

    //================================
    // Variable
    //================================
    private Context mContext;
    private NoticeListModel noticeModel;

    private ProgressBarHandler mProgressBarHandler;

    private NoticeDetailView view;

    //================================
    // Constructors
    //================================
    public NoticeDetailPresenter(Context context) {
        this.mContext = context;
        // The context passed in must implement NoticeDetailView, or this cast throws
        // ClassCastException. For error 1500 it must also be an Activity.
        view = (NoticeDetailView)mContext;
        noticeModel = new NoticeListModel();
    }

    @Override
    public void detachView() {
        dismissProgress();
        // With the view cleared, a callback arriving after the screen is destroyed only hides the
        // progress indicator.
        view = null;
    }

    public void getNoticeDetail(int id) {

        setProgress();

        noticeModel.getNoticeDetail(id, this);
    }

    @Override
    public void onSuccess(Notice.NoticeInfo content) {
        dismissProgress();
        if(view != null) view.onNoticeDetail(content);
    }

    @Override
    public void onError(int responseCode, String message) {
        dismissProgress();
        if(view != null) {
            // 1500: logged in elsewhere
            if(responseCode == 1500) {
                VkinnyUtils.MultiLogin((Activity)mContext);
            } else {
                view.error(responseCode, message);
            }
        }
    }


    //==============================
    // ProgressBar Method
    //==============================
    private void setProgress() {
        // The handler is created lazily on the first request and reused for later ones.
        if ( mProgressBarHandler != null ) {
            mProgressBarHandler.show();
        } else {
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();
        }
    }

    private void dismissProgress() {
        if ( mProgressBarHandler != null ) {
            mProgressBarHandler.hide();
            mProgressBarHandler.dismiss();
        }
    }
}
