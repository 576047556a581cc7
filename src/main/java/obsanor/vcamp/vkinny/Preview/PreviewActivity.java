/*
 * Shows one local file full screen as a video, an image or a single PDF page, picking the view
 * from an int type extra (1, 2 or 3) that newIntent stores with the file path. For PDFs, each page
 * change reopens the file and renders that page with Pdfium into a screen-wide bitmap, and the
 * previous and next buttons keep the page index within the page count. Images are shown zoomable
 * with EXIF orientation, and their zoom state survives recreation. Video uses an ExoPlayer built
 * in onResume and released in onPause or onStop depending on SDK level, with the window and
 * position carried across release and saved state. On image and PDF screens a tap toggles the
 * header, which hides itself 1.5 seconds after being shown.
 */
package obsanor.vcamp.vkinny.Preview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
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

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.DLog;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.videoPlayer.CustomExoPlayerView;
import obsanor.vcamp.vkinny.Utils.videoPlayer.EventLogger;
import obsanor.vcamp.vkinny.Utils.videoPlayer.TrackSelectionHelper;
import obsanor.vcamp.vkinny.Utils.widget.ButtonView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import obsanor.vcamp.vkinny.VkinnyApplication;

import java.io.File;
import java.io.IOException;

public class PreviewActivity extends BaseActivity {

    /**
     * Intent extra keys written by newIntent and read back in onCreate and in each lifecycle
     * method that branches on the content type.
     */
    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    private static final String EXTRA_PATH = "EXTRA_PATH";
    /**
     * Bundle keys for restore data: the PDF page index, the image view's zoom state, and the video
     * window and position. onSaveInstanceState writes only the keys for the current type.
     */
    private static final String STATE_CURRENT_PAGE_INDEX = "STATE_CURRENT_PAGE_INDEX";
    private static final String STATE_CURRENT_IMAGE_STATE = "STATE_CURRENT_IMAGE_STATE";
    private static final String STATE_CURRENT_RESUME_WINDOW = "STATE_CURRENT_RESUME_WINDOW";
    private static final String STATE_CURRENT_RESUME_POSITION = "STATE_CURRENT_RESUME_POSITION";

    /**
     * Path from EXTRA_PATH. It is opened directly as a File for PDFs, converted to a Uri through
     * VkinnyUtils for images, and parsed as a Uri for video.
     */
    private String filepath;
    /**
     * Text after the last slash of the path, shown as the header title and the video title.
     */
    private String filename;

    /**
     * Zero-based index of the PDF page on screen. It is restored from saved state before the first
     * render and then moves one step at a time through the previous and next buttons.
     */
    private int mPageIndex;
    // PDF 렌더링하기 위한 변수
    private SubsamplingScaleImageView mImageView, mPdfView;
    /**
     * Read only by the openRenderer, showPage and closeRenderer path; openPdf renders with Pdfium
     * instead.
     */
    private PdfRenderer mPdfRenderer;
    private PdfRenderer.Page mCurrentPage;
    /**
     * Descriptor of the open PDF, used by both rendering paths; openPdf closes it as soon as the
     * page bitmap is made.
     */
    private ParcelFileDescriptor mFileDescriptor;

    /**
     * Page count set by openPdf on every render. It stays 0 until a PDF has been opened.
     */
    private int pageCount;
    private ButtonView mButtonPrevious, mButtonNext;


    // video
    private DataSource.Factory mediaDataSourceFactory;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private TrackSelectionHelper trackSelectionHelper;
    private EventLogger eventLogger;
    private CustomExoPlayerView mVideoView;

    /**
     * One meter shared by all instances of the activity and handed to the application's data
     * source factory.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private DrmSessionManager drmSessionManager = null;

    /**
     * Created in the video branch of onCreate; media source events are delivered on it to the
     * event logger.
     */
    private Handler mainHandler;
    /**
     * Track groups from the last onTracksChanged. Set to null whenever a new player is built, so
     * the first track report is always handled.
     */
    private TrackGroupArray lastSeenTrackGroupArray;
    /**
     * Play-when-ready flag given to each new player. It is false on a fresh start, true after
     * restore, and otherwise whatever the released player had.
     */
    private boolean shouldAutoPlay;
    /**
     * Set when the media source must be prepared again: after restore, while a storage permission
     * request is pending, or after a player error. Cleared once prepare is called.
     */
    private boolean needRetrySource;

    /**
     * Window and position to seek to when the source is next prepared. C.INDEX_UNSET means start
     * from the default position, and a position of C.TIME_UNSET means the window's default
     * position.
     */
    private int resumeWindow;
    private long resumePosition;

    /**
     * Header bar holding the back button and file name. Taps toggle it for images and PDFs, and it
     * is hidden for video.
     */
    private RelativeLayout headerRL;


    /**
     * contentType must be 1 (video), 2 (image) or 3 (PDF); any other value matches no branch in
     * onCreate, so no content is set up.
     */
    public static Intent newIntent(Context context, int contentType, String path) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra(EXTRA_TYPE, contentType);
        intent.putExtra(EXTRA_PATH, path);
        return intent;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        int contentType = getIntent().getIntExtra(EXTRA_TYPE, 0);

        switch (contentType) {
            // image, pdf
            case 2:
            case 3:
                // Only ACTION_DOWN toggles the header, so one tap toggles it once even though the
                // tap also delivers move and up events. The event is always passed on to super, so
                // the image and PDF views still get their pan and zoom gestures.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (headerRL.getVisibility() == View.GONE) {
                        showTitle();
                    } else {
                        hideTitle();
                    }
                }
                break;
        }


        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        findViewById(R.id.header_back).setOnClickListener(onClickListener);

        mImageView = findViewById(R.id.image);
        mPdfView = findViewById(R.id.pdf);

        filepath = getIntent().getStringExtra(EXTRA_PATH);
        DLog.i("ddd", "filepath="+filepath);

        // For example, "/sdcard/Download/a.pdf" gives "a.pdf". With no slash, lastIndexOf returns
        // -1 and the whole path is used.
        filename = filepath.substring(filepath.lastIndexOf("/") + 1);
        TextView headerTitleTV = findViewById(R.id.header_title);
        headerTitleTV.setText(filename);

        headerRL = findViewById(R.id.header);


        int contentType = getIntent().getIntExtra(EXTRA_TYPE, 0);

        switch (contentType) {
            // pdf
            case 3:
                mPdfView.setVisibility(View.VISIBLE);


                // 저장된 페이지 데이터가 있는 경우
                if (savedInstanceState != null) {
                    // Defaults to page 0 when nothing was saved; openPdf below draws the saved
                    // page directly.
                    mPageIndex = savedInstanceState.getInt(STATE_CURRENT_PAGE_INDEX, 0);
                }

                findViewById(R.id.pdf_control_layout).setVisibility(View.VISIBLE);
                mButtonPrevious = findViewById(R.id.previous);
                mButtonNext = findViewById(R.id.next);
                mButtonPrevious.setOnClickListener(onClickListener);
                mButtonNext.setOnClickListener(onClickListener);

                // The buttons are assigned before this call because openPdf ends in updateUi,
                // which sets their enabled state.
                openPdf(mPageIndex);
                break;

            // image
            case 2:
                mImageView.setVisibility(View.VISIBLE);

                // 이전에 사용된 이미지 화면 크기를 그대로 유지한다.
                ImageViewState imageViewState = null;
                // Holds the zoom scale and center saved by onSaveInstanceState. It is null on a
                // first start, which lets the view choose its default fit.
                if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CURRENT_IMAGE_STATE)) {
                    imageViewState = (ImageViewState) savedInstanceState.getSerializable(STATE_CURRENT_IMAGE_STATE);
                }
                // EXIF orientation is applied so that photos taken rotated display upright.
                mImageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
                mImageView.setImage(ImageSource.uri(VkinnyUtils.getUriFromPath(this, filepath)), imageViewState);
                break;

            // video
            case 1:
                // The video view draws its own title and back button, so the activity header stays
                // hidden.
                headerRL.setVisibility(View.GONE);

                mVideoView = findViewById(R.id.video);
                mVideoView.setVisibility(View.VISIBLE);
                mVideoView.setPageType(VkinnyDefine.DEVICE_VIDEO);
                mVideoView.showControlQuality(false);
                mVideoView.showControlBackButton(true);
                mVideoView.showTitle(filename);

                // 이전 재생 데이터가 있는 경우
                if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CURRENT_RESUME_WINDOW)) {
                    resumeWindow = savedInstanceState.getInt(STATE_CURRENT_RESUME_WINDOW, C.INDEX_UNSET);
                    resumePosition = savedInstanceState.getLong(STATE_CURRENT_RESUME_POSITION, C.TIME_UNSET);
                    needRetrySource = true;
                    shouldAutoPlay = true;
                } else {
                    shouldAutoPlay = false;
                    clearResumePosition();
                }
                // Both must exist before onResume calls initializePlayer, because buildMediaSource
                // uses them.
                mainHandler = new Handler();
                mediaDataSourceFactory = buildDataSourceFactory(true);
                break;
        }
    }

    /**
     * Opens the file and a Pdfium document afresh for every page and closes both afterwards, so no
     * PDF handle stays open between page changes. If the file does not exist, nothing is drawn and
     * updateUi is not called.
     */
    private void openPdf(int pageIndex) {
        try {
            File file = new File(filepath);
            if (file.exists()) {
                mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

                PdfiumCore pdfiumCore = new PdfiumCore(this);
                PdfDocument pdfDocument = pdfiumCore.newDocument(mFileDescriptor);

                // Read on every call; updateUi and the next button compare mPageIndex against it.
                pageCount = pdfiumCore.getPageCount(pdfDocument);

                pdfiumCore.openPage(pdfDocument, pageIndex);

                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;

                // The bitmap is as wide as the screen. Its height comes from
                // VkinnyUtils.getRatioValue, given the page's width and height in points and the
                // screen width.
                Bitmap pageBitmapOrigin = Bitmap.createBitmap(width, VkinnyUtils.getRatioValue(pdfiumCore.getPageWidthPoint(pdfDocument, pageIndex),
                        pdfiumCore.getPageHeightPoint(pdfDocument, pageIndex),
                        width), Bitmap.Config.ARGB_8888);

                // A new ARGB_8888 bitmap is fully transparent, so drawing the blank origin over a
                // white fill leaves an opaque white page for Pdfium to render onto.
                Bitmap pageBitmap = Bitmap.createBitmap(pageBitmapOrigin.getWidth(), pageBitmapOrigin.getHeight(), pageBitmapOrigin.getConfig());
                Canvas canvas = new Canvas(pageBitmap);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(pageBitmapOrigin, 0, 0, null);

                // Renders the whole page, scaled to the full bitmap, from its top-left corner.
                pdfiumCore.renderPageBitmap(pdfDocument, pageBitmap, pageIndex, 0, 0, pageBitmap.getWidth(), pageBitmap.getHeight());

                mPdfView.setImage(ImageSource.bitmap(pageBitmap));

                // The document and descriptor are closed right after rendering; the view keeps its
                // own separate bitmap.
                pdfiumCore.closeDocument(pdfDocument);
                mFileDescriptor.close();
                updateUi();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The descriptor opened before the failure is closed too.
            try {
                if (mFileDescriptor != null) mFileDescriptor.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        // For video, initializePlayer runs on every resume. It keeps an existing player and
        // re-prepares the source only when needRetrySource is set.
        int contentType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        switch (contentType) {
            // video
            case 1:
                initializePlayer();
                break;
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Up to API 23 the player is released here and rebuilt in onResume. releasePlayer does
        // nothing without a player, so other content types pass through.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        int contentType = getIntent().getIntExtra(EXTRA_TYPE, 0);

        // video
        if (contentType == 1) {
            // From API 24 the release happens on stop instead of pause, matching the SDK check in
            // onPause so each pause and stop cycle releases the player once.
            if (Util.SDK_INT > 23) {
                releasePlayer();
            }
        }

        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        int contentType = getIntent().getIntExtra(EXTRA_TYPE, 0);

        switch (contentType) {
            default:
                break;
            // video
            case 1:
                // Position is read from the player while one exists. If the player was already
                // released, the position it kept on release is stored; with none, nothing is
                // written, and onCreate takes the no-resume branch on restore.
                if (mVideoView != null && player != null) {
                    outState.putInt(STATE_CURRENT_RESUME_WINDOW, player.getCurrentWindowIndex());
                    outState.putLong(STATE_CURRENT_RESUME_POSITION, player.getCurrentPosition());
                } else if (resumeWindow != C.INDEX_UNSET) {
                    outState.putInt(STATE_CURRENT_RESUME_WINDOW, resumeWindow);
                    outState.putLong(STATE_CURRENT_RESUME_POSITION, resumePosition);
                }
                break;
            // pdf
            case 3:
                // Only the index is saved, not the bitmap; onCreate renders that page again.
                outState.putInt(STATE_CURRENT_PAGE_INDEX, mPageIndex);
                break;
            // image
            case 2:
                // Stores the current zoom scale and center, which onCreate hands back to setImage.
                outState.putSerializable(STATE_CURRENT_IMAGE_STATE, mImageView.getState());
                break;
        }
    }


    // PDF 렌더링을 위한 페이지 조작 함수
    private void openRenderer() throws IOException {
        // Opens the file read-only and wraps it in a PdfRenderer. A missing file leaves both
        // fields as they were.
        File file = new File(filepath);
        if (file.exists()) {
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            if (mFileDescriptor != null) {
                mPdfRenderer = new PdfRenderer(mFileDescriptor);
            }
        }
    }

    private void closeRenderer() throws IOException {
        // Closes in order: the open page, then the renderer, then the descriptor the renderer
        // reads from.
        if (null != mCurrentPage) {
            mCurrentPage.close();
        }
        mPdfRenderer.close();
        mFileDescriptor.close();
    }

    private void showPage(int index) {
        // An index at or past the page count is ignored, and the current page stays on screen.
        if (mPdfRenderer.getPageCount() <= index) {
            return;
        }
        // Close the current page before opening another one.
        if (null != mCurrentPage) {
            mCurrentPage.close();
        }
        // Use `openPage` to open a specific page in PDF.
        mCurrentPage = mPdfRenderer.openPage(index);

        DLog.i("ddd", "mCurrentPage.getWidth()=" + mCurrentPage.getWidth() + " mCurrentPage.getHeight()=" + mCurrentPage.getHeight());

        // Important: the destination bitmap must be ARGB (not RGB).
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        Bitmap bitmapOrigin;

        // A page wider than the screen gets a screen-wide bitmap with its height from
        // VkinnyUtils.getRatioValue. Narrower pages keep their own size: for example, a
        // 595-point-wide page on a 1080-pixel screen gets a 595-pixel-wide bitmap at its page
        // height.
        if (mCurrentPage.getWidth() > width) {
            bitmapOrigin = Bitmap.createBitmap(width, VkinnyUtils.getRatioValue(mCurrentPage.getWidth(), mCurrentPage.getHeight(), width), Bitmap.Config.ARGB_8888);
        } else {
            bitmapOrigin = Bitmap.createBitmap(mCurrentPage.getWidth(), mCurrentPage.getHeight(), Bitmap.Config.ARGB_8888);
        }

        // Copying onto a white fill gives the render target an opaque white background, since the
        // new origin bitmap is transparent.
        Bitmap bitmap = Bitmap.createBitmap(bitmapOrigin.getWidth(), bitmapOrigin.getHeight(), bitmapOrigin.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmapOrigin, 0, 0, null);

        DLog.i("ddd", "bitmap.getWidth()=" + bitmap.getWidth() + " bitmap.getHeight()=" + bitmap.getHeight());

        // Here, we render the page onto the Bitmap.
        // To render a portion of the page, use the second and third parameter. Pass nulls to get the default result.
        // Pass either RENDER_MODE_FOR_DISPLAY or RENDER_MODE_FOR_PRINT for the last parameter.
        mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        // 다음 페이지 로딩을 위해 메모리로 지워준다.
        bitmapOrigin.recycle();


        mPdfView.setImage(ImageSource.bitmap(bitmap));
        updateUi();

    }

    /**
     * Updates the state of 2 control buttons in response to the current page index.
     */
    private void updateUi() {
        // For example, with pageCount 5, index 0 disables previous and enables next (1 < 5), and
        // index 4 disables next (5 < 5 is false).
        mButtonPrevious.setEnabled(mPageIndex != 0);
        mButtonNext.setEnabled(mPageIndex + 1 < pageCount);
    }


    private void hideTitle() {
        headerRL.setVisibility(View.GONE);
    }

    private void showTitle() {
        headerRL.setVisibility(View.VISIBLE);

        // 해당 사용자 액션이 없는 경우, 지정한 시간이 지난 후, 타이틀을 감춘다 (1.5초 후 설정)
        headerRL.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideTitle();
            }
        }, 1500);
    }




    /**
     * Shared by the header back button and the PDF previous and next buttons. A page move updates
     * mPageIndex before openPdf renders it, so the index saved on rotation matches the page shown.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.header_back: {
                    finish();
                    break;
                }
                case R.id.previous: {
                    if (mPageIndex > 0) {
                        openPdf(--mPageIndex);
                    }
                    break;
                }
                case R.id.next: {
                    // Move to next page.
                    if (pageCount - 1 > mPageIndex) {
                        openPdf(++mPageIndex);
                    }
                    break;
                }
            }
        }
    };



    /* Media Player 처리 시작 */

    private void initializePlayer() {
        // A player that was not released survives into onResume, and only then is creation
        // skipped.
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {
            AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();

            trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
            trackSelectionHelper = new TrackSelectionHelper(trackSelector, adaptiveTrackSelectionFactory);
            lastSeenTrackGroupArray = null;
            eventLogger = new EventLogger(trackSelector);

            // With extension renderers off, playback uses only ExoPlayer's built-in renderers.
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
            player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).build();
            player.addListener(new PlayerEventListener());
            // Restores the play or pause choice kept by releasePlayer, or the value chosen in
            // onCreate.
            player.setPlayWhenReady(shouldAutoPlay);
            mVideoView.setPlayer(player);
        }

        if (needNewPlayer || needRetrySource) {
            Uri uri = Uri.parse(filepath);

            if (Util.maybeRequestReadExternalStoragePermission(this, uri)) {
                // The player will be reinitialized if the permission is granted, and the source
                // prepared then.
                needRetrySource = true;
                return;
            }

            // An empty extension makes buildMediaSource infer the type from the uri.
            MediaSource mediaSource = buildMediaSource(uri, "");
            // The seek happens before prepare, and prepare resets the position only when there is
            // nothing to resume, so the seek is kept.
            boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;

            if (haveResumePosition) {
                player.seekTo(resumeWindow, resumePosition);
            }

            player.prepare(mediaSource, !haveResumePosition, false);
            needRetrySource = false;
        }
    }

    /**
     * Returns a new DataSource factory.
     *
     * @param useBandwidthMeter Whether to set {@link #BANDWIDTH_METER} as a listener to the new
     *                          DataSource factory.
     * @return A new DataSource factory.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        // Delegates to the application's factory, attaching the shared meter only when asked.
        return ((VkinnyApplication) getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Keeps the player's play-when-ready flag and position so the next initializePlayer can resume
     * there. The read happens before release, and then every object tied to the player is dropped.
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

    private void updateResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        // A non-seekable window stores C.TIME_UNSET, so a later seek goes to the window's default
        // position. A seekable window clamps a negative position to 0.
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                : C.TIME_UNSET;
    }

    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // A non-empty overrideExtension is treated as the file's extension; otherwise the type
        // comes from the uri. For example, a path ending in .m3u8 maps to HLS and .mp4 to
        // TYPE_OTHER for progressive playback, while a DASH .mpd reaches the default branch and
        // throws IllegalStateException.
        @C.ContentType int type = TextUtils.isEmpty(overrideExtension) ?
                Util.inferContentType(uri) : Util.inferContentType("." + overrideExtension);
        MediaSource mediaSource;
        switch (type) {
            case C.TYPE_SS:
                // Media chunks load through the metered factory, while the manifest uses a factory
                // without the meter.
                mediaSource = new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_OTHER:
                mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory, new DefaultExtractorsFactory())
                        .createMediaSource(MediaItem.fromUri(uri));
                break;
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        // Events reach eventLogger on mainHandler; initializePlayer creates eventLogger before it
        // calls this method.
        mediaSource.addEventListener(mainHandler, eventLogger);
        return mediaSource;
    }

    /**
     * Acts only on track changes and errors; the other callbacks are left empty.
     */
    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            // Do nothing.
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // The reference comparison skips repeated notifications that carry the same track
            // group array.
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
            // Do nothing.
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Do nothing.
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            // Do nothing.
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Forces the next initializePlayer to prepare the source again. A stream that fell
            // behind its live window restarts at once from the default position; any other error
            // keeps the current position for a retry on the next resume.
            needRetrySource = true;
            if (isBehindLiveWindow(e)) {
                clearResumePosition();
                initializePlayer();
            } else {
                updateResumePosition();
            }
        }
    }

    /**
     * Walks the cause chain of a source error, so a BehindLiveWindowException wrapped at any depth
     * is found. Renderer and other error types return false.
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

    /* Media Player 처리 끝 */

}
