/*
 * Declares the paged list endpoints for evaluations, campaign messages, own videos and received
 * and sent messages, all returning a VideoList. Each list has a plain getter that takes page and
 * countPerPage, plus a Search variant that adds filter parameters. Most Search paths embed
 * searchAll=Y in the path literal, and Retrofit appends the @Query values after it.
 */
package obsanor.vcamp.vkinny.Network;

import obsanor.vcamp.vkinny.Network.core.VkinnyNif;
import obsanor.vcamp.vkinny.model.VideoList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class NifVideoList {
    public static VideoListApi api() {
        return VkinnyNif.retrofit(VideoListApi.class);
    }

    public interface VideoListApi {
        @GET("/rest/api/v1/evaluation/submit/submits")
        Call<VideoList> getEvaluateList(
                @Query("page") int page,
                @Query("countPerPage") int numberPerPage);

        /**
         * Retrofit keeps the literal searchAll=Y and appends page, countPerPage, title and
         * receiveUserName; any filter passed as null is left out of the URL.
         */
        @GET("/rest/api/v1/evaluation/submit/submits?searchAll=Y")
        Call<VideoList> SearchEvaluationList(
                @Query("page") int page,
                @Query("countPerPage") int numberPerPage,
                @Query("title") String titleSearch,
                @Query("receiveUserName") String username);

        @GET("/rest/api/v1/message/campaign/messages")
        Call<VideoList> getExternalURLList(
                @Query("page") int page,
                @Query("countPerPage") int numberPerPage);

        /**
         * registDate is passed as a string the caller has already formatted; no date conversion
         * happens here.
         */
        @GET("/rest/api/v1/message/campaign/messages?searchAll=Y")
        Call<VideoList> SearchExternalURLList(
                @Query("page") int page,
                @Query("countPerPage") int numberPerPage,
                @Query("title") String titleSearch,
                @Query("registDate") String registDate);

        @GET("/rest/api/v1/video/my/videos")
        Call<VideoList> getMyVideoList(
                @Query("page") int page,
                @Query("countPerPage") int numberPerPage);
        
        /**
         * Unlike the other Search methods, this one carries no searchAll=Y and differs from
         * getMyVideoList only by the title parameter.
         */
        @GET("rest/api/v1/video/my/videos")
        Call<VideoList> SearchMyVideoList(
                @Query("page") int page,
                @Query("countPerPage") int numberPerPage,
                @Query("title") String titleSearch);

        @GET("/rest/api/v1/message/receive/messages")
        Call<VideoList> getReceiveMessageList(
                @Query("page") int page,
                @Query("countPerPage") int numberPerPage);

        /**
         * The widest filter set: title plus receiver, sender and sender group names, each left out
         * when null.
         */
        @GET("rest/api/v1/message/receive/messages?searchAll=Y")
        Call<VideoList> SearchRecevieMessageList(
                @Query("page") int page,
                @Query("countPerPage") int numberPerPage,
                @Query("title") String titleSearch,
                @Query("receiveUserName") String username,
                @Query("sendUserName") String sendUserName,
                @Query("sendUserGroupName") String sendUserGroupName);

        @GET("rest/api/v1/message/send/messages")
        Call<VideoList> getSendMessageList(
                @Query("page") int page,
                @Query("countPerPage") int numberPerPage);

        /**
         * Filters by receiver name and receiver group name, where the received-message search
         * filters by sender.
         */
        @GET("rest/api/v1/message/send/messages?searchAll=Y")
        Call<VideoList> SearchSendMessageList(
                @Query("page") int page,
                @Query("countPerPage") int numberPerPage,
                @Query("title") String titleSearch,
                @Query("receiveUserName") String username,
                @Query("receiveUserGroupName") String receiveUserGroupName);
    }
}
