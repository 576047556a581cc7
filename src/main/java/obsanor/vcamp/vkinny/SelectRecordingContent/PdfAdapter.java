/*
 * Builds a plain list of PDF files from a MediaStore Files cursor and lets the user check and
 * uncheck them. setData reads each row, opens the file with PdfiumCore to read its page count, and
 * keeps only files that open and have at least one page. lineItems and isSelected grow together,
 * so flag i always belongs to item i. setSelected and deselect adjust flags from outside, taps on
 * the name or the check toggle a flag and report it to SelectContentListener, and the preview
 * button opens PreviewActivity. There are no header rows and no date grouping.
 */
package obsanor.vcamp.vkinny.SelectRecordingContent;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import obsanor.vcamp.vkinny.Preview.PreviewActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.DLog;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.model.LineItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PdfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Appended to the title when a row has no display name, so that the shown name still ends in
     * .pdf.
     */
    private static final String PDF_SUFFIX = ".pdf";
    private Context mContext;
    private SelectContentListener selectContentListener;
    private ArrayList<LineItem> lineItems;
    /**
     * Parallel to lineItems: index i holds the check state of lineItems[i].
     */
    private ArrayList<Boolean> isSelected;

    //pdf
    private ParcelFileDescriptor mFileDescriptor;
    private PdfRenderer mPdfRenderer;

    public PdfAdapter(Context context, SelectContentListener selectContentListener){
        mContext = context;
        lineItems = new ArrayList<>();
        isSelected = new ArrayList<>();
        this.selectContentListener = selectContentListener;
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
     * A null cursor is ignored and the old list stays. Otherwise the list is rebuilt from the
     * first row, opening and parsing one file per row on the calling thread, which is the UI
     * thread when called from ContentFragment.onViewCreated.
     */
    public void setData(Cursor data){
        if(data != null) {
            lineItems.clear();
            isSelected.clear();
            data.moveToFirst();
            do{
                try {
                    String fileId = data.getString(data.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileId);
                    // DATE_MODIFIED is in seconds, so it is scaled to milliseconds before
                    // formatting.
                    String dateStr = VkinnyUtils.secToDate(data.getLong(data.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)) * 1000, mContext.getString(R.string.record_date_format));
                    String path = data.getString(data.getColumnIndex(MediaStore.Video.Media.DATA));
                    String displayName = data.getString(data.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    // A row with no DISPLAY_NAME falls back to its trimmed TITLE plus .pdf. If
                    // TITLE is also null, trim throws NullPointerException, and the outer catch
                    // drops the row.
                    if (displayName == null) {
                        displayName = data.getString(data.getColumnIndex(MediaStore.MediaColumns.TITLE)).trim() + PDF_SUFFIX;
                    }
                    DLog.e("ddd", "displayname : " + displayName);
                    LineItem lineItem = new LineItem(false, -1, 0, displayName, fileId, dateStr, uri, null, 3, path);
                    // Records the index the item will take if it is kept, since kept items are
                    // always appended at the end of lineItems.
                    lineItem.setPosition(lineItems.size());
                    try {
                        // only files whose page count can be read are listed
                        int page = -1;
                        try {
                            // A missing file leaves page at -1, which keeps the row out of the
                            // list. A null path makes new File throw NullPointerException, which
                            // the catch further down handles.
                            File file = new File(path);
                            if (file.exists()) {
                                // The descriptor is opened read-only and closed after the page
                                // count is read, or when the document can't be opened.
                                ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                                if (fileDescriptor != null) {
                                    try {
                                        // A fresh PdfiumCore is made for each file, and the
                                        // document is closed before the finally block closes the
                                        // descriptor.
                                        PdfiumCore pdfiumCore = new PdfiumCore(mContext);
                                        PdfDocument pdfDocument = pdfiumCore.newDocument(fileDescriptor);
                                        page = pdfiumCore.getPageCount(pdfDocument);
                                        pdfiumCore.closeDocument(pdfDocument);
                                    } finally {
                                        fileDescriptor.close();
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Only a positive page count keeps the row: page stays -1 for a missing
                        // file or after an IOException, and a zero-page document is dropped too.
                        // The flag is added in the same step so both lists keep equal length.
                        if (page > 0) {
                            lineItem.setPageCount(page);
                            DLog.e("ddd", "cache path : " + lineItem.path);
                            lineItems.add(lineItem);
                            isSelected.add(false);
                        }
                    } catch (SecurityException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }catch (CursorIndexOutOfBoundsException | NullPointerException e){
                    e.printStackTrace();
                }
            }while(data.moveToNext());
            // Only one full redraw is triggered, after every row has been read.
            notifyDataSetChanged();
        }
    }

    private int getPageCount(String path, String fileId, String defaultPageCount){
        try {
            int page = -1;
            File file = new File(path);
            if(file.exists() == false){
                return page;
            }
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            if(mFileDescriptor != null) {
                mPdfRenderer = new PdfRenderer(mFileDescriptor);
            }
            page = mPdfRenderer.getPageCount();
            return page;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, since the list has no header rows.
        return new ContentPdfVH(LayoutInflater.from(mContext).inflate(R.layout.layout_content_pdf_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentPdfVH vh = (ContentPdfVH)holder;
        vh.contentTV.setText(lineItems.get(position).displayname);
        // The divider under the last row spans the full width, while every other row's divider
        // starts 46 dip in.
        if(position == lineItems.size() - 1){
            ((RelativeLayout.LayoutParams) vh.partition.getLayoutParams()).leftMargin = 0;
        }else{
            ((RelativeLayout.LayoutParams) vh.partition.getLayoutParams()).leftMargin = (int) VkinnyUtils.dipToPixels(mContext, 46);
        }
        // The check icon shows the row's current flag from isSelected.
        if(isSelected.get(position)){
            vh.checkIV.setImageResource(R.drawable.ic_list_check_on);
        }else{
            vh.checkIV.setImageResource(R.drawable.ic_list_check_off);
        }
    }

    @Override
    public int getItemCount() {
        return lineItems.size();
    }

    /**
     * Listeners are attached without null checks, so the item layout must contain the content,
     * check and show_big views.
     */
    private class ContentPdfVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView contentTV;
        public ImageView checkIV;
        public ImageView showBigIV;
        public View partition;

        public ContentPdfVH(View view) {
            super(view);
            contentTV = view.findViewById(R.id.content);
            // Keeping the name view selected lets a marquee ellipsize scroll a long name, if the
            // layout sets one.
            contentTV.setSelected(true);
            checkIV = view.findViewById(R.id.check);
            showBigIV = view.findViewById(R.id.show_big);
            partition = view.findViewById(R.id.partition);
            contentTV.setOnClickListener(this);
            checkIV.setOnClickListener(this);
            showBigIV.setOnClickListener(this);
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
