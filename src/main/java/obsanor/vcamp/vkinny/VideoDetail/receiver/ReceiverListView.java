/*
 * Callback through which the receiver-list presenter delivers a loaded page to the screen.
 */
package obsanor.vcamp.vkinny.VideoDetail.receiver;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.Network.NifMember;

public interface ReceiverListView extends BaseView{

    void onGetReceiverList(NifMember.ReceviceList contents);

}
