/*
 * Builds the Retrofit proxies that every Nif class uses, plus helpers that wrap values and files
 * as multipart parts. retrofit(Class) creates a new OkHttpClient and Retrofit on each call, adding
 * cookie interceptors, a header interceptor and a cookie jar. It takes the base URL from
 * VkinnyPreference, with the static host as the fallback. The bare retrofit() builds a client with
 * none of these and serves ErrorUtils for decoding error bodies.
 */
package obsanor.vcamp.vkinny.Network.core;

import android.support.annotation.NonNull;

import com.google.gson.GsonBuilder;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.VkinnyApplication;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class VkinnyNif {
    /**
     * Mutable base host that is read each time a Retrofit is built, so setDevHost or setLiveHost
     * affects only proxies created afterwards.
     */
    public static String host = "http://www.app-server.example:80";
    public static String server = "";

    public static void setDevHost() {
        host = "http://dev.app-server.example";
    }

    public static void setLiveHost() {
        host = "http://www.app-server.example:80";
    }

    public static <T> T retrofit(final Class<T> c) {
        final Locale locale = VkinnyApplication.getGlobalApplicationContext().getResources().getConfiguration().locale;
        // Captured once per retrofit() call, so a language change reaches only proxies built
        // later.
        final String language = Locale.getDefault().getLanguage();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // Application interceptors run in the order added: the first one sees the request first
        // and the response last, and OkHttp applies the cookie jar after all of them.
        httpClient.addInterceptor(new AddCookiesInterceptor());
        httpClient.addInterceptor(new ReceivedCookiesInterceptor());
        httpClient.cookieJar(new WebkitCookieManagerProxy());

        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Accept-Language becomes ko only for Korean, and any other language, such as ja,
                // sends en. The timezone header is a zone ID such as Asia/Seoul, read on every
                // request.
                Request original = chain.request();

                // request header에 User-Agent추가
                Request.Builder request = original.newBuilder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("User-Agent", "Android")
                        .addHeader("Accept-Language", language.toLowerCase().equals("ko") ? "ko" : "en")
                        .addHeader("timezone", TimeZone.getDefault().getID())
                        .method(original.method(), original.body());


                return chain.proceed(request.build());
            }
        });

        // Scalars is registered first so String and primitive bodies skip Gson; serializeNulls
        // makes Gson write null fields as JSON null instead of dropping them.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", host))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .serializeNulls()
                        .create()))
                .client(httpClient.build())
                .build();

        return retrofit.create(c);
    }

    @NonNull
    public static RequestBody createPart(long value) {
        return RequestBody.create(
                MultipartBody.FORM, String.valueOf(value));
    }


    @NonNull
    public static RequestBody createPart(String stringPart) {
        return RequestBody.create(
                MultipartBody.FORM, stringPart);
    }

    @NonNull
    public static RequestBody createPart(File file) {
        return RequestBody.create(
                MultipartBody.FORM, file);
    }

    /**
     * Labels the file image/png whatever its content, while prepareImageFilePart below labels it
     * image/jpeg.
     */
    @NonNull
    public static RequestBody createImagePart(File file) {
        return RequestBody.create(
                MediaType.parse("image/png"), file);
    }

    @NonNull
    public static MultipartBody.Part prepareFilePart(String partName, File file, long remainSize, ProgressRequestBody.UploadCallbacks callbacks) {
        // create RequestBody instance from file
        ProgressRequestBody requestFile =
                new ProgressRequestBody(file, remainSize, callbacks);

        // file파일을 multipartbody part형태로 만들어서 넘겨줌
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    @NonNull
    public static MultipartBody.Part prepareFilePart(String partName, File file) {
        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(MultipartBody.FORM, file);
        // file파일을 multipartbody part형태로 만들어서 넘겨줌
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    @NonNull
    public static MultipartBody.Part prepareImageFilePart(String partName, File file) {
        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
        // file파일을 multipartbody part형태로 만들어서 넘겨줌
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    /**
     * Has no interceptors, cookies, headers or scalars converter, and its Gson omits null fields;
     * ErrorUtils uses it only to get a converter.
     */
    public static Retrofit retrofit() {
        return new Retrofit.Builder()
                .baseUrl(VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", host))
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .client(new OkHttpClient.Builder().build())
                .build();
    }
}
