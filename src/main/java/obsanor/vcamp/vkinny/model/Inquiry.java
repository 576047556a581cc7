/*
 * Holds one page of inquiries as page number, page size, total pages, total count and the page's
 * InquiryInfo list. Values are stored as passed, with no check that the size of contents matches
 * countPerPage or totalCount.
 */
package obsanor.vcamp.vkinny.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Inquiry {

    public int page;

    public int countPerPage;

    public int totalPage;

    public int totalCount;

    public ArrayList<InquiryInfo> contents;

    public Inquiry(int page, int countPerPage, int totalPage, int totalCount, ArrayList<InquiryInfo> inquiryInfos){

        this.page = page;
        this.countPerPage = countPerPage;
        this.totalPage = totalPage;
        this.totalCount = totalCount;
        this.contents = inquiryInfos;
    }

    /**
     * Static nested, so an InquiryInfo can be built without an Inquiry instance.
     */
    public static class InquiryInfo implements Serializable {

        public int seq;

        public String title;

        public String imageFilePath;

        public String imageFileName;

        public int commentTotalCount;

        public long registDate;

        public String parentUserGroupName;

        public String userName;

        public String userJobGradeName;

        public String userGroupName;

        public String contents;

        public String modifiableType;

        /**
         * Sets ten of the twelve fields; imageFileName and modifiableType are not parameters and
         * stay null until assigned directly.
         */
        public InquiryInfo(int seq, String title, String imageFilePath, int commentTotalCount, long registDate, String parentUserGroupName, String userName, String userJobGradeName, String userGroupName, String contents){

            this.seq = seq;
            this.title = title;
            this.imageFilePath = imageFilePath;
            this.commentTotalCount = commentTotalCount;
            this.registDate = registDate;
            this.parentUserGroupName = parentUserGroupName;
            this.userName = userName;
            this.userJobGradeName = userJobGradeName;
            this.userGroupName = userGroupName;
            this.contents = contents;
        }

    }

}
