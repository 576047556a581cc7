/*
 * Sends video upload requests through NifUpload.api(): a pre-check, the multipart file upload, a
 * thumbnail upload, and a message that refers to a video sequence number. Each call is enqueued
 * and reported to its own listener. A status equal to NetworkResult.SUCCESS delivers the body,
 * other statuses go through ErrorUtils.parseError, and failures without a response report 500.
 * Cancelled upload and thumbnail calls report NetworkResult.UPLOAD_CANCELED instead. Only upload
 * keeps its Call, in uploadResultCall, which is what cancelUpload acts on, so cancelUpload must
 * come after upload on the same instance.
 */
package obsanor.vcamp.vkinny.Network.model;

import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifUpload;
import obsanor.vcamp.vkinny.Network.core.ErrorUtils;
import obsanor.vcamp.vkinny.Network.core.ProgressRequestBody;
import obsanor.vcamp.vkinny.Network.core.VkinnyNif;
import obsanor.vcamp.vkinny.Utils.DLog;

import java.io.File;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadModel {
    /**
     * Holds the call from the most recent upload. Null until upload first runs. A later upload
     * replaces it, so only the latest upload can be cancelled.
     */
    private Call<NifUpload.UploadResult> uploadResultCall;

    public interface UploadCheckListener {
        void onUploadCheckSuccess(NifUpload.UploadResult result);
        void onUploadCheckError(int code, String message);
    }
    public interface UploadListener {
        void onUploadSuccess(NifUpload.UploadResult result);
        void onUploadError(int code, String message);
    }
    public interface SendMessageListener {
        void onSendMessageSuccess(NifUpload.SendMessageResult result);
        void onSendMessageError(int code, String message);
    }

    public interface UploadThumnailListener {
        void onUploadThumnailSuccess(NifUpload.UploadResult result);
        void onUploadThumnailError(int code, String message);
    }

    public UploadModel(){}

    public void uploadCheck(String title, long totalFileSize, String fileName, final UploadCheckListener uploadCheckListener) {
        // title, totalFileSize and fileName go as plain API arguments here, not as multipart parts
        // as in upload.
        NifUpload.api().uploadCheck(title, totalFileSize, fileName).enqueue(new Callback<NifUpload.UploadResult>() {
            @Override
            public void onResponse(Call<NifUpload.UploadResult> call, Response<NifUpload.UploadResult> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    uploadCheckListener.onUploadCheckSuccess(response.body());
                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    uploadCheckListener.onUploadCheckError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<NifUpload.UploadResult> call, Throwable t) {
                uploadCheckListener.onUploadCheckError(500, t.toString());
            }
        });
    }

    /**
     * remainSize and uploadCallbacks are used only when file is non-null, and go to
     * VkinnyNif.prepareFilePart unchanged.
     */
    public void upload(String title, long totalFileSize, long remainSize, String fileName, File file, final UploadListener uploadListener, ProgressRequestBody.UploadCallbacks uploadCallbacks) {
        // body stays null when file is null, and that null part is passed to the API as it is.
        MultipartBody.Part body = null;
        if (file != null) {
            body = VkinnyNif.prepareFilePart("uploadFile", file, remainSize, uploadCallbacks);
        }

        // Text fields go as multipart parts named videoTitle, totalFileSize and fileName. The
        // value of remainSize is not among them; it reaches only prepareFilePart.
        HashMap<String, RequestBody> hashMap = new HashMap<>();
        hashMap.put("videoTitle", VkinnyNif.createPart(title));
        hashMap.put("totalFileSize", VkinnyNif.createPart(totalFileSize));
        hashMap.put("fileName", VkinnyNif.createPart(fileName));

        // The call is stored before it is enqueued, so cancelUpload can reach it at any point
        // after this statement.
        uploadResultCall = NifUpload.api().upload(hashMap, body);
        uploadResultCall.enqueue(new Callback<NifUpload.UploadResult>() {
            @Override
            public void onResponse(Call<NifUpload.UploadResult> call, Response<NifUpload.UploadResult> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    uploadListener.onUploadSuccess(response.body());
                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    uploadListener.onUploadError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<NifUpload.UploadResult> call, Throwable t) {
                t.printStackTrace();
                // isCanceled separates a cancelled call from other failures. A cancelled upload
                // reports UPLOAD_CANCELED, and anything else reports 500.
                if (call.isCanceled()) {
                    DLog.w("ddd", "UPLOAD CANELED UPLOAD CANELED UPLOAD CANELED UPLOAD CANELED UPLOAD CANELED UPLOAD CANELED ");
                    uploadListener.onUploadError(NetworkResult.UPLOAD_CANCELED, t.toString());
                }else {
                    uploadListener.onUploadError(500, t.toString());
                }
            }
        });
    }

    public void cancelUpload(UploadListener uploadListener){
        // Throws NullPointerException if upload has not yet run on this instance. If the request
        // is still in flight, cancelling makes its onFailure run with isCanceled true. That
        // reports UPLOAD_CANCELED to the listener given to upload, so a listener passed to both
        // methods can hear of the cancellation twice.
        uploadResultCall.cancel();
        // Reported here straight away with a fixed message, independent of the call's own failure
        // callback.
        uploadListener.onUploadError(NetworkResult.UPLOAD_CANCELED, "UPLOAD CANELED");
    }

    /**
     * videoSeq, title, contents and receiveUserSeqs are passed through as given; no formatting
     * or checks are applied here.
     */
    public void sendMessage(int videoSeq, String title, String contents, String receiveUserSeqs, final SendMessageListener sendMessageListener) {
        // The four values go as separate API arguments, not as a multipart map.
        NifUpload.api().sendMessage(videoSeq, title, contents, receiveUserSeqs).enqueue(new Callback<NifUpload.SendMessageResult>() {
            @Override
            public void onResponse(Call<NifUpload.SendMessageResult> call, Response<NifUpload.SendMessageResult> response) {
                // Logs the status code at info level before branching, whatever the outcome.
                DLog.i("ddd", "response.code()=" + response.code());
                if (response.code() == NetworkResult.SUCCESS) {
                    sendMessageListener.onSendMessageSuccess(response.body());
                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    sendMessageListener.onSendMessageError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<NifUpload.SendMessageResult> call, Throwable t) {
                sendMessageListener.onSendMessageError(500, t.toString());
            }
        });
    }

    public void uploadThumbnail(String title, long totalFileSize, String fileName, long playTime, File file, final UploadThumnailListener uploadThumnailListener) {
        HashMap<String, RequestBody> hashMap = new HashMap<>();
        hashMap.put("videoTitle", VkinnyNif.createPart(title));
        hashMap.put("totalFileSize", VkinnyNif.createPart(totalFileSize));
        hashMap.put("fileName", VkinnyNif.createPart(fileName));
        hashMap.put("playTime", VkinnyNif.createPart(playTime));
        hashMap.put("thumbnailFile", VkinnyNif.createImagePart(file));

        // title, totalFileSize, fileName and playTime are sent as separate API arguments. The
        // image goes as the part named thumbnailFile built by VkinnyNif.prepareImageFilePart.
        NifUpload.api().uploadThumbnail(title, totalFileSize, fileName, playTime, VkinnyNif.prepareImageFilePart("thumbnailFile", file)).enqueue(new Callback<NifUpload.UploadResult>() {
            @Override
            public void onResponse(Call<NifUpload.UploadResult> call, Response<NifUpload.UploadResult> response) {
                DLog.i("ddd", "uploadThumbnail onResponse response.code()=" + response.code());
                if (response.code() == NetworkResult.SUCCESS) {
                    uploadThumnailListener.onUploadThumnailSuccess(response.body());
                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    uploadThumnailListener.onUploadThumnailError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<NifUpload.UploadResult> call, Throwable t) {
                t.printStackTrace();
                // Same cancellation mapping as upload. A cancelled call reports UPLOAD_CANCELED,
                // and other failures report 500.
                if (call.isCanceled()) {
                    DLog.w("ddd", "UPLOAD CANELED UPLOAD CANELED UPLOAD CANELED UPLOAD CANELED UPLOAD CANELED UPLOAD CANELED ");
                    uploadThumnailListener.onUploadThumnailError(NetworkResult.UPLOAD_CANCELED, t.toString());
                }else {
                    uploadThumnailListener.onUploadThumnailError(500, t.toString());
                }
            }
        });
    }
}
