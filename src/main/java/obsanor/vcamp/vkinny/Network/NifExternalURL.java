/*
 * Creates an external URL for a video by POSTing seq, title, contents and expiry date as query
 * parameters to the campaign message endpoint; createURLResult carries the created message,
 * including dates as long values and the resulting url.
 */
package obsanor.vcamp.vkinny.Network;

import obsanor.vcamp.vkinny.Network.core.VkinnyNif;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 외부 URL 만들기
 *
 */

public class NifExternalURL {
    public static ExternalURLApi api(){
        return VkinnyNif.retrofit(ExternalURLApi.class);
    }

    public interface ExternalURLApi {
        @POST("/rest/api/v1/message/campaign/messages")
        Call<createURLResult> createURL(@Query("videoSeq") int seq, @Query("title") String title, @Query("contents") String contents, @Query("expiryDate") String date);
    }

    public class createURLResult extends NetworkResult {
        public int seq;
        public String title;
        public String contents;
        public long registDate;
        /**
         * Declared as a String here, so it is parsed without numeric conversion.
         */
        public String hitCount;
        public long expiryDate;
        public String url;
    }
}
