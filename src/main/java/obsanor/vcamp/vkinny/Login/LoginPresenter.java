/*
 * Runs the two network calls of the login screen, login and then the menu list, through
 * AccountModel, and relays each outcome to the LoginView. A single progress bar shows during each
 * request and is hidden on every reply. Once detachView clears the view, late replies only hide
 * the progress bar. A MULTI_LOGIN error is handed to VkinnyUtils.MultiLogin instead of the view.
 */
package obsanor.vcamp.vkinny.Login;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifLogin;
import obsanor.vcamp.vkinny.Network.model.AccountModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;

import java.util.ArrayList;

public class LoginPresenter extends BasePresenter implements AccountModel.LoginListener, AccountModel.MenuListener {

    private Context mContext;
    private ProgressBarHandler mProgressBarHandler;

    private LoginView view;
    private AccountModel accountModel;

    /**
     * The context is used as the view, as the progress bar's context, and as an Activity on a
     * multi-login error, so it must be an Activity that implements LoginView.
     */
    public LoginPresenter(Context context) {
        mContext = context;
        view = (LoginView) context;
        accountModel = new AccountModel();
    }

    /**
     * Shows the progress bar, then passes every argument unchanged to AccountModel with this
     * presenter as the listener.
     */
    public void login(String userId, String userPassword, String autoLoginYn, String deviceType, String pushKey, String tenantId) {
        setProgress();
        accountModel.login(userId, userPassword, autoLoginYn, deviceType, pushKey, tenantId, this);
    }

    /**
     * Called by the view after onLogin succeeds; the reply arrives in onGetMenuSuccess or
     * onGetMenuError.
     */
    public void getMenu() {
        setProgress();
        accountModel.getMenuList(this);
    }

    @Override
    public void detachView() {
        dismissProgress();
        view = null;
    }

    @Override
    public void onLoginSuccess(NifLogin.LoginResult result) {
        dismissProgress();
        if (view != null) {
            view.onLogin(result);
        }
    }

    @Override
    public void onLoginError(int error, String msg) {

        dismissProgress();
        if (view != null) {
            // A multi-login error goes to the shared handler with the activity, and the view's
            // error method is not called.
            if (error == NetworkResult.MULTI_LOGIN) {
                VkinnyUtils.MultiLogin((Activity) mContext);
            } else {
                view.error(error, msg);
            }
        }
    }

    @Override
    public void onGetMenuSuccess(ArrayList<NifLogin.MenuResult> menuList) {
        dismissProgress();
        if (view != null) {
            view.onMenuList(menuList);
        }
    }

    @Override
    public void onGetMenuError(int error, String msg) {
        dismissProgress();
        if (view != null) {
            view.error(error, msg);
        }
    }

    /**
     * Creates the progress bar on first use and reuses it after that, so a dismissed one is shown
     * again by the next request.
     */
    private void setProgress() {

        // 프로그래스바 처리 시작
        if (mProgressBarHandler != null) {
            mProgressBarHandler.show();
        } else {
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();
        }
    }


    /**
     * Does nothing if no request has been started yet.
     */
    private void dismissProgress() {

        // 프로그래스바 처리 완료
        if (mProgressBarHandler != null) {
            mProgressBarHandler.hide();
            mProgressBarHandler.dismiss();
        }
    }
}
