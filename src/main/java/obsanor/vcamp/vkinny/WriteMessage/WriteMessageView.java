/*
 * Callback through which the message presenter reports a successful send to the screen.
 */
package obsanor.vcamp.vkinny.WriteMessage;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.Network.NifUpload;

public interface WriteMessageView extends BaseView{
    void onSendMessage(NifUpload.SendMessageResult result);
}
