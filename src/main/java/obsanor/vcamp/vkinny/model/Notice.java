/*
 * Holds one page of notices: page number, page size, total pages, total count and the page's
 * NoticeInfo entries, stored exactly as the constructor receives them.
 */
package obsanor.vcamp.vkinny.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Notice {

    public int page;

    public int countPerPage;

    public int totalPage;

    public int totalCount;

    public ArrayList<NoticeInfo> contents;

    public Notice(int page, int countPerPage, int totalPage, int totalCount, ArrayList<NoticeInfo> noticeInfos){

        this.page = page;
        this.countPerPage = countPerPage;
        this.totalPage = totalPage;
        this.totalCount = totalCount;
        this.contents = noticeInfos;
    }

    /**
     * Static nested and Serializable, so a NoticeInfo can be made without a Notice and serialized
     * on its own.
     */
    public static class NoticeInfo implements Serializable {

        public int seq;

        public String type;

        public String title;

        public long registDate;

        public String userName;

        public String userJobGradeName;

        public String userGroupName;

        public String contents;

        /**
         * The constructor leaves type and contents unset; they stay null until assigned directly.
         */
        public NoticeInfo(int seq, String title, long registDate, String userName, String userJobGradeName, String userGroupName){

            this.seq = seq;
            this.title = title;
            this.registDate = registDate;
            this.userName = userName;
            this.userJobGradeName = userJobGradeName;
            this.userGroupName = userGroupName;
        }

    }

}
