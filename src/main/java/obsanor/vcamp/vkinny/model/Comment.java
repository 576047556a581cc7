/*
 * Holds one page of comments: the page number, page size, total pages and total count, with the
 * page's entries kept as CommentInfo objects in contents. The constructor only stores what it is
 * given, so the caller must keep the counts and the list consistent.
 */
package obsanor.vcamp.vkinny.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Comment {

    public int page;

    public int countPerPage;

    public int totalPage;

    public int totalCount;

    public ArrayList<CommentInfo> contents;

    public Comment(int page, int countPerPage, int totalPage, int totalCount, ArrayList<CommentInfo> commentInfos){

        this.page = page;
        this.countPerPage = countPerPage;
        this.totalPage = totalPage;
        this.totalCount = totalCount;
        this.contents = commentInfos;
    }

    /**
     * CommentInfo is an inner, non-static class, so creating one needs an enclosing Comment
     * instance, as in outer.new CommentInfo(...).
     */
    public class CommentInfo implements Serializable {

        public int seq;

        public String contents;

        public long registDate;

        public int userSeq;

        public String userName;

        public String userJobGradeName;

        public String userGroupName;

        public String modifiableType;

        public CommentInfo(int seq, String contents, long registDate, int userSeq, String userName, String userJobGradeName, String userGroupName, String modifiableType){

            this.seq = seq;
            this.contents = contents;
            this.registDate = registDate;
            this.userSeq = userSeq;
            this.userName = userName;
            this.userJobGradeName = userJobGradeName;
            this.userGroupName = userGroupName;
            this.modifiableType = modifiableType;
        }

    }

}
