/*
 * Makes a user set a new password in place of a temporary one. The screen shows the company logo
 * and two password fields. The OK button's selected state works as its enabled flag and follows
 * whether both fields hold text. A valid entry goes to ChangeTempPasswordPresenter; on success the
 * password in the stored user JSON is replaced and the tutorial screen opens. Backing out asks for
 * confirmation and then clears all preferences and returns to the intro screen. onDestroy detaches
 * the presenter so that late results are dropped.
 */
package obsanor.vcamp.vkinny.TempPassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.gson.Gson;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Common.CommonDialog;
import obsanor.vcamp.vkinny.Common.Listener.DialogCallbackListener;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Intro.IntroActivity;
import obsanor.vcamp.vkinny.Network.NifLogin;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Tutorial.TutorialActivity;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;

public class ChangeTempPasswordActivity extends BaseActivity implements ChangeTempPasswordView {

    private ChangeTempPasswordPresenter presenter;

    private ImageView logoIV;
    private EditText newET;
    private EditText newCheckET;

    /**
     * Request headers from VkinnyUtils, sent with the logo image request.
     */
    private LazyHeaders headers;

    public static Intent newIntent(Context context){
        return new Intent(context, ChangeTempPasswordActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ChangeTempPasswordPresenter(this);
        setContentView(R.layout.activity_change_temp_password);
        initView();
    }

    private void initView(){
        logoIV = findViewById(R.id.logo_imageview);
        headers = VkinnyUtils.getGlideRedirectHeader(this);
        // Uses the logo path stored in preferences, or an empty string if none is stored. If
        // loading fails, the default splash logo is shown instead.
        String imgPath = VkinnyPreference.getProperty(this, "company_logo_path", "");
        GlideUrl imgUrl = new GlideUrl(imgPath, headers);
        Glide.with(this)
                .load(imgUrl)
                .error(R.drawable.ic_splash_logo)
                .into(logoIV);

        newET = findViewById(R.id.new_password);
        newCheckET = findViewById(R.id.new_check_password);

        // Both fields share one watcher, so an edit to either one re-evaluates the OK button.
        newET.addTextChangedListener(textWatcher);
        newCheckET.addTextChangedListener(textWatcher);

        findViewById(R.id.ok).setOnClickListener(onClickListener);
        findViewById(R.id.header_back).setOnClickListener(onClickListener);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            emptyEdit();
        }
    };

    /**
     * Selects OK only when both trimmed fields are non-empty. For example, a field holding only
     * spaces still counts as empty.
     */
    private void emptyEdit(){

        if(VkinnyUtils.trim(newET).equals("") || VkinnyUtils.trim(newCheckET).equals("")){
            findViewById(R.id.ok).setSelected(false);
        }else{
            findViewById(R.id.ok).setSelected(true);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.header_back:
                    showDialog();
                    break;
                case R.id.ok:
                    // Taps on an unselected OK are ignored; paramCheck still checks emptiness
                    // again.
                    if(view.isSelected()){
                        paramCheck();
                    }
                    break;
            }
        }
    };

    /**
     * Yes abandons the whole session: every preference is deleted, the intro screen starts and
     * this screen finishes. No leaves the screen open.
     */
    private void showDialog(){
        CommonDialog.showYesNoDialog(
                ChangeTempPasswordActivity.this,
                "",
                getString(R.string.login_pwtemp_alert2),
                getString(R.string.common_cancel),
                getString(R.string.common_ok),
                new DialogCallbackListener() {
                    @Override
                    public void onSelectYes() {
                        VkinnyPreference.deleteAll(ChangeTempPasswordActivity.this);
                        startActivity(IntroActivity.newIntent(ChangeTempPasswordActivity.this));
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onSelectNo() {}
                });
    }

    /**
     * Checks run in order, and the first failure shows its toast and stops. The order is: both
     * fields filled, then the new password's trimmed length within 8 to 20 via isValidLength, then
     * both fields equal. For example, "abc" fails the length check, and "password1" against
     * "password2" fails the match check. Only the trimmed text is sent.
     */
    private void paramCheck(){

        if(VkinnyUtils.trim(newET).equals("") || VkinnyUtils.trim(newCheckET).equals("")){
            VkinnyUtils.toast(ChangeTempPasswordActivity.this, R.string.login_pw_alert);
            return;
        }

        if(!VkinnyUtils.isValidLength(VkinnyUtils.trim(newET), 8, 20)){
            VkinnyUtils.toast(ChangeTempPasswordActivity.this, R.string.settings_changepw_alert4);
            return;
        }

        if(!VkinnyUtils.trim(newET).equals(VkinnyUtils.trim(newCheckET))){
            VkinnyUtils.toast(ChangeTempPasswordActivity.this, R.string.settings_changepw_alert1);
            return;
        }

        presenter.changePassword(VkinnyUtils.trim(newET));

    }

    @Override
    public void error(int code, String msg) {
        if(code == 500){
            VkinnyUtils.toast(ChangeTempPasswordActivity.this, getString(R.string.common_network_msg));
        }else{
            VkinnyUtils.toast(ChangeTempPasswordActivity.this, msg);
        }
    }

    @Override
    public void onChangePassword(NifLogin.LoginResult data) {
        VkinnyUtils.toast(ChangeTempPasswordActivity.this, R.string.settings_changepw_success);

        // Only the password field of the stored user is replaced with the returned value; every
        // other stored field is written back unchanged.
        NifLogin.LoginResult previousUser = new Gson().fromJson(VkinnyPreference.getUser(ChangeTempPasswordActivity.this), NifLogin.LoginResult.class);
        previousUser.userPassword = data.userPassword;
        VkinnyPreference.setUser(ChangeTempPasswordActivity.this, new Gson().toJson(previousUser));


        Intent intent = new Intent(ChangeTempPasswordActivity.this, TutorialActivity.class);
        // Added so the tutorial screen starts with CLEAR_TOP.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the header button instead of closing
        // directly.
        showDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching hides any progress indicator and clears the presenter's view, so a response
        // that arrives after this is not delivered.
        presenter.detachView();
    }
}
