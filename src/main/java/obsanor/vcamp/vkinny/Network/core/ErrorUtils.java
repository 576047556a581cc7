/*
 * Turns the error body of a failed Retrofit response into a NetworkResult.Error, using a Gson
 * converter taken from the plain VkinnyNif.retrofit() instance. When there is no error body, or
 * the body cannot be read, it falls back to a new empty Error.
 */
package obsanor.vcamp.vkinny.Network.core;

import obsanor.vcamp.vkinny.Network.NetworkResult;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {

    public static NetworkResult.Error parseError(Response<?> response) {
        Converter<ResponseBody, NetworkResult.Error> converter =
                VkinnyNif.retrofit()
                        .responseBodyConverter(NetworkResult.Error.class, new Annotation[0]);

        NetworkResult.Error error;

        // A 2xx answer other than 200 has no error body.
        if (response.errorBody() == null) return new NetworkResult.Error();

        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            return new NetworkResult.Error();
        }

        return error;
    }

}
