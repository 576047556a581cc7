/*
 * Shows one tab of the content picker: a MediaStore list of videos, non-GIF images or PDFs, chosen
 * by the type stored in the fragment arguments. onViewCreated queries the content resolver newest
 * first, copies the rows into the matching adapter, marks the items the host activity already
 * holds as selected, and then shows either the list or the empty view. Videos and images are laid
 * out in a four-column grid in which header rows span the full width, while PDFs use a plain
 * vertical list. The host activity must be a SelectRecordingContentActivity, which also acts as
 * the adapters' selection listener and can call setDeSelectedData to clear a check mark from
 * outside.
 */
package obsanor.vcamp.vkinny.SelectRecordingContent;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import obsanor.vcamp.vkinny.Common.BaseFragment;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.recyclerView.GridSpacingItemDecoration;
import obsanor.vcamp.vkinny.model.LineItem;

import java.util.ArrayList;

public class ContentFragment extends BaseFragment {

    private View emptyV;
    private RecyclerView recyclerView;

    private static final String ARG_TYPE = "ARG_TYPE";
    private static final String ARG_LINE_ITEMS = "ARG_LINE_ITEMS";

    /**
     * One adapter per media type, but only the one matching this fragment's ARG_TYPE is ever
     * assigned, and that happens in onViewCreated.
     */
    private VideoAdapter videoAdapter;
    private ImageAdapter imageAdapter;
    private PdfAdapter pdfAdapter;
    /**
     * Values for ARG_TYPE. Both onViewCreated and setDeSelectedData switch on them, so any other
     * value fills nothing, leaves the views as inflated and deselects nothing.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_PDF = 2;

    /**
     * The type is stored boxed as a Serializable Integer, and Bundle.getInt in onViewCreated still
     * reads it back as an int.
     */
    public static ContentFragment getInstance(int type){
        ContentFragment contentFragment = new ContentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_TYPE, type);
        contentFragment.setArguments(bundle);
        return contentFragment;
    }

    /**
     * Same as the other factory, but it also stores the given items as a parcelable list under
     * ARG_LINE_ITEMS, which the compiler only allows because LineItem is Parcelable.
     */
    public static ContentFragment getInstance(int type, ArrayList<LineItem> lineItems){
        ContentFragment contentFragment = new ContentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_TYPE, type);
        bundle.putParcelableArrayList(ARG_LINE_ITEMS, lineItems);
        contentFragment.setArguments(bundle);
        return contentFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only finds the two views here. Filling them waits for onViewCreated, where the activity
        // and its current selection are available.
        View view = inflater.inflate(R.layout.fragment_content, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        emptyV = view.findViewById(R.id.empty);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The cast requires the host to be SelectRecordingContentActivity. Its selection is read
        // once here so that items it already holds start out checked in whichever adapter is built
        // below.
        ArrayList<LineItem> selected = ((SelectRecordingContentActivity) getActivity()).getSelected();
        Cursor cursor = null;
        switch(getArguments().getInt(ARG_TYPE)){
            case TYPE_VIDEO:
            {
                String[] projection = {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.VideoColumns.SIZE,
                        MediaStore.Video.VideoColumns.DURATION,
                        MediaStore.Video.VideoColumns.ALBUM,
                        MediaStore.Video.Media.DATE_MODIFIED
                };
                // Sorting by DATE_MODIFIED descending puts the newest video first.
                cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " COLLATE LOCALIZED DESC");
                // Unlike the image and PDF adapters, the video adapter is created before the row
                // check, so it exists for setDeSelectedData even when the list is empty.
                videoAdapter = new VideoAdapter(getActivity(), ((SelectRecordingContentActivity) getActivity()));
                // A null cursor and an empty one both end in the empty view, with no adapter data
                // set.
                if(cursor != null && cursor.getCount() > 0) {
                    hideEmpty();
                    videoAdapter.setData(cursor);
                    videoAdapter.setSelected(selected);
                    final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    // The spacing decoration is given the same four columns as the layout manager,
                    // plus a gap of 2 dip.
                    recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, (int) VkinnyUtils.dipToPixels(getActivity(), 2), false));
                    recyclerView.setAdapter(videoAdapter);
                    // Header rows get all four spans, so each header sits alone on its own line;
                    // every other row takes a single cell.
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return videoAdapter.isHeader(position) ? gridLayoutManager.getSpanCount() : 1;
                        }
                    });
                }else{
                    showEmpty();
                }
            }
            break;
            case TYPE_IMAGE:
            {
                String[] projection = {
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.SIZE,
                        MediaStore.Images.ImageColumns.WIDTH,
                        MediaStore.Images.ImageColumns.HEIGHT,
                        MediaStore.Images.Media.DATE_MODIFIED,
                        MediaStore.Images.Media.MIME_TYPE
                };
                // Used with the "!=?" selection below, this excludes rows whose MIME type is the
                // one MimeTypeMap gives for the gif extension.
                String[] selectionArgs = {MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif")};
                // Newest first by DATE_MODIFIED. ImageAdapter starts a new header whenever the
                // formatted date changes from the previous row, so this ordering is what keeps
                // each date's images together under a single header.
                cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.MIME_TYPE + "!=?", selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " COLLATE LOCALIZED DESC");
                if(cursor != null && cursor.getCount() > 0){
                    hideEmpty();
                    imageAdapter = new ImageAdapter(getActivity(), ((SelectRecordingContentActivity) getActivity()));
                    imageAdapter.setData(cursor);
                    imageAdapter.setSelected(selected);
                    final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, (int) VkinnyUtils.dipToPixels(getActivity(), 2), false));
                    recyclerView.setAdapter(imageAdapter);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return imageAdapter.isHeader(position) ? gridLayoutManager.getSpanCount() : 1;
                        }
                    });
                }else{
                    showEmpty();
                }
            }
            break;
            case TYPE_PDF:
            {
                String[] projection = {
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.DISPLAY_NAME,
                        MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.MIME_TYPE,
                        MediaStore.Files.FileColumns.DATE_MODIFIED,
                        MediaStore.Files.FileColumns.TITLE
                };
                // Keeps only rows whose MIME type equals the one MimeTypeMap gives for the pdf
                // extension, searched across the whole external Files table rather than one media
                // collection.
                String[] selectionArgs = {MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf")};
                cursor = getActivity().getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, MediaStore.Files.FileColumns.MIME_TYPE + "=?", selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " COLLATE LOCALIZED DESC");
                if(cursor != null && cursor.getCount() > 0){
                    hideEmpty();
                    pdfAdapter = new PdfAdapter(getActivity(), ((SelectRecordingContentActivity) getActivity()));
                    pdfAdapter.setData(cursor);
                    pdfAdapter.setSelected(selected);
                    // PDFs get a single-column list with no header rows, so no span lookup or
                    // spacing decoration is set.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(pdfAdapter);
                }else{
                    showEmpty();
                }
            }
            break;
        }
        // Closing after setData is fine because each adapter copies the values it needs into its
        // own list. The cursor is closed on both the filled path and the empty path.
        if(cursor != null)
            cursor.close();
    }

    /**
     * Clears the check mark of the item equal to lineItem in this tab's adapter. The adapter for
     * this type must already exist, so call this only after onViewCreated has created it.
     */
    public void setDeSelectedData(LineItem lineItem){
        switch(getArguments().getInt(ARG_TYPE)){
            case TYPE_VIDEO:
                videoAdapter.deselect(lineItem);
                break;
            case TYPE_IMAGE:
                imageAdapter.deselect(lineItem);
                break;
            case TYPE_PDF:
                pdfAdapter.deselect(lineItem);
                break;
        }
    }

    /**
     * Exactly one of the list and the empty view is visible at a time; showEmpty and hideEmpty
     * always switch both together.
     */
    private void showEmpty(){
        recyclerView.setVisibility(View.GONE);
        emptyV.setVisibility(View.VISIBLE);
    }

    private void hideEmpty(){
        recyclerView.setVisibility(View.VISIBLE);
        emptyV.setVisibility(View.GONE);
    }
}
