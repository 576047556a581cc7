/*
 * Callbacks that IntroPresenter uses to deliver the version check result, or its failure, to the
 * launch screen.
 */
package obsanor.vcamp.vkinny.Intro;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.Network.NifAppVersion;

public interface IntroView extends BaseView {
    void onCheckUpdate(NifAppVersion.VersionResult data);
    void onVersionError(int code, String message);
}
