/*
 * Shows one recorded item inside a pager page, picked by lineItem.type: 2 is an image loaded with
 * Glide, 3 is a PDF rendered one page at a time through Pdfium into the ImageView, and 1 is a
 * video played with ExoPlayer, all inside a zoomable frame with a DrawingView overlay.
 * onViewCreated reads the arguments written by getInstance and sets up the matching view. For
 * video, onResume then builds the player through initializePlayer, and onPause or onStop releases
 * it, keeping the window and position in the resume fields and in the saved-state bundle. When the
 * page leaves view, video is paused and the drawing bitmap is handed to RecordingActivity under
 * this page's position. The host drives PDF paging, the drawing settings and the FragmentLifecycle
 * callbacks.
 */
package obsanor.vcamp.vkinny.Record;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.DLog;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.videoPlayer.CustomExoPlayerView;
import obsanor.vcamp.vkinny.Utils.videoPlayer.EventLogger;
import obsanor.vcamp.vkinny.Utils.videoPlayer.TrackSelectionHelper;
import obsanor.vcamp.vkinny.Utils.widget.DrawingView;
import obsanor.vcamp.vkinny.Utils.widget.ZoomFrameLayout;
import obsanor.vcamp.vkinny.VkinnyApplication;
import obsanor.vcamp.vkinny.model.LineItem;

import java.io.File;
import java.io.IOException;

public class RecordContentFragment extends Fragment implements FragmentLifecycle {
    /**
     * Argument keys written by getInstance and read back in onViewCreated.
     */
    private static final String EXTRA_LINE_ITEM = "EXTRA_LINE_ITEM";
    private static final String EXTRA_FRAGMENT_POSITION = "EXTRA_FRAGMENT_POSITION";

    /**
     * Saved-state key for the PDF page index, written in onSaveInstanceState and read in
     * onViewCreated.
     */
    private static final String STATE_CURRENT_PAGE_INDEX = "STATE_CURRENT_PAGE_INDEX";
    private static final String STATE_CURRENT_IMAGE_STATE = "STATE_CURRENT_IMAGE_STATE";
    private static final String STATE_CURRENT_BITMAP = "STATE_CURRENT_BITMAP";


    private ZoomFrameLayout zoomFrameLayout;
    private DrawingView drawingV;
    private CustomExoPlayerView mVideoView;
    private ImageView mImageView;

    /**
     * Stays -1 until onViewCreated reads the position argument. setUserVisibleHint does nothing
     * while it is -1, because the pager can call that method before the view and lineItem exist.
     */
    private int fragmentPosition = -1;

    // Pdf rendering
    private ParcelFileDescriptor mFileDescriptor;
    private PdfRenderer mPdfRenderer;
    private PdfRenderer.Page mCurrentPage;

    /**
     * pageCount is refreshed by openPdf on every render. mPageIndex is the zero-based page on
     * screen, kept between 0 and pageCount - 1 by pdfNextPage and pdfPrevPage.
     */
    private int pageCount;
    private int mPageIndex;


    /**
     * Read from the arguments in onViewCreated. Its type selects the branch in every lifecycle
     * method, and its path is a file path for PDFs and a URI string for video.
     */
    private LineItem lineItem;




    //video player
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private static final String STATE_CURRENT_VIDEO_POSITION = "STATE_CURRENT_VIDEO_POSITION";
    /**
     * Both keys are written together in onSaveInstanceState; onViewCreated checks only the window
     * key before reading both.
     */
    private static final String STATE_CURRENT_RESUME_WINDOW = "STATE_CURRENT_RESUME_WINDOW";
    private static final String STATE_CURRENT_RESUME_POSITION = "STATE_CURRENT_RESUME_POSITION";

    /**
     * Created in onViewCreated for video items, so it exists before onResume calls
     * initializePlayer and buildMediaSource uses it.
     */
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Main-thread handler on which media source events are delivered to eventLogger.
     */
    private Handler mainHandler;
    private SimpleExoPlayer player;

    private DrmSessionManager drmSessionManager = null;
    private DefaultTrackSelector trackSelector;
    private TrackSelectionHelper trackSelectionHelper;

    /**
     * True when the media source must be prepared again. It is set on restore, on player errors
     * and while the storage permission is pending, and cleared once prepare is called.
     */
    private boolean needRetrySource;
    /**
     * Play-when-ready value given to a newly built player. releasePlayer copies it from the old
     * player, so a rebuilt player carries on in the same play or pause state.
     */
    private boolean shouldAutoPlay;
    /**
     * C.INDEX_UNSET and C.TIME_UNSET mean no saved position. Otherwise initializePlayer seeks here
     * before preparing.
     */
    private int resumeWindow;
    private long resumePosition;
    /**
     * Compared by reference in onTracksChanged, so each new track group array is handled once. It
     * is reset to null whenever a player is built.
     */
    private TrackGroupArray lastSeenTrackGroupArray;
    private EventLogger eventLogger;

    /**
     * True until onResume first builds the player or onResumeFragment first applies
     * shouldAutoPlay. Not related to the isFirst() method, which reports the PDF page.
     */
    private boolean isFirst = true;

    /**
     * Public no-argument constructor, so the framework can recreate the fragment; the content
     * comes only from the arguments.
     */
    public RecordContentFragment(){}

    /**
     * Packs the item and its pager position into the argument bundle, which the framework keeps
     * when it recreates the fragment.
     */
    public static RecordContentFragment getInstance(LineItem lineItem, int position) {
        RecordContentFragment recordContentFragment = new RecordContentFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_LINE_ITEM, lineItem);
        bundle.putInt(EXTRA_FRAGMENT_POSITION, position);
        recordContentFragment.setArguments(bundle);

        return recordContentFragment;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // A position above -1 means onViewCreated has run, so lineItem and drawingV are set.
        if(fragmentPosition > -1 && !isVisibleToUser){
            if(lineItem.type ==  1 && mVideoView != null && player != null)
                player.setPlayWhenReady(false);

            // Hands the current drawing to the activity under this page's position, so the
            // activity holds the latest annotations for every page that has left view.
            if (getActivity() != null)
                ((RecordingActivity) getActivity()).setCanvasBitmaps(getCanvasBitmap(), fragmentPosition);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        // drawingV is set in onViewCreated, so this assumes the view was created.
        drawingV.onDestroy();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Up to API 23 a paused activity is not visible, so the player is released here. From API
        // 24 a paused activity can stay visible in multi-window mode, so release waits for onStop.
        if(lineItem.type == 1){
            DLog.i("ddd", "onPause fragmentPosition="+fragmentPosition);
            if (mVideoView != null && player != null)
                player.setPlayWhenReady(false);
            if (Util.SDK_INT <= 23) {
                releasePlayer();
            }
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // The API 24 and higher half of the release split in onPause, so the player is released
        // exactly once per stop on any version.
        if(lineItem.type == 1){
            if (Util.SDK_INT > 23) {
                releasePlayer();
            }
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        if(lineItem.type == 1) {
            DLog.i("ddd", "onViewCreated fragmentPosition=" + fragmentPosition+" "+isFirst);

            // The player is null after releasePlayer, so a resume after onPause or onStop builds
            // it again, and a source left waiting (for the storage permission) is prepared now.
            // Otherwise the existing player is kept and only the controls are shown.
            if(isFirst || player == null || needRetrySource){
                initializePlayer();
                isFirst = false;
            } else {
                if(mVideoView != null){
                    mVideoView.getController().show();
                }
            }
        }
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record_content, container, false);
    }

    /**
     * Runs before onResume, so everything initializePlayer needs (lineItem, mVideoView, the
     * handler and the data source factory) is ready when the player is built.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentPosition = getArguments().getInt(EXTRA_FRAGMENT_POSITION, -1);
        DLog.i("ddd", "onViewCreated fragmentPosition="+fragmentPosition);

        zoomFrameLayout = view.findViewById(R.id.content_layout);
        DLog.i("ddd", "zoomFrameLayout width="+(VkinnyUtils.getWidth(getActivity()) - (int)VkinnyUtils.dipToPixels(getActivity(), 130)));
        DLog.i("ddd", "zoomFrameLayout height="+(VkinnyUtils.getHeight(getActivity()) - (int)VkinnyUtils.dipToPixels(getActivity(), 50)));

        // The frame is the VkinnyUtils screen width less 130 dp converted to pixels, by the screen
        // height less 50 dp. For example, if those conversions give 260 and 100 on a 1920 by 1080
        // screen, the frame is 1660 by 980.
        zoomFrameLayout.getLayoutParams().width = VkinnyUtils.getWidth(getActivity()) - (int)VkinnyUtils.dipToPixels(getActivity(), 130);
        zoomFrameLayout.getLayoutParams().height = VkinnyUtils.getHeight(getActivity()) - (int)VkinnyUtils.dipToPixels(getActivity(), 50);

        drawingV = view.findViewById(R.id.drawing);
        // The drawing overlay starts disabled. The host enables drawing through setIsDrawable.
        drawingV.setEnabled(false);

        mVideoView = view.findViewById(R.id.video);
        mImageView = view.findViewById(R.id.image);

        // If the item is null, no branch runs, the views keep their layout state, and lifecycle
        // methods that read lineItem.type would fail.
        lineItem = getArguments().getParcelable(EXTRA_LINE_ITEM);
        if(lineItem != null) {
            switch (lineItem.type) {

                // image
                case 2:
                    mVideoView.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);

                    // Glide loads straight from the stored path into the image view. The frame is
                    // made movable so the user can pan the picture.
                    Glide.with(getActivity()).load(lineItem.path).into(mImageView);
                    setIsMovable(true);
                    break;

                // pdf
                case 3:
                    mVideoView.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);

                    // Starts at page 0 and takes the saved index on recreation, so the same page
                    // is shown again.
                    mPageIndex = 0;
                    if (savedInstanceState != null)
                        mPageIndex = savedInstanceState.getInt(STATE_CURRENT_PAGE_INDEX, 0);

                    // An IOException from opening the file is only logged, which leaves the image
                    // view empty.
                    try {
                        openPdf(mPageIndex);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    setIsMovable(true);
                    break;

                // video
                case 1:
                    mImageView.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.VISIBLE);
                    mVideoView.setPageType(VkinnyDefine.DEVICE_VIDEO);
                    // On restore with a saved window, the position is reloaded and a re-prepare is
                    // forced. Autoplay is switched on only if this instance has already built its
                    // player once (isFirst false); a brand-new instance keeps shouldAutoPlay
                    // false.
                    if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CURRENT_RESUME_WINDOW)) {
                        resumeWindow = savedInstanceState.getInt(STATE_CURRENT_RESUME_WINDOW, C.INDEX_UNSET);
                        resumePosition = savedInstanceState.getLong(STATE_CURRENT_RESUME_POSITION, C.TIME_UNSET);
                        needRetrySource = true;

                        if(!isFirst)
                            shouldAutoPlay = true;

                    } else {
                        // Fresh start: the player is prepared paused from the start, and
                        // onResumeFragment later decides whether to play.
                        shouldAutoPlay = false;
                        clearResumePosition();
                    }

                    mainHandler = new Handler();
                    // Uses the bandwidth meter for the main data source; only the SmoothStreaming
                    // manifest loader in buildMediaSource gets a factory without it.
                    mediaDataSourceFactory = buildDataSourceFactory(true);

                    mVideoView.disableOrientationDetect();
                    break;
            }
        }
    }


    /**
     * Opens the file again on every call and renders only page index, into a new bitmap as wide as
     * the display. The bitmap's height comes from VkinnyUtils.getRatioValue, given the page's
     * width and height in points and the target width. The bitmap goes into mImageView, then the
     * document and descriptor are closed. A missing file returns without change, so the previous
     * page stays on screen and pageCount is not updated.
     */
    private void openPdf(int index) throws IOException {

        File file = new File(lineItem.path);
        if (!file.exists()) {
            return;
        }

        ParcelFileDescriptor input = null;
        input = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

        PdfiumCore pdfiumCore = new PdfiumCore(getActivity());
        PdfDocument pdfDocument = pdfiumCore.newDocument(input);

        // Updated on every call, since pdfNextPage and isLast rely on it.
        pageCount = pdfiumCore.getPageCount(pdfDocument);

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        // The page must be opened in Pdfium before its size can be read or it can be rendered.
        pdfiumCore.openPage(pdfDocument, index);
        Bitmap inputbitmap = null;

         int w = pdfiumCore.getPageWidthPoint(pdfDocument, index);
        int h = pdfiumCore.getPageHeightPoint(pdfDocument, index);


        inputbitmap = Bitmap.createBitmap(width, VkinnyUtils.getRatioValue(w, h, width), Bitmap.Config.RGB_565);

        Bitmap newBitmap = Bitmap.createBitmap(inputbitmap.getWidth(), inputbitmap.getHeight(), inputbitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(inputbitmap, 0f, 0f, null);

        // Renders at the origin with the full bitmap size, so the page fills the whole bitmap.
        pdfiumCore.renderPageBitmap(pdfDocument, newBitmap, index, 0, 0,
                newBitmap.getWidth(), newBitmap.getHeight());

        mImageView.setImageBitmap(newBitmap);

        // Nothing stays open between pages; the next page call opens the file again.
        pdfiumCore.closeDocument(pdfDocument);
        input.close();
    }

    /**
     * Advances only if a later page exists and returns whether the page changed. For example, with
     * pageCount 5, index 3 moves to 4 and returns true, and index 4 returns false.
     */
    public boolean pdfNextPage(){
        try{
            if((pageCount - 1) > mPageIndex) {
                mPageIndex++;
                openPdf(mPageIndex);
                return true;
            }
        } catch (IOException e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Goes back only from index 1 or higher and returns whether the page changed; at page 0 it
     * returns false.
     */
    public boolean  pdfPrevPage(){
        try{
            if(mPageIndex > 0) {
                mPageIndex--;
                openPdf(mPageIndex);
                return true;
            }
        } catch (IOException e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * True on page 0, which is also the value for non-PDF items, because mPageIndex then stays 0.
     */
    public boolean isFirst(){
        if(mPageIndex == 0)
            return true;
        else
            return false;
    }

    /**
     * If no PDF has been opened, pageCount is 0, so the target is -1 and this returns false.
     */
    public boolean isLast(){
        if(mPageIndex == (pageCount - 1))
            return true;
        else
            return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Images save nothing, since onViewCreated reloads them from the path.
        switch(lineItem.type){
            case 2:
                break;

            case 3:
                // The page shown through openPdf is saved, so restore returns to it.
                outState.putInt(STATE_CURRENT_PAGE_INDEX, mPageIndex);

                break;

            case 1:
                // Both keys are written together; restore checks only the window key. A player
                // released already left its position in the resume fields.
                if(mVideoView != null && player != null) {
                    outState.putInt(STATE_CURRENT_RESUME_WINDOW, player.getCurrentWindowIndex());
                    outState.putLong(STATE_CURRENT_RESUME_POSITION, player.getCurrentPosition());
                } else if (resumeWindow != C.INDEX_UNSET) {
                    outState.putInt(STATE_CURRENT_RESUME_WINDOW, resumeWindow);
                    outState.putLong(STATE_CURRENT_RESUME_POSITION, resumePosition);
                }
                break;
        }
    }

    private void openRenderer() throws IOException {

        File file = new File(lineItem.path);
        if (!file.exists()) {
            return;
        }

        mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

        if (mFileDescriptor != null) {
            mPdfRenderer = new PdfRenderer(mFileDescriptor);
        }

    }

    private void closeRenderer() throws IOException, IllegalStateException {
        if (null != mCurrentPage && mFileDescriptor != null) {
            mCurrentPage.close();
            mFileDescriptor.close();
            mPdfRenderer.close();
        }
    }

    private void showPage(int index) {
        if (mPdfRenderer == null || (mPdfRenderer != null && mPdfRenderer.getPageCount() <= index)) {
            return;
        }

        // Close the current page before opening another one.
        try {
            if (mCurrentPage != null) {
                mCurrentPage.close();
            }
        } catch (IllegalStateException e){
            e.printStackTrace();
        }

        mCurrentPage = mPdfRenderer.openPage(index);

        int width = getResources().getDisplayMetrics().widthPixels / 2;
        int height = getResources().getDisplayMetrics().heightPixels;

        Bitmap inputbitmap = Bitmap.createBitmap(width, VkinnyUtils.getRatioValue(mCurrentPage.getWidth(), mCurrentPage.getHeight(), width), Bitmap.Config.ARGB_8888);

        Bitmap newBitmap = Bitmap.createBitmap(inputbitmap.getWidth(), inputbitmap.getHeight(), inputbitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(inputbitmap, 0f, 0f, null);

        mCurrentPage.render(newBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        inputbitmap.recycle();

        mImageView.setImageBitmap(newBitmap);
    }

    /**
     * Works in two stages. It builds a player if none exists, then prepares the source if the
     * player is new or needRetrySource is set. It is called from onResume and from onPlayerError,
     * so an existing player can be reused and only re-prepared.
     */
    private void initializePlayer() {
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            trackSelectionHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);
            lastSeenTrackGroupArray = null;
            eventLogger = new EventLogger(trackSelector);

            // Extension renderers are turned off, so only the built-in decoders are used.
            player = new SimpleExoPlayer.Builder(getActivity(), new DefaultRenderersFactory(getActivity())
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)).setTrackSelector(trackSelector).build();

            player.addListener(new Player.EventListener(){
                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    // Compared by reference, so the same array passed again is skipped.
                    if (trackGroups != lastSeenTrackGroupArray) {
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                                trackSelector.getCurrentMappedTrackInfo();
                        if (mappedTrackInfo != null) {
                            mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO);
                            mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO);
                        }
                        lastSeenTrackGroupArray = trackGroups;
                    }
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    Log.d("d","loading ["+isLoading+"]");
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                // For a live stream that has fallen behind its window, the saved position is
                // dropped and the source is prepared again at the default position. Any other
                // error records the current position, so the next initializePlayer
                // (needRetrySource is true) resumes there.
                @Override
                public void onPlayerError(ExoPlaybackException e) {
                    needRetrySource = true;
                    if (isBehindLiveWindow(e)) {
                        clearResumePosition();
                        initializePlayer();
                    } else {
                        updateResumePosition();
                    }
                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {

                }
            });



            // Applied only when a new player is built; a reused player keeps its own play state.
            player.setPlayWhenReady(shouldAutoPlay);


            // The quality, scale and back controls are hidden before the player is attached to the
            // view.
            mVideoView.showControlQuality(false);
            mVideoView.showControlScale(false);
            mVideoView.showControlBackButton(false);

            mVideoView.setPlayer(player);

        }

        if (needNewPlayer || needRetrySource) {
            Uri loadUri = Uri.parse(lineItem.path);

            // The utility returns true when it has just requested the permission. The flag stays
            // set, so the next onResume (isFirst or needRetrySource true) prepares the source.
            if (Util.maybeRequestReadExternalStoragePermission(getActivity(), loadUri)) {
                // Storage permission is being requested; the source is prepared on the next call.
                needRetrySource = true;
                return;
            }

            // An empty override extension makes buildMediaSource infer the type from the URI
            // itself.
            MediaSource mediaSource = buildMediaSource(loadUri, "");
            boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;

            // The seek is done before prepare, and prepare is passed resetPosition false, so the
            // seek is kept. For example, window 0 at 12000 ms gives seekTo(0, 12000) followed by
            // prepare(source, false, false), and playback starts at 12 s. Without a saved
            // position, resetPosition is true and playback starts at the default position.
            if (haveResumePosition) {
                player.seekTo(resumeWindow, resumePosition);
                mVideoView.getController().show();
            }

            player.prepare(mediaSource, !haveResumePosition, false);
            needRetrySource = false;
        }
    }

    /**
     * Only source errors are checked. The whole cause chain is walked, because a
     * BehindLiveWindowException can be wrapped inside other exceptions.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }


    /**
     * Picks the source type from the URI extension: ".m3u8" gives HLS, and a plain local ".mp4"
     * file gives TYPE_OTHER and a progressive source. SmoothStreaming loads its manifest through a
     * second factory built without the bandwidth meter. DASH and any other type throw
     * IllegalStateException.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
                : Util.inferContentType("." + overrideExtension);
        switch (type) {
            case C.TYPE_SS:
                return withEventLogger(new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri)));
            case C.TYPE_HLS:
                return withEventLogger(new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri)));
            case C.TYPE_OTHER:
                return withEventLogger(new ProgressiveMediaSource.Factory(mediaDataSourceFactory,
                        new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri)));
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Needs eventLogger and mainHandler to be non-null, so it must only run after the player is
     * built and onViewCreated has run.
     */
    private MediaSource withEventLogger(MediaSource mediaSource) {
        mediaSource.addEventListener(mainHandler, eventLogger);
        return mediaSource;
    }

    /**
     * The application object builds the factory; the shared static bandwidth meter is passed only
     * when requested.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((VkinnyApplication) getActivity().getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }


    /**
     * Copies the play-when-ready state and position before release and then nulls the player. That
     * null is what makes onResume and initializePlayer build a new one. A null player makes this a
     * no-op.
     */
    private void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            updateResumePosition();

            player.release();
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
            eventLogger = null;
        }
    }


    /**
     * Needs a non-null player. An unseekable window stores C.TIME_UNSET, so the later seek goes to
     * the default position. A negative position is clamped to 0 (for example -40 becomes 0).
     */
    private void updateResumePosition() {
            resumeWindow = player.getCurrentWindowIndex();
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                    : C.TIME_UNSET;
    }


    public void setIsMovable(boolean isMovable){
        zoomFrameLayout.setMovable(isMovable);
    }

    public void setIsDrawable(boolean isDrawable){
        drawingV.setIsDrawable(isDrawable);
    }

    public void setBrushSize(int brushSize){
        drawingV.setBrushSize(brushSize);
    }

    public void setColor(String color){
        drawingV.setColor(color);
    }

    public void setErase(boolean isErase){
        drawingV.startNew();
    }

    /**
     * A null bitmap is ignored, so the current drawing is kept.
     */
    public void setCanvasBitmap(Bitmap bitmap){
        if(bitmap != null)
            drawingV.setCanvasBitmap(bitmap);
    }

    /**
     * Read by setUserVisibleHint to hand the drawing to RecordingActivity.
     */
    public Bitmap getCanvasBitmap(){
        return drawingV.getCanvasBitmap();
    }

    /**
     * Host-driven pause when the page is swiped away. The player is kept, so onResumeFragment can
     * continue without rebuilding it.
     */
    @Override
    public void onPauseFragment() {
        if(lineItem.type == 1) {
            if (mVideoView != null && player != null)
                player.setPlayWhenReady(false);
        }
    }

    /**
     * The first call with a ready player applies shouldAutoPlay once. Later calls, or calls before
     * the player exists, only show the controller.
     */
    @Override
    public void onResumeFragment() {
        if(lineItem.type == 1) {
            DLog.i("ddd", "current fragment position=" + getArguments().getInt(STATE_CURRENT_RESUME_POSITION) +" isFirst="+isFirst+" shouldAutoPlay="+shouldAutoPlay);

            if(isFirst && mVideoView != null && player != null) {
                isFirst = false;
                player.setPlayWhenReady(shouldAutoPlay);
            } else if(mVideoView != null) {
                mVideoView.getController().show();
            }
        }
    }
}
