/*
 * Callback through which the presenter delivers the loaded members; error reporting comes from
 * BaseView.
 */
package obsanor.vcamp.vkinny.SelectReceiver;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.model.Member;

import java.util.ArrayList;

public interface SelectReceiverView extends BaseView{
    void onGetMember(ArrayList<Member> members);
}
