package obsanor.vcamp.vkinny.Utils.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import obsanor.vcamp.vkinny.Utils.VkinnyUtils;

/**
 * Transparent layer that the user draws on with a finger while it is drawable. Each finished
 * stroke is kept in a bitmap the size of the view, which can be taken out and put back so that a
 * page keeps its drawing. While not drawable it takes no touches, so they reach the views under
 * it and its parent.
 */
public class DrawingView extends View {

    private Path drawPath = new Path();
    private Paint drawPaint = new Paint();
    private Paint canvasPaint = new Paint(Paint.DITHER_FLAG);
    private Canvas drawCanvas;
    private Bitmap canvasBitmap;
    private boolean isDrawable;

    public DrawingView(Context context) {
        this(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawPaint.setAntiAlias(true);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        setColor("#80f8c02f");
        setBrushSize(2);
    }

    public void setIsDrawable(boolean isDrawable) {
        this.isDrawable = isDrawable;
        if (!isDrawable)
            drawPath.reset();
    }

    /**
     * @param brushSize stroke width in dp
     */
    public void setBrushSize(int brushSize) {
        drawPaint.setStrokeWidth(VkinnyUtils.dipToPixels(getContext(), brushSize));
    }

    /**
     * @param color "#AARRGGBB" or "#RRGGBB"
     */
    public void setColor(String color) {
        drawPaint.setColor(Color.parseColor(color));
    }

    /**
     * Clears every stroke.
     */
    public void startNew() {
        drawPath.reset();
        if (canvasBitmap != null)
            canvasBitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    /**
     * Puts back a drawing taken out with getCanvasBitmap. The view draws on a copy of it.
     */
    public void setCanvasBitmap(Bitmap bitmap) {
        if (bitmap == canvasBitmap)
            return;
        canvasBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawCanvas = new Canvas(canvasBitmap);
        invalidate();
    }

    /**
     * The drawing so far, null before the view has a size. It is not recycled by this view.
     */
    public Bitmap getCanvasBitmap() {
        return canvasBitmap;
    }

    public void onDestroy() {
        drawPath.reset();
        drawCanvas = null;
        canvasBitmap = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0)
            return;

        // A drawing put back before the first layout is kept on the new bitmap.
        Bitmap old = canvasBitmap;
        canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
        if (old != null)
            drawCanvas.drawBitmap(old, 0, 0, canvasPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvasBitmap != null)
            canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
        canvas.drawPath(drawPath, drawPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isDrawable)
            return false;

        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drawPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                drawPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // The whole stroke is drawn at once, so its half-transparent colour does not
                // darken where the stroke crosses itself.
                drawPath.lineTo(x, y);
                if (drawCanvas != null)
                    drawCanvas.drawPath(drawPath, drawPaint);
                drawPath.reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                drawPath.reset();
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }
}
