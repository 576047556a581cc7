package obsanor.vcamp.vkinny.Common;

/**
 * Presenters must drop their view reference in detachView so later callbacks are ignored.
 */
public abstract class BasePresenter {

    /**
     * Activity 종료 될때,<br>
     * View와의 연결을 끊는다.
     */
    public abstract void detachView();

}
