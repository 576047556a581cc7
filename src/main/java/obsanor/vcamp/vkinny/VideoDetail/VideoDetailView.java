/*
 * Callbacks a VideoDetailPresenter uses to hand detail, delete, cancel and redirect results back
 * to its screen.
 */
package obsanor.vcamp.vkinny.VideoDetail;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.model.Video;

import okhttp3.ResponseBody;

public interface VideoDetailView extends BaseView{
    void onGetDetail(Video videoContent);
    void onDeleteVideo(ResponseBody response);
    void onCancelVideo(ResponseBody response);
    void onFollowRedirects(String url);
}
