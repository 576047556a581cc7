/*
 * Callbacks the presenter invokes on the screen, one for each kind of successful request: external
 * URL, evaluation, category or subcategory list, and sent message; error reporting is inherited
 * from BaseView.
 */
package obsanor.vcamp.vkinny.Create;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.Network.NifCategory;
import obsanor.vcamp.vkinny.Network.NifExternalURL;
import obsanor.vcamp.vkinny.Network.NifUpload;
import obsanor.vcamp.vkinny.model.Video;

import java.util.ArrayList;

public interface SendMessageView extends BaseView {
    void onCreateURL(NifExternalURL.createURLResult result);
    void onCreateEvaluate(Video result);
    void getCategoryList(ArrayList<NifCategory.Category> categoryList);
    void onSendMessage(NifUpload.SendMessageResult sendMessageResult);
}
