package obsanor.vcamp.vkinny.Utils.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Indents the first lines of a text by margin px, leaving room for an icon placed before it.
 */
public class MyLeadingMarginSpan implements LeadingMarginSpan.LeadingMarginSpan2 {

    private int lines;
    private int margin;

    /**
     * @param lines  lines to indent; an icon lower than one line still needs the first line, so
     *               0 indents one line
     * @param margin indent in px
     */
    public MyLeadingMarginSpan(int lines, int margin) {
        this.lines = Math.max(1, lines);
        this.margin = margin;
    }

    @Override
    public int getLeadingMarginLineCount() {
        return lines;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return first ? margin : 0;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
    }
}
