/*
 * Declares the storage upload and message-send endpoints, reached through a proxy that api()
 * builds with VkinnyNif. A video upload pairs uploadCheck, which reports through UploadResult how
 * much of a file the server already holds, with upload. The file part for upload can be wrapped by
 * VkinnyNif.prepareFilePart in a ProgressRequestBody that sends one bounded chunk. Thumbnails and
 * messages use separate calls, and both result classes extend NetworkResult.
 */
package obsanor.vcamp.vkinny.Network;

import obsanor.vcamp.vkinny.Network.core.VkinnyNif;
import obsanor.vcamp.vkinny.model.User;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public class NifUpload {
    public static UploadApi api() {
        return VkinnyNif.retrofit(UploadApi.class);
    }

    public interface UploadApi {
        /**
         * Each map entry becomes its own named form part, sent alongside the file part.
         */
        @Multipart
        @POST("/rest/api/v1/storage/video/upload")
        Call<UploadResult> upload(
                @PartMap Map<String, RequestBody> map
                , @Part MultipartBody.Part part
        );

        @Multipart
        @POST("/rest/api/v1/storage/thumbnail/upload")
        Call<UploadResult> uploadThumbnail(
                @Query("videoTitle") String videoTitle,
                @Query("totalFileSize") long size,
                @Query("fileName") String checkFileName,
                @Query("playTime") long time,
                @Part MultipartBody.Part part
        );

        /**
         * A GET on the upload path with the same title, size and file name; the server answers
         * with its uploaded and remaining byte counts, and no file data is sent.
         */
        @GET("/rest/api/v1/storage/video/upload")
        Call<UploadResult> uploadCheck(
                @Query("videoTitle") String title,
                @Query("totalFileSize") long filesize,
                @Query("fileName") String filename);

        /**
         * Every field goes in the query string rather than a body, and receiveUserSeqs takes all
         * recipients as one string that the caller has already joined.
         */
        @POST("/rest/api/v1/message/send/messages")
        Call<SendMessageResult> sendMessage(
                @Query("videoSeq") int videoseq,
                @Query("title") String title,
                @Query("contents") String contents,
                @Query("receiveUserSeqs") String userIDs);
    }

    public class UploadResult extends NetworkResult {
        public int myVideoSeq;
        public String videoTitle;
        public long totalFileSize;
        public long uploadedSize;
        public String fileName;
        public int percent;
        public long remainingSize;
        public boolean hasThumbnail;
    }

    public class SendMessageResult extends NetworkResult {
        public int seq;
        public String title;
        public String contents;
        public long sendDate;
        public ArrayList<User> receiveUsers;
        public int receiveUserCount;
    }
}
