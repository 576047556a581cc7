/*
 * Bridges OkHttp's CookieJar to WebKit's CookieManager. Cookies from each response are written
 * under that request's URL, and each request gets back whatever cookies WebKit holds for its URL.
 */
package obsanor.vcamp.vkinny.Network.core;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies of the API in WebKit's CookieManager, so that the pages of WebViewActivity
 * share them.
 */
public class WebkitCookieManagerProxy implements CookieJar {

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            CookieManager.getInstance().setCookie(url.toString(), cookie.toString());
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        // WebKit returns one header-style string, such as "a=1; b=2", or null when it holds no
        // cookie for the URL.
        String header = CookieManager.getInstance().getCookie(url.toString());
        if (header != null) {
            for (String pair : header.split(";")) {
                // Each pair is parsed against the URL; a pair that Cookie.parse rejects is dropped
                // rather than failing the request.
                Cookie cookie = Cookie.parse(url, pair.trim());
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }
}
