/*
 * Sends the new password through AccountModel.changePassword and shows a progress indicator while
 * the request runs. Both the success and the error callback hide the indicator before passing the
 * result on. If detachView has already cleared the view, the result is dropped. A multi-login
 * error code goes to VkinnyUtils.MultiLogin; every other error code goes to the view.
 */
package obsanor.vcamp.vkinny.TempPassword;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifLogin;
import obsanor.vcamp.vkinny.Network.model.AccountModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;

public class ChangeTempPasswordPresenter extends BasePresenter implements AccountModel.ChangeProfileListener{

    private ProgressBarHandler mProgressBarHandler;

    private Context mContext;
    private AccountModel accountModel;
    private ChangeTempPasswordView view;

    public ChangeTempPasswordPresenter(Context context) {
        mContext = context;
        // Throws ClassCastException when the context does not implement ChangeTempPasswordView.
        view = (ChangeTempPasswordView) mContext;
        accountModel = new AccountModel();
    }

    public void changePassword(String pass){
        // The progress indicator is shown before the request starts, so it covers the whole wait.
        setProgress();
        accountModel.changePassword(pass, this);
    }

    @Override
    public void detachView() {
        dismissProgress();
        view = null;
    }

    @Override
    public void onChangeProfileSuccess(NifLogin.LoginResult data) {
        dismissProgress();
        if(view != null){
            view.onChangePassword(data);
        }
    }

    @Override
    public void onChangeProfileError(int code, String message) {
        dismissProgress();
        if(view != null){
            if(code == NetworkResult.MULTI_LOGIN){
                // This cast needs the context to be an Activity.
                VkinnyUtils.MultiLogin((Activity) mContext);
            }else {
                view.error(code, message);
            }
        }
    }

    /**
     * The handler is created on the first request and reused after that.
     */
    private void setProgress(){
        if(mProgressBarHandler != null){
            mProgressBarHandler.show();
        }else{
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();
        }
    }

    /**
     * Does nothing if no request has been made yet; otherwise hides the indicator and then
     * dismisses it.
     */
    private void dismissProgress(){
        if(mProgressBarHandler != null){
            mProgressBarHandler.hide();
            mProgressBarHandler.dismiss();
        }
    }

}
