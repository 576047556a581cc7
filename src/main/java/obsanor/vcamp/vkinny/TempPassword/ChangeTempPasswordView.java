/*
 * Callback through which the presenter delivers the changed-password login result.
 */
package obsanor.vcamp.vkinny.TempPassword;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.Network.NifLogin;

public interface ChangeTempPasswordView extends BaseView{
    void onChangePassword(NifLogin.LoginResult data);
}
