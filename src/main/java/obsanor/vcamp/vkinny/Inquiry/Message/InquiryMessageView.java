/*
 * Callback the inquiry presenter uses to report a saved inquiry; errors come through BaseView.
 */
package obsanor.vcamp.vkinny.Inquiry.Message;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.model.Inquiry;

public interface InquiryMessageView extends BaseView {
    void onInputInquiry(Inquiry.InquiryInfo data);
}
