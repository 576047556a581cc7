/*
 * Runs the launch version check. It shows a progress dialog, asks VersionModel, and relays the
 * answer to IntroView. Both callbacks dismiss the progress first, then call the view only while it
 * is attached. The MULTI_LOGIN code goes to VkinnyUtils.MultiLogin instead of to the view.
 */
package obsanor.vcamp.vkinny.Intro;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifAppVersion;
import obsanor.vcamp.vkinny.Network.model.VersionModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;

public class IntroPresenter extends BasePresenter implements VersionModel.checkVersionListener {
    private Context mContext;

    private IntroView view;
    private ProgressBarHandler mProgressBarHandler;

    // Model
    private VersionModel versionModel;

    public IntroPresenter(Context context) {
        mContext = context;
        // Throws ClassCastException unless the context implements IntroView.
        view = (IntroView) mContext;
        versionModel = new VersionModel();
    }

    public void checkVersion(String version, String deviceType) {
        setProgress();
        versionModel.checkVersion(version, deviceType, this);
    }

    @Override
    public void detachView() {
        // The null check makes a second call do nothing.
        if(view != null) {
            dismissProgress();
            view = null;
        }
    }

    /*
     * checkVersionListener Interface Overrides
     * */
    @Override
    public void onSuccess(NifAppVersion.VersionResult data) {
        // The progress is dismissed before onCheckUpdate, so any update prompt opens with no
        // progress dialog on screen.
        dismissProgress();
        if(view != null) {
            view.onCheckUpdate(data);
        }
    }

    @Override
    public void onVersionError(int code, String message) {
        dismissProgress();
        if(view != null) {
            // 1500: logged in elsewhere
            if(code == NetworkResult.MULTI_LOGIN) {
                VkinnyUtils.MultiLogin((Activity)mContext);
            } else {
                view.onVersionError(code, message);
            }
        }
    }

    /**
     * Creates the progress handler on first use and reuses it after that.
     */
    private void setProgress() {
        if(mProgressBarHandler != null) {
            mProgressBarHandler.show();
        } else {
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();
        }
    }

    private void dismissProgress() {
        if (mProgressBarHandler != null) {
            mProgressBarHandler.hide();
            mProgressBarHandler.dismiss();
        }
    }
}
