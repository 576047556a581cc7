/*
 * Declares single-item endpoints for evaluations, own videos, campaign messages and sent or
 * received messages. Each item is fetched, deleted or cancelled by a numeric sequence in the path.
 * Detail calls are deserialized into Video by Gson, while delete and cancel calls return the raw
 * ResponseBody without conversion.
 */
package obsanor.vcamp.vkinny.Network;

import obsanor.vcamp.vkinny.Network.core.VkinnyNif;
import obsanor.vcamp.vkinny.model.Video;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Url;

public class NifVideoDetail {
    public static VideoDetailApi api(){
        return VkinnyNif.retrofit(VideoDetailApi.class);
    }

    public interface VideoDetailApi {
        @GET("/rest/api/v1/evaluation/submit/submits/{seq}")
        Call<Video> getEvaluateDetail(@Path("seq") int seq);

        @GET("/rest/api/v1/video/my/videos/{id}")
        Call<Video> getMyVideoDetail(@Path("id") int seq);

        @GET("/rest/api/v1/message/campaign/messages/{seq}")
        Call<Video> getExternalURDetail(@Path("seq") int seq);

        @GET("/rest/api/v1/message/receive/messages/{id}")
        Call<Video> getReceiveMessageDetail(@Path("id") int seq);

        @GET("rest/api/v1/message/send/messages/{id}")
        Call<Video> getSendMessageDetail(@Path("id") int seq);


        @GET // url을 인자로 받을 때 사용함.
        Call<String> followRedirects(@Url String url);


        @DELETE("/rest/api/v1/video/my/videos/{seqs}")
        Call<ResponseBody> deleteMyVideo(
                @Path("seqs") int seq
        );

        @DELETE("/rest/api/v1/message/campaign/messages/{seq}")
        Call<ResponseBody> deleteExternalURL(@Path("seq") int seq);


        /**
         * A cancel is sent as an HTTP DELETE on a /cancel sub-path.
         */
        @DELETE("/rest/api/v1/evaluation/submit/submits/{seq}/cancel")
        Call<ResponseBody> cancelEvaluate(
                @Path("seq") int seq
        );

        @DELETE("/rest/api/v1/message/send/messages/{seq}/cancel")
        Call<ResponseBody> cancelSendMessage(
                @Path("seq") int seq
        );
    }
}
