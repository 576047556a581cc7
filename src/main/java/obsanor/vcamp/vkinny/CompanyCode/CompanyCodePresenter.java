/*
 * Runs the company check through AccountModel while a progress dialog is shown, then passes the
 * outcome to the view. The context given to the constructor must implement CompanyCodeView, since
 * it is cast to that type. Each callback dismisses the progress dialog first and skips the view
 * once detachView has cleared it. A MULTI_LOGIN error is handled by VkinnyUtils.MultiLogin instead
 * of going to the view.
 */
package obsanor.vcamp.vkinny.CompanyCode;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifLogin;
import obsanor.vcamp.vkinny.Network.model.AccountModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;

public class CompanyCodePresenter extends BasePresenter implements AccountModel.CheckCompanyListener
{
    private Context mContext;
    private CompanyCodeView view;
    private AccountModel accountModel;
    private ProgressBarHandler mProgressBarHandler;

    public CompanyCodePresenter(Context context)
    {
        this.mContext = context;
        this.view = (CompanyCodeView) context;
        this.accountModel = new AccountModel();
    }

    public void checkCompany(String company)
    {
        setProgress();
        accountModel.checkCompany(company, this);
    }

    @Override
    public void detachView()
    {
        dismissProgress();

        if(view != null)
        {
            view = null;
        }
    }

    @Override
    public void onCheckCompanySuccess(NifLogin.CompanyCheckResult result)
    {
        dismissProgress();

        if(view != null)
        {
            view.onCompanyCheck(result);
        }
    }

    @Override
    public void onCheckCompanyError(int resultCode, String result)
    {
        dismissProgress();

        if(view != null)
        {
            if(resultCode == NetworkResult.MULTI_LOGIN)
            {
                VkinnyUtils.MultiLogin((Activity) mContext);
            }
            else
            {
                view.error(resultCode, result);
            }
        }
    }

    /**
     * The handler is created on first use and reused for later checks.
     */
    private void setProgress()
    {
        if(mProgressBarHandler != null)
        {
            mProgressBarHandler.show();
        }
        else
        {
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();
        }
    }

    /**
     * Does nothing before the first check, because the handler is still null.
     */
    private void dismissProgress()
    {
        if(mProgressBarHandler != null)
        {
            mProgressBarHandler.hide();
            mProgressBarHandler.dismiss();
        }
    }
}
