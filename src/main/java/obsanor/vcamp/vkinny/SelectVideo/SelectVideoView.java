/*
 * Callbacks through which SelectVideoPresenter delivers a loaded page of videos or a load error to
 * the screen.
 */
package obsanor.vcamp.vkinny.SelectVideo;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.model.VideoList;

public interface SelectVideoView extends BaseView {
    void onGetVideoList(VideoList list);
    void onVideoListError(int errorCode, String message);
}
