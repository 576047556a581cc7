/*
 * Declares the account APIs: login, logout, company lookup by domain, menu list, storage usage,
 * password check and profile changes. Login sends its values as form fields, and the result
 * classes extend NetworkResult so JSON maps onto their public fields. The three profile calls
 * share one multipart endpoint and differ only in the map contents and an optional file part.
 */
package obsanor.vcamp.vkinny.Network;

import obsanor.vcamp.vkinny.Network.core.VkinnyNif;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * 로그인 관련 API
 *
 */

public class NifLogin {
    public static LoginApi api(){
        return VkinnyNif.retrofit(LoginApi.class);
    }

    /**
     * Each call is built per request through api(); none of the methods keep state here.
     */
    public interface LoginApi {
        /**
         * Every login value, the device token and the tenant code included, goes in the form body
         * of a POST.
         */
        @FormUrlEncoded
        @POST("/rest/api/v1/auth/login")
        Call<LoginResult> login(@Field("id") String id, @Field("password") String password, @Field("autoLoginYn") String autoLoginYn, @Field("osType") String osType, @Field("deviceToken") String deviceToken, @Field("tenantCode") String tenantCode);

        /**
         * Takes no parameters and returns the raw ResponseBody.
         */
        @POST("/rest/api/v1/auth/logout")
        Call<ResponseBody> logOut();

        /**
         * The domain goes in as a query parameter next to the fixed LOGO_PATH=Y, and the reply
         * carries tenantLogoFilePath.
         */
        @POST("/rest/api/v1/tenant/tenants?LOGO_PATH=Y")
        Call<CompanyCheckResult> checkCompany(@Query("domain") String companyDomain);

        /**
         * Returns one MenuResult, with code and description, per menu entry of the current user.
         */
        @GET("/rest/api/v1/menu/my/menus")
        Call<ArrayList<MenuResult>> getMenu();

        /**
         * usedMemorySize arrives as a double and maxMemorySize as an int.
         */
        @GET("/rest/api/v1/statistic/statistics/user/my")
        Call<UsageResult> getUsage();

        /**
         * Sends only the password field and parses the reply as LoginResult.
         */
        @FormUrlEncoded
        @POST("/rest/api/v1/user/current/password/check")
        Call<LoginResult> checkPassword(@Field("password") String password);

        /**
         * Profile update with an image file; the overload below sends the same map without one.
         */
        @Multipart
        @POST("/rest/api/v1/user/profile")
        Call<LoginResult> changeProfile(@PartMap Map<String, RequestBody> data, @Part MultipartBody.Part filePart);

        @Multipart
        @POST("/rest/api/v1/user/profile")
        Call<LoginResult> changeProfile(@PartMap Map<String, RequestBody> data);

        /**
         * Posts to the same profile endpoint as changeProfile; which fields change depends only on
         * the map the caller builds.
         */
        @Multipart
        @POST("/rest/api/v1/user/profile")
        Call<LoginResult> changePassword(@PartMap Map<String, RequestBody> data);
    }

    public class LoginResult extends NetworkResult {
        public String userId;
        public String userPassword;
        public String userName;
        public String userType;
        public String userProfileImagePath;
        public String userMobileNumber;
        public String joinStatus;
        public String tenantName;
        public String tenantFullName;
        public String userJobGradeName;
        public String userLanguageCode;
        public String userGroupName;
        public String rootUserGroupName;
        public String parentUserGroupName;
    }

    public class CompanyCheckResult extends NetworkResult {
        public String tenantLogoFilePath;
    }

    public class MenuResult extends NetworkResult {
        public String code;
        public String description;
    }

    public class UsageResult extends NetworkResult {
        public double usedMemorySize;
        public int maxMemorySize;
    }

}
