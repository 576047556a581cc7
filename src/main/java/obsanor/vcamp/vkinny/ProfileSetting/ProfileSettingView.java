/*
 * The presenter calls this with the updated user after a successful profile change.
 */
package obsanor.vcamp.vkinny.ProfileSetting;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.Network.NifLogin;

public interface ProfileSettingView extends BaseView {
    public void onChangeProfile(NifLogin.LoginResult user);
}
