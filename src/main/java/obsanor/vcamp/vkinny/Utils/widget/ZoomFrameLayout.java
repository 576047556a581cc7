package obsanor.vcamp.vkinny.Utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout whose children are zoomed with two fingers and panned together while it is
 * movable, so that a drawing layer stays on the content under it. Single touches go to the
 * children first and are used for panning only when no child takes them. While not movable every
 * touch passes through; the zoom reached is kept.
 */
public class ZoomFrameLayout extends FrameLayout {

    private static final float MAX_SCALE = 4f;

    private boolean isMovable;
    private ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float transX, transY;
    private float lastFocusX, lastFocusY;

    public ZoomFrameLayout(Context context) {
        this(context, null);
    }

    public ZoomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
                // The point between the fingers stays where it is.
                transX = detector.getFocusX() - (detector.getFocusX() - transX) * newScale / scale;
                transY = detector.getFocusY() - (detector.getFocusY() - transY) * newScale / scale;
                scale = newScale;
                applyToChildren();
                return true;
            }
        });
    }

    public void setMovable(boolean isMovable) {
        this.isMovable = isMovable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isMovable && ev.getPointerCount() > 1) {
            updateFocus(ev);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isMovable)
            return false;

        scaleDetector.onTouchEvent(ev);

        float oldFocusX = lastFocusX;
        float oldFocusY = lastFocusY;
        if (updateFocus(ev) && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            transX += lastFocusX - oldFocusX;
            transY += lastFocusY - oldFocusY;
            applyToChildren();
        }
        return true;
    }

    /**
     * The pan follows the middle of the fingers that stay down. Returns false when none stays.
     */
    private boolean updateFocus(MotionEvent ev) {
        int skipIndex = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i == skipIndex)
                continue;
            sumX += ev.getX(i);
            sumY += ev.getY(i);
            count++;
        }
        if (count == 0)
            return false;
        lastFocusX = sumX / count;
        lastFocusY = sumY / count;
        return true;
    }

    /**
     * Scales every child about this layout's top left corner, then shifts it, keeping the content
     * inside the layout.
     */
    private void applyToChildren() {
        transX = Math.min(0, Math.max(transX, getWidth() - getWidth() * scale));
        transY = Math.min(0, Math.max(transY, getHeight() - getHeight() * scale));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setPivotX(0);
            child.setPivotY(0);
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationX(child.getLeft() * (scale - 1) + transX);
            child.setTranslationY(child.getTop() * (scale - 1) + transY);
        }
    }
}
