/*
 * Turns a MediaStore image cursor into a grid list grouped by formatted modification date, with a
 * header row placed before each run of images that share the same date text. lineItems holds
 * headers and images in display order, and isSelected holds one flag per entry at the same index,
 * so the two lists must always change together. setData builds both lists, while setSelected and
 * deselect adjust the flags from outside. Tapping an image or its check toggles its flag and
 * reports the change to SelectContentListener, and the preview button opens PreviewActivity for
 * that item.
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
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.model.LineItem;

import java.util.ArrayList;

public class ImageAdapter extends ContentBaseAdapter {
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private Context mContext;
    private SelectContentListener selectContentListener;
    private ArrayList<LineItem> lineItems;
    /**
     * Parallel to lineItems: index i holds the check state of lineItems[i], with header rows
     * included.
     */
    private ArrayList<Boolean> isSelected;

    /**
     * Width of one grid cell in pixels: the screen width minus a 6 dip margin, divided among four
     * columns. For example, on a 1080 px screen where the margin comes to 18 px, a cell is 265.5
     * and is truncated to 265 when applied.
     */
    private float gridWidth;

    public ImageAdapter(Context context, SelectContentListener selectContentListener){
        mContext = context;
        lineItems = new ArrayList<>();
        isSelected = new ArrayList<>();
        gridWidth = (mContext.getResources().getDisplayMetrics().widthPixels - VkinnyUtils.dipToPixels(mContext, 6)) / 4;
        this.selectContentListener = selectContentListener;
    }

    @Override
    public boolean isHeader(int position) {
        // ContentFragment's span lookup calls this to widen header rows to the full grid width.
        return lineItems.get(position).isHeader;
    }

    @Override
    public int getHeaderNum(int position) {
        // Starts from this row's headerNum and walks back from position - 1 to 0, adding one for
        // every earlier non-header row whose headerNum differs; the walk is linear in position.
        int headerNum = lineItems.get(position).headerNum;
        int curPos = position;
        int addHeaderNum = 0;
        while(curPos - 1> -1){
            if(headerNum != lineItems.get(curPos - 1).headerNum
                    && lineItems.get(curPos - 1).isHeader == false){
                addHeaderNum ++;
            }
            curPos --;
        }
        return headerNum + addHeaderNum;
    }

    /**
     * Marks each row that equals any item in selected and clears every other row. A null or empty
     * list leaves all flags untouched and skips the redraw. This must run after setData, since
     * set() needs an existing entry per row.
     */
    public void setSelected(ArrayList<LineItem> selected){
        if(selected != null && selected.size() > 0) {
            int count = 0;
            for (LineItem li1 : lineItems) {
                isSelected.set(count, false);
                for (LineItem li2 : selected) {
                    if (li1.equals(li2)) {
                        isSelected.set(count, true);
                        break;
                    }
                }
                count++;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Clears only the first row equal to lineItem and redraws just that row; if nothing matches,
     * nothing changes.
     */
    public void deselect(LineItem lineItem){
        int count = 0;
        for(LineItem li : lineItems){
            if(li.equals(lineItem)){
                isSelected.set(count, false);
                notifyItemChanged(count);
                break;
            }
            count++;
        }
    }

    /**
     * Each call replaces all previous content. A null cursor throws here, which is why
     * ContentFragment only passes a non-null cursor with at least one row.
     */
    public void setData(Cursor data){
        lineItems.clear();
        isSelected.clear();
        String before = "";
        data.moveToFirst();
        // section alternates 0, 1, 0 and so on with each header, and the first date gets 0.
        int section = -1;
        // position counts cursor rows read, including rows that fail to read. headerCount counts
        // the headers added so far.
        int position = 0, headerCount = 0, headerNum = 0;
        do {
            try {
                // The Files and Video column constants name the same _id, _data, date and display
                // name columns that the image projection requested.
                String fileId = data.getString(data.getColumnIndex(MediaStore.Files.FileColumns._ID));
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileId);
                String path = data.getString(data.getColumnIndex(MediaStore.Video.Media.DATA));
                // DATE_MODIFIED is in seconds, so it is scaled to milliseconds before formatting.
                // Rows whose dates format to the same text share one header.
                String dateStr = VkinnyUtils.secToDate(data.getLong(data.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)) * 1000, mContext.getString(R.string.record_date_format));

                // a new date starts a new section with its own header row
                if(before.equalsIgnoreCase(dateStr) == false){
                    section = (section + 1) % 2;
                    // When no row has failed, headerNum is the index this header takes in
                    // lineItems. For example, with three images on the first date, the second
                    // header gets 3 + 1 = 4, after a header and three images.
                    headerNum = position + headerCount;
                    headerCount ++;
                    lineItems.add(new LineItem(true, section, headerNum, dateStr, fileId, dateStr, uri, null, -1, null));
                    before = dateStr;
                }
                String displayName = data.getString(data.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                LineItem lineItem = new LineItem(false, section, headerNum, displayName, fileId, dateStr, uri, null, 2, path);
                // The content row records its own index in lineItems, which is lineItems.size()
                // just before it is added.
                lineItem.setPosition(lineItems.size());
                lineItem.setHeaderNum(headerCount);
                lineItems.add(lineItem);
            } catch (CursorIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            position++;
        }while (data.moveToNext());
        // Flags are added after the loop, one per entry with headers included, so isSelected
        // matches lineItems in length.
        for(LineItem li : lineItems){
            isSelected.add(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position){
        if(lineItems.get(position).isHeader){
            return VIEW_TYPE_HEADER;
        }else{
            return VIEW_TYPE_CONTENT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types share ContentVH. Header layouts lack the image views, which is why its
        // constructor null-checks them. Any other view type returns null, but getItemViewType only
        // ever returns these two.
        switch(viewType){
            case VIEW_TYPE_CONTENT:
                return new ContentVH(LayoutInflater.from(mContext).inflate(R.layout.layout_content_image_item, parent, false));
            case VIEW_TYPE_HEADER:
                return new ContentVH(LayoutInflater.from(mContext).inflate(R.layout.layout_content_header_item, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentVH vh = (ContentVH) holder;
        switch(getItemViewType(position)){
            case VIEW_TYPE_CONTENT:
                // Fixes the content cell's height to gridWidth on every bind.
                vh.itemView.getLayoutParams().height = (int) gridWidth;
                // Glide loads the thumbnail asynchronously from the row's MediaStore uri into the
                // image view.
                Glide.with(mContext).loadFromMediaStore(lineItems.get(position).uri)
                        .into(vh.contentIV);
                // A selected item shows the "on" check icon and the cover view; an unselected one
                // shows the "off" icon and hides the cover.
                if(isSelected.get(position)){
                    vh.checkIV.setImageResource(R.drawable.ic_album_check_on);
                    vh.coverV.setVisibility(View.VISIBLE);
                }else{
                    vh.checkIV.setImageResource(R.drawable.ic_album_check_off);
                    vh.coverV.setVisibility(View.GONE);
                }
                break;
            case VIEW_TYPE_HEADER:
                vh.dateTV.setText(lineItems.get(position).date);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return lineItems.size();
    }

    /**
     * One holder class serves both row types, and listeners are attached only to the views the
     * inflated layout actually has.
     */
    private class ContentVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView contentIV;
        public ImageView checkIV;
        public ImageView showBigIV;
        public TextView dateTV;
        public View coverV;

        public ContentVH(View view) {
            super(view);
            contentIV = view.findViewById(R.id.content);
            checkIV = view.findViewById(R.id.check);
            showBigIV = view.findViewById(R.id.show_big);
            dateTV = view.findViewById(R.id.date);
            coverV = view.findViewById(R.id.cover);
            if(contentIV != null) {
                contentIV.setOnClickListener(this);
            }
            if(checkIV != null) {
                checkIV.setOnClickListener(this);
            }
            if(showBigIV != null) {
                showBigIV.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION while the list lays out again after the last change.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            switch(view.getId()){
                case R.id.content:
                case R.id.check:
                    // Flips the tapped row's flag, reports the new state to the listener, then
                    // redraws the whole list.
                    if(isSelected.get(getAdapterPosition())){
                        isSelected.set(getAdapterPosition(), false);
                        if(selectContentListener != null){
                            selectContentListener.onDeSelectContent(lineItems.get(getAdapterPosition()));
                        }
                    }else{
                        isSelected.set(getAdapterPosition(), true);
                        if(selectContentListener != null){
                            selectContentListener.onSelectContent(lineItems.get(getAdapterPosition()));
                        }
                    }
                    notifyDataSetChanged();
                    break;
                case R.id.show_big:
                    // Opens the preview using the tapped row's type and file path.
                    mContext.startActivity(PreviewActivity.newIntent(mContext, lineItems.get(getAdapterPosition()).type, lineItems.get(getAdapterPosition()).path));
                    break;
            }
        }
    }
}
