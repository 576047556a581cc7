/*
 * Callbacks InquiryDetailPresenter makes when an inquiry is loaded or deleted.
 */
package obsanor.vcamp.vkinny.Inquiry.Detail;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.model.Inquiry;

public interface InquiryDetailView extends BaseView{
    void onGetInquiryDetail(Inquiry.InquiryInfo content);
    void onDeleteInquiry();
}
