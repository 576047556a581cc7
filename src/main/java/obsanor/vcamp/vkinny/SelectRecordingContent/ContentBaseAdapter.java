/*
 * Base RecyclerView adapter that also reports whether a position is a header and its header
 * number.
 */
package obsanor.vcamp.vkinny.SelectRecordingContent;

import android.support.v7.widget.RecyclerView;

public abstract class ContentBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public abstract boolean isHeader(int position);
    public abstract int getHeaderNum(int position);
}
