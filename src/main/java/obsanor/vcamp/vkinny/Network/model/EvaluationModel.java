/*
 * Loads the items of an evaluation and submits new evaluations through NifEvaluation, enqueuing
 * each request and handing the outcome to a listener. Item loading reports through
 * GetItemListener. In each method only a NetworkResult.SUCCESS status yields the converted body.
 * Other statuses are parsed by ErrorUtils into a code and message, and failed requests are
 * reported with the throwable's text. No fields are kept, so an instance can be shared.
 */
package obsanor.vcamp.vkinny.Network.model;

import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifEvaluation;
import obsanor.vcamp.vkinny.Network.core.ErrorUtils;
import obsanor.vcamp.vkinny.model.Video;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps NifEvaluation requests. The three createEvaluation overloads differ only in whether the
 * category and child category are forwarded. All of them report a Video through CallbackListListener.
 */
public class EvaluationModel {

    /**
     * onGetEvaluationItemList receives a single EvaluationItem object as Retrofit converted it,
     * not a list.
     */
    public interface GetItemListener {
        void onGetEvaluationItemList(NifEvaluation.EvaluationItem result);
        void onError(int errorCode, String errorMessage);
    }

    /**
     * Fetches the evaluation items of evaluationSeq for submitSeq. Only HTTP 200 is success,
     * and transport failures become code 500.
     */
    public void getEvaluationItemList(int evaluationSeq, int submitSeq, final GetItemListener callbackListener) {

        // Both sequence numbers go to the API as given. Nothing here checks that they are positive
        // or belong together.
        Call<NifEvaluation.EvaluationItem> call = NifEvaluation.api().getEvaluationItemList(evaluationSeq, submitSeq);
        call.enqueue(new Callback<NifEvaluation.EvaluationItem>() {
            @Override
            public void onResponse(Call<NifEvaluation.EvaluationItem> call, Response<NifEvaluation.EvaluationItem> response) {
                if (response.code() == NetworkResult.SUCCESS) {

                    callbackListener.onGetEvaluationItemList(response.body());

                    return;

                } else {
                    // ErrorUtils.parseError produces the code and message passed on, so the raw
                    // HTTP status is not given to the listener directly.
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<NifEvaluation.EvaluationItem> call, Throwable t) {
                callbackListener.onError(500, t.toString());
            }
        });

    }

    /**
     * Shared by all three createEvaluation overloads, so a listener cannot tell from the callback
     * which overload produced the result.
     */
    public interface CallbackListListener {
        void onSuccess(Video result);
        void onError(int errorCode, String errorMessage);
    }

    /**
     * Creates an evaluation without sending a category.
     */
    public void createEvaluation(int videoId, int evaluatorSeq, String reviewTitle, String reviewContent, final CallbackListListener callbackListener) {

        // videoId, evaluatorSeq and both review strings are forwarded unchanged. Empty or null
        // titles and contents are not filtered here.
        Call<Video> call = NifEvaluation.api().createEvaluation(videoId, evaluatorSeq, reviewTitle, reviewContent);
        call.enqueue(new Callback<Video>() {
            @Override
            public void onResponse(Call<Video> call, Response<Video> response) {
                // Any status other than NetworkResult.SUCCESS, including another 2xx code, goes to
                // the error branch.
                if (response.code() == NetworkResult.SUCCESS) {

                    callbackListener.onSuccess(response.body());

                    return;

                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<Video> call, Throwable t) {
                // Reached when no usable response arrived, such as no connection, a timeout or a
                // body the converter could not read. The text is the throwable's class name and
                // message.
                callbackListener.onError(500, t.toString());
            }
        });
    }

    /**
     * Adds categorySeq to the request. There is no range check on the client, so the value reaches the
     * server as given.
     */
    public void createEvaluation(int videoId, int evaluatorSeq, String reviewTitle, String reviewContent, int categorySeq, final CallbackListListener callbackListener) {

        // Same request as the four-field overload, with categorySeq added as the fifth API
        // argument.
        Call<Video> call = NifEvaluation.api().createEvaluation(videoId, evaluatorSeq, reviewTitle, reviewContent, categorySeq);
        call.enqueue(new Callback<Video>() {
            @Override
            public void onResponse(Call<Video> call, Response<Video> response) {
                if (response.code() == NetworkResult.SUCCESS) {

                    callbackListener.onSuccess(response.body());

                    return;

                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<Video> call, Throwable t) {
                callbackListener.onError(500, t.toString());
            }
        });
    }

    /**
     * Adds both categorySeq and categoryChildSeq, again unchecked on the client.
     */
    public void createEvaluation(int videoId, int evaluatorSeq, String reviewTitle, String reviewContent, int categorySeq, int categoryChildSeq, final CallbackListListener callbackListener) {

        // The category pair follows the review fields. A caller with only a top-level category
        // uses the previous overload instead.
        Call<Video> call = NifEvaluation.api().createEvaluation(videoId, evaluatorSeq, reviewTitle, reviewContent, categorySeq, categoryChildSeq);
        call.enqueue(new Callback<Video>() {
            @Override
            public void onResponse(Call<Video> call, Response<Video> response) {
                if (response.code() == NetworkResult.SUCCESS) {

                    callbackListener.onSuccess(response.body());

                    return;

                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<Video> call, Throwable t) {
                callbackListener.onError(500, t.toString());
            }
        });
    }
}
