/*
 * Shared constants for the app: intent extra keys, read-status and comment use-type strings,
 * screen identifiers, push payload keys and types, receiver-list modes and request codes. Values
 * repeat across groups, such as 1 for both MY_VIDEO and RECEIVER_MULTI_SELECT_TYPE, or "MESSAGE"
 * for both COMMENT_USETYPE_MESSAGE and EXTRA_PUSH_TYPE_MESSAGE. A value is therefore only
 * meaningful within its own group.
 */
package obsanor.vcamp.vkinny.Define;

public class VkinnyDefine {
    public static String READ_STATUS_UNREAD = "UNREAD";
    public static String READ_STATUS_READ = "READ";

    public static String EXTRA_ID = "EXTRA_ID";
    public static String EXTRA_POSITION = "EXTRA_POSITION";

    public static String EXTRA_COMMENT = "EXTRA_COMMENT";
    public static String EXTRA_COMMENT_TYPE = "EXTRA_COMMENT_TYPE";
    public static String EXTRA_START_MAIN_PAGE = "EXTRA_START_MAIN_PAGE";

    public static final String COMMENT_USETYPE_MESSAGE = "MESSAGE";
    public static final String COMMENT_USETYPE_QUESTION = "QUESTION";
    public static final String COMMENT_USETYPE_EVALUATION = "EVALUATION";

    /**
     * Consecutive identifiers from 1 to 9 in declaration order, with no gaps.
     */
    public static final int MY_VIDEO = 1;
    public static final int SEND_MESSAGE = 2;
    public static final int RECEIVE_MESSAGE = 3;
    public static final int DEVICE_VIDEO = 4;
    public static final int EXTERNAL_URL = 5;
    public static final int EVALUATE = 6;
    public static final int TERM = 7;
    public static final int COUNSEL = 8;
    public static final int POLICY = 9;

    public static final String UNVALUED = "UNVALUED";

    public static final int REQUEST_PERMISSIONS = 10;

    // 푸쉬 구분자
    public static String EXTRA_PUSH_TYPE = "type";
    public static String EXTRA_PUSH_RECEIVE_SEQ = "receiveSeq";
    public static String EXTRA_PUSH_SEND_SEQ = "sendSeq";

    // 푸쉬 타입
    public static String EXTRA_PUSH_TYPE_MESSAGE = "MESSAGE";
    public static String EXTRA_PUSH_TYPE_RECEIVE_COMMENT = "RECEIVE_MESSAGE_COMMENT";
    public static String EXTRA_PUSH_TYPE_SEND_COMMENT = "SEND_MESSAGE_COMMENT";
    public static String EXTRA_PUSH_TYPE_RECEIVE_EVALUTION_COMMENT = "RECEIVE_EVALUTION_COMMENT";
    public static String EXTRA_PUSH_TYPE_SEND_EVALUTION_COMMENT = "SEND_EVALUTION_COMMENT";

    /**
     * Declared out of numeric order: multi-select is 1, single-select 2, list 3, read list 4 and
     * search multi-select 5.
     */
    public static int RECEIVER_LIST_TYPE = 3;
    public static int RECEIVER_LIST_READ_TYPE = 4;
    public static int RECEIVER_MULTI_SELECT_TYPE = 1;
    public static int RECEIVER_SINGLE_SELECT_TYPE = 2;
    public static int RECEIVER_SEARCH_MULTI_SELECT_TYPE = 5;

    /**
     * The values 1001 to 1003 never equal REQUEST_PERMISSIONS (10) or the 1 to 9 identifiers
     * above.
     */
    public static final int MOVE_VIDEO_DETAIL = 1001;
    public static final int MOVE_VIDEO_UPLOAD = 1002;
    public static final int MOVE_COMMENT_INPUT = 1003;

    public static final String COMPLETE_EVALUATION = "COMPLETE_EVALUATION";
    public static final String EVALUATION_SUBMIT = "EVALUATION_SUBMIT";

    public static final String CAMPAIGN_MESSAGE = "CAMPAIGN_MESSAGE";

}
