/*
 * Callbacks the settings presenter uses to deliver logout and storage-usage results; error is
 * inherited from BaseView.
 */
package obsanor.vcamp.vkinny.Setting;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.Network.NifLogin;

import okhttp3.ResponseBody;

public interface SettingView extends BaseView {
    void onLogout(ResponseBody data);
    void onUsage(NifLogin.UsageResult data);
}
