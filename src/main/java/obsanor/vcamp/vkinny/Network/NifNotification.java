/*
 * Exposes the notification REST endpoints as a Retrofit interface, and api() builds a new proxy
 * through VkinnyNif on each call. The two list methods share one path and return a
 * NotificationList page. setReadStatus marks one notification as read by its sequence number and
 * returns the updated VKNotification.
 */
package obsanor.vcamp.vkinny.Network;

import obsanor.vcamp.vkinny.Network.core.VkinnyNif;
import obsanor.vcamp.vkinny.model.VKNotification;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class NifNotification {

    public static NotificationApi api(){
        return VkinnyNif.retrofit(NotificationApi.class);
    }

    public static class NotificationList{
        public int page;
        public int countPerPage;
        public int totalPage;
        public int totalCount;
        public ArrayList<VKNotification> contents;
    }

    public interface NotificationApi {
        @GET("/rest/api/v1/notification/notifications")
        Call<NotificationList> getNewNotification(@Query("page") int page, @Query("countPerPage") int countPerPage, @Query("readState") String readstate);

        @GET("/rest/api/v1/notification/notifications")
        Call<NotificationList> getNotificationList(@Query("page") int page, @Query("countPerPage") int countPerPage);

        @PUT("/rest/api/v1/notification/notifications/{seq}/read")
        Call<VKNotification> setReadStatus(@Path("seq") int seq);
    }
}
