/*
 * Declares the startup version check: api() returns the service built by VkinnyNif.retrofit, and
 * checkVersion sends the app version and OS type as query parameters of a GET answered with
 * VersionResult.
 */
package obsanor.vcamp.vkinny.Network;

import obsanor.vcamp.vkinny.Network.core.VkinnyNif;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 앱 버전 체크
 */

public class NifAppVersion {
    public static VersionApi api(){
        return VkinnyNif.retrofit(VersionApi.class);
    }

    public interface VersionApi {
        @GET("/rest/api/v1/app/startup")
        Call<VersionResult> checkVersion(@Query("appVersion") String version, @Query("osType") String osType);
    }

    public class VersionResult extends NetworkResult {
        public String recentAppVersion;
        public String appVersion;
        public String downloadUrl;
        public String updateYN;
    }

}
