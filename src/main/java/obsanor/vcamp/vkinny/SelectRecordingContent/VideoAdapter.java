/*
 * Turns a MediaStore video cursor into a date-grouped grid list for a RecyclerView. Each distinct
 * modified date gets one header row, followed by that date's videos. setData builds lineItems and
 * a parallel isSelected flag list of the same length, and every other method indexes both by
 * adapter position, so setData must run before any binding or selection call. Tapping a thumbnail
 * or its check toggles the flag and reports the row to the SelectContentListener. setSelected and
 * deselect let the owner push selection state back in.
 */
package obsanor.vcamp.vkinny.SelectRecordingContent;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import obsanor.vcamp.vkinny.Preview.PreviewActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.DLog;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.model.LineItem;

import java.io.File;
import java.util.ArrayList;

public class VideoAdapter extends ContentBaseAdapter {

    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_CONTENT = 0;
    private Context mContext;
    /**
     * Cell side in pixels, computed once in the constructor; content rows use it as their height.
     */
    private float gridWidth;
    private SelectContentListener selectContentListener;

    //lineItem list
    private ArrayList<LineItem> lineItems;
    /**
     * Parallel to lineItems: entry i tells whether row i is selected. setData rebuilds it with one
     * false per row.
     */
    private ArrayList<Boolean> isSelected;
    private ArrayList<LineItem> selectedItems;

    public VideoAdapter(Context mContext, SelectContentListener selectContentListener) {
        this.mContext = mContext;
        lineItems = new ArrayList<>();
        isSelected = new ArrayList<>();
        // Screen width minus a 6dp margin, split into four columns. For example, a 1080 px screen
        // where 6dp comes to 18 px gives (1080 - 18) / 4 = 265.5, later truncated to 265 when
        // bound.
        gridWidth = (mContext.getResources().getDisplayMetrics().widthPixels - VkinnyUtils.dipToPixels(mContext, 6.0f)) / 4.0f;
        this.selectContentListener = selectContentListener;
    }

    @Override
    public boolean isHeader(int position) {
        return lineItems.get(position).isHeader;
    }

    @Override
    public int getHeaderNum(int position) {
        // Takes the row's own headerNum, then adds one for every earlier content row (headers are
        // skipped) whose headerNum differs. With a header at 0, contents at 1 and 2 (headerNum 1),
        // a header at 3 and content at 4 (headerNum 2), position 4 gives 2 + 2 = 4.
        int curHeaderNum = lineItems.get(position).headerNum;
        int beforeHeaderNum = 0;

        for (int i = position - 1; i > -1; i--) {
            if (curHeaderNum != lineItems.get(i).headerNum && !lineItems.get(i).isHeader) {
                beforeHeaderNum += 1;
            }
        }

        return curHeaderNum + beforeHeaderNum;
    }

    /**
     * Recomputes every flag by comparing each row against the given items with LineItem.equals. A
     * null or empty list returns at once and leaves the current flags untouched.
     */
    public void setSelected(ArrayList<LineItem> selectedItems) {
        if (selectedItems == null || selectedItems.size() <= 0) {
            return;
        }
        int p = 0;
        for (LineItem item : lineItems) {
            isSelected.set(p, false);
            for (LineItem li : selectedItems) {
                if (item.equals(li)) {
                    isSelected.set(p, true);
                    break;
                }
            }
            p++;
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the flag of the first row equal to lineItem and rebinds only that row; if no row
     * matches, nothing changes.
     */
    public void deselect(LineItem lineItem) {
        int p = 0;
        for (LineItem item : lineItems) {
            if(item.equals(lineItem)) {
                isSelected.set(p, false);
                notifyItemChanged(p);
                break;
            }
            p++;
        }
    }

    /**
     * Rebuilds both lists from scratch in one pass over the cursor. A header is inserted whenever
     * the formatted date differs from the previous row's, ignoring case, so same-date runs share
     * one header.
     */
    public void setData(Cursor cur) {

        lineItems.clear();
        isSelected.clear();

        String lastDate = "";
        int itemCount = 0;
        int section = -1;
        int headerNum = 0;
        int headerPosition = 0;

        cur.moveToFirst();
        do {
            try {
                String id = cur.getString(cur.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

                //check file exist
                String path = cur.getString(cur.getColumnIndex(MediaStore.MediaColumns.DATA));
                File file = new File(path);
                // Rows whose file is gone are dropped. In a do-while, continue jumps straight to
                // moveToNext, so itemCount is not incremented for them.
                if(!file.exists()){
                    DLog.e("tester", "파일이 존재하지 않아요");
                    continue;
                }

                // MediaStore stores DATE_MODIFIED in seconds; multiplying by 1000 turns it into
                // milliseconds before formatting.
                String date = VkinnyUtils.secToDate(cur.getLong(cur.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000L, mContext.getString(R.string.record_date_format));

                if (!lastDate.equalsIgnoreCase(date)) {
                    //set header
                    section = (section + 1) % 2;
                    // Equals the header's index in lineItems, because itemCount counts earlier
                    // content rows and headerNum counts earlier headers. The first date gives 0 +
                    // 0 = 0; after two videos, the next date gives 2 + 1 = 3.
                    headerPosition = itemCount + headerNum++;
                    LineItem lineItem = new LineItem(true, section, headerPosition, date, id, date, uri, null, -1, null);
                    lineItems.add(lineItem);
                    lastDate = date;
                }

                String content = cur.getString(cur.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));

                long videoDuration = cur.getLong(cur.getColumnIndex(MediaStore.Video.Media.DURATION));
                String duration = VkinnyUtils.convertSecondsToHMmSs(videoDuration);

                //set content
                LineItem lineItem = new LineItem(false, section, headerPosition, content, id, date, uri, duration, 1, path);
                // Content rows record their own list index and the count of headers so far, which
                // getHeaderNum later reads.
                lineItem.setPosition(lineItems.size());
                lineItem.setHeaderNum(headerNum);
                lineItems.add(lineItem);

            } catch (CursorIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            itemCount++;
        } while (cur.moveToNext());

        // Keeps isSelected the same length as lineItems, all false.
        for (LineItem lineItem : lineItems) {
            isSelected.add(false);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (lineItems.get(position).isHeader) {
            return VIEW_TYPE_HEADER;
        }
        return VIEW_TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types use ContentVH with different layouts; any other type yields null.
        switch (viewType) {
            case VIEW_TYPE_CONTENT: {
                return new ContentVH(LayoutInflater.from(mContext).inflate(R.layout.layout_content_item, parent, false));
            }
            case VIEW_TYPE_HEADER: {
                return new ContentVH(LayoutInflater.from(mContext).inflate(R.layout.layout_content_header_item, parent, false));
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        ContentVH holder = ((ContentVH) vh);
        switch (getItemViewType(position)) {
            case VIEW_TYPE_CONTENT: {
                //dynamic size with grid
                holder.itemView.getLayoutParams().height = (int) gridWidth;
                // Glide loads the thumbnail from the content URI built in setData.
                Glide.with(mContext)
                        .loadFromMediaStore(lineItems.get(position).uri)
                        .into(holder.contentIV);

                holder.durationTV.setText(lineItems.get(position).duration);

                // The selected state shows the "on" check and the cover view; otherwise the cover
                // is removed from layout.
                if(isSelected.get(position)) {
                    holder.checkIV.setImageResource(R.drawable.ic_album_check_on);
                    holder.coverV.setVisibility(View.VISIBLE);
                }else {
                    holder.checkIV.setImageResource(R.drawable.ic_album_check_off);
                    holder.coverV.setVisibility(View.GONE);
                }
            }
            break;
            case VIEW_TYPE_HEADER:
                holder.dateTV.setText(lineItems.get(position).date);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return lineItems.size();
    }

    private class ContentVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView contentIV;
        public ImageView checkIV;
        public ImageView showBigIV;
        public TextView dateTV;
        public TextView durationTV;
        public View coverV;

        public ContentVH(View itemView) {
            super(itemView);
            contentIV = itemView.findViewById(R.id.content);
            checkIV = itemView.findViewById(R.id.check);
            showBigIV = itemView.findViewById(R.id.show_big);
            dateTV = itemView.findViewById(R.id.date);
            durationTV = itemView.findViewById(R.id.duration);
            coverV = itemView.findViewById(R.id.cover);

            // Header and content layouts hold different views, and findViewById returns null for
            // the missing ones, so only the views that exist get the click listener.
            if (contentIV != null) {
                contentIV.setOnClickListener(this);
            }
            if (checkIV != null) {
                checkIV.setOnClickListener(this);
            }
            if (showBigIV != null) {
                showBigIV.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // NO_POSITION while the list lays out again after the last change.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

            switch (viewId) {
                case R.id.check:
                // The check and the thumbnail both toggle this row's flag and tell the listener
                // which way it flipped.
                case R.id.content: {
                    if(isSelected.get(getAdapterPosition())) {
                        isSelected.set(getAdapterPosition(), false);
                        if(selectContentListener != null) {
                            selectContentListener.onDeSelectContent(lineItems.get(getAdapterPosition()));
                        }
                    }else {
                        isSelected.set(getAdapterPosition(), true);
                        if(selectContentListener != null) {
                            selectContentListener.onSelectContent(lineItems.get(getAdapterPosition()));
                        }
                    }

                    // Rebinds every row, not just the tapped one.
                    notifyDataSetChanged();
                }
                break;
                case R.id.show_big: {
                    // Opens a preview of this row using its stored type and file path.
                    mContext.startActivity(PreviewActivity.newIntent(mContext, lineItems.get(getAdapterPosition()).type, lineItems.get(getAdapterPosition()).path));
                }
                break;
            }
        }
    }
}
