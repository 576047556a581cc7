/*
 * Sits between ProfileSettingActivity and AccountModel: each changeProfile shows a progress
 * indicator, passes the request to AccountModel with this presenter as listener, and forwards the
 * outcome to the view. After detachView clears the view, late results only dismiss the progress. A
 * multi-login error goes to VkinnyUtils.MultiLogin instead of the view.
 */
package obsanor.vcamp.vkinny.ProfileSetting;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifLogin;
import obsanor.vcamp.vkinny.Network.model.AccountModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;

import java.io.File;

public class ProfileSettingPresenter extends BasePresenter implements AccountModel.ChangeProfileListener{
    private ProfileSettingView view;
    private Context mContext;
    private AccountModel accountModel;
    private ProgressBarHandler mProgressBarHandler;

    public ProfileSettingPresenter(Context context) {
        this.mContext = context;
        // The context must be an Activity that implements ProfileSettingView; the same object is
        // later cast to Activity for multi-login handling.
        this.view = (ProfileSettingView)mContext;
        this.accountModel = new AccountModel();
    }

    public void changeProfile(String phoneNumber, File image) {
        setProgress();
        accountModel.changeProfile(phoneNumber, image, this);
    }

    public void changeProfile(String phoneNumber) {
        setProgress();
        accountModel.changeProfile(phoneNumber, this);
    }

    @Override
    public void detachView() {
        dismissProgress();
        view = null;
    }

    @Override
    public void onChangeProfileSuccess(NifLogin.LoginResult user) {
        if(view != null) {
            view.onChangeProfile(user);
        }
        dismissProgress();
    }

    @Override
    public void onChangeProfileError(int errcode, String errMsg) {
        if(view != null) {
            if(errcode == NetworkResult.MULTI_LOGIN) {
                VkinnyUtils.MultiLogin((Activity)mContext);
            } else {
                view.error(errcode, errMsg);
            }
        }
        dismissProgress();
    }

    /**
     * One handler is created on the first submit and reused after that.
     */
    private void setProgress() {
        if (mProgressBarHandler != null) {
            mProgressBarHandler.show();
        } else {
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();
        }
    }

    private void dismissProgress() {
        if (mProgressBarHandler != null) {
            mProgressBarHandler.hide();
            mProgressBarHandler.dismiss();
        }
    }
}
