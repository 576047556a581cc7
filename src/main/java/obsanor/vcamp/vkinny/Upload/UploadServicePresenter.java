/*
 * Connects UploadService to UploadModel: upload and cancelUpload forward to the model with this
 * presenter as result listener, while progress goes straight to the callback the caller passes.
 * Success and error results reach the view only while it is attached.
 */
package obsanor.vcamp.vkinny.Upload;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.NifUpload;
import obsanor.vcamp.vkinny.Network.core.ProgressRequestBody;
import obsanor.vcamp.vkinny.Network.model.UploadModel;

import java.io.File;

public class UploadServicePresenter extends BasePresenter implements UploadModel.UploadListener {

    private UploadServiceView view;
    private UploadModel uploadModel;

    public UploadServicePresenter(UploadServiceView view) {
        super();

        this.view = view;
        uploadModel = new UploadModel();
    }

    public void upload(String videoTitle, long fileLength, long remainLength, String postName, File file, ProgressRequestBody.UploadCallbacks callback) {
        uploadModel.upload(videoTitle, fileLength, remainLength, postName, file, this, callback);
    }

    public void cancelUpload() {
        uploadModel.cancelUpload(this);
    }

    @Override
    public void detachView() {
        // Once detached, results from requests still running are dropped instead of being
        // forwarded.
        if (view != null) {
            view = null;
        }
    }

    @Override
    public void onUploadSuccess(NifUpload.UploadResult uploadResult) {
        if (view != null) {
            view.onUploadComplete(uploadResult);
        }
    }

    @Override
    public void onUploadError(int errorCode, String message) {
        if (view != null) {
            view.error(errorCode, message);
        }
    }
}
