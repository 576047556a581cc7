/*
 * Signs a user in from an id and a password, then fetches the menu before leaving the screen.
 * Clicks are checked by checkLogin and passed to LoginPresenter, which calls back onLogin and then
 * onMenuList through LoginView; onLogin must run first, because onMenuList reads the mUser it
 * stores. A joinStatus of "INIT" sends the user to the temporary-password screen, and its OK
 * result ends this screen. Any other status goes to the main or tutorial screen. The back area
 * wipes every stored preference and closes the screen.
 */
package obsanor.vcamp.vkinny.Login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.gson.Gson;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Main.MainActivity;
import obsanor.vcamp.vkinny.Network.NifLogin;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.TempPassword.ChangeTempPasswordActivity;
import obsanor.vcamp.vkinny.Tutorial.TutorialActivity;
import obsanor.vcamp.vkinny.Utils.DLog;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ButtonView;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements LoginView {

    /**
     * Intent key for the tenant string given to newIntent; the click handler reads it back and
     * sends it as the login's tenant id.
     */
    private static final String EXTRA_TANANT = "EXTRA_TANANT";

    private LoginPresenter presenter;

    /**
     * Set in onLogin and read in onMenuList, so the menu callback depends on a login having
     * succeeded first.
     */
    NifLogin.LoginResult mUser;

    private ViewGroup mBackLayout;

    private ImageView mLogoImageView;

    private EditText mUserIdEditText;
    private EditText mUserPasswordEditText;

    private ButtonView mLoginButton;

    /**
     * Request code for the temporary-password screen; onActivityResult acts only on this code.
     */
    private int MOVE_TEMP_PASSWORD = 1001;

    private LazyHeaders headers;

    /**
     * Builds the intent that opens this screen; the tenant string may be null, and is then sent to
     * login as null.
     */
    public static Intent newIntent(Context context, String tenant) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_TANANT, tenant);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter casts this activity to LoginView, so the activity must keep implementing
        // that interface.
        presenter = new LoginPresenter(this);
        setContentView(R.layout.activity_login);

        setLayout();
    }

    private void setLayout() {
        mBackLayout = findViewById(R.id.back_layout);
        mBackLayout.setOnClickListener(mClickListener);

        mLogoImageView = findViewById(R.id.logo_imageview);

        headers = VkinnyUtils.getGlideRedirectHeader(this);
        // A stored logo path is fetched with the shared Glide headers and falls back to the
        // bundled splash logo if the load fails. An empty path loads the bundled logo directly.
        String companyLogoPath = VkinnyPreference.getProperty(this, "company_logo_path", "");
        if (!TextUtils.isEmpty(companyLogoPath)) {
            GlideUrl glideUrl = new GlideUrl(companyLogoPath , headers);
            Glide.with(this)
                    .load(glideUrl)
                    .error(R.drawable.ic_splash_logo)
                    .into(mLogoImageView);
        } else {
            Glide.with(this)
                    .load(R.drawable.ic_splash_logo)
                    .into(mLogoImageView);
        }

        mUserIdEditText = findViewById(R.id.user_id_edittext);

        // The id field gets the shared special-character filter; the password field has no filter.
        mUserIdEditText.setFilters(new InputFilter[]{VkinnyUtils.specialCharacterFilter});
        mUserPasswordEditText = findViewById(R.id.user_password_edittext);

        mLoginButton = findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // One listener serves both views, so the branch compares the clicked view with each
            // field.
            if (v == mLoginButton) {
                if (checkLogin()) {
                    // Id and password go out trimmed. autoLoginYn is always "N" from this screen,
                    // and the push key falls back to "" when no token is stored.
                    presenter.login(VkinnyUtils.trim(mUserIdEditText),
                            VkinnyUtils.trim(mUserPasswordEditText),
                            "N",
                            "ANDROID",
                            VkinnyPreference.getProperty(LoginActivity.this, "key_fcm_token", ""),
                            getIntent().getStringExtra(EXTRA_TANANT));
                }
            } else if (v == mBackLayout) {
                // Leaving this screen clears every stored preference, including any user or menu
                // saved earlier, before finishing.
                VkinnyPreference.deleteAll(LoginActivity.this);
                finish();
            }
        }
    };

    /**
     * Returns false and shows a toast for the first empty field, checking the id before the
     * password; text that is only spaces counts as empty, because it is trimmed first.
     */
    private boolean checkLogin() {

        if (TextUtils.isEmpty(VkinnyUtils.trim(mUserIdEditText))) {
            VkinnyUtils.toast(this, R.string.login_email_alert);
            return false;
        }

        if (TextUtils.isEmpty(VkinnyUtils.trim(mUserPasswordEditText))) {
            VkinnyUtils.toast(this, R.string.login_pw_alert);
            return false;
        }

        return true;
    }

    @Override
    public void error(int errorCode, String msg) {

        // Code 500 shows the generic network message; any other code shows the server's own
        // message.
        if (errorCode == 500) {
            VkinnyUtils.toast(LoginActivity.this, getString(R.string.common_network_msg));
        } else {
            VkinnyUtils.toast(LoginActivity.this, msg);
        }
    }

    @Override
    public void onLogin(NifLogin.LoginResult result) {

        DLog.i("ddd", "result.tenantFullName=" + result.tenantFullName);
        mUser = result;

        // Stores the login result as Gson JSON before asking for the menu, so later screens can
        // read the user back.
        VkinnyPreference.setUser(this, new Gson().toJson(mUser));

        // The second request of the flow; its result comes back through onMenuList.
        presenter.getMenu();
    }

    @Override
    public void onMenuList(ArrayList<NifLogin.MenuResult> menuList) {

        VkinnyPreference.setMenu(this, menuList);

        // The menu is stored whatever the status. "INIT" opens the password change for a result
        // instead of finishing, and onActivityResult then finishes this screen.
        if (mUser.joinStatus.equals("INIT")) {

            Intent intent = new Intent(LoginActivity.this, ChangeTempPasswordActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, MOVE_TEMP_PASSWORD);
        } else {

            // Reports OK to whatever opened this screen before it finishes.
            setResult(RESULT_OK);

            // True from getIsShowTutorial goes straight to the main screen; false goes to the
            // tutorial first.
            if (VkinnyPreference.getIsShowTutorial(this)) {

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            } else {

                Intent intent = new Intent(LoginActivity.this, TutorialActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as the password screen closing without OK, leaves the user on
        // this screen.
        if (resultCode == RESULT_OK && requestCode == MOVE_TEMP_PASSWORD) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching first hides the progress bar and makes the presenter ignore replies that
        // arrive after the screen is gone.
        presenter.detachView();
        super.onDestroy();
    }
}
