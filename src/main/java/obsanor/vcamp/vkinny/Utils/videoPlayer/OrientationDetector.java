package obsanor.vcamp.vkinny.Utils.videoPlayer;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Turns the orientation sensor's angle into a screen direction and reports it only when the
 * direction changes. Upside-down angles report nothing. Needs the accelerometer; without one,
 * enable() does nothing.
 */
public class OrientationDetector {

    public enum Direction {
        PORTRAIT, LANDSCAPE, REVERSE_LANDSCAPE
    }

    public interface OrientationChangeListener {
        void onOrientationChanged(int rotation, Direction direction);
    }

    private final OrientationEventListener mOrientationEventListener;
    private OrientationChangeListener mOrientationChangeListener;
    // The screen starts in portrait, so only a turn away from it is reported first.
    private Direction mCurrentDirection = Direction.PORTRAIT;

    public OrientationDetector(Context context) {
        mOrientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // 0 is the natural position, 90 has the left side at the top and 270 the right
                // side at the top.
                Direction direction;
                if (orientation < 45 || orientation >= 315) {
                    direction = Direction.PORTRAIT;
                } else if (orientation >= 45 && orientation < 135) {
                    direction = Direction.REVERSE_LANDSCAPE;
                } else if (orientation >= 225 && orientation < 315) {
                    direction = Direction.LANDSCAPE;
                } else {
                    return;
                }
                if (direction != mCurrentDirection) {
                    mCurrentDirection = direction;
                    if (mOrientationChangeListener != null) {
                        mOrientationChangeListener.onOrientationChanged(orientation, direction);
                    }
                }
            }
        };
    }

    public void setOrientationChangeListener(OrientationChangeListener listener) {
        mOrientationChangeListener = listener;
    }

    public void enable() {
        mOrientationEventListener.enable();
    }

    public void disable() {
        mOrientationEventListener.disable();
    }
}
