/*
 * Links NotificationActivity and NotificationModel: it requests notification pages and read-status
 * updates and forwards each result to the attached NotificationView. A progress indicator is shown
 * only for list requests. It is hidden when any callback arrives except read-status success.
 * detachView hides it and clears the view, so callbacks after the screen closes are ignored.
 */
package obsanor.vcamp.vkinny.Notification;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.NifNotification;
import obsanor.vcamp.vkinny.Network.model.NotificationModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;
import obsanor.vcamp.vkinny.model.VKNotification;

public class NotificationPresenter  extends BasePresenter implements NotificationModel.NotificationListListener, NotificationModel.NotificationReadStatusListener {

    //================================
    // Variable
    //================================
    private Context mContext;
    private NotificationModel notificationModel;
    private NotificationView view;
    private ProgressBarHandler mProgressBarHandler;



    //================================
    // Constructors
    //================================
    public NotificationPresenter(Context context) {
        mContext = context;
        // The context must implement NotificationView, or this cast throws ClassCastException.
        // Error 1500 also needs it to be an Activity.
        view = (NotificationView) mContext;
        notificationModel = new NotificationModel();

    }

    public void getNotificationList(int currentPage, int countPerPage){
        setProgress();

        notificationModel.getNotificationList(currentPage, countPerPage, this);
    }

    public void setReadStatus(int seq) {
        // No progress indicator is shown for this request.
        notificationModel.setReadStatus(seq, this);
    }


    @Override
    public void detachView() {
        dismissProgress();
        if (view != null) {
            view = null;
        }
    }

    @Override
    public void onNotificationListSuccess(NifNotification.NotificationList content) {
        dismissProgress();

        if(view != null) {
            view.onGetNotification(content);
        }
    }

    @Override
    public void onNotificationListError(int responseCode, String message) {
        dismissProgress();

        // List errors go straight to the view, including code 500, which the activity treats as a
        // network failure.
        if(view != null) {
            view.error(responseCode, message);
        }
    }

    @Override
    public void onNotificationStatusSuccess(VKNotification notification) {
        // Leaves the progress indicator alone, since read requests never show it.
        if(view != null) {
            view.onSetReadStatus(notification);
        }
    }

    @Override
    public void onNotificationStatusError(int responseCode, String message) {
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
    private void setProgress () {
        // Created lazily on the first list request and reused afterwards.
        if ( mProgressBarHandler != null ) {
            mProgressBarHandler.show();
        } else {
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();
        }
    }

    private void dismissProgress () {
        if ( mProgressBarHandler != null ) {
            mProgressBarHandler.hide();
            mProgressBarHandler.dismiss();
        }
    }
}
