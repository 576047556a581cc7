/*
 * A plain AppCompatTextView with no behaviour of its own. Its three constructors only forward to
 * the superclass, so layouts and code can create it.
 */
package obsanor.vcamp.vkinny.Utils.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text button placed in layouts.
 */
public class ButtonView extends AppCompatTextView {

    public ButtonView(Context context) {
        super(context);
    }

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
