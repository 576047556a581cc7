/*
 * Retrofit service for comments attached to an item identified by useSeq and useType, covering
 * paged listing, posting, editing and deleting.
 */
package obsanor.vcamp.vkinny.Network;

import obsanor.vcamp.vkinny.Network.core.VkinnyNif;
import obsanor.vcamp.vkinny.model.Comment;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 전체 답변,수신확인 보기
 */

public class NifComment {
    public static CommentApi api(){
        return VkinnyNif.retrofit(CommentApi.class);
    }

    public interface CommentApi {
        @GET("/rest/api/v1/comment/comments")
        Call<Comment> getCommentList(@Query("page") int page, @Query("countPerPage") int count, @Query("useSeq") int seq, @Query("useType") String type);

        /**
         * Same GET as the overload above with the extra lastSearchSeq query parameter.
         */
        @GET("/rest/api/v1/comment/comments")
        Call<Comment> getCommentList(@Query("page") int page, @Query("countPerPage") int count, @Query("useSeq") int seq, @Query("useType") String type, @Query("lastSearchSeq") int lastSeq);

        /**
         * Sends seq, contents and type as form-encoded body fields and parses the created comment
         * as Comment.CommentInfo.
         */
        @FormUrlEncoded
        @POST("/rest/api/v1/comment/comments")
        Call<Comment.CommentInfo> inputComment(@Field("useSeq") int seq, @Field("contents") String contents, @Field("useType") String type);

        /**
         * Returns the raw ResponseBody, so no model is parsed from the reply.
         */
        @DELETE("/rest/api/v1/comment/comments/{seq}")
        Call<ResponseBody> deleteComment(@Path("seq") int seq);

        /**
         * The comment seq goes in the path and only the new contents in the form body.
         */
        @FormUrlEncoded
        @PUT("/rest/api/v1/comment/comments/{seq}")
        Call<Comment.CommentInfo> editComment(@Path("seq") int seq, @Field("contents") String contents);

    }
}
