/*
 * Shows a just-recorded video file for review in an ExoPlayer view and lets the user rename,
 * re-record or upload it. Callers build the launch intent with newIntent; onCreate reads the file
 * path and initView wires the header, buttons and player view. initializePlayer builds a player
 * when none exists and prepares a media source for the current filePath, while releasePlayer saves
 * the play state and position so the next initializePlayer can resume. Renaming the file and
 * playback errors both set needRetrySource, which makes the next initializePlayer call prepare the
 * source again. onScaleChange switches the layout between full screen and the inline player
 * height.
 */
package obsanor.vcamp.vkinny.Record;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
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
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Common.CommonDialog;
import obsanor.vcamp.vkinny.Common.Listener.DialogCallbackListener;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Setting.SettingActivity;
import obsanor.vcamp.vkinny.Upload.UploadActivity;
import obsanor.vcamp.vkinny.Utils.DLog;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.videoPlayer.CustomExoPlayerView;
import obsanor.vcamp.vkinny.Utils.videoPlayer.EventLogger;
import obsanor.vcamp.vkinny.Utils.videoPlayer.TrackSelectionHelper;
import obsanor.vcamp.vkinny.VkinnyApplication;
import obsanor.vcamp.vkinny.model.LineItem;

import java.io.File;
import java.util.ArrayList;

public class RecordCheckActivity extends BaseActivity implements CustomExoPlayerView.VideoViewCallback {
    /**
     * These keys are written in newIntent and read back in onCreate, initView and the re-record
     * branch, so a key must match on both sides.
     */
    private static final String EXTRA_FILE_PATH = "EXTRA_FILE_PATH";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_COMMENT = "EXTRA_COMMENT";
    private static final String EXTRA_ITEMS = "EXTRA_ITEMS";
    /**
     * Set from the intent in onCreate and replaced after a successful rename, so later playback,
     * the shown file name and uploads use the current path.
     */
    private String filePath;
    private String title;
    /**
     * Shared by the back, modify, re-record and upload views; any other view id falls through the
     * switch with no action.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.header_back:
                    finish();
                    break;
                case R.id.modify:
                    showTitleDialog();
                    break;
                case R.id.rerecord:
                    // The title, items and comment come from the launching intent, not from the
                    // fields, so a title changed here is not passed to the new recording; this
                    // screen finishes after starting it.
                    ArrayList<LineItem> items = getIntent().getParcelableArrayListExtra(EXTRA_ITEMS);
                    String title = getIntent().getStringExtra(EXTRA_TITLE);
                    String comment = getIntent().getStringExtra(EXTRA_COMMENT);
                    startActivity(RecordingActivity.newIntent(RecordCheckActivity.this, title, items, comment));
                    finish();
                    break;
                case R.id.upload:
                    String uri = Uri.parse("file://" + filePath).toString();
                    // When the Wi-Fi-only preference is on and Wi-Fi is offline, the upload is not
                    // started; the dialog only offers the settings screen. With the preference
                    // off, the upload starts on any connection.
                    if (VkinnyPreference.getUsedWiFi(RecordCheckActivity.this)) {
                        if (VkinnyUtils.isWifiOnline(RecordCheckActivity.this)) {
                            uploadStart(uri);
                        } else {
                            CommonDialog.showYesNoDialog(RecordCheckActivity.this,
                                    getString(R.string.common_wifi_alert_title),
                                    getString(R.string.common_wifi_alert_txt),
                                    getString(R.string.common_cancel),
                                    getString(R.string.common_wifi_alert_setting),
                                    new DialogCallbackListener() {
                                        @Override
                                        public void onSelectYes() {
                                            startActivity(new Intent(RecordCheckActivity.this,
                                                    SettingActivity.class));
                                        }

                                        @Override
                                        public void onSelectNo() {
                                        }
                                    });
                        }
                    } else {
                        uploadStart(uri);
                    }
                    break;
            }
        }
    };
    /**
     * One meter for the whole class, passed to the application's data source factory when
     * buildDataSourceFactory is called with true.
     */
    private final static DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private CustomExoPlayerView mVideoView;
    private RelativeLayout headerRL;
    private LinearLayout bottomLL;
    private TextView titleTV;
    private TextView fileNameTV;
    /**
     * Inline player height, kept so onScaleChange can restore it when leaving full screen.
     */
    private int cachedHeight;

    /**
     * The items list is stored as a parcelable list extra, which the re-record branch reads back
     * with getParcelableArrayListExtra.
     */
    public static Intent newIntent(Context context, String filePath, String title, ArrayList<LineItem> items, String comment) {
        Intent intent = new Intent(context, RecordCheckActivity.class);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_ITEMS, items);
        intent.putExtra(EXTRA_COMMENT, comment);
        return intent;
    }

    // Activity lifecycle

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_check);
        // filePath must be set before initView, which uses it to show the file name.
        filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        initView();
    }

    private void initView() {
        headerRL = findViewById(R.id.header);
        bottomLL = findViewById(R.id.bottom_layout);
        findViewById(R.id.header_back).setOnClickListener(onClickListener);
        titleTV = findViewById(R.id.title);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        titleTV.setText(title);
        fileNameTV = findViewById(R.id.filename);
        fileNameTV.setText(new File(filePath).getName());
        findViewById(R.id.modify).setOnClickListener(onClickListener);
        findViewById(R.id.rerecord).setOnClickListener(onClickListener);
        findViewById(R.id.upload).setOnClickListener(onClickListener);

        mVideoView = findViewById(R.id.video);
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.setPageType(VkinnyDefine.DEVICE_VIDEO);
        mVideoView.requestFocus();

        // Gives the player a 720:405 (16:9) box across the screen width; for a width of 1080 this
        // is 1080 * 405 / 720 = 607.5, cut to 607.
        cachedHeight = (int) (VkinnyUtils.getWidth(this) * 405f / 720f);
        ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = cachedHeight;
        mVideoView.setLayoutParams(lp);

        mVideoView.setVideoViewCallback(this);
        mVideoView.showControlQuality(false);
        mVideoView.showControlBackButton(false);
        mVideoView.setTitle(title);

        // The handler and data source factory must exist before onResume calls initializePlayer,
        // because buildMediaSource and withEventLogger use them.
        mainHandler = new Handler();
        mediaDataSourceFactory = buildDataSourceFactory(true);
    }

    @Override
    protected void onResume() {
        // Called on every resume; when a player already exists and no retry is pending,
        // initializePlayer does nothing.
        initializePlayer();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // From API 24 the activity can stay visible while paused in multi-window mode, so the
        // player is released in onStop there and in onPause on older versions.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape the back key leaves full screen and returns to portrait instead of closing
        // the screen.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mVideoView.setFullscreen(false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else
            super.onBackPressed();
    }

    private void uploadStart(String uri) {
        // This screen finishes right after starting the upload screen.
        startActivityForResult(UploadActivity.newIntent(this, uri), VkinnyDefine.MOVE_VIDEO_UPLOAD);
        finish();
    }

    private void showTitleDialog() {
        // The dialog holds an input with a live length counter, a confirm button (second) and a
        // cancel button (first).
        final Dialog mDialog = new AppCompatDialog(this);
        mDialog.setContentView(R.layout.dialog_write_title);

        final TextView textNumTV = mDialog.findViewById(R.id.text_num);
        // The counter starts at 0 and afterTextChanged updates it with the current untrimmed text
        // length.
        textNumTV.setText(VkinnyUtils.highLightNumber(this,
                getString(R.string.record_video_title_max, 0)));
        final EditText titleET = mDialog.findViewById(R.id.title_edit);
        titleET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                textNumTV.setText(VkinnyUtils.highLightNumber(RecordCheckActivity.this,
                        getString(R.string.record_video_title_max,
                                editable.toString().length())));
            }
        });
        mDialog.findViewById(R.id.second_btn_textview).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes only when the trimmed title is not empty; the rename
                        // itself may still fail without closing it open.
                        if (paramCheck(titleET)) {
                            changeFileName(VkinnyUtils.trim(titleET));
                            mDialog.dismiss();
                        }
                    }
                });

        mDialog.findViewById(R.id.first_btn_textview).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });

        mDialog.show();
    }

    private boolean paramCheck(EditText editText) {
        // Returns false for a null field, and for a title that is empty after trimming, in which
        // case a hint toast is shown.
        if (editText == null) return false;

        String inputText = VkinnyUtils.trim(editText);

        if (inputText.equals("")) {
            VkinnyUtils.toast(this, R.string.common_msg_titlehint);
            return false;
        }
        return true;
    }

    private void changeFileName(String modifyTitle) {
        File origin = new File(filePath);//파일명을 포함한 경로로 File객체를 생성한다
        // Drops ".mp4" and splits on "_"; changeFileName uses the second segment, so a name such
        // as "abc_old.mp4" gives ["abc", "old"].
        String oldFilename = origin.getName().replace(".mp4", "");
        DLog.i("ddd", "oldName=" + oldFilename);
        String[] oldFilenameArr = oldFilename.split("_");

        // Every occurrence of the second segment in the file name is replaced; the folders stay.
        // For example, "/v/abc_old.mp4" with the title "new" becomes "/v/abc_new.mp4".
        String newPath = new File(origin.getParent(), origin.getName().replace(oldFilenameArr[1], modifyTitle)).getPath();
        File newFile=new File(newPath);// 파일명까지 포함함 경로의 File 객체 생성

        // When renameTo returns false, the path, labels and player stay as they were.
        if (origin.renameTo(newFile)) {
            filePath = newPath;
            titleTV.setText(modifyTitle);
            fileNameTV.setText(newFile.getName());
            // The player still holds the old path, so the source is prepared again.
            needRetrySource = true;
            initializePlayer();
        }
    }

    // ExoPlayer implementation

    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Null whenever the player has been released; initializePlayer checks this to decide whether
     * to build a new one.
     */
    private SimpleExoPlayer player;

    private DefaultTrackSelector trackSelector;
    private TrackSelectionHelper trackSelectionHelper;
    private EventLogger eventLogger;
    /**
     * Starts as true and is overwritten by releasePlayer, so a paused video stays paused after the
     * player is rebuilt.
     */
    private boolean shouldAutoPlay = true;
    private Handler mainHandler;
    private DrmSessionManager drmSessionManager = null;

    /**
     * Reset to null whenever a new player is built, so its first track report is always processed.
     */
    private TrackGroupArray lastSeenTrackGroupArray;
    /**
     * Set by a rename or a playback error and cleared only after a source has been prepared.
     */
    private boolean needRetrySource;

    private void initializePlayer() {
        // A new player is needed on the first call and after releasePlayer set the field back to
        // null.
        boolean needNewPlayer = (player == null);
        if (needNewPlayer) {
            // a factory to create an AdaptiveVideoTrackSelection
            ExoTrackSelection.Factory adaptiveTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
            trackSelectionHelper = new TrackSelectionHelper(trackSelector, adaptiveTrackSelectionFactory);
            lastSeenTrackGroupArray = null;
            eventLogger = new EventLogger(trackSelector);

            // Extension renderers are turned off, so only the built-in decoders are used.
            player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)
                            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF))
                    .setTrackSelector(trackSelector).build();
            player.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray selections) {

                    // Reference comparison: the same track group array reported twice is handled
                    // only once.
                    if (tracks != lastSeenTrackGroupArray) {

                        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
                        if (trackInfo != null) {
                            if (trackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                            }
                            if (trackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                            }
                        }
                        lastSeenTrackGroupArray = tracks;
                    }

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException e) {

                    if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                        Exception cause = e.getRendererException();
                        if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                            // Special case for decoder initialization failures.
                            MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                                    (MediaCodecRenderer.DecoderInitializationException) cause;
                            if (decoderInitializationException.codecInfo == null) {
                                if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                                } else if (decoderInitializationException.secureDecoderRequired) {
                                } else {
                                }
                            } else {
                            }
                        }
                    }

                    // Marks the source for preparation on the next initializePlayer call; a
                    // behind-live-window error starts again from the default position at once, any
                    // other error only keeps the current position.
                    needRetrySource = true;
                    if (isBehindLiveWindow(e)) {
                        clearResumePosition();
                        initializePlayer();
                    } else {
                        updateResumePosition();
                    }
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

            });
            // Applies the state saved by releasePlayer; view binding happens only for a new
            // player.
            player.setPlayWhenReady(shouldAutoPlay);
            mVideoView.setPlayer(player);
        }
        DLog.i("ddd", "needNewPlayer=" + needNewPlayer);
        DLog.i("ddd", "needRetrySource=" + needRetrySource);
        // An existing player is prepared again only when needRetrySource is set, for example after
        // a rename.
        if (needNewPlayer || needRetrySource) {
            Uri uri = Uri.fromFile(new File(filePath));
            // When the storage permission has to be requested, this returns without preparing and
            // leaves needRetrySource unchanged.
            if (Util.maybeRequestReadExternalStoragePermission(this, uri)) {
                return;
            }
            DLog.i("ddd", "url=" + uri);
            MediaSource mediaSource = buildMediaSource(uri, null);

            DLog.i("ddd", "resumeWindow=" + resumeWindow);
            // resumeWindow holds its default 0 until clearResumePosition sets INDEX_UNSET, so the
            // first prepare seeks to window 0 at position 0.
            boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
            DLog.i("ddd", "haveResumePosition=" + haveResumePosition);
            if (haveResumePosition) {
                player.seekTo(resumeWindow, resumePosition);
            }
            // The position is reset only when no resume point exists, so a seek made just above is
            // kept.
            player.prepare(mediaSource, !haveResumePosition, false);
            needRetrySource = false;
        }
    }

    /**
     * Walks the whole cause chain of a source error; a BehindLiveWindowException nested two levels
     * deep still returns true, and renderer errors always return false.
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

    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // With no override the type comes from the URI, so a local ".mp4" file maps to TYPE_OTHER
        // and plays as a progressive stream; an override such as "m3u8" is checked as ".m3u8".
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
                : Util.inferContentType("." + overrideExtension);
        switch (type) {
            case C.TYPE_OTHER:
                return withEventLogger(new ProgressiveMediaSource.Factory(mediaDataSourceFactory, new DefaultExtractorsFactory())
                        .createMediaSource(MediaItem.fromUri(uri)));
            case C.TYPE_SS:
                // Smooth streaming loads chunks with the metered factory and its manifest with a
                // factory that has no bandwidth meter.
                return withEventLogger(new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri)));
            case C.TYPE_HLS:
                return withEventLogger(new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(uri)));
            default: {
                // Any other content type, such as DASH, has no branch and throws.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private MediaSource withEventLogger(MediaSource mediaSource) {
        // Events are posted to mainHandler and logged by the current eventLogger, so this must run
        // after the player is built.
        mediaSource.addEventListener(mainHandler, eventLogger);
        return mediaSource;
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        // Passing null leaves the application's factory without the shared bandwidth meter.
        return ((VkinnyApplication) getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    // Player state management.

    private long resumePosition;
    /**
     * Both values are filled by updateResumePosition and read by initializePlayer when a source is
     * prepared.
     */
    private int resumeWindow;

    private void clearResumePosition() {
        // INDEX_UNSET makes the next prepare start from the default position without seeking.
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    private void releasePlayer() {
        if (player != null) {
            // The play state and position are saved before release because the player cannot be
            // queried afterwards.
            shouldAutoPlay = player.getPlayWhenReady();
            updateResumePosition();
            player.release();
            // Clearing the player and its helpers makes the next initializePlayer build new ones.
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
            eventLogger = null;
        }
    }

    private void updateResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        // Must be called while player is non-null; a non-seekable window stores TIME_UNSET, and a
        // negative position such as -50 is stored as 0.
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                : C.TIME_UNSET;
    }

    @Override
    public void onScaleChange(boolean isFullScreen) {
        // Full screen fills the screen and hides the header and bottom bar; leaving it restores
        // cachedHeight and shows them again.
        if (isFullScreen) {
            ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoView.setLayoutParams(lp);
            mVideoView.showControlBackButton(true);
            headerRL.setVisibility(View.GONE);
            bottomLL.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = cachedHeight;
            mVideoView.setLayoutParams(lp);
            mVideoView.showControlBackButton(false);
            headerRL.setVisibility(View.VISIBLE);
            bottomLL.setVisibility(View.VISIBLE);
        }
    }
}
