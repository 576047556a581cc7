/*
 * Adds the login cookies saved in preferences to each outgoing OkHttp request, then passes the
 * request on down the chain.
 */
package obsanor.vcamp.vkinny.Network.core;

import android.content.Context;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.VkinnyApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the login cookies that ReceivedCookiesInterceptor stored with each request.
 */
public class AddCookiesInterceptor implements Interceptor {
    private Context mContext;

    public AddCookiesInterceptor() {
        // The application context is read once here, so the interceptor holds no activity.
        mContext = VkinnyApplication.getGlobalApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for (String cookie : VkinnyPreference.getUserLoginToken(mContext)) {
            // Each saved cookie string goes out as its own Cookie header; with none saved, the
            // request is sent unchanged.
            builder.addHeader("Cookie", cookie);
        }
        return chain.proceed(builder.build());
    }
}
