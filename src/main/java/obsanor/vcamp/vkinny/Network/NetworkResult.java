package obsanor.vcamp.vkinny.Network;

import com.google.gson.annotations.SerializedName;

/**
 * Network error code
 */

public class NetworkResult {

    //////////////////////
    //////네트워크
    public static final int SUCCESS = 200;                  //성공
    /**
     * Codes below 1000 use HTTP status numbers. The 1000–9999 values are application codes from
     * the server or client.
     */
    public static final int NO_CONTENT = 204;               //뷰가 필요 없는 경우
    public static final int BAD_REQUEST = 400;              //필수 데이터 누락
    public static final int FORBIDDEN = 403;                //서버 접근
    /**
     * Constants are not kept in numeric order; only their values matter when comparing.
     */
    public static final int UNAUTHORIZED = 401;             // 미인증 사용자
    public static final int NOT_FOUND = 404;                // 필수 데이터 누락 or 찾는 사용자 없음
    public static final int ALREADY_SET = 405;              // 이미 비밀번호를 설정한 사용자
    public static final int UPLOAD_CANCELED = 5000;         //caution : 업로드 중 취소
    public static final int INTERNAL_SERVER_ERROR = 500;    // internal server error

    //////////////////////
    //////로그인
    public static final int LOGIN_USER_WRONG = 1001;        //로그인 실패
    public static final int MULTI_LOGIN = 1500;             //중복 로그인
    public static final int LOGIN_TANANT_WRONG = 2001;      //사번+이름이 일치하는 테넌트 없을 때
    public static final int LOGIN_TANANT_END = 2002;        //사번+이름에 해당하는 테넌트가 2개 이상 일 때
    public static final int TANANT_EMPTY = 2003;            //회사코드가 비었을 때
    public static final int TANANT_WRONG = 2004;            //로그인 할 때 입력된 회사 코드가 등록 된 회사 코드와 다를 때

    //////////////////////
    //////업로드
    public static final int EMPTY_RECEIVE_USER = 8101;      //수신자 없음
    public static final int NO_VIDEO_CONTENT = 9101;        //등록하려는 동영상 없음

    //////////////////////
    //////답변
    public static final int EMPEY_TITLE = 8300;             //제목 없음

    //////////////////////
    //////댓글
    public static final int WRONG_SEQ = 4003;              //seq번호가 틀린 경우

    //////////////////////
    //////답변
    public static final int UPLOAD_NO_CONTENT = 8208;      //업로드 CONTENT 정보가 없음.

    /**
     * Gson fills these by the SerializedName keys, so the keys must match the server's JSON. A
     * missing int stays 0 and a missing String stays null.
     */
    public static class Error {
        @SerializedName("status")
        public int status;
        @SerializedName("error")
        public String error;
        @SerializedName("exception")
        public String exception;
        @SerializedName("message")
        public String message;
        @SerializedName("errorCode")
        public int errorCode;
    }
}
