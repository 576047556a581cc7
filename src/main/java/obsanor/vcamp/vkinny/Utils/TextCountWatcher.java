/*
 * Keeps a TextView showing the length of the edited text against a fixed maximum, as count/max
 * formatted through VkinnyUtils.NumberDot. The constructor shows 0/max at once, and
 * afterTextChanged rewrites it after each edit.
 */
package obsanor.vcamp.vkinny.Utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public class TextCountWatcher implements TextWatcher {

    private TextView countTV;
    private int maxVal;
    private Context context;

    public TextCountWatcher(Context context, TextView tv, int max) {
        countTV = tv;
        maxVal = max;
        this.context = context;
        countTV.setText(VkinnyUtils.NumberDot(0) + "/" + VkinnyUtils.NumberDot(maxVal));
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only a non-empty count goes through highLightNumber; at zero the plain text matches what
        // the constructor set.
        if (editable.length() > 0) {
            countTV.setText(VkinnyUtils.highLightNumber(context, VkinnyUtils.NumberDot(editable.length()) + "/" + VkinnyUtils.NumberDot(maxVal)));
        } else {
            countTV.setText(VkinnyUtils.NumberDot(editable.length()) + "/" + VkinnyUtils.NumberDot(maxVal));
        }
    }
}
