/*
 * Callback the presenter uses to deliver a loaded page of notices.
 */
package obsanor.vcamp.vkinny.Notice;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.model.Notice;

public interface NoticeView extends BaseView {
    void onNoticeList(Notice result);
}
