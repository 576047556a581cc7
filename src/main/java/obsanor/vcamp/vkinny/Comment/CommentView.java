/*
 * Callbacks CommentPresenter calls with a loaded comment page or with the raw response body of a
 * delete.
 */
package obsanor.vcamp.vkinny.Comment;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.model.Comment;

import okhttp3.ResponseBody;

public interface CommentView extends BaseView{
    void onGetCommentList(Comment comment);
    void onDeleteComment(ResponseBody response);
}
