/*
 * Callbacks a main screen receives: whether a new notification exists, a loaded video list or its
 * error, and a notice popup or its error.
 */
package obsanor.vcamp.vkinny.Main;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.Network.NifNotice;
import obsanor.vcamp.vkinny.model.VideoList;

/**
 * Main related view
 */

public interface MainView extends BaseView {

    void onNewNotification(boolean isNewNotification);

    void onGetVideoList(VideoList videoList);

    void onVideoListError(int errCode, String errMsg);

    void onPopupError(int errCode, String errMsg);

    void onGetNoticePopup(NifNotice.NoticePopupResult result);
}
