/*
 * Turns each video-detail, delete, cancel and redirect request of NifVideoDetail into an
 * asynchronous Retrofit call and reports the outcome through one of four listener interfaces.
 * Every method follows the same path. It enqueues the call and passes the body to the success
 * callback when the status equals NetworkResult.SUCCESS. Otherwise ErrorUtils.parseError builds
 * the code and message for the error callback, and a transport failure reports the fixed code 500
 * with the throwable's text. The class keeps no fields, so calls are independent of each other and
 * need no particular order.
 */
package obsanor.vcamp.vkinny.Network.model;

import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifVideoDetail;
import obsanor.vcamp.vkinny.Network.core.ErrorUtils;
import obsanor.vcamp.vkinny.model.Video;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * api 연결 결과를 컨트롤러의 콜백함수로 전달
 */
public class VideoDetailModel {

    /**
     * Fetches one of the user's own videos by id, which is forwarded unchanged. The Video body
     * goes to onSuccess and every other outcome ends in onError; each handler path calls exactly
     * one listener method.
     */
    public void getMyVideoDetail(int id, final CallbackListListener callbackListener) {
        // NifVideoDetail.api() is requested on every call, and the returned Call is enqueued
        // without being stored, so the request cannot be cancelled through this class.
        NifVideoDetail.api().getMyVideoDetail(id)
                .enqueue(new Callback<Video>() {
                    @Override
                    public void onResponse(Call<Video> call, Response<Video> response) {
                        // The branch is chosen by exact equality with NetworkResult.SUCCESS, so
                        // any other status goes to the error branch whatever range it falls in.
                        // The body is handed on as-is.
                        if (response.code() == NetworkResult.SUCCESS) {
                            callbackListener.onSuccess(response.body());
                        } else {
                            // 401 - token expired or not valid, etc ...
                            // 400 - not enough parameter, etc ...
                            switch (response.code()) {
                                case NetworkResult.UNAUTHORIZED:
                                case NetworkResult.BAD_REQUEST:
                                // The UNAUTHORIZED and BAD_REQUEST labels fall through into
                                // default, so all non-success statuses share one path. The
                                // listener receives the errorCode and message that
                                // ErrorUtils.parseError produced, not response.code() directly.
                                default:
                                    NetworkResult.Error e = ErrorUtils.parseError(response);
                                    callbackListener.onError(e.errorCode, e.message);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Video> call, Throwable t) {
                        // Retrofit calls this when no usable response was produced, for example on
                        // a connection failure. The fixed code 500 and t.toString() are then
                        // reported in place of parsed server details.
                        callbackListener.onError(500, t.toString());
                    }
                });
    }

    /**
     * Loads a sent message by id with the same success and error handling as getMyVideoDetail,
     * delivering a Video to the shared CallbackListListener.
     */
    public void getSendMessageDetail(int id, final CallbackListListener callbackListener) {
        NifVideoDetail.api().getSendMessageDetail(id)
                .enqueue(new Callback<Video>() {
                    @Override
                    public void onResponse(Call<Video> call, Response<Video> response) {
                        if (response.code() == NetworkResult.SUCCESS) {
                            callbackListener.onSuccess(response.body());
                        } else {
                            // 401 - token expired or not valid, etc ...
                            // 400 - not enough parameter, etc ...
                            switch (response.code()) {
                                case NetworkResult.UNAUTHORIZED:
                                case NetworkResult.BAD_REQUEST:
                                default:
                                    NetworkResult.Error e = ErrorUtils.parseError(response);
                                    callbackListener.onError(e.errorCode, e.message);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Video> call, Throwable t) {
                        callbackListener.onError(500, t.toString());
                    }
                });
    }

    /**
     * The received-message counterpart of getSendMessageDetail; only the endpoint called on
     * NifVideoDetail differs.
     */
    public void getReceiveMessageDetail(int id, final CallbackListListener callbackListener) {
        NifVideoDetail.api().getReceiveMessageDetail(id)
                .enqueue(new Callback<Video>() {
                    @Override
                    public void onResponse(Call<Video> call, Response<Video> response) {
                        if (response.code() == NetworkResult.SUCCESS) {
                            callbackListener.onSuccess(response.body());
                        } else {
                            // 401 - token expired or not valid, etc ...
                            // 400 - not enough parameter, etc ...
                            switch (response.code()) {
                                case NetworkResult.UNAUTHORIZED:
                                case NetworkResult.BAD_REQUEST:
                                default:
                                    NetworkResult.Error e = ErrorUtils.parseError(response);
                                    callbackListener.onError(e.errorCode, e.message);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Video> call, Throwable t) {
                        callbackListener.onError(500, t.toString());
                    }
                });
    }

    /**
     * Detail of an external URL entry, fetched by calling getExternalURDetail on the API. Results
     * arrive through the same CallbackListListener pair as the other detail getters.
     */
    public void getExternalURLDetail(int id, final CallbackListListener callbackListener) {
        NifVideoDetail.api().getExternalURDetail(id)
                .enqueue(new Callback<Video>() {
                    @Override
                    public void onResponse(Call<Video> call, Response<Video> response) {
                        if (response.code() == NetworkResult.SUCCESS) {
                            callbackListener.onSuccess(response.body());
                        } else {
                            // 401 - token expired or not valid, etc ...
                            // 400 - not enough parameter, etc ...
                            switch (response.code()) {
                                case NetworkResult.UNAUTHORIZED:
                                case NetworkResult.BAD_REQUEST:
                                default:
                                    NetworkResult.Error e = ErrorUtils.parseError(response);
                                    callbackListener.onError(e.errorCode, e.message);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Video> call, Throwable t) {
                        callbackListener.onError(500, t.toString());
                    }
                });
    }

    /**
     * Fetches an evaluation detail by id. Every getter passes only the Video or the error pair, so
     * a caller that reuses one listener for several getters cannot tell from the callback which
     * request it answers.
     */
    public void getEvaluateDetail(int id, final CallbackListListener callbackListener) {
        NifVideoDetail.api().getEvaluateDetail(id)
                .enqueue(new Callback<Video>() {
                    @Override
                    public void onResponse(Call<Video> call, Response<Video> response) {
                        if (response.code() == NetworkResult.SUCCESS) {
                            callbackListener.onSuccess(response.body());
                        } else {
                            // 401 - token expired or not valid, etc ...
                            // 400 - not enough parameter, etc ...
                            switch (response.code()) {
                                case NetworkResult.UNAUTHORIZED:
                                case NetworkResult.BAD_REQUEST:
                                default:
                                    NetworkResult.Error e = ErrorUtils.parseError(response);
                                    callbackListener.onError(e.errorCode, e.message);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Video> call, Throwable t) {
                        callbackListener.onError(500, t.toString());
                    }
                });
    }

    /**
     * Deletes one of the user's videos. On success the raw ResponseBody is passed on unparsed, and
     * any reading of it is left to the caller.
     */
    public void deleteMyVideo(int id, final DeleteCallbackListener callbackListener) {
        NifVideoDetail.api().deleteMyVideo(id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == NetworkResult.SUCCESS) {
                            callbackListener.onSuccess(response.body());
                        } else {
                            // 401 - token expired or not valid, etc ...
                            // 400 - not enough parameter, etc ...
                            switch (response.code()) {
                                case NetworkResult.UNAUTHORIZED:
                                case NetworkResult.BAD_REQUEST:
                                default:
                                    NetworkResult.Error e = ErrorUtils.parseError(response);
                                    callbackListener.onError(e.errorCode, e.message);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callbackListener.onError(500, t.toString());
                    }
                });
    }

    /**
     * Cancels a sent message by id and reports through CancelCallbackListener. Its onCancelSuccess
     * and onCancelError names are distinct from the delete and detail listeners' methods, so one
     * object can implement several of these listeners.
     */
    public void cancelSendMessage(int id, final CancelCallbackListener callbackListener) {
        NifVideoDetail.api().cancelSendMessage(id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == NetworkResult.SUCCESS) {
                            // The body is not inspected here, so the success status alone signals
                            // to the caller that the cancel went through.
                            callbackListener.onCancelSuccess(response.body());
                        } else {
                            // 401 - token expired or not valid, etc ...
                            // 400 - not enough parameter, etc ...
                            switch (response.code()) {
                                case NetworkResult.UNAUTHORIZED:
                                case NetworkResult.BAD_REQUEST:
                                default:
                                    NetworkResult.Error e = ErrorUtils.parseError(response);
                                    callbackListener.onCancelError(e.errorCode, e.message);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callbackListener.onCancelError(500, t.toString());
                    }
                });
    }

    /**
     * Cancels an evaluation by id; apart from the endpoint it is identical to cancelSendMessage.
     */
    public void cancelEvaluate(int id, final CancelCallbackListener callbackListener) {
        NifVideoDetail.api().cancelEvaluate(id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == NetworkResult.SUCCESS) {
                            callbackListener.onCancelSuccess(response.body());
                        } else {
                            // 401 - token expired or not valid, etc ...
                            // 400 - not enough parameter, etc ...
                            switch (response.code()) {
                                case NetworkResult.UNAUTHORIZED:
                                case NetworkResult.BAD_REQUEST:
                                default:
                                    NetworkResult.Error e = ErrorUtils.parseError(response);
                                    callbackListener.onCancelError(e.errorCode, e.message);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callbackListener.onCancelError(500, t.toString());
                    }
                });
    }

    // 짧은 url을 호출해서 리다이렉션된 실제 url을 전달한다.
    public void followRedirects(String url, final FollowRedirectsListener callbackListener) {
        // The url is passed to the API call as given. The declared body type is String, but the
        // body is never read here.
        NifVideoDetail.api().followRedirects(url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.code() == NetworkResult.SUCCESS) {
                            // OkHttp follows redirects before this runs, and raw().request() is
                            // the request for the last hop, so its URL is the resolved address.
                            // For example, a short link that answers with one redirect reports the
                            // URL of that second request.
                            callbackListener.onFollowRedirectsSuccess(response.raw().request().url().toString());
                        } else {
                            // 401 - token expired or not valid, etc ...
                            // 400 - not enough parameter, etc ...
                            switch (response.code()) {
                                case NetworkResult.UNAUTHORIZED:
                                case NetworkResult.BAD_REQUEST:
                                default:
                                    // A non-success answer is parsed like any other error, and no
                                    // redirect target is reported in this case.
                                    NetworkResult.Error e = ErrorUtils.parseError(response);
                                    callbackListener.onFollowRedirectsError(e.errorCode, e.message);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // This failure path and externalURLDelete's are the only ones in the class
                        // that print the stack trace before reporting code 500.
                        t.printStackTrace();
                        callbackListener.onFollowRedirectsError(500, t.toString());
                    }
                });
    }

    /**
     * Deletes an external URL entry by id through deleteExternalURL. It shares
     * DeleteCallbackListener with deleteMyVideo, so one listener may serve both.
     */
    public void externalURLDelete(int id, final DeleteCallbackListener callbackListener) {
        NifVideoDetail.api().deleteExternalURL(id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == NetworkResult.SUCCESS) {
                            callbackListener.onSuccess(response.body());
                        } else {
                            // 401 - token expired or not valid, etc ...
                            // 400 - not enough parameter, etc ...
                            switch (response.code()) {
                                case NetworkResult.UNAUTHORIZED:
                                case NetworkResult.BAD_REQUEST:
                                default:
                                    NetworkResult.Error e = ErrorUtils.parseError(response);
                                    callbackListener.onError(e.errorCode, e.message);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Prints the stack trace, then reports 500, as the failure path of
                        // followRedirects does.
                        t.printStackTrace();
                        callbackListener.onError(500, t.toString());
                    }
                });
    }

    // 콜백함수 컨트롤러로 전달
    public interface CallbackListListener {
        /**
         * Used by the five detail getters; onSuccess receives response.body() unchanged.
         */
        void onSuccess(Video result);
        void onError(int errorCode, String errorMessage);
    }

    /**
     * Shared by deleteMyVideo and externalURLDelete; the result is the undecoded response body.
     */
    public interface DeleteCallbackListener {
        void onSuccess(ResponseBody result);
        void onError(int errorCode, String errorMessage);
    }

    /**
     * Shared by cancelSendMessage and cancelEvaluate.
     */
    public interface CancelCallbackListener {
        void onCancelSuccess(ResponseBody result);
        void onCancelError(int errorCode, String errorMessage);
    }

    /**
     * onFollowRedirectsSuccess receives the final request URL as a string, never the response
     * body.
     */
    public interface FollowRedirectsListener {
        void onFollowRedirectsSuccess(String result);
        void onFollowRedirectsError(int errorCode, String errorMessage);
    }
}
