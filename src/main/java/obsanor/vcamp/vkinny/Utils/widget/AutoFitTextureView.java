package obsanor.vcamp.vkinny.Utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * TextureView that keeps the aspect ratio of what it shows: it measures to the largest size of
 * that ratio inside the space the layout gives it. Before setAspectRatio it measures as a plain
 * TextureView.
 */
public class AutoFitTextureView extends TextureView {

    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(int width, int height) {
        if (width <= 0 || height <= 0)
            return;
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mRatioWidth == 0 || mRatioHeight == 0 || width == 0 || height == 0)
            return;

        if (width * mRatioHeight < height * mRatioWidth)
            setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
        else
            setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
    }
}
