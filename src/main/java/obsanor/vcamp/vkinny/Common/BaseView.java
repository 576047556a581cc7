package obsanor.vcamp.vkinny.Common;

/**
 * Error callback every screen view receives; errType carries a numeric error code.
 */
public interface BaseView {

    /**
     * 에러 발생시 콜백 메서드
     *
     * @param errType   errType정보
     * @param errorMsg 에러메시지
     */
    void error(int errType, String errorMsg);
}
