/*
 * Callbacks a screen implements to receive an upload check result and a thumbnail upload result,
 * each as an UploadResult.
 */
package obsanor.vcamp.vkinny.Upload;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.Network.NifUpload;

public interface UploadView extends BaseView {
    void onUploadCheck(NifUpload.UploadResult uploadResult);
    void onUploadThumbnail(NifUpload.UploadResult uploadResult);
}
