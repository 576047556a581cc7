/*
 * Callbacks a search screen receives from its presenter: a page of videos, or a list error.
 */
package obsanor.vcamp.vkinny.SelectSearchVideo;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.model.VideoList;

public interface SearchVideoView extends BaseView {
    void onSearchVideoList(VideoList videoList);
    void onVideoListError(int errorCode, String errorMessage);
}
