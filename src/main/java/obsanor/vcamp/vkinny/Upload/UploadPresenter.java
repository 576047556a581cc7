/*
 * Passes upload requests from the view to UploadModel, registering itself as the listener for both
 * the check and the thumbnail call, and forwards each success or error back to the view. Both
 * error callbacks reach the same view.error, so the view can tell which request failed only by the
 * code.
 */
package obsanor.vcamp.vkinny.Upload;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.NifUpload;
import obsanor.vcamp.vkinny.Network.model.UploadModel;

import java.io.File;

public class UploadPresenter extends BasePresenter implements
        UploadModel.UploadCheckListener, UploadModel.UploadThumnailListener {
    private UploadView view;
    private UploadModel uploadModel;

    public UploadPresenter(UploadView view) {
        this.view = view;
        uploadModel = new UploadModel();
    }

    public void uploadCheck(String fileName, long fileSize, String videoTitle) {
        uploadModel.uploadCheck(fileName, fileSize, videoTitle, this);
    }

    public void uploadThumbnail(String fileName, long fileSize, String videoTitle, long playTime, File thumb) {
        uploadModel.uploadThumbnail(fileName, fileSize, videoTitle, playTime, thumb, this);
    }

    /**
     * After detachView every later model callback is dropped, because each forwarder checks for a
     * null view first.
     */
    @Override
    public void detachView() {
        if (view != null) {
            view = null;
        }
    }

    @Override
    public void onUploadCheckSuccess(NifUpload.UploadResult result) {
        if (view != null) {
            view.onUploadCheck(result);
        }
    }

    @Override
    public void onUploadCheckError(int reason, String errorDesc) {
        if (view != null) {
            view.error(reason, errorDesc);
        }
    }

    @Override
    public void onUploadThumnailSuccess(NifUpload.UploadResult result) {
        if (view != null) {
            view.onUploadThumbnail(result);
        }
    }

    @Override
    public void onUploadThumnailError(int reason, String errorDesc) {
        if (view != null) {
            view.error(reason, errorDesc);
        }
    }

}
