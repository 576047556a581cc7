/*
 * Wraps each inquiry endpoint of NifInquiry.api() in an asynchronous Retrofit call and reports the
 * outcome through one of three listener interfaces. Every method takes the same path: build the
 * request, enqueue it, then on a response call onSuccess only when the status equals
 * NetworkResult.SUCCESS, otherwise hand ErrorUtils.parseError's code and message to onError. For
 * create and edit, the request is a map of text parts built with VkinnyNif.createPart, plus an
 * image part in the file overloads. A call that gets no response reaches onError with code 500 and
 * the throwable's text. The class keeps no state, so calls are independent and may overlap.
 */
package obsanor.vcamp.vkinny.Network.model;

import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifInquiry;
import obsanor.vcamp.vkinny.Network.core.ErrorUtils;
import obsanor.vcamp.vkinny.Network.core.VkinnyNif;
import obsanor.vcamp.vkinny.model.Inquiry;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InquiryModel {
    /**
     * Listener for the paged list. onSuccess receives the whole Inquiry body as Retrofit returns
     * it, which can be null when a successful response carries no body.
     */
    public interface CallbackListListener{
        void onSuccess(Inquiry result);
        void onError(int code, String message);
    }

    /**
     * Shared by getInquiry, getInquiryDetail and both overloads of inputInquiry and editInquiry.
     * Each of these reports a single Inquiry.InquiryInfo, so one implementation cannot tell which
     * request produced a result unless it tracks that itself.
     */
    public interface InquiryInfoCallbackListener{
        void onSuccess(Inquiry.InquiryInfo inquiryInfo);
        void onError(int code, String message);
    }

    /**
     * Used only by deleteInquiry, whose response type is Void, so success carries no value.
     */
    public interface DeleteCallbackListener{
        void onSuccess();
        void onError(int code, String message);
    }

    /**
     * page and size go to the API unchanged, with no paging arithmetic or range checks here. The
     * method returns once the call is enqueued, and exactly one listener method is invoked later.
     */
    public void getInquiryList(int page, int size, final CallbackListListener callbackListener){
        NifInquiry.api().getInquiryList(page, size).enqueue(new Callback<Inquiry>() {
            @Override
            public void onResponse(Call<Inquiry> call, Response<Inquiry> response) {
                // Success means the status equals NetworkResult.SUCCESS exactly. Any other status
                // takes the error branch, even one Retrofit itself treats as successful.
                if (response.code() == NetworkResult.SUCCESS) {
                    callbackListener.onSuccess(response.body());
                }else {
                    // The listener gets the errorCode and message produced by
                    // ErrorUtils.parseError for this response, not values read here.
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<Inquiry> call, Throwable t) {
                // Reached when no response is obtained, such as a connection error or a body that
                // cannot be converted. Code 500 is used, so by code alone this cannot be told
                // apart from a parsed error whose code is 500. Only the message text differs.
                callbackListener.onError(500, t.toString());
            }
        });
    }

    /**
     * 1:1 문의 조회
     * @param id
     * @param callbackListener
     */
    public void getInquiry(int id, final InquiryInfoCallbackListener callbackListener){
        // Same success and error mapping as getInquiryList. It differs from getInquiryDetail only
        // in which API method receives the id.
        NifInquiry.api().getInquiry(id).enqueue(new Callback<Inquiry.InquiryInfo>() {
            @Override
            public void onResponse(Call<Inquiry.InquiryInfo> call, Response<Inquiry.InquiryInfo> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    callbackListener.onSuccess(response.body());
                }else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<Inquiry.InquiryInfo> call, Throwable t) {
                callbackListener.onError(500, t.toString());
            }
        });
    }

    /**
     * Fetches by id through the API's getInquiryDetail and delivers results exactly as getInquiry
     * does, to an InquiryInfoCallbackListener.
     */
    public void getInquiryDetail(int id, final InquiryInfoCallbackListener callbackListener){
        NifInquiry.api().getInquiryDetail(id).enqueue(new Callback<Inquiry.InquiryInfo>() {
            @Override
            public void onResponse(Call<Inquiry.InquiryInfo> call, Response<Inquiry.InquiryInfo> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    callbackListener.onSuccess(response.body());
                }else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<Inquiry.InquiryInfo> call, Throwable t) {
                callbackListener.onError(500, t.toString());
            }
        });
    }
    /**
     * 1:1문의 등록 텍스트만
     * @param title
     * @param contents
     * @param callbackListener
     */
    public void inputInquiry(String title, String contents, final InquiryInfoCallbackListener callbackListener){
        // Text-only variant: the map holds just the title and contents parts, and the API overload
        // without a file part is called.
        HashMap<String, RequestBody> requestBodyHashMap = new HashMap<>();
        requestBodyHashMap.put("title", VkinnyNif.createPart(title));
        requestBodyHashMap.put("contents", VkinnyNif.createPart(contents));

        // The map is the only request content here; no file part is attached.
        NifInquiry.api().inputInquiry(requestBodyHashMap).enqueue(new Callback<Inquiry.InquiryInfo>() {
            @Override
            public void onResponse(Call<Inquiry.InquiryInfo> call, Response<Inquiry.InquiryInfo> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    callbackListener.onSuccess(response.body());
                }else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<Inquiry.InquiryInfo> call, Throwable t) {
                callbackListener.onError(500, t.toString());
            }
        });
    }

    /**
     * 1:1문의 등록 텍스트 & 이미지
     * @param title
     * @param contents
     * @param file
     * @param callbackListener
     */
    public void inputInquiry(String title, String contents, File file, final InquiryInfoCallbackListener callbackListener){
        // The file is labelled image/png whatever its real format, and OkHttp reads its bytes when
        // the request body is written, not here. A null file throws NullPointerException by the
        // next statement at the latest, before anything is enqueued.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/png"), file);

        // The part is named uploadFile and uses the file's own name as the filename, so the name
        // on disk is what the server receives.
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("uploadFile", file.getName(), requestFile);

        // Title and contents travel as separate text parts beside the file part, built exactly as
        // in the text-only overload.
        HashMap<String, RequestBody> requestBodyHashMap = new HashMap<>();
        requestBodyHashMap.put("title", VkinnyNif.createPart(title));
        requestBodyHashMap.put("contents", VkinnyNif.createPart(contents));

        // Uses the inputInquiry API overload that takes both the text map and the file part.
        NifInquiry.api().inputInquiry(requestBodyHashMap, body).enqueue(new Callback<Inquiry.InquiryInfo>() {
            @Override
            public void onResponse(Call<Inquiry.InquiryInfo> call, Response<Inquiry.InquiryInfo> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    callbackListener.onSuccess(response.body());
                }else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<Inquiry.InquiryInfo> call, Throwable t) {
                callbackListener.onError(500, t.toString());
            }
        });
    }

    /**
     * Text-only edit: id is passed as its own argument, apart from the title and contents parts,
     * and no file part is sent.
     */
    public void editInquiry(int id, String title, String contents, final InquiryInfoCallbackListener callbackListener){
        HashMap<String, RequestBody> requestBodyHashMap = new HashMap<>();
        requestBodyHashMap.put("title", VkinnyNif.createPart(title));
        requestBodyHashMap.put("contents", VkinnyNif.createPart(contents));

        NifInquiry.api().editInquiry(id, requestBodyHashMap).enqueue(new Callback<Inquiry.InquiryInfo>() {
            @Override
            public void onResponse(Call<Inquiry.InquiryInfo> call, Response<Inquiry.InquiryInfo> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    callbackListener.onSuccess(response.body());
                }else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<Inquiry.InquiryInfo> call, Throwable t) {
                callbackListener.onError(500, t.toString());
            }
        });
    }

    /**
     * 1:1문의 수정 텍스트 & 이미지
     * @param id
     * @param title
     * @param contents
     * @param file
     * @param callbackListener
     */
    public void editInquiry(int id, String title, String contents, File file, final InquiryInfoCallbackListener callbackListener){
        // Built the same way as in the file overload of inputInquiry, with the image/png type and
        // the uploadFile part name. A null file fails the same way, before any request.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/png"), file);

        MultipartBody.Part body =
                MultipartBody.Part.createFormData("uploadFile", file.getName(), requestFile);

        HashMap<String, RequestBody> requestBodyHashMap = new HashMap<>();
        requestBodyHashMap.put("title", VkinnyNif.createPart(title));
        requestBodyHashMap.put("contents", VkinnyNif.createPart(contents));

        // id, the text map and the file part go to editInquiry's three-argument API overload.
        NifInquiry.api().editInquiry(id, requestBodyHashMap, body).enqueue(new Callback<Inquiry.InquiryInfo>() {
            @Override
            public void onResponse(Call<Inquiry.InquiryInfo> call, Response<Inquiry.InquiryInfo> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    callbackListener.onSuccess(response.body());
                }else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<Inquiry.InquiryInfo> call, Throwable t) {
                callbackListener.onError(500, t.toString());
            }
        });
    }

    /**
     * The response type is Void, so no body is converted on success.
     */
    public void deleteInquiry(int id, final DeleteCallbackListener callbackListener){
        NifInquiry.api().deleteInquiry(id).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Only the status is checked. With Void the body is null even on success, which is
                // why onSuccess takes no argument.
                if (response.code() == NetworkResult.SUCCESS) {
                    callbackListener.onSuccess();
                }else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                callbackListener.onError(500, t.toString());
            }
        });
    }
}
