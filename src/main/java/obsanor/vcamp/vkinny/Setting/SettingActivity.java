/*
 * Shows the signed-in user's profile summary and app settings, built from the user JSON kept in
 * preferences, and sends each tap to another screen or to a preference change. Network work goes
 * through SettingPresenter: initView asks it for storage usage, and a confirmed logout asks it to
 * log out. Results come back through the SettingView callbacks onUsage, onLogout and error.
 * Whenever a child screen returns RESULT_OK, initView runs again and rebuilds the screen from the
 * stored user. The isChange flag then makes both back paths report RESULT_OK to whoever opened
 * this screen.
 */
package obsanor.vcamp.vkinny.Setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;

import obsanor.vcamp.vkinny.ChangePassword.ChangePasswordActivity;
import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Common.CommonDialog;
import obsanor.vcamp.vkinny.Common.Listener.DialogCallbackListener;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Inquiry.InquiryActivity;
import obsanor.vcamp.vkinny.Intro.IntroActivity;
import obsanor.vcamp.vkinny.Network.NifLogin;
import obsanor.vcamp.vkinny.ProfileSetting.ProfileSettingActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Setting.OpenLicense.OpenLicenseActivity;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.VkinnyApplication;
import obsanor.vcamp.vkinny.WebView.WebViewActivity;

import java.util.UUID;

import okhttp3.ResponseBody;

public class SettingActivity extends BaseActivity implements SettingView{


    /**
     * Parsed again from the preference JSON on every initView run, so it always reflects the
     * latest stored user.
     */
    private NifLogin.LoginResult mUser;
    private SwitchCompat mWifiSwitch;

    /**
     * Extra request headers from VkinnyUtils, attached to the profile image URL so Glide sends
     * them with the image request.
     */
    private LazyHeaders headers;

    /**
     * Becomes true once a screen started with MOVE_PROFILE comes back with RESULT_OK, and stays
     * true for the rest of this activity's life.
     */
    private boolean isChange = false;

    /**
     * The profile editor and the password screen both use this request code, so onActivityResult
     * treats a result from either one as a change.
     */
    private int MOVE_PROFILE = 1001;

    private SettingPresenter presenter;

    private TextView resolutionTV;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter casts this activity to SettingView in its constructor, so this activity
        // must keep implementing that interface.
        presenter = new SettingPresenter(this);
        setContentView(R.layout.activity_setting);
        initView();
    }


    /**
     * Runs from onCreate and again after any RESULT_OK child result. Each run re-reads the user,
     * re-sets every listener (each call replaces the previous one) and requests usage again.
     */
    private void initView(){
        headers = VkinnyUtils.getGlideRedirectHeader(this);

        findViewById(R.id.header_back).setOnClickListener(onClickListener);
        findViewById(R.id.profile_arrow).setOnClickListener(onClickListener);

        mUser = new Gson().fromJson(VkinnyPreference.getUser(this), NifLogin.LoginResult.class);

        ImageView profileThumb = findViewById(R.id.profile_imageview);
        // The image URL is the stored "company_tant" prefix followed by the user's image path. If
        // the prefix is unset it defaults to an empty string, so only the path is used.
        GlideUrl profileThumbPath = new GlideUrl(VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", "") + mUser.userProfileImagePath, headers);
        Glide.with(this)
                .load(profileThumbPath)
                .signature(new StringSignature(UUID.randomUUID().toString()))
                .error(R.drawable.ic_profile_default)
                .into(profileThumb);

        profileThumb.setOnClickListener(onClickListener);

        ((TextView) findViewById(R.id.name)).setText(mUser.userName);
        ((TextView) findViewById(R.id.workname)).setText(mUser.userJobGradeName);

        // Joins the non-empty group names from root to leaf with " / ". For example, root "A",
        // parent "B" and group "C" give "A / B / C", and a null or empty parent gives "A / C".
        String groupString = "";
        if(mUser.rootUserGroupName != null && !mUser.rootUserGroupName.equals("")) groupString = mUser.rootUserGroupName + " / ";
        if(mUser.parentUserGroupName != null && !mUser.parentUserGroupName.equals("")) groupString += mUser.parentUserGroupName + " / ";
        if(mUser.userGroupName != null && !mUser.userGroupName.equals("")) groupString += mUser.userGroupName;

        ((TextView) findViewById(R.id.workgroup)).setText(groupString);
        ((TextView) findViewById(R.id.email)).setText(mUser.userId);
        ((TextView) findViewById(R.id.phonenum)).setText(mUser.userMobileNumber);

        ((SwitchCompat) findViewById(R.id.wifi_switch)).setChecked(VkinnyPreference.getUsedWiFi(this));

        findViewById(R.id.resolution_layout).setOnClickListener(onClickListener);
        findViewById(R.id.wifi_layout).setOnClickListener(onClickListener);
        findViewById(R.id.change_password_layout).setOnClickListener(onClickListener);
        findViewById(R.id.logout_layout).setOnClickListener(onClickListener);
        findViewById(R.id.inquery_layout).setOnClickListener(onClickListener);
        findViewById(R.id.help_layout).setOnClickListener(onClickListener);
        findViewById(R.id.user_agree_layout).setOnClickListener(onClickListener);
        findViewById(R.id.privacy_layout).setOnClickListener(onClickListener);
        findViewById(R.id.opensource_layout).setOnClickListener(onClickListener);

        ((SwitchCompat) findViewById(R.id.wifi_switch)).setOnCheckedChangeListener(onCheckedChangeListener);

        ((TextView) findViewById(R.id.version)).setText("v" + getAppVersionName());

        findViewById(R.id.profile_layout).setOnClickListener(onClickListener);

        resolutionTV = findViewById(R.id.resolution);
        // Shows the stored recording quality as a number, or 720 if none has been saved yet.
        resolutionTV.setText(String.valueOf(VkinnyPreference.getProperty(this, "recording_quality", 720)));

        // Asynchronous: the result arrives later in onUsage, or in error on failure.
        presenter.getUseage();
    }

    /**
     * Reads this app's own versionName. The checked NameNotFoundException is rethrown unchecked,
     * so any failure crashes the screen instead of returning a value.
     */
    public String getAppVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Does not call super. It behaves like the header back button and reports RESULT_OK only when
     * a child screen changed something.
     */
    @Override
    public void onBackPressed() {
        if(isChange) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Saves the new Wi-Fi setting the moment it is toggled; there is no separate save
            // step.
            VkinnyPreference.setUsedWiFi(SettingActivity.this, isChecked);
            if( isChecked ){
                VkinnyUtils.toast(SettingActivity.this, getString(R.string.settings_wifi_set_on));
            }else{
                VkinnyUtils.toast(SettingActivity.this, getString(R.string.settings_wifi_set_off));
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.header_back:
                    if(isChange) {
                        setResult(RESULT_OK);
                    }
                    finish();
                    break;
                case R.id.profile_layout:
                case R.id.profile_arrow:
                // All three profile views open the same editor, whose RESULT_OK sets isChange.
                case R.id.profile_imageview://개인정보수정
                    startActivityForResult(ProfileSettingActivity.newIntent(SettingActivity.this), MOVE_PROFILE);
                    break;
                case R.id.resolution_layout://녹화 해상도 설정
                    // The tapped label is shown at once and stored as an integer. For example,
                    // tapping the second item gives which = 1, so "1080" is displayed and 1080 is
                    // saved under "recording_quality".
                    final String[] items = {"720", "1080"};

                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            resolutionTV.setText(items[which]);
                            VkinnyPreference.setProperty(SettingActivity.this, "recording_quality", Integer.parseInt(items[which]));
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    break;
                case R.id.change_password_layout://비밀번호 변경
                    startActivityForResult(ChangePasswordActivity.newIntent(SettingActivity.this), MOVE_PROFILE);
                    break;
                case R.id.logout_layout://로그아웃
                    // The dialog has no title. Only Yes starts the server logout; the local
                    // session is cleared later, in onLogout, after the server succeeds.
                    CommonDialog.showYesNoDialog(
                            SettingActivity.this,
                            null,
                            getString(R.string.settings_logout_confirm),
                            getString(R.string.common_cancel),
                            getString(R.string.common_ok),
                            new DialogCallbackListener() {
                                @Override
                                public void onSelectYes() {
                                    presenter.logOut();
                                }

                                @Override
                                public void onSelectNo() {}
                            });
                    break;
                case R.id.inquery_layout://1:1 문의
                    Intent inqueryIntent = new Intent(SettingActivity.this, InquiryActivity.class);
                    startActivity(inqueryIntent);
                    break;
                case R.id.help_layout://도움말
                    Intent helpIntent = new Intent(SettingActivity.this, WebViewActivity.class);
                    // The same WebViewActivity serves help, terms and privacy; the "pageType"
                    // extra chooses which page it shows.
                    helpIntent.putExtra("pageType", VkinnyDefine.COUNSEL);
                    startActivity(helpIntent);
                    break;
                case R.id.user_agree_layout://이용약관
                    Intent useageArgeeIntent = new Intent(SettingActivity.this, WebViewActivity.class);
                    useageArgeeIntent.putExtra("pageType", VkinnyDefine.TERM);
                    startActivity(useageArgeeIntent);
                    break;
                case R.id.privacy_layout://개인정보처리방침
                    Intent privacyIntent = new Intent(SettingActivity.this, WebViewActivity.class);
                    privacyIntent.putExtra("pageType", VkinnyDefine.POLICY);
                    startActivity(privacyIntent);
                    break;
                case R.id.opensource_layout://오픈소스고지
                    Intent openSourceIntent = new Intent(SettingActivity.this, OpenLicenseActivity.class);
                    startActivity(openSourceIntent);
                    break;

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK rebuilds the screen, but only results for the MOVE_PROFILE request code
        // mark it as changed.
        if(resultCode == RESULT_OK){
            initView();

            if(requestCode == MOVE_PROFILE){
                isChange = true;
            }
        }
    }

    @Override
    public void error(int code, String msg) {
        // A 500 code shows the generic network message; any other code shows the message the
        // server sent.
        if(code == 500){
            VkinnyUtils.toast(SettingActivity.this, getString(R.string.common_network_msg));
        }else{
            VkinnyUtils.toast(SettingActivity.this, msg);
        }
    }

    @Override
    public void onLogout(ResponseBody data) {

        // The response body is ignored. All preferences, including the stored user, are wiped
        // before the intro screen starts, so the next launch begins signed out.
        VkinnyPreference.deleteAll(SettingActivity.this);
        startActivity(IntroActivity.newIntent(SettingActivity.this));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onUsage(NifLogin.UsageResult result) {
        ((TextView) findViewById(R.id.usage_textview)).setText(VkinnyUtils.formatFileSize(result.usedMemorySize) + " / " + result.maxMemorySize + "GB");
    }
}
