/*
 * Mediates between the change-password screen and AccountModel, acting as the listener for both
 * the password check and the profile change. Each request shows a progress indicator that is
 * created on first use and then reused. Each callback dismisses it before forwarding to the view,
 * if the view is still attached. MULTI_LOGIN errors go to VkinnyUtils.MultiLogin instead of the
 * view.
 */
package obsanor.vcamp.vkinny.ChangePassword;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifLogin;
import obsanor.vcamp.vkinny.Network.model.AccountModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;

public class ChangePasswordPresenter extends BasePresenter implements AccountModel.CheckPasswordListener, AccountModel.ChangeProfileListener {
    private ChangePasswordView view;
    private AccountModel accountModel;
    private ProgressBarHandler mProgressBarHandler;
    private Context mContext;

    public ChangePasswordPresenter(Context context){
        this.mContext = context;
        // The context must be an Activity that implements ChangePasswordView, because it is cast
        // here and cast to Activity again in the error paths.
        view = (ChangePasswordView) context;
        accountModel = new AccountModel();
    }

    public void checkPassword(String password){
        setProgress();
        // Passes itself as the listener, so the result arrives in onCheckPasswordSuccess or
        // onCheckPasswordError.
        accountModel.checkPassword(password, this);
    }

    public void changePassword(String password){
        setProgress();
        // The result of the change comes back through the ChangeProfile callbacks below.
        accountModel.changePassword(password, this);
    }

    @Override
    public void detachView() {
        dismissProgress();
        view = null;
    }

    @Override
    public void onCheckPasswordSuccess(NifLogin.LoginResult loginResult) {
        dismissProgress();
        // view is null after detachView, so a late response only hides the progress indicator.
        if (view != null) {
            view.onCheckPassword(loginResult);
        }
    }

    @Override
    public void onCheckPasswordError(int code, String message) {
        dismissProgress();
        if (view != null) {
            if (code == NetworkResult.MULTI_LOGIN) {
                VkinnyUtils.MultiLogin((Activity) mContext);
            } else{
                view.error(code, message);
            }
        }
    }

    @Override
    public void onChangeProfileSuccess(NifLogin.LoginResult loginResult) {
        dismissProgress();
        if(view!=null){
            view.onChangePassword(loginResult);
        }
    }

    @Override
    public void onChangeProfileError(int code, String message) {
        dismissProgress();
        if (view != null) {
            if (code == NetworkResult.MULTI_LOGIN) {
                VkinnyUtils.MultiLogin((Activity) mContext);
            } else{
                view.error(code, message);
            }
        }
    }

    private void setProgress(){
        // One handler is kept for the presenter's lifetime and shown again for each request.
        if(mProgressBarHandler!=null){
            mProgressBarHandler.show();
        }else {
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();
        }
    }

    private void dismissProgress(){
        if(mProgressBarHandler!=null){
            // Both hide and dismiss are called on the same handler.
            mProgressBarHandler.hide();
            mProgressBarHandler.dismiss();
        }
    }
}
