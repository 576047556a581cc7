/*
 * Asks NifExternalURL to create a URL for one video and passes the outcome to a listener
 * asynchronously.
 */
package obsanor.vcamp.vkinny.Network.model;

import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifExternalURL;
import obsanor.vcamp.vkinny.Network.core.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExternalURLModel {

    /**
     * Exactly one of the two methods runs per createURL call. Retrofit invokes either onResponse
     * or onFailure once, and each branch calls a single listener method.
     */
    public interface CreateURLListener {
        void onCreateURLSuccess(NifExternalURL.createURLResult result);
        void onError(int errorCode, String errorMessage);
    }

    /**
     * Sends videoSeq, title, contents and expiryDate unchanged. Only HTTP 200 is success and any other
     * status is parsed by ErrorUtils. Transport failures are reported as code 500 with the
     * throwable's text.
     */
    public void createURL(int videoSeq, String title, String contents, String expiryDate, final CreateURLListener callbackListener) {

        // expiryDate is passed as a string with no format check here, so the server receives
        // whatever format the caller supplies.
        Call<NifExternalURL.createURLResult> call = NifExternalURL.api().createURL(videoSeq, title, contents, expiryDate);
        call.enqueue(new Callback<NifExternalURL.createURLResult>() {
            @Override
            public void onResponse(Call<NifExternalURL.createURLResult> call, Response<NifExternalURL.createURLResult> response) {
                // A status other than NetworkResult.SUCCESS, even another 2xx, goes to the error
                // branch.
                if (response.code() == NetworkResult.SUCCESS) {

                    callbackListener.onCreateURLSuccess(response.body());

                    return;

                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<NifExternalURL.createURLResult> call, Throwable t) {
                callbackListener.onError(500, t.toString());
            }
        });
    }

}
