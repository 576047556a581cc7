/*
 * Launch screen that checks the app version and then either logs in again with stored credentials
 * or sends the user to company-code entry. onCreate stores the tablet flag, resets
 * "dialog_first_visible", and after one second asks IntroPresenter for the version check.
 * onCheckUpdate either shows an update prompt or calls LoginCheck, which waits another second and
 * then logs in through LoginPresenter or opens CompanyCodeActivity. onLogin stores the result and
 * opens MainActivity. All delayed steps go through mHandler, which onDestroy clears.
 */
package obsanor.vcamp.vkinny.Intro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Common.CommonDialog;
import obsanor.vcamp.vkinny.Common.Listener.DialogCallbackListener;
import obsanor.vcamp.vkinny.CompanyCode.CompanyCodeActivity;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Login.LoginPresenter;
import obsanor.vcamp.vkinny.Login.LoginView;
import obsanor.vcamp.vkinny.Main.MainActivity;
import obsanor.vcamp.vkinny.Network.NifAppVersion;
import obsanor.vcamp.vkinny.Network.NifLogin;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.DLog;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;

import java.util.ArrayList;

public class IntroActivity extends BaseActivity implements IntroView, LoginView {

    private IntroPresenter mPresenter;
    private LoginPresenter mLoginPresenter;
    // Runs the delayed steps; onDestroy drops what is still waiting.
    private Handler mHandler = new Handler();

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, IntroActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance is brought to the front and the
        // screens above it are removed, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tablet flag is written on every launch, so other screens can read it from
        // preferences.
        if (VkinnyUtils.checkTabletDeviceWithScreenSize(this)) {
            VkinnyPreference.setIsTablet(this, true);
        } else {
            VkinnyPreference.setIsTablet(this, false);
        }

        mPresenter = new IntroPresenter(this);
        mLoginPresenter = new LoginPresenter(this);

        setContentView(R.layout.activity_intro);

        // Logs only whether a token is stored, never its value.
        DLog.w("ddd", "FCM token present=" + !TextUtils.isEmpty(VkinnyPreference.getProperty(this, "key_fcm_token", "")));

        VkinnyPreference.setProperty(this, "dialog_first_visible", false);
        checkVersion();

    }

    private void checkVersion() {
        // After a one-second delay, sends this package's versionName and "ANDROID" to the
        // presenter.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    mPresenter.checkVersion( info.versionName, "ANDROID");
                } catch (PackageManager.NameNotFoundException e) {}
            }
        }, 1000);
    }

    /**
     * Decodes the stored user JSON to get its id and password, then logs in with "Y", "ANDROID",
     * the stored token and the company code. Missing preferences default to "".
     */
    private void checkAutoLogin() {
        Gson gson = new Gson();
        NifLogin.LoginResult loginResult  = gson.fromJson(VkinnyPreference.getUser(this), NifLogin.LoginResult.class);

        String company_code = VkinnyPreference.getProperty(this, "company_code", "");
        mLoginPresenter.login(loginResult.userId, loginResult.userPassword, "Y", "ANDROID", VkinnyPreference.getProperty(this, "key_fcm_token", ""), company_code);
    }

    private void moveToCompanySet() {
        Intent intent = new Intent(this, CompanyCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the store details page for this package id.
     */
    private void moveMarket(String url) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(marketIntent);
    }

    /*
     * IntroView Interface Overrides
     * */
    @Override
    public void error(int code, String message) {
        // Code 500 shows a network toast and closes the app's launch screen; any other code goes
        // to company-code entry.
        if(code == 500) {
            VkinnyUtils.toast(this, getString(R.string.common_network_msg));
            finish();
        } else {
            moveToCompanySet();
        }
    }

    @Override
    public void onVersionError(int code, String message) {
        // A version-check error other than 500 still continues to the login check, so it does not
        // block launch.
        if(code == 500) {
            VkinnyUtils.toast(this, getString(R.string.common_network_msg));
            finish();
        } else {
            LoginCheck();
        }
    }

    @Override
    public void onCheckUpdate(final NifAppVersion.VersionResult data) {
        // "Y" shows a confirm prompt. OK opens the store and finishes only when downloadUrl is
        // non-empty; otherwise the screen stays open. Any other value goes straight on to
        // LoginCheck.
        if(data.updateYN.equals("Y")) {
            final String url = data.downloadUrl;
            CommonDialog.showConfirmDialog(this, null,
                    getString(R.string.common_update), getString(R.string.common_ok),
                    new DialogCallbackListener() {
                        @Override
                        public void onSelectYes() {
                            if(!TextUtils.isEmpty(url)) {
                                moveMarket(url);
                                finish();
                            }
                        }

                        @Override
                        public void onSelectNo() {

                        }
                    });
        } else LoginCheck();
    }

    /**
     * A non-empty stored user leads to auto-login after 1000 ms; an empty one leads to
     * company-code entry after 1000 ms.
     */
    private void LoginCheck() {
        String user = VkinnyPreference.getUser(this);
        if(!TextUtils.isEmpty(user)) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    checkAutoLogin();
                }
            }, 1000);
        } else {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    moveToCompanySet();
                }
            }, 1000);
        }
    }

    @Override
    public void onMenuList(ArrayList<NifLogin.MenuResult> data) { }

    @Override
    public void onLogin(NifLogin.LoginResult loginresult) {
        // 로그인 유지
        VkinnyPreference.setUser(this, new Gson().toJson(loginresult));

        // Passes the launching intent's "DATA" extra on to MainActivity, but only when that intent
        // has extras.
        Intent mainIntent = new Intent(this, MainActivity.class);
        if(getIntent().getExtras() != null) mainIntent.putExtra("DATA", getIntent().getExtras().getString("DATA"));
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Both presenters must drop this view before it is destroyed, and the delayed steps must not
     * run.
     */
    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        mLoginPresenter.detachView();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
