/*
 * Shows one video item on a detail screen with an ExoPlayer player. Depending on the page type in
 * the launch intent, it also shows an info panel, info and comment tabs, an external-link panel,
 * or upload controls for a local file. A local device video is read straight from the intent and
 * played; the other page types hand their id to VideoDetailPresenter, and the view callbacks fill
 * the screen, build the player and, for server media, resolve redirects before the media source is
 * prepared. Playback state is shared through the player, trackSelector, resume window and
 * position, and needRetrySource fields. The player is released on pause or stop, depending on API
 * level, after its position is saved, and the item is loaded again when onResume finds no player.
 * Results go back to the caller through setResult, carrying comment counts, deletions or the page
 * to open.
 */
package obsanor.vcamp.vkinny.VideoDetail;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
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

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Common.CommonDialog;
import obsanor.vcamp.vkinny.Common.Listener.DialogCallbackListener;
import obsanor.vcamp.vkinny.Common.Listener.OnTabSelectListener;
import obsanor.vcamp.vkinny.Create.SendMessageActivity;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Evaluation.SeclectEvaluator.SelectEvaluatorActivity;
import obsanor.vcamp.vkinny.Main.MainActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.SelectReceiver.SelectReceiverActivity;
import obsanor.vcamp.vkinny.Setting.SettingActivity;
import obsanor.vcamp.vkinny.Upload.UploadActivity;
import obsanor.vcamp.vkinny.Utils.DLog;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.videoPlayer.CustomExoPlayerView;
import obsanor.vcamp.vkinny.Utils.videoPlayer.CustomPlaybackControlView;
import obsanor.vcamp.vkinny.Utils.videoPlayer.EventLogger;
import obsanor.vcamp.vkinny.Utils.videoPlayer.TrackSelectionHelper;
import obsanor.vcamp.vkinny.Utils.widget.ButtonView;
import obsanor.vcamp.vkinny.Utils.widget.CustomTabLayout;
import obsanor.vcamp.vkinny.VkinnyApplication;
import obsanor.vcamp.vkinny.model.Video;
import obsanor.vcamp.vkinny.model.VideoTransCoding;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;

import okhttp3.ResponseBody;

/**
 * One instance is the presenter's view, the player view's fullscreen callback target, the player
 * event listener and the controller visibility listener, so all UI and playback state of the
 * screen lives in this object.
 */
public class VideoDetailActivity extends BaseActivity implements VideoDetailView, CustomExoPlayerView.VideoViewCallback,
        ExoPlayer.EventListener, CustomPlaybackControlView.VisibilityListener {
    private static final String TAG = "Detail";
    /**
     * Intent extra keys read back in initIntentData and onResume; EXTRA_VIDEO carries a parcelable
     * Video, read only on the device-video page.
     */
    private static final String EXTRA_ID = "EXTRA_ID";
    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    private static final String EXTRA_VIDEO = "EXTRA_VIDEO";

    private static final int MOVE_SELECT_VIDEO = 1001;
    /**
     * Stored to and restored from instance state under SEEK_POSITION_KEY; the player's own resume
     * point is kept in resumeWindow and resumePosition instead.
     */
    private int mSeekPosition;

    private ViewGroup mDetailInfoLayout;
    private ViewGroup mDetailTabLayout;
    private ViewGroup mURLDetailInfoLayout;

    // Video Area
    private TextView mVideoTitleTextView;
    private TextView mCreateDateTextView;
    private ViewGroup mVideoDeleteButton;
    private ViewGroup mSendButton;
    private View mBottomLayout;
    private ViewGroup mSendEvaluateButton;
    private ViewGroup mSendCreateUrlButton;

    private ViewGroup mVideoInfoLayout;
    private ViewGroup mUploadButtonLayout;

    private ButtonView mDeviceVideoDeleteButton;
    private ButtonView mDeviceVideoUploadButton;

    // VideoView
    public String defaultQuality = "";

    // Info Fragment View
    private ViewPager mViewPager;

    // InfoFragment
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private DetailInfoFragment mInfoFragment;
    private DetailCommentFragment mCommentFragment;
    private CustomTabLayout mTabLayout;


    // External URL View
    private TextView mUrlTitleTextView;
    private TextView mUrlMessageTextView;
    private TextView mUrlVisitTextView ;
    private TextView mUrlCreateTextView;
    private TextView mUrlExpiryTextView;
    private TextView mUrlStatusTextView;
    private ButtonView mUrlDeleteButton;
    private ViewGroup mUrlButtonLayout;
    private ButtonView mUrlClipBoardButton;

    /**
     * The item on screen: set from the intent for device videos and by onGetDetail otherwise.
     * initializePlayer, setData and the click handlers dereference it, so they must not run before
     * it is set.
     */
    private Video mVideoContent;
    private int mVideoId;
    /**
     * When true, setTabLayout opens the pager on the comment tab.
     */
    private boolean mIsComment;
    private Handler mainHandler;
    /**
     * One of the VkinnyDefine page constants, or -1 when the intent lacks it; almost every branch
     * in the class switches on this value.
     */
    private int mPageType;
    private VideoDetailPresenter mPresenter;
    /**
     * Playback location: a file URL for device videos, or the server prefix plus path after
     * onGetDetail. It becomes an empty string for deleted items and, at the end, the
     * redirect-resolved URL passed to onFollowRedirects.
     */
    private String mVideoUrl;
    /**
     * Inline player height, computed after layout in setVideoAreaSize and reused by onScaleChange
     * when leaving fullscreen.
     */
    private int cachedHeight;
    private CustomExoPlayerView mVideoView;

    /**
     * One cookie manager for the whole process, installed as the default CookieHandler in onCreate
     * so HTTP loads share cookies. The static block limits accepted cookies to those set by the
     * server that was contacted.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Shared by all instances and passed to the media data source factory, so adaptive track
     * selection can use measured bandwidth.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Set by onPlayerError so that a later setVideoPlayer call prepares the source again.
     */
    private boolean needRetrySource;
    private TrackSelectionHelper trackSelectionHelper;
    private DefaultTrackSelector trackSelector;
    private SimpleExoPlayer player;
    /**
     * Compared by reference in onTracksChanged to skip repeated track reports; reset to null
     * whenever a new player is built.
     */
    private TrackGroupArray lastSeenTrackGroupArray;
    /**
     * Built once in onCreate with the bandwidth meter; used for HLS, progressive and Smooth
     * Streaming chunk loading.
     */
    private DataSource.Factory mediaDataSourceFactory;
    DrmSessionManager drmSessionManager = null;
    private EventLogger eventLogger;
    /**
     * Set when the comment fragment reports a change or a comment input returns OK; onBackPressed
     * then returns the comment count and item seq to the caller.
     */
    private boolean isChangeData = false;
    /**
     * Request headers sent with Glide thumbnail requests, fetched once in onCreate.
     */
    private LazyHeaders headers;

    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    private static final String EXTRA_IS_COMMENT = "EXTRA_IS_COMMENT";
    private static final String EXTRA_IS_UPLOAD = "EXTRA_IS_UPLOAD";

    /**
     * Launch intent for a server-side item; isUpload tells onBackPressed to open the main screen
     * on the MY_VIDEO page before closing. CLEAR_TOP with SINGLE_TOP makes an existing instance in
     * the task take the intent through onNewIntent, and the activities above it are cleared.
     */
    public static Intent newIntent(Context context, int pageType, int videoId, boolean isComment, boolean isUpload) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(EXTRA_TYPE, pageType);
        intent.putExtra(EXTRA_ID, videoId);
        intent.putExtra(EXTRA_IS_COMMENT, isComment);
        intent.putExtra(EXTRA_IS_UPLOAD, isUpload);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Same as the five-argument form without the upload extra, so onBackPressed reads that flag as
     * false.
     */
    public static Intent newIntent(Context context, int pageType, int videoId, boolean isComment) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(EXTRA_TYPE, pageType);
        intent.putExtra(EXTRA_ID, videoId);
        intent.putExtra(EXTRA_IS_COMMENT, isComment);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Launch intent for a local device video: the whole Video parcelable travels in the intent and
     * no id is set, so mVideoId reads -1 and the device branch of onResume uses the parcelable
     * instead.
     */
    public static Intent newIntent(Context context, int pageType, Video video) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(EXTRA_TYPE, pageType);
        intent.putExtra(EXTRA_VIDEO, video);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resume fields start unset, so the first prepare plays from the default position instead
        // of seeking.
        clearResumePosition();
        mediaDataSourceFactory = buildDataSourceFactory(true);
        // Created on the main thread; media source events are delivered to eventLogger through it.
        mainHandler = new Handler();
        // Replaces the process-wide cookie handler only when a different one is installed.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        mPresenter = new VideoDetailPresenter(this, this);

        setContentView(R.layout.activity_video_detail);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mDetailInfoLayout = findViewById(R.id.detail_info_layout);
        mVideoTitleTextView = findViewById(R.id.video_title_textview);
        mCreateDateTextView = findViewById(R.id.create_date_textview);

        mVideoInfoLayout = findViewById(R.id.video_info_layout);
        mVideoDeleteButton = findViewById(R.id.delete_video_layout);
        mVideoDeleteButton.setOnClickListener(mClickListener);
        mSendButton = findViewById(R.id.send_message_layout);
        mSendButton.setOnClickListener(mClickListener);
        mSendEvaluateButton = findViewById(R.id.send_eval_message_layout);
        mSendEvaluateButton.setOnClickListener(mClickListener);
        mSendCreateUrlButton = findViewById(R.id.create_url_message_layout);
        mSendCreateUrlButton.setOnClickListener(mClickListener);

        mUploadButtonLayout = findViewById(R.id.upload_button_layout);
        mDeviceVideoDeleteButton = findViewById(R.id.video_delete_button);
        mDeviceVideoUploadButton = findViewById(R.id.send_message_button);
        mDeviceVideoUploadButton.setOnClickListener(mClickListener);
        mDeviceVideoDeleteButton.setOnClickListener(mClickListener);

        mDetailTabLayout = findViewById(R.id.detail_tab_layout);
        mURLDetailInfoLayout = findViewById(R.id.url_detail_info_layout);

        mVideoView = findViewById(R.id.videoView);
        mVideoView.setControllerVisibilityListener(this);
        // Tapping the quality label opens the helper's selection dialog with the label text, and
        // the chosen quality string replaces that text. Nothing happens until the player has
        // mapped its tracks, because getCurrentMappedTrackInfo returns null before then.
        mVideoView.setQualityListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    trackSelectionHelper.showSelectionDialog(VideoDetailActivity.this, ((TextView) view).getText(), mappedTrackInfo, 0, new TrackSelectionHelper.CallbackListener() {
                        @Override
                        public void onSuccess(String quality) {
                            ((TextView) view).setText(quality);
                        }
                    });
                }
            }
        });

        // Must run before setPageType below, which needs mPageType. When the type is missing,
        // initIntentData calls finish, but the rest of this method still runs.
        initIntentData();

        headers = VkinnyUtils.getGlideRedirectHeader(this);

        mVideoView.setPageType(mPageType);
        mVideoView.requestFocus();
        // The actual sizing waits until after layout inside setVideoAreaSize.
        setVideoAreaSize();
        mVideoView.setVideoViewCallback(this);

        // The evaluation and link-creation buttons stay visible only when the matching menu item
        // is enabled in preferences.
        if(!VkinnyPreference.getMenuItem(this, "EVALUATION_SUBMIT")) {
            mSendEvaluateButton.setVisibility(View.GONE);
        }

        if(!VkinnyPreference.getMenuItem(this, "CAMPAIGN_MESSAGE")) {
            mSendCreateUrlButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the page type, id and comment flag from the current intent. It is called from onCreate
     * and again from onNewIntent after setIntent, so it sees the latest intent. The upload flag is
     * not cached here; onBackPressed reads it from the intent.
     */
    private void initIntentData() {
        mPageType = getIntent().getIntExtra(EXTRA_TYPE, -1);
        mVideoId = getIntent().getIntExtra(EXTRA_ID, -1);
        DLog.i("ddd", "mVideoId=" + mVideoId);
        mIsComment = getIntent().getBooleanExtra(EXTRA_IS_COMMENT, false);

        if (mPageType == -1) finish();

    }
    @Override
    public void onNewIntent(Intent intent) {
        // A new item has arrived for the running instance. releasePlayer saves the old item's
        // position, and clearResumePosition must come after it so the new item starts from the
        // beginning. onResume then finds no player and loads the new item.
        releasePlayer();
        clearResumePosition();

        // The tabs still hold the previous item's fragments, whose shared static state
        // setTabLayout would overwrite; they are removed first so the tabs are built anew.
        if (mInfoFragment != null) {
            // The adapter is detached before its fragments are removed, so the pager no longer
            // refers to them. commitNow completes the removal before setTabLayout can run again.
            mViewPager.setAdapter(null);
            getSupportFragmentManager().beginTransaction().remove(mInfoFragment).remove(mCommentFragment).commitNowAllowingStateLoss();
            mFragments.clear();
            mInfoFragment = null;
            mCommentFragment = null;
        }

        // Must come before initIntentData, which reads getIntent().
        setIntent(intent);
        initIntentData();
        mVideoView.setPageType(mPageType);
        Intent intentData = new Intent();
        // The result tells the caller which main-screen page matches the newly opened item.
        intentData.putExtra(VkinnyDefine.EXTRA_START_MAIN_PAGE, intent.getIntExtra(EXTRA_TYPE, -1));
        setResult(RESULT_OK, intentData);
    }

    /**
     * Marks that no position is saved; setVideoPlayer then prepares with the position reset and
     * skips the seek.
     */
    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Loading happens only when no player exists: on first start, after onNewIntent, and after
        // releasePlayer in onPause or onStop. A resume that still has a live player keeps it as it
        // is, and a page type matching no branch loads nothing.
        if (player == null) {
            if(mPageType == VkinnyDefine.MY_VIDEO) {
                // Server page types only hand the id to the presenter here; views and player are
                // set up later in onGetDetail.
                mPresenter.getMyVideoDetail(mVideoId);
            } else if(mPageType == VkinnyDefine.SEND_MESSAGE) {
                mPresenter.getSendMessageDetail(mVideoId);
            } else if(mPageType == VkinnyDefine.RECEIVE_MESSAGE) {
                mPresenter.getReceiveMessageDetail(mVideoId);
            } else if (mPageType == VkinnyDefine.DEVICE_VIDEO) {
                // The device page needs no server call: the parcelable from the intent supplies
                // the file URL, and views and player are set up at once.
                mVideoContent = getIntent().getParcelableExtra(EXTRA_VIDEO);
                mVideoUrl = mVideoContent.video.videoUrl;
                DLog.w("ddd", "mVideoUrl="+mVideoUrl);
                setData();
                initializePlayer();
            } else if(mPageType == VkinnyDefine.EXTERNAL_URL) {
                mPresenter.getExternalURLDetail(mVideoId);
            } else if(mPageType == VkinnyDefine.EVALUATE) {
                mPresenter.getEvaluateDetail(mVideoId);
            }
        }

        //화면 안꺼지기 유지
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // On API 23 and lower the player is released already on pause. From API 24 a paused
        // activity can stay visible in multi-window mode, so those versions release in onStop
        // instead.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Reached after setVideoPlayer asked for storage read permission and returned early. Only
        // the first result is checked: a grant runs the player setup again, and a denial closes
        // the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        }
        else {
            finish();
        }
    }

    // PlaybackControlView.VisibilityListener implementation
    @Override
    public void onVisibilityChange(int visibility) {
    }

    /**
     * Evaluated once, when the activity instance is constructed and player is still null, so this
     * starts out true. Releasing or recreating the player does not update it, which means
     * initializePlayer builds a fresh player on every call, releasing the previous one, and
     * setVideoPlayer always prepares a source.
     */
    boolean needNewPlayer = player == null;
    // Internal methods
    private int resumeWindow;
    private long resumePosition;
    /**
     * Saves the resume point while the player is still alive, then drops the player and its
     * helpers. The null player is what makes onResume reload the item. Called with no player, it
     * does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            updateResumePosition();
            player.release();
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
            eventLogger = null;
        }
    }

    /**
     * Needs a non-null player. A seekable window's position is clamped at 0; an unseekable one
     * stores TIME_UNSET, which makes seekTo in setVideoPlayer go to the window's default position.
     */
    private void updateResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                : C.TIME_UNSET;
    }

    /**
     * Needs mVideoContent. Builds the track selector, its helper, the event logger and a player
     * that may use bundled extension decoders, then wires the listeners and the view.
     * playWhenReady stays false, so loading does not start playback. Device videos are prepared
     * right away through setVideoPlayer; server items first show their thumbnail and resolve
     * redirects, and onFollowRedirects then calls setVideoPlayer.
     */
    private void initializePlayer() {
        if (needNewPlayer) {
            // The player of an earlier call is released before its replacement is built.
            if (player != null) player.release();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            trackSelectionHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);
            // Reset so that the first onTracksChanged of the new player is handled.
            lastSeenTrackGroupArray = null;
            eventLogger = new EventLogger(trackSelector);

            @DefaultRenderersFactory.ExtensionRendererMode int extensionRendererMode =
                    DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this)
                    .setExtensionRendererMode(extensionRendererMode);

            player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).build();


            // The activity gets player events, and eventLogger gets player, analytics and metadata
            // events.
            player.addListener(this);

            player.addListener(eventLogger);
            player.addAnalyticsListener(eventLogger);
            player.addMetadataOutput(eventLogger);

            mVideoView.setPlayer(player);
            mVideoView.setTitle(mVideoContent.title);
            mVideoView.setVideoTime(mVideoContent.video.playTime);

            player.setPlayWhenReady(false);
        }

        if (mPageType == VkinnyDefine.DEVICE_VIDEO) {
            setVideoPlayer();
        }
        else {
            // An item flagged "Y" for deletion gets no playback URL and shows the deleted message
            // instead of loading anything.
            if(mVideoContent.video.deleteYN != null && mVideoContent.video.deleteYN.equals("Y")) {
                mVideoUrl = "";
                mVideoView.setDeleteMessage();
            } else {
                if(!TextUtils.isEmpty(mVideoContent.video.thumbnailUrl)) {
                    // Thumbnail paths are relative: the stored server prefix is put in front, and
                    // the headers from onCreate go with the Glide request.
                    GlideUrl url = new GlideUrl(VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", "") + mVideoContent.video.thumbnailUrl, headers);
                    mVideoView.setThumbImage(url,0);
                }
                // Redirects are resolved before playback; the final URL arrives in
                // onFollowRedirects, which prepares the source.
                mPresenter.followRedirects(mVideoUrl);
            }
        }

    }

    /**
     * Picks the source type from the override extension when one is given, otherwise from the URI
     * itself; setVideoPlayer passes an empty string, so the URI decides. With ExoPlayer's
     * inference, a path ending in .m3u8 gives HLS, one ending in .ism gives Smooth Streaming and a
     * plain .mp4 gives progressive. A .mpd DASH URI reaches the default branch and throws
     * IllegalStateException.
     */
    private MediaSource buildMediaSource(Uri uri, @Nullable String overrideExtension) {
        String extension = null;
        int type = 0;
        if (TextUtils.isEmpty(overrideExtension)) {
            type = Util.inferContentType(uri);
        } else {
            extension = "." + overrideExtension;
            type = Util.inferContentType(extension);
        }

        switch (type) {
            case C.TYPE_SS:
                // Smooth Streaming loads chunks through the metered factory but its manifest
                // through a factory built without the bandwidth meter.
                return withEventLogger(new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri)));
            case C.TYPE_HLS:
                return withEventLogger(new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(uri)));
            case C.TYPE_OTHER:
                return withEventLogger(new ProgressiveMediaSource.Factory(mediaDataSourceFactory, new DefaultExtractorsFactory())
                        .createMediaSource(MediaItem.fromUri(uri)));
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Needs eventLogger, so sources may only be built after initializePlayer has created it;
     * events arrive on mainHandler.
     */
    private MediaSource withEventLogger(MediaSource mediaSource) {
        mediaSource.addEventListener(mainHandler, eventLogger);
        return mediaSource;
    }

    /**
     * Delegates to the application; passing null leaves out bandwidth measurement.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((VkinnyApplication) getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }


    /**
     * Builds the info and comment tabs once. While either fragment exists it does nothing, which
     * is why onNewIntent clears both. The comment fragment is typed "EVALUATION" on evaluation
     * pages and "MESSAGE" on every other page.
     */
    private void setTabLayout() {
        if(mInfoFragment == null && mCommentFragment == null) {
            mInfoFragment = DetailInfoFragment.newInstance(this, mPageType, mVideoContent);
            String type = "MESSAGE";
            if(mPageType == VkinnyDefine.EVALUATE) {
                type = "EVALUATION";
            }
            mCommentFragment = DetailCommentFragment.newInstance(this, mPageType, mVideoContent, type);
            mCommentFragment.setChangeCallback(new DetailCommentFragment.ChangeCallback() {
                @Override
                public boolean isChange(boolean change) {
                    isChangeData = change;
                    return false;
                }
            });

            mFragments.add(mInfoFragment);
            mFragments.add(mCommentFragment);

            String[] titles = {getString(R.string.sentmsg_video_infomation), getString(R.string.common_comment) };

            mTabLayout = findViewById(R.id.tablayout);
            mViewPager = findViewById(R.id.viewpager);

            //tab text color
            mTabLayout.setTextSelectColor(ContextCompat.getColor(this, R.color.colorAccent));
            mTabLayout.setTextUnselectColor(ContextCompat.getColor(this,R.color.colorFF212121));

            // Titles match fragments by index: the information title for index 0 and the comment
            // title for index 1.
            mTabLayout.setViewPager(mViewPager, titles, this, mFragments);
            mTabLayout.setIndicatorWidthEqualTitle(true);
            mTabLayout.setIndicatorHeight(2);
            mTabLayout.setTabSpaceEqual(true);

            mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                @Override
                public void onTabSelect(int position) {
                    mViewPager.setCurrentItem(position);
                }

                @Override
                public void onTabReselect(int position) {

                }
            });

            if (mIsComment) {
                // Index 1 is the comment fragment added above.
                mViewPager.setCurrentItem(1);
            }
        }
    }

    /**
     * Posted so the width is read after layout, since getWidth returns 0 before that. The height
     * keeps a 720:405 ratio (16:9): a width of 1080 gives 1080*405/720 = 607.5, truncated to 607.
     * The value is cached for onScaleChange.
     */
    private void setVideoAreaSize() {
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                int width = mVideoView.getWidth();
                cachedHeight = (int) (width * 405f / 720f);

                ViewGroup.LayoutParams videoViewParams = mVideoView.getLayoutParams();
                videoViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoViewParams.height = cachedHeight;
                mVideoView.setLayoutParams(videoViewParams);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In landscape, reverse landscape included, the first Back only leaves fullscreen. The
        // activity closes on the next press.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            mVideoView.setFullscreen(false, 1);
        } else {
            // The comment count and item seq let the caller update its list entry; when nothing
            // changed, no result is set here.
            if(isChangeData) {
                Intent intent = new Intent();
                intent.putExtra("COMMENT", mCommentFragment.getCommentCount());
                intent.putExtra("ID", mVideoContent.seq);
                setResult(RESULT_OK, intent);
            }
            // Relies on the launch intent having extras, which all three newIntent forms provide.
            // When launched with isUpload, the main screen on its MY_VIDEO page starts before this
            // one finishes.
            if(getIntent().getExtras().getBoolean(EXTRA_IS_UPLOAD,false)) {
                startActivity(MainActivity.newIntent(this, VkinnyDefine.MY_VIDEO));
            }

            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only mSeekPosition is stored; resumeWindow and resumePosition are not saved with the
        // instance state.
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mSeekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
        Log.d(TAG, "onRestoreInstanceState Position=" + mSeekPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // A comment input returning OK marks the data as changed and passes the result on to
            // the comment fragment.
            if(requestCode == VkinnyDefine.MOVE_COMMENT_INPUT) {
                isChangeData = true;
                mCommentFragment.onActivityResult(requestCode, resultCode, data);
            }

        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled result for request code 1002 closes this screen too, reporting RESULT_OK
            // to its own caller.
            if (requestCode == 1002) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Shows the layout pieces for the page type. Each call first shows the video info row and
     * hides the upload row; the device page then swaps the two and fills the title and date
     * itself. The tab page types build their tabs through setTabLayout. A device title "clip.mp4"
     * shows as "clip"; replace removes every ".mp4" in the title, not only a trailing one.
     */
    private void setData() {
        mVideoInfoLayout.setVisibility(View.VISIBLE);
        mUploadButtonLayout.setVisibility(View.GONE);

        if(mPageType == VkinnyDefine.MY_VIDEO) {
            mDetailInfoLayout.setVisibility(View.VISIBLE);
            mDetailTabLayout.setVisibility(View.GONE);
        } else if(mPageType == VkinnyDefine.SEND_MESSAGE) {
            mDetailInfoLayout.setVisibility(View.GONE);
            mDetailTabLayout.setVisibility(View.VISIBLE);
            setTabLayout();
        } else if(mPageType == VkinnyDefine.RECEIVE_MESSAGE) {
            mDetailInfoLayout.setVisibility(View.GONE);
            mDetailTabLayout.setVisibility(View.VISIBLE);
            setTabLayout();
        } else if(mPageType == VkinnyDefine.DEVICE_VIDEO) {
            mDetailInfoLayout.setVisibility(View.VISIBLE);
            mDetailTabLayout.setVisibility(View.GONE);
            mVideoInfoLayout.setVisibility(View.GONE);
            mUploadButtonLayout.setVisibility(View.VISIBLE);
            mVideoTitleTextView.setText(mVideoContent.title.replace(".mp4", ""));
            mCreateDateTextView.setText(VkinnyUtils.convertTimeStampToDateTime(this, mVideoContent.creationDate));
        } else if(mPageType == VkinnyDefine.EXTERNAL_URL) {
            mURLDetailInfoLayout.setVisibility(View.VISIBLE);
            mDetailInfoLayout.setVisibility(View.GONE);
            mDetailTabLayout.setVisibility(View.GONE);
            setExternalURLView();
        } else if(mPageType == VkinnyDefine.EVALUATE) {
            mDetailInfoLayout.setVisibility(View.GONE);
            mDetailTabLayout.setVisibility(View.VISIBLE);
            setTabLayout();
        }
    }

    /**
     * Binds the link views when the external page is shown and fills them from mVideoContent, with
     * the hit count formatted by NumberDot. Any expiry status other than "VALID" shows the expired
     * text and hides the button row.
     */
    private void setExternalURLView() {
        mUrlTitleTextView = findViewById(R.id.url_title_textview);
        mUrlMessageTextView = findViewById(R.id.url_message_textview);
        mUrlVisitTextView = findViewById(R.id.url_visit_textview);
        mUrlCreateTextView = findViewById(R.id.url_create_textview);
        mUrlExpiryTextView = findViewById(R.id.url_expiry_textview);
        mUrlButtonLayout = findViewById(R.id.url_button_layout);
        mUrlDeleteButton = findViewById(R.id.url_delete_button);
        mUrlClipBoardButton = findViewById(R.id.url_clipboard_button);

        mUrlDeleteButton.setOnClickListener(mClickListener);
        mUrlClipBoardButton.setOnClickListener(mClickListener);

        mUrlTitleTextView.setText(mVideoContent.title);
        mUrlMessageTextView.setText(mVideoContent.contents);
        mUrlVisitTextView.setText(VkinnyUtils.NumberDot(mVideoContent.hitCount));
        mUrlCreateTextView.setText(VkinnyUtils.convertTimeStampToDateTime(this, mVideoContent.registDate));
        mUrlExpiryTextView.setText(VkinnyUtils.convertTimeStampToDate(this, mVideoContent.expiryDate));

        mUrlStatusTextView = findViewById(R.id.url_status_textview);
        if(mVideoContent.expiryStatus.equals("VALID")) {
            mUrlStatusTextView.setText(getString(R.string.url_information));
        } else {
            mUrlStatusTextView.setText(getString(R.string.url_expired));
            mUrlButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One listener for all buttons, which it tells apart by comparing the clicked view with the
     * stored references. Views not bound yet, such as the link buttons before setExternalURLView,
     * are null and never match.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mVideoDeleteButton) {
                CommonDialog.showYesNoDialog(VideoDetailActivity.this, getString(R.string.common_video_delete), getString(R.string.myvideo_delete_confirm)
                        , getString(R.string.common_cancel), getString(R.string.common_delete), new DialogCallbackListener() {
                            @Override
                            public void onSelectYes() {
                                if(mPageType == VkinnyDefine.MY_VIDEO) {
                                    mPresenter.deleteMyVideo(mVideoContent.seq);
                                } else if(mPageType == VkinnyDefine.DEVICE_VIDEO) {
                                    try {
                                        File file = new File(mVideoUrl.replace("file://", ""));
                                        boolean deleted = file.delete();
                                        if(deleted) {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    } catch (SecurityException | NullPointerException ex) {
                                        VkinnyUtils.toast(VideoDetailActivity.this, ex.getMessage());
                                    }

                                }
                            }

                            @Override
                            public void onSelectNo() {

                            }
                        });
            }else if (v == mSendButton) {
                // Server videos go to receiver selection with the trimmed title; device videos go
                // to upload.
                if(mPageType == VkinnyDefine.MY_VIDEO) {
                    startActivity(SelectReceiverActivity.newIntent(VideoDetailActivity.this, VkinnyUtils.trim(mVideoTitleTextView), mVideoContent));
                } else if(mPageType == VkinnyDefine.DEVICE_VIDEO) {
                    VkinnyPreference.getProperty(VideoDetailActivity.this, "upload_current_video_url", "");
                    // When getUsedWiFi is set and Wi-Fi is offline, a dialog offers the settings
                    // screen instead of uploading. With that preference off, the upload starts at
                    // once.
                    if(VkinnyPreference.getUsedWiFi(VideoDetailActivity.this)) {
                        if(VkinnyUtils.isWifiOnline(VideoDetailActivity.this)) {
                            startActivity(UploadActivity.newIntent(VideoDetailActivity.this, mVideoUrl));
                        } else {
                            CommonDialog.showYesNoDialog(VideoDetailActivity.this, getString(R.string.common_wifi_alert_title), getString(R.string.common_wifi_alert_txt)
                                    , getString(R.string.common_cancel), getString(R.string.common_wifi_alert_setting), new DialogCallbackListener() {
                                        @Override
                                        public void onSelectYes() {
                                            Intent intent = new Intent(VideoDetailActivity.this, SettingActivity.class);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onSelectNo() {
                                        }
                                    });
                        }
                    } else {
                        startActivity(UploadActivity.newIntent(VideoDetailActivity.this, mVideoUrl));
                    }
                }
            } else if(v == mUrlDeleteButton) {
                CommonDialog.showYesNoDialog(VideoDetailActivity.this, "", getString(R.string.url_delete_confirm_txt)
                        , getString(R.string.common_cancel), getString(R.string.common_ok), new DialogCallbackListener() {
                            @Override
                            public void onSelectYes() {
                                mPresenter.externalURLDelete(mVideoId);
                            }

                            @Override
                            public void onSelectNo() {

                            }
                        });
            } else if(v == mSendEvaluateButton) {
                startActivity(SelectEvaluatorActivity.newIntent(VideoDetailActivity.this, mVideoContent));
            } else if(v == mSendCreateUrlButton) {
                startActivity(SendMessageActivity.newIntent(VideoDetailActivity.this, VkinnyDefine.EXTERNAL_URL, null, mVideoContent));
            } else if(v == mUrlClipBoardButton) {
                // The copied link joins the stored server prefix, port 15050 and the item path,
                // then drops every ":80" substring in the whole string.
                String url = VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", "") + ":15050" + mVideoContent.url;
                url = url.replace(":80", "");
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(url);
                VkinnyUtils.toast(VideoDetailActivity.this, R.string.url_copied);
            } else if(v == mDeviceVideoDeleteButton) {
                // Same file deletion as the device branch of the video delete button, for the
                // delete button in the upload row.
                CommonDialog.showYesNoDialog(VideoDetailActivity.this, getString(R.string.common_video_delete), getString(R.string.myvideo_delete_confirm)
                        , getString(R.string.common_cancel), getString(R.string.common_delete), new DialogCallbackListener() {
                            @Override
                            public void onSelectYes() {
                                if(mPageType == VkinnyDefine.DEVICE_VIDEO) {
                                    try {
                                        File file = new File(mVideoUrl.replace("file://", ""));
                                        boolean deleted = file.delete();
                                        if(deleted) {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    } catch (SecurityException | NullPointerException ex) {
                                        VkinnyUtils.toast(VideoDetailActivity.this, ex.getMessage());
                                    }
                                }
                            }

                            @Override
                            public void onSelectNo() {

                            }
                        });
            } else if(v == mDeviceVideoUploadButton) {
                // Same Wi-Fi check as the device-video branch of the send button.
                VkinnyPreference.getProperty(VideoDetailActivity.this, "upload_current_video_url", "");
                if(VkinnyPreference.getUsedWiFi(VideoDetailActivity.this)) {
                    if(VkinnyUtils.isWifiOnline(VideoDetailActivity.this)) {
                        startActivity(UploadActivity.newIntent(VideoDetailActivity.this, mVideoUrl));
                    } else {
                        CommonDialog.showYesNoDialog(VideoDetailActivity.this, getString(R.string.common_wifi_alert_title), getString(R.string.common_wifi_alert_txt)
                                , getString(R.string.common_cancel), getString(R.string.common_wifi_alert_setting), new DialogCallbackListener() {
                                    @Override
                                    public void onSelectYes() {
                                        Intent intent = new Intent(VideoDetailActivity.this, SettingActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onSelectNo() {
                                    }
                                });
                    }
                } else {
                    startActivity(UploadActivity.newIntent(VideoDetailActivity.this, mVideoUrl));
                }
            }
        }
    };

    @Override
    public void error(int code, String msg) {
        // Code 500 shows the generic network message instead of msg. 9101 shows msg and closes the
        // screen, and any other code only shows msg.
        if(code == 500) {
            VkinnyUtils.toast(VideoDetailActivity.this, getString(R.string.common_network_msg));
        } else if(code == 9101) {
            VkinnyUtils.toast(VideoDetailActivity.this, msg);
            finish();
        } else {
            VkinnyUtils.toast(this, msg);
        }
    }

    @Override
    public void onGetDetail(Video video) {
        // Stores the fetched item and fills the title and date. The default playback URL is the
        // stored server prefix plus the original video path. The views are filled before the
        // player is built.
        mVideoContent = video;
        mVideoTitleTextView.setText(mVideoContent.title);
        mCreateDateTextView.setText(VkinnyUtils.convertTimeStampToDateTime(this, mVideoContent.creationDate));
        mVideoUrl = VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", "") + mVideoContent.video.videoUrl;
        if(mVideoContent.video.transcodingVideos != null) {
            // Prefer the first completed ABS transcoding when one exists
            for (VideoTransCoding transcoding : mVideoContent.video.transcodingVideos) {
                if(transcoding.type.equals("ABS")) {
                    // For entries [ABS PROCESSING, ABS COMPLETE with url], the second is chosen; a
                    // COMPLETE entry with an empty url is passed over, and if no entry qualifies
                    // the original path stays.
                    if(transcoding.state.equals("COMPLETE") && !TextUtils.isEmpty(transcoding.url)) {
                        mVideoUrl = VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", "") + transcoding.url;
                        break;
                    }
                }
            }
        }
        setData();
        initializePlayer();
    }

    @Override
    public void onDeleteVideo(ResponseBody response) {
        // Both branches return RESULT_OK and close; only pages other than external links show the
        // deleted toast.
        if(mPageType == VkinnyDefine.EXTERNAL_URL) {
            setResult(RESULT_OK);
            finish();
        } else {
            VkinnyUtils.toast(this, getString(R.string.local_detail_delete_alert));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCancelVideo(ResponseBody response) {
    }

    @Override
    public void onFollowRedirects(String url) {
        // Takes the resolved URL for the server item and prepares it on the player built earlier
        // by initializePlayer.
        mVideoUrl = url;
        setVideoPlayer();
    }

    private void setVideoPlayer() {
        // Prepares only when a new player was built or an earlier error set needRetrySource. If
        // reading a local URI needs storage permission, the request is made and this returns;
        // onRequestPermissionsResult carries on. Nothing is prepared when the player is null, for
        // example when it was released before the redirect came back.
        if (needNewPlayer || needRetrySource) {
            Uri uri = Uri.parse(mVideoUrl);
            if (Util.maybeRequestReadExternalStoragePermission(this, uri)) {
                return;
            }

            MediaSource mediaSource = buildMediaSource(uri, "");
            boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;

            if (player != null) {
                // With a saved window the position is not reset and the seek below restores it;
                // without one, playback starts from the default position. The second argument is
                // false, so the player state is not reset.
                player.prepare(mediaSource, !haveResumePosition, false);
                if (haveResumePosition) {
                    player.seekTo(resumeWindow, resumePosition);
                }
            }
        }
    }

    // Player.EventListener implementation
    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        // Do nothing.
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // lastSeenTrackGroupArray is updated on every call, so repeated reports of the same tracks
        // are skipped.
        if (trackGroups != lastSeenTrackGroupArray) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                // 최초 1번만 타게끔 설정. QualityString 이 비어있을때는 최초 1번이다.
                if (TextUtils.isEmpty(defaultQuality)) {
                    trackSelectionHelper.setTrack(mappedTrackInfo);
                    // This value only marks that the initial choice was made; the track itself is
                    // chosen by setTrack above.
                    defaultQuality = "480";
                }

                // 랜더러에서 비디오나 오디오를 지원하는지 확인
                mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO);
                mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO);
            }
        }
        lastSeenTrackGroupArray = trackGroups;
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.codecInfo == null
                        && !(decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException)) {
                    boolean secureDecoderRequired = decoderInitializationException.secureDecoderRequired;
                }
            }
        }

        // Whatever the cause, the next setVideoPlayer call prepares the source again.
        needRetrySource = true;
        if (isBehindLiveWindow(e)) {
            // A source that fell behind the live window restarts at the live default: the resume
            // point is cleared and initializePlayer builds a new player. For server items,
            // redirects are resolved again before preparing; device videos are prepared directly.
            clearResumePosition();
            initializePlayer();
        } else {
            // Any other error only records the current position; nothing here prepares the source
            // again.
            updateResumePosition();
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Seeks and transitions update the saved position, so a later retry or re-prepare resumes
        // from there.
        updateResumePosition();
    }

    /**
     * Only source errors qualify. The cause chain is walked to its end, so a
     * BehindLiveWindowException wrapped at any depth is found.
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

    @Override
    public void onScaleChange(boolean isFullscreen) {
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoView.setLayoutParams(layoutParams);
            mBottomLayout.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = cachedHeight;
            mVideoView.setLayoutParams(layoutParams);
            mBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // The view is detached from the presenter before the activity's own teardown.
        mPresenter.detachView();
        super.onDestroy();
    }
}
