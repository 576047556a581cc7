/*
 * Receives search result pages from SearchPresenter; error reporting comes from BaseView.
 */
package obsanor.vcamp.vkinny.Search;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.model.VideoList;

public interface SearchView extends BaseView {
    void onSearchVideoList(VideoList data);
}
