/*
 * Wraps the account endpoints of NifLogin in asynchronous Retrofit calls and hands each outcome to
 * a listener interface declared next to the method that uses it. Each method builds a Call from
 * NifLogin.api(), enqueues it and then branches once. A status equal to NetworkResult.SUCCESS
 * passes the converted body to the success callback, and any other status goes through
 * ErrorUtils.parseError to the error callback. A failed request is reported as code 500 with the
 * throwable's text in all methods but logout. The class keeps no fields. The only shared state it
 * touches is VkinnyPreference: login clears the stored login token, and the three change methods
 * set the IsChangeToken flag before sending.
 */
package obsanor.vcamp.vkinny.Network.model;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifLogin;
import obsanor.vcamp.vkinny.Network.core.ErrorUtils;
import obsanor.vcamp.vkinny.Network.core.VkinnyNif;
import obsanor.vcamp.vkinny.VkinnyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no state, so one instance can serve any number of requests at once. Each listener receives
 * only the result of the call it was passed to.
 */
public class AccountModel {

    public AccountModel() {

    }

    /**
     * Exactly one of these methods runs per login request. Retrofit invokes either onResponse or
     * onFailure once, and each branch calls a single listener method.
     */
    public interface LoginListener {
        void onLoginSuccess(NifLogin.LoginResult result);
        void onLoginError(int errorCode, String errorMessage);
    }

    /**
     * The credentials and device details are forwarded unchanged, and autoLoginYn, osType and
     * tenantCode are plain strings with no validation here. The result arrives later on the
     * listener, not as a return value.
     */
    public void login(String id, String password, String autoLoginYn, String osType, String deviceToken, String tenantCode, final LoginListener loginListener) {
        // Clearing runs synchronously before the call is built. The stored token is therefore
        // already null when the request is enqueued, and it stays null if the login then returns
        // an error or fails.
        VkinnyPreference.setUserLoginToken(VkinnyApplication.getGlobalApplicationContext(), null);

        Call<NifLogin.LoginResult> call = NifLogin.api().login(id, password, autoLoginYn, osType, deviceToken, tenantCode);
        call.enqueue(new Callback<NifLogin.LoginResult>() {
            @Override
            public void onResponse(Call<NifLogin.LoginResult> call, Response<NifLogin.LoginResult> response) {
                // Any status other than NetworkResult.SUCCESS, including another 2xx code, is
                // treated as an error and handed to ErrorUtils.
                if (response.code() == NetworkResult.SUCCESS) {

                    loginListener.onLoginSuccess(response.body());
                    return;

                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    loginListener.onLoginError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<NifLogin.LoginResult> call, Throwable t) {
                // Reached when no usable HTTP response was read, such as a dropped connection, a
                // timeout or a body the converter could not handle. All of these are reported as
                // 500, with the throwable's class name and message as the text.
                loginListener.onLoginError(500, t.toString());
            }
        });
    }

    public interface CheckCompanyListener {
        void onCheckCompanySuccess(NifLogin.CompanyCheckResult result);
        void onCheckCompanyError(int errorCode, String errorMessage);
    }

    /**
     * Forwards companyId as given. Unlike login, it does not touch VkinnyPreference before
     * sending.
     */
    public void checkCompany(String companyId, final CheckCompanyListener checkCompanyListener) {

        Call<NifLogin.CompanyCheckResult> call = NifLogin.api().checkCompany(companyId);
        call.enqueue(new Callback<NifLogin.CompanyCheckResult>() {
            @Override
            public void onResponse(Call<NifLogin.CompanyCheckResult> call, Response<NifLogin.CompanyCheckResult> response) {
                if (response.code() == NetworkResult.SUCCESS) {

                    checkCompanyListener.onCheckCompanySuccess(response.body());
                    return;

                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    checkCompanyListener.onCheckCompanyError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<NifLogin.CompanyCheckResult> call, Throwable t) {
                checkCompanyListener.onCheckCompanyError(500, t.toString());
            }
        });
    }

    public interface CheckPasswordListener {
        void onCheckPasswordSuccess(NifLogin.LoginResult result);
        void onCheckPasswordError(int errorCode, String errorMessage);
    }

    /**
     * Sends only the password and reuses LoginResult as the response type, so the success callback
     * receives the same shape of object as login.
     */
    public void checkPassword(String password, final CheckPasswordListener checkPasswordListener) {

        Call<NifLogin.LoginResult> call = NifLogin.api().checkPassword(password);
        call.enqueue(new Callback<NifLogin.LoginResult>() {
            @Override
            public void onResponse(Call<NifLogin.LoginResult> call, Response<NifLogin.LoginResult> response) {
                if (response.code() == NetworkResult.SUCCESS) {

                    checkPasswordListener.onCheckPasswordSuccess(response.body());
                    return;

                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    checkPasswordListener.onCheckPasswordError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<NifLogin.LoginResult> call, Throwable t) {
                checkPasswordListener.onCheckPasswordError(500, t.toString());
            }
        });
    }

    /**
     * Shared by changePassword and both changeProfile overloads, so a listener cannot tell from
     * the callback alone which of those requests produced the result.
     */
    public interface ChangeProfileListener {
        void onChangeProfileSuccess(NifLogin.LoginResult result);
        void onChangeProfileError(int errorCode, String errorMessage);
    }

    /**
     * Sends the new password as a form field keyed "password", wrapped by VkinnyNif.createPart,
     * and expects a LoginResult back.
     */
    public void changePassword(String password, final ChangeProfileListener changeProfileListener) {

        // The flag is set to true before the request and is not reset anywhere in this method, so
        // it stays true on success, on error and on failure alike.
        VkinnyPreference.setIsChangeToken(VkinnyApplication.getGlobalApplicationContext(), true);

        HashMap<String, RequestBody> changePasswordMap = new HashMap<>();
        changePasswordMap.put("password", VkinnyNif.createPart(password));

        Call<NifLogin.LoginResult> call = NifLogin.api().changePassword(changePasswordMap);
        call.enqueue(new Callback<NifLogin.LoginResult>() {
            @Override
            public void onResponse(Call<NifLogin.LoginResult> call, Response<NifLogin.LoginResult> response) {
                if (response.code() == NetworkResult.SUCCESS) {

                    changeProfileListener.onChangeProfileSuccess(response.body());
                    return;

                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    changeProfileListener.onChangeProfileError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<NifLogin.LoginResult> call, Throwable t) {
                changeProfileListener.onChangeProfileError(500, t.toString());
            }
        });
    }

    /**
     * Updates only the mobile number, keyed "mobileNumber". The three-argument overload sends a
     * file in the same request.
     */
    public void changeProfile(String mobileNumber, final ChangeProfileListener changeProfileListener) {

        VkinnyPreference.setIsChangeToken(VkinnyApplication.getGlobalApplicationContext(), true);

        HashMap<String, RequestBody> changeMobileNumberMap = new HashMap<>();
        changeMobileNumberMap.put("mobileNumber", VkinnyNif.createPart(mobileNumber));

        Call<NifLogin.LoginResult> call = NifLogin.api().changeProfile(changeMobileNumberMap);
        call.enqueue(new Callback<NifLogin.LoginResult>() {
            @Override
            public void onResponse(Call<NifLogin.LoginResult> call, Response<NifLogin.LoginResult> response) {
                if (response.code() == NetworkResult.SUCCESS) {

                    changeProfileListener.onChangeProfileSuccess(response.body());
                    return;

                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    changeProfileListener.onChangeProfileError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<NifLogin.LoginResult> call, Throwable t) {
                changeProfileListener.onChangeProfileError(500, t.toString());
            }
        });
    }

    /**
     * Sends the mobile number and a file in one multipart request. The file goes in the part named
     * "uploadFile", with the file's own name as its filename.
     */
    public void changeProfile(String mobileNumber, File file, final ChangeProfileListener changeProfileListener) {

        VkinnyPreference.setIsChangeToken(VkinnyApplication.getGlobalApplicationContext(), true);

        // The media type is fixed to image/png whatever the file holds. OkHttp reads the file when
        // the request body is written, not here, so the file must still exist and be readable
        // until the call is actually sent. A null file throws at this line before any request is
        // made.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("uploadFile", file.getName(), fileBody);

        HashMap<String, RequestBody> changeMobileNumberMap = new HashMap<>();
        changeMobileNumberMap.put("mobileNumber", VkinnyNif.createPart(mobileNumber));

        Call<NifLogin.LoginResult> call = NifLogin.api().changeProfile(changeMobileNumberMap, filePart);
        call.enqueue(new Callback<NifLogin.LoginResult>() {
            @Override
            public void onResponse(Call<NifLogin.LoginResult> call, Response<NifLogin.LoginResult> response) {
                if (response.code() == NetworkResult.SUCCESS) {

                    changeProfileListener.onChangeProfileSuccess(response.body());
                    return;

                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    changeProfileListener.onChangeProfileError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<NifLogin.LoginResult> call, Throwable t) {
                changeProfileListener.onChangeProfileError(500, t.toString());
            }
        });
    }

    public interface LogoutListener {
        void onLogoutSuccess(ResponseBody result);
        void onLogoutError(int errorCode, String errorMessage);
    }

    /**
     * Reports the raw ResponseBody on success instead of a parsed model, leaving the caller to
     * read or ignore it. No token or preference is cleared in this method.
     */
    public void logout(final LogoutListener logoutListener) {

        Call<ResponseBody> call = NifLogin.api().logOut();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    logoutListener.onLogoutSuccess(response.body());
                    return;

                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    logoutListener.onLogoutError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Request failures are ignored on logout
            }
        });
    }

    public interface UsageListener {
        void onUsageSuccess(NifLogin.UsageResult result);
        void onUsageError(int errorCode, String errorMessage);
    }

    /**
     * Sends no arguments. The listener receives the UsageResult body exactly as the converter
     * built it.
     */
    public void getUsage(final UsageListener usageListener) {

        Call<NifLogin.UsageResult> call = NifLogin.api().getUsage();
        call.enqueue(new Callback<NifLogin.UsageResult>() {
            @Override
            public void onResponse(Call<NifLogin.UsageResult> call, Response<NifLogin.UsageResult> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    usageListener.onUsageSuccess(response.body());
                    return;

                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    usageListener.onUsageError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<NifLogin.UsageResult> call, Throwable t) {
                usageListener.onUsageError(500, t.toString());
            }
        });
    }

    public interface MenuListener {
        void onGetMenuSuccess(ArrayList<NifLogin.MenuResult> result);
        void onGetMenuError(int errorCode, String errorMessage);
    }

    /**
     * On success the listener gets the ArrayList built by the converter as is. This method does
     * not copy, sort or filter it.
     */
    public void getMenuList(final MenuListener menuListener) {

        Call<ArrayList<NifLogin.MenuResult>> call = NifLogin.api().getMenu();
        call.enqueue(new Callback<ArrayList<NifLogin.MenuResult>>() {
            @Override
            public void onResponse(Call<ArrayList<NifLogin.MenuResult>> call, Response<ArrayList<NifLogin.MenuResult>> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    menuListener.onGetMenuSuccess(response.body());
                    return;

                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    menuListener.onGetMenuError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<NifLogin.MenuResult>> call, Throwable t) {
                menuListener.onGetMenuError(500, t.toString());
            }
        });
    }
}
