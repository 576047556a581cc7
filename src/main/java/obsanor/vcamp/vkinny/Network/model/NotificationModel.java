/*
 * Reads notification lists and marks one notification as read through NifNotification.api().
 * getNotificationList and getNewNotification share NotificationListListener and the same result
 * type, differing only in the extra readState argument. setReadStatus reports the VKNotification
 * from its response through its own listener. Every call is asynchronous: a status equal to
 * NetworkResult.SUCCESS delivers the body, other statuses go through ErrorUtils.parseError, and a
 * call with no response reports 500 with the throwable's text.
 */
package obsanor.vcamp.vkinny.Network.model;

import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifNotification;
import obsanor.vcamp.vkinny.Network.core.ErrorUtils;
import obsanor.vcamp.vkinny.model.VKNotification;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationModel {
    /**
     * Shared by both list methods. An implementer cannot tell from the callback which of them
     * produced a list unless it uses separate listener instances.
     */
    public interface NotificationListListener{
        void onNotificationListSuccess(NifNotification.NotificationList list);
        void onNotificationListError(int code, String message);
    }
    /**
     * Reports the VKNotification body of the read-status request, or a parsed error.
     */
    public interface NotificationReadStatusListener{
        void onNotificationStatusSuccess(VKNotification info);
        void onNotificationStatusError(int code, String message);
    }
    /**
     * page and count are forwarded unchanged, with no bounds checked here.
     */
    public void getNotificationList(int page, int count, final NotificationListListener notificationListListener) {
        NifNotification.api().getNotificationList(page, count).enqueue(new Callback<NifNotification.NotificationList>() {
            @Override
            public void onResponse(Call<NifNotification.NotificationList> call, Response<NifNotification.NotificationList> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    notificationListListener.onNotificationListSuccess(response.body());
                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    notificationListListener.onNotificationListError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<NifNotification.NotificationList> call, Throwable t) {
                // Connection errors and bodies that fail to convert both arrive here and are
                // reported as code 500.
                notificationListListener.onNotificationListError(500, t.toString());
            }
        });
    }

    /**
     * Only the id is sent. No local notification object is changed here, so callers must apply the
     * returned VKNotification themselves.
     */
    public void setReadStatus(int id, final NotificationReadStatusListener notificationReadStatusListener){
        NifNotification.api().setReadStatus(id).enqueue(new Callback<VKNotification>() {
            @Override
            public void onResponse(Call<VKNotification> call, Response<VKNotification> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    // The body may be null if a successful response carries none.
                    notificationReadStatusListener.onNotificationStatusSuccess(response.body());
                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    notificationReadStatusListener.onNotificationStatusError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<VKNotification> call, Throwable t) {
                notificationReadStatusListener.onNotificationStatusError(500, t.toString());
            }
        });
    }

    /**
     * Argument order is page, then count, as in getNotificationList. readState is passed as
     * given.
     */
    public void getNewNotification(int page, int count, String readState, final NotificationListListener notificationListListener) {
        // Same result handling as getNotificationList; only the extra readState argument differs
        // in the request.
        NifNotification.api().getNewNotification(page, count, readState).enqueue(new Callback<NifNotification.NotificationList>() {
            @Override
            public void onResponse(Call<NifNotification.NotificationList> call, Response<NifNotification.NotificationList> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    notificationListListener.onNotificationListSuccess(response.body());
                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    notificationListListener.onNotificationListError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<NifNotification.NotificationList> call, Throwable t) {
                notificationListListener.onNotificationListError(500, t.toString());
            }
        });
    }

}
