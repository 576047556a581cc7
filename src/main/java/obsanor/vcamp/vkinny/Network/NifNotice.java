/*
 * Reads notices: a paged list, one notice by id, and popup notices filtered by type, all as GET
 * requests through the service returned by api().
 */
package obsanor.vcamp.vkinny.Network;

import obsanor.vcamp.vkinny.Network.core.VkinnyNif;
import obsanor.vcamp.vkinny.model.Notice;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 공지사항 관련 리스트 입력
 *
 */

public class NifNotice {
    public static NoticeApi api(){
        return VkinnyNif.retrofit(NoticeApi.class);
    }

    public interface NoticeApi {
        @GET("/rest/api/v1/notice/notices")
        Call<Notice> getNoticeList(@Query("page") int page, @Query("countPerPage") int count);

        @GET("/rest/api/v1/notice/notices/{id}")
        Call<Notice.NoticeInfo> getNoticeDetail(@Path("id") int id);

        /**
         * Same paging parameters as getNoticeList plus a type filter, answered with
         * NoticePopupResult.
         */
        @GET("/rest/api/v1/popup/popupes")
        Call<NoticePopupResult> getNoticePopup(@Query("page") int page, @Query("countPerPage") int count, @Query("type") String type);
    }

    /**
     * All paging fields are Strings here, unlike the int fields of NifMember.ReceviceList.
     */
    public class NoticePopupResult extends NetworkResult {
        public String page;
        public String countPerPage;
        public String totalPage;
        public String totalCount;
        public ArrayList<PopupNotice> contents;
    }

    /**
     * Dates and seq stay as Strings, so callers must parse them before comparing.
     */
    public class PopupNotice {
        public String seq;
        public String title;
        public String startDate;
        public String endDate;
        public String imageFilePath;
        public String registDate;
        public String type;
    }
}
