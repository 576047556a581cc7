/*
 * Callback the presenter uses to deliver a loaded inquiry page to the screen.
 */
package obsanor.vcamp.vkinny.Inquiry;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.model.Inquiry;

public interface InquiryView extends BaseView {
    void onGetInquiryList(Inquiry inquiry);
}
