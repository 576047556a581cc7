/*
 * Lets the user change their password in two server round trips. All three fields are watched, and
 * the OK button is marked selected only while none of them is blank after VkinnyUtils.trim.
 * Tapping OK runs local checks and then asks the presenter to verify the current password. When
 * that succeeds, onCheckPassword sends the change request. onChangePassword then writes the
 * returned password into the stored user JSON and finishes with RESULT_OK. The presenter is
 * created before the layout and detached in onDestroy.
 */
package obsanor.vcamp.vkinny.ChangePassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Network.NifLogin;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;

public class ChangePasswordActivity extends BaseActivity implements ChangePasswordView {
    private EditText currentET;
    private EditText newET;
    private EditText newCheckET;

    private ChangePasswordPresenter presenter;

    /**
     * A caller that starts this with startActivityForResult gets RESULT_OK only after a successful
     * change; leaving through the back button just calls finish.
     */
    public static Intent newIntent(Context context){
        return new Intent(context,ChangePasswordActivity.class);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter casts its context to ChangePasswordView, so this activity must keep
        // implementing that interface.
        presenter = new ChangePasswordPresenter(this);

        setContentView(R.layout.activity_change_password);
        initView();
    }


    /**
     * findViewById() 정리함
     */
    private void initView(){
        currentET = findViewById(R.id.current_password);
        newET = findViewById(R.id.new_password);
        newCheckET = findViewById(R.id.new_check_password);

        // One shared watcher serves all three fields, so an edit in any of them re-evaluates the
        // button state.
        currentET.addTextChangedListener(textWatcher);
        newET.addTextChangedListener(textWatcher);
        newCheckET.addTextChangedListener(textWatcher);

        // Both buttons share one listener that switches on the clicked view's id.
        findViewById(R.id.ok).setOnClickListener(onClickListener);
        findViewById(R.id.header_back).setOnClickListener(onClickListener);
    }

    /**
     * editText 빈칸 체크함
     */
    private void emptyEdit(){
        // The selected state doubles as the enabled flag that onClick checks; if any trimmed field
        // equals "", the button stays unselected.
        if(VkinnyUtils.trim(currentET).equals("") || VkinnyUtils.trim(newET).equals("")|| VkinnyUtils.trim(newCheckET).equals("")){
            findViewById(R.id.ok).setSelected(false);
        }else{
            findViewById(R.id.ok).setSelected(true);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, so the button state follows each keystroke.
            emptyEdit();
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.header_back :
                    finish();
                    break;
                case R.id.ok :
                    // Taps are ignored while the button is unselected.
                    if(!findViewById(R.id.ok).isSelected()){
                        return;
                    }
                    paramCheck();
                    break;
            }
        }
    };

    /**
     * 파라미터 적합성 체크
     */
    private void paramCheck(){
        // Checks run in order and stop at the first failure with its toast. With current
        // "abcd1234" and new "abcd1234", the second check fails even if the confirmation matches.
        // The length check passes bounds 8 and 20 to isValidLength.
        if (VkinnyUtils.trim(currentET).equals("") || VkinnyUtils.trim(newET).equals("") || VkinnyUtils.trim(newCheckET).equals("")) {
            VkinnyUtils.toast(this,R.string.login_pw_alert);
        } else if(VkinnyUtils.trim(newET).equals(VkinnyUtils.trim(currentET))){
            VkinnyUtils.toast(this,R.string.settings_changepw_alert3);
        } else if(!VkinnyUtils.isValidLength(VkinnyUtils.trim(newET),8,20)){
            VkinnyUtils.toast(this, R.string.settings_changepw_alert4);
        } else if(!VkinnyUtils.trim(newET).equals(VkinnyUtils.trim(newCheckET))) {
            VkinnyUtils.toast(this, R.string.settings_changepw_alert1);
        } else {
            // validation 이 모두 지나면 현재 비밀번호 체크 요청
            presenter.checkPassword(VkinnyUtils.trim(currentET));
        }
    }

    @Override
    public void error(int code, String msg) {
        // Code 500 shows the generic network message instead of the server text.
        if(code==500){
            VkinnyUtils.toast(this, getString(R.string.common_network_msg));
        }else{
            VkinnyUtils.toast(this, msg);
        }
    }

    @Override
    public void onCheckPassword(NifLogin.LoginResult result) {
        // The new password is read from the field when the check response arrives, not when OK was
        // tapped.
        String newPassword = VkinnyUtils.trim(newET);
        presenter.changePassword(newPassword);
    }

    @Override
    public void onChangePassword(NifLogin.LoginResult result) {
        VkinnyUtils.toast(this, R.string.settings_changepw_success);

        // Reloads the stored user JSON, replaces only userPassword with the value the server
        // returned, and saves it back, leaving the other fields as stored.
        NifLogin.LoginResult loginResult = new Gson().fromJson(VkinnyPreference.getUser(this), NifLogin.LoginResult.class);
        loginResult.userPassword = result.userPassword;

        VkinnyPreference.setUser(this, new Gson().toJson(loginResult));

        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching clears the presenter's view reference, so responses that arrive after
        // destruction are not forwarded here.
        presenter.detachView();
    }
}
