/*
 * Contract the presenter uses to hand a successful company check back to the screen.
 */
package obsanor.vcamp.vkinny.CompanyCode;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.Network.NifLogin;

public interface CompanyCodeView extends BaseView
{
    void onCompanyCheck(NifLogin.CompanyCheckResult companyCheckResult);
}
