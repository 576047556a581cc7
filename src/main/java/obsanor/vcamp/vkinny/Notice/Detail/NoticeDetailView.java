/*
 * Callback the notice presenter uses to deliver the fetched notice to its screen.
 */
package obsanor.vcamp.vkinny.Notice.Detail;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.model.Notice;

public interface NoticeDetailView extends BaseView {
    void onNoticeDetail(Notice.NoticeInfo content);
}
