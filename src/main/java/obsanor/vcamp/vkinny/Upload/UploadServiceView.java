/*
 * Adds to BaseView the callback through which the presenter delivers each successful upload step.
 */
package obsanor.vcamp.vkinny.Upload;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.Network.NifUpload;

public interface UploadServiceView extends BaseView {
    void onUploadComplete(NifUpload.UploadResult uploadResult);
}
