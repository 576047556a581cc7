/*
 * Wraps the version-check endpoint of NifAppVersion in an asynchronous Retrofit call and turns its
 * outcome into listener calls. A response whose code equals NetworkResult.SUCCESS hands its body
 * to onSuccess. Any other code is parsed by ErrorUtils into a code and message for onVersionError.
 * A transport failure reports the fixed code 500 with the throwable's text.
 */
package obsanor.vcamp.vkinny.Network.model;

import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifAppVersion;
import obsanor.vcamp.vkinny.Network.core.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Kinny 최신 버전확인
 */
public class VersionModel {

    /**
     * Asks the server about the given version and OS type. The listener gets exactly one callback,
     * after enqueue has returned: onSuccess or onVersionError.
     */
    public void checkVersion(String version, String osType, final checkVersionListener callbackListener) {
        NifAppVersion.api().checkVersion(version, osType)
                .enqueue(new Callback<NifAppVersion.VersionResult>() {
                    @Override
                    public void onResponse(Call<NifAppVersion.VersionResult> call, Response<NifAppVersion.VersionResult> response) {
                        // Success is decided by exact equality with NetworkResult.SUCCESS, and the
                        // body goes to the listener with no null check.
                        if (response.code() == NetworkResult.SUCCESS) {
                            callbackListener.onSuccess(response.body());
                        } else {
                            // error case
                            switch (response.code()) {
                                case NetworkResult.UNAUTHORIZED:
                                case NetworkResult.BAD_REQUEST:
                                // Both named cases fall through into default, so every non-success
                                // status is handled the same way.
                                default:
                                    NetworkResult.Error e = ErrorUtils.parseError(response);
                                    callbackListener.onVersionError(e.errorCode, e.message);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<NifAppVersion.VersionResult> call, Throwable t) {
                        // Runs when no HTTP response arrived, so the listener sees 500 and
                        // t.toString() rather than a message parsed from the server.
                        callbackListener.onVersionError(500, t.toString());
                    }
                });
    }

    public interface checkVersionListener {
        void onSuccess(NifAppVersion.VersionResult result);
        void onVersionError(int errorCode, String errorMessage);
    }


}
