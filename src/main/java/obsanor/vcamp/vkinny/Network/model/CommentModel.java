/*
 * Lists, posts, edits and deletes comments through NifComment, enqueuing each request
 * asynchronously and reporting to a listener. Listing returns a Comment page, posting and editing
 * return a single Comment.CommentInfo, and deleting returns the raw ResponseBody. A status equal
 * to NetworkResult.SUCCESS delivers the body, and failed requests become code 500 with the
 * throwable's text. Other statuses are parsed by ErrorUtils, except in editComment, which reports
 * the raw HTTP status instead. The class holds no fields.
 */
package obsanor.vcamp.vkinny.Network.model;

import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifComment;
import obsanor.vcamp.vkinny.Network.core.ErrorUtils;
import obsanor.vcamp.vkinny.model.Comment;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentModel {

    /**
     * Used by both listing overloads. onSuccess receives the whole Comment page object as Retrofit
     * converted it.
     */
    public interface CallbackListListener {
        void onSuccess(Comment result);
        void onError(int errorCode, String errorMessage);
    }

    /**
     * Fetches one page of comments for useSeq. page, count and useType go to the server as given,
     * with no range check here.
     */
    public void getCommentList(int page, int count, int useSeq, String useType, final CallbackListListener callbackListener) {

        Call<Comment> call = NifComment.api().getCommentList(page, count, useSeq, useType);
        call.enqueue(new Callback<Comment>() {
            @Override
            public void onResponse(Call<Comment> call, Response<Comment> response) {
                // Any status other than NetworkResult.SUCCESS goes through ErrorUtils.parseError,
                // so the error code and message come from that parser and not straight from the
                // HTTP status line.
                if (response.code() == NetworkResult.SUCCESS) {

                    callbackListener.onSuccess(response.body());

                    return;

                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<Comment> call, Throwable t) {
                // Runs when no usable response was read, such as no connection, a timeout or a
                // body the converter rejected. Each of these is reported as 500 with the
                // throwable's class and message.
                callbackListener.onError(500, t.toString());
            }
        });

    }

    /**
     * Same listing as above, but also forwards lastSearchSeq to the server unchanged.
     */
    public void getCommentList(int page, int count, int useSeq, String useType, int lastSearchSeq, final CallbackListListener callbackListener) {

        // lastSearchSeq is passed to the API as one more argument, and the other four values go
        // through exactly as in the shorter overload.
        Call<Comment> call = NifComment.api().getCommentList(page, count, useSeq, useType, lastSearchSeq);
        call.enqueue(new Callback<Comment>() {
            @Override
            public void onResponse(Call<Comment> call, Response<Comment> response) {
                if (response.code() == NetworkResult.SUCCESS) {

                    callbackListener.onSuccess(response.body());

                    return;

                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<Comment> call, Throwable t) {
                callbackListener.onError(500, t.toString());
            }
        });

    }

    /**
     * Shared by inputComment and editComment. Both deliver one stored comment rather than a page.
     */
    public interface InputCallbackListener {
        void onSuccess(Comment.CommentInfo result);
        void onError(int errorCode, String errorMessage);
    }

    /**
     * Posts content on useSeq and forwards useType as is. The stored comment comes back
     * as CommentInfo.
     */
    public void inputComment(int useSeq, String content, String useType, final InputCallbackListener callbackListener) {
        Call<Comment.CommentInfo> call = NifComment.api().inputComment(useSeq, content, useType);
        call.enqueue(new Callback<Comment.CommentInfo>() {
            @Override
            public void onResponse(Call<Comment.CommentInfo> call, Response<Comment.CommentInfo> response) {
                if (response.code() == NetworkResult.SUCCESS) {

                    callbackListener.onSuccess(response.body());

                    return;

                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<Comment.CommentInfo> call, Throwable t) {
                callbackListener.onError(500, t.toString());
            }
        });
    }

    /**
     * Sends the new content for commentId, and neither the id nor the text is checked here.
     */
    public void editComment(int commentId, String content, final InputCallbackListener callbackListener) {
        Call<Comment.CommentInfo> call = NifComment.api().editComment(commentId, content);
        call.enqueue(new Callback<Comment.CommentInfo>() {
            @Override
            public void onResponse(Call<Comment.CommentInfo> call, Response<Comment.CommentInfo> response) {
                if (response.code() == NetworkResult.SUCCESS) {

                    callbackListener.onSuccess(response.body());

                    return;

                } else {
                    // Unlike the other methods in this class, errors here skip ErrorUtils and
                    // report the raw HTTP status code and status-line message, so an error body
                    // from the server is not read.
                    callbackListener.onError(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<Comment.CommentInfo> call, Throwable t) {
                callbackListener.onError(500, t.toString());
            }
        });
    }


    /**
     * onDeleteSuccess gets the unparsed ResponseBody instead of a model object.
     */
    public interface DeleteCallbackListener {
        void onDeleteSuccess(ResponseBody result);
        void onError(int errorCode, String errorMessage);
    }

    /**
     * Only sends the delete request for commentId. Nothing is removed from any local list here, so
     * callers update their own display after onDeleteSuccess.
     */
    public void deleteComment(int commentId, final DeleteCallbackListener callbackListener) {
        Call<ResponseBody> call = NifComment.api().deleteComment(commentId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == NetworkResult.SUCCESS) {

                    callbackListener.onDeleteSuccess(response.body());

                    return;

                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callbackListener.onError(500, t.toString());
            }
        });
    }
}
