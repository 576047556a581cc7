/*
 * Passes the settings screen's logout and usage requests to AccountModel and sends each
 * AccountModel callback back to the activity through SettingView. The view comes from casting the
 * given context, so that context must implement SettingView. For the multi-login case it must also
 * be an Activity.
 */
package obsanor.vcamp.vkinny.Setting;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifLogin;
import obsanor.vcamp.vkinny.Network.model.AccountModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;

import okhttp3.ResponseBody;

public class SettingPresenter implements AccountModel.LogoutListener, AccountModel.UsageListener {

    private Context mContext;
    private AccountModel accountModel;
    private SettingView view;

    public SettingPresenter(Context context) {
        mContext = context;
        // Throws ClassCastException when the context does not implement SettingView.
        view = (SettingView) mContext;
        accountModel = new AccountModel();
    }

    public void logOut(){
        accountModel.logout(this);
    }

    public void getUseage(){
        accountModel.getUsage(this);
    }

    @Override
    public void onLogoutSuccess(ResponseBody data) {
        view.onLogout(data);
    }

    @Override
    public void onLogoutError(int code, String message) {
        if(view != null){
            view.error(code, message);
        }
    }

    @Override
    public void onUsageSuccess(NifLogin.UsageResult data) {
        if(view != null){
            view.onUsage(data);
        }
    }

    @Override
    public void onUsageError(int code, String message) {
        if(view != null){
            // Only the usage request has this branch: a multi-login code is handed to
            // VkinnyUtils.MultiLogin instead of being shown as an error.
            if(code == NetworkResult.MULTI_LOGIN){
                VkinnyUtils.MultiLogin((Activity) mContext);
            }else {
                view.error(code, message);
            }
        }
    }
}
