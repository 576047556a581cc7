/*
 * Asks for a company code, has the presenter check it with the server, and on success stores the
 * lower-cased code, a host URL built from it and the company logo path before starting login.
 * Stored preferences are wiped whenever the view is set up, so a code must be entered each time
 * this screen is created. checkParam also selects the development or live host before any request
 * is sent. If login returns RESULT_OK this screen finishes; any other result deletes the three
 * stored values and clears the field.
 */
package obsanor.vcamp.vkinny.CompanyCode;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Login.LoginActivity;
import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifLogin;
import obsanor.vcamp.vkinny.Network.core.VkinnyNif;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.VkinnyApplication;

public class CompanyCodeActivity extends BaseActivity implements CompanyCodeView
{
    /**
     * Request code that onActivityResult checks to recognise the login result.
     */
    private static final int ACTIVITY_LOGIN = 111;

    private CompanyCodePresenter presenter;

    private EditText companyET;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The presenter casts this activity to CompanyCodeView, so that interface must be
        // implemented.
        presenter = new CompanyCodePresenter(this);

        setContentView(R.layout.activity_company_code);

        initView();
    }

    private void initView()
    {
        companyET = findViewById(R.id.company);

        findViewById(R.id.ok).setOnClickListener(onClickListener);

        // Removes every stored preference, not just the company keys.
        VkinnyPreference.deleteAll(this);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(v.getId() == R.id.ok)
            {
                // The check is sent only after validation passes, and by then checkParam has
                // already set the host.
                if(checkParam())
                {
                    presenter.checkCompany(VkinnyUtils.trim(companyET));
                }
            }
        }
    };

    private boolean checkParam()
    {
        // Input that is empty after trimming shows the first alert and stops the request.
        if(VkinnyUtils.trim(companyET).equals(""))
        {
            VkinnyUtils.toast(this, R.string.login_companycode_alert1);
            return false;
        }
        else
        {
            // The development company code switches the network layer to the development host
            if(VkinnyUtils.trim(companyET).equals("devhanmiit"))
            {
                VkinnyNif.setDevHost();
            }
            else
            {
                VkinnyNif.setLiveHost();
            }
        }

        return true;
    }

    @Override
    public void error(int errorNum, String result)
    {
        // The two tenant codes map to localized alerts and 500 to the generic network message; any
        // other code shows the server's own text.
        switch (errorNum)
        {
            case NetworkResult.TANANT_EMPTY:
                VkinnyUtils.toast(this, R.string.login_companycode_alert1);
                break;

            case NetworkResult.TANANT_WRONG:
                VkinnyUtils.toast(this, R.string.login_companycode_alert2);
                break;

            case 500:
                VkinnyUtils.toast(this, getString(R.string.common_network_msg));
                break;

            default:
                VkinnyUtils.toast(this, result);
                break;
        }
    }

    @Override
    public void onCompanyCheck(NifLogin.CompanyCheckResult companyCheckResult)
    {
        // company_tant must be written before the next line reads it back, because the logo path
        // is that host followed by the relative logo path from the result.
        VkinnyPreference.setProperty(CompanyCodeActivity.this, "company_code", VkinnyUtils.trim(companyET).toLowerCase());
        VkinnyPreference.setProperty(CompanyCodeActivity.this, "company_tant", "http://" + VkinnyUtils.trim(companyET).toLowerCase() + ".tenant-host.example:80");
        VkinnyPreference.setProperty(CompanyCodeActivity.this, "company_logo_path", VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", "") + companyCheckResult.tenantLogoFilePath);

        startActivityForResult(LoginActivity.newIntent(this, VkinnyUtils.trim(companyET).toLowerCase()), ACTIVITY_LOGIN);
    }

    @Override
    protected void onDestroy()
    {
        // Detaching first means a check that finishes later finds no view to call.
        presenter.detachView();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelling or backing out of login also clears the saved company, so the next attempt
        // starts fresh.
        if(resultCode == RESULT_OK && requestCode == ACTIVITY_LOGIN)
        {
            finish();
        }
        else
        {
            VkinnyPreference.delete(this, "company_code");
            VkinnyPreference.delete(this, "company_tant");
            VkinnyPreference.delete(this, "company_logo_path");

            companyET.setText("");
        }
    }
}
