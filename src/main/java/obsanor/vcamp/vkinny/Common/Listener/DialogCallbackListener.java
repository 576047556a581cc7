package obsanor.vcamp.vkinny.Common.Listener;

/**
 * CommonDialog button callbacks; showConfirmDialog only ever calls onSelectYes.
 */
public interface DialogCallbackListener {
    /**
     * '취소' 버튼 클릭시 실행되는 메서드
     */
    void onSelectNo();

    /**
     * '확인' 버튼 클릭시 실행되는 메서드
     */
    void onSelectYes();
}
