/*
 * Retrofit service for inquiries: paged listing, reading one entry, creating, editing and
 * deleting. Create and edit are multipart POSTs whose text fields come from a map of RequestBody
 * parts, with overloads that add one file part. Editing reuses POST with the inquiry seq in the
 * path.
 */
package obsanor.vcamp.vkinny.Network;

import obsanor.vcamp.vkinny.Network.core.VkinnyNif;
import obsanor.vcamp.vkinny.model.Inquiry;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 문의하기 관련 API
 *
 *
 */

public class NifInquiry {
    public static InquiryApi api(){
        return VkinnyNif.retrofit(InquiryApi.class);
    }

    public interface InquiryApi {
        /**
         * viewType is fixed in the path and page and countPerPage are appended as further query
         * parameters.
         */
        @GET("/rest/api/v1/question/questiones?viewType=MOBILE ")
        Call<Inquiry> getInquiryList(@Query("page") int page, @Query("countPerPage") int count);

        @GET("/rest/api/v1/question/questiones/{seq}?viewType=MOBILE ")
        Call<Inquiry.InquiryInfo> getInquiry(@Path("seq") int seq);

        /**
         * Requests the same path as getInquiry and parses the same InquiryInfo type.
         */
        @GET("/rest/api/v1/question/questiones/{seq}?viewType=MOBILE ")
        Call<Inquiry.InquiryInfo> getInquiryDetail(@Path("seq") int seq);

        /**
         * Each map entry becomes its own multipart part named by its key.
         */
        @Multipart
        @POST("/rest/api/v1/question/questiones")
        Call<Inquiry.InquiryInfo> inputInquiry(@PartMap Map<String, RequestBody> data);

        /**
         * Same as above plus one file part, whose name comes from the MultipartBody.Part itself.
         */
        @Multipart
        @POST("/rest/api/v1/question/questiones")
        Call<Inquiry.InquiryInfo> inputInquiry(@PartMap Map<String, RequestBody> data, @Part MultipartBody.Part filePart);

        /**
         * Edit with a new file; the overload below edits text fields only.
         */
        @Multipart
        @POST("/rest/api/v1/question/questiones/{seq}")
        Call<Inquiry.InquiryInfo> editInquiry(@Path("seq") int seq, @PartMap Map<String, RequestBody> data, @Part MultipartBody.Part filePart);

        @Multipart
        @POST("/rest/api/v1/question/questiones/{seq}")
        Call<Inquiry.InquiryInfo> editInquiry(@Path("seq") int seq, @PartMap Map<String, RequestBody> data);

        /**
         * Call<Void> means any reply body is ignored and only the status matters.
         */
        @DELETE("/rest/api/v1/question/questiones/{seq}")
        Call<Void> deleteInquiry(@Path("seq") int seq);
    }

    public class UploadResult extends NetworkResult {
        public int seq;
        public String title;
        public String contents;
        public long registDate;
        public JSONArray comments;
    }
}
