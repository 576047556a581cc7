/*
 * Callbacks the change-password presenter calls, first after the current password verifies, then
 * after the change is saved.
 */
package obsanor.vcamp.vkinny.ChangePassword;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.Network.NifLogin;

public interface ChangePasswordView extends BaseView {
    void onCheckPassword(NifLogin.LoginResult loginResult);
    void onChangePassword(NifLogin.LoginResult loginResult);
}
