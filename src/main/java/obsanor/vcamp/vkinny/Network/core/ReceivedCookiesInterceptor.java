/*
 * An OkHttp interceptor that stores the Set-Cookie headers of successful responses as the login
 * token set in VkinnyPreference. A token-change flag, also kept in preferences, forces that store
 * on the next 200 response. The flag is false after every response, whatever its status.
 */
package obsanor.vcamp.vkinny.Network.core;

import android.content.Context;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.VkinnyApplication;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ReceivedCookiesInterceptor implements Interceptor {
    private Context mContext;

    public ReceivedCookiesInterceptor() {
        mContext = VkinnyApplication.getGlobalApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());

        boolean cookieReset = VkinnyPreference.getIsChangeToken(mContext);

        // Any status other than 200, including other 2xx codes, leaves the stored cookies
        // untouched.
        if (originalResponse.code() != 200) {
            VkinnyPreference.setIsChangeToken(VkinnyApplication.getGlobalApplicationContext(),false);
            return originalResponse;
        }

        if (!originalResponse.headers("Set-Cookie").isEmpty() || cookieReset) {
            HashSet<String> cookies;
            //reset current token.
            VkinnyPreference.setUserLoginToken(VkinnyApplication.getGlobalApplicationContext(),null);
            VkinnyPreference.setIsChangeToken(mContext, false);
            // The token is cleared first and then read back, so only this response's Set-Cookie
            // headers are added to the set the preference returns after the reset.
            cookies = VkinnyPreference.getUserLoginToken(VkinnyApplication.getGlobalApplicationContext());
            for (String header : originalResponse.headers("Set-Cookie")) {
                cookies.add(header);
            }
            VkinnyPreference.setUserLoginToken(mContext, cookies);
        }

        return originalResponse;
    }
}
