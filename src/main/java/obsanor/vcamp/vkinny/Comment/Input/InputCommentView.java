/*
 * Contract the input screen implements so the presenter can return a saved comment or report
 * errors.
 */
package obsanor.vcamp.vkinny.Comment.Input;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.model.Comment;

public interface InputCommentView extends BaseView{

    /**
     * 댓글 콜백
     *
     * @param comment 등록댓글
     */
    void onCallbackComment(Comment.CommentInfo comment);
}
