/*
 * Reads members for the address book: getMember lists user groups, getEvaluator filters the same
 * endpoint by userType, and getRecevierList pages through the users who received an item.
 */
package obsanor.vcamp.vkinny.Network;

import obsanor.vcamp.vkinny.Network.core.VkinnyNif;
import obsanor.vcamp.vkinny.model.Member;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 주소록 리스트 가져옴.
 *
 */

public class NifMember {
    public static MemberApi api(){
        return VkinnyNif.retrofit(MemberApi.class);
    }

    public interface MemberApi {
        @GET("/rest/api/v1/usergroup/user/usergroups")
        Call<ArrayList<Member>> getMember();

        @GET("/rest/api/v1/usergroup/user/usergroups")
        Call<ArrayList<Member>> getEvaluator(@Query("userType") String type);

        /**
         * page and countPerPage choose the page, and type with useSeq select the item whose
         * receivers are listed.
         */
        @GET("/rest/api/v1/message/receive/users")
        Call<ReceviceList> getRecevierList(@Query("page") int page, @Query("countPerPage") int count, @Query("type") String type, @Query("useSeq") int useSeq);
    }

    /**
     * 수신자 페이징리스트
     */
    public class ReceviceList {
        /**
         * Paging fields the server returns with each page, with that page's members in contents.
         */
        public int page;
        public int countPerPage;
        public int totalPage;
        public int totalCount;
        public ArrayList<Member> contents;
    }
}
