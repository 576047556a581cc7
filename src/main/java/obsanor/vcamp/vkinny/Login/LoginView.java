/*
 * Callbacks the login presenter makes to its screen, in order: onLogin, then onMenuList.
 */
package obsanor.vcamp.vkinny.Login;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.Network.NifLogin;

import java.util.ArrayList;

public interface LoginView extends BaseView{

    void onLogin(NifLogin.LoginResult result);
    void onMenuList(ArrayList<NifLogin.MenuResult> list);
}
