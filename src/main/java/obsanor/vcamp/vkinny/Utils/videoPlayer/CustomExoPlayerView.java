/*
 * Wraps a SimpleExoPlayer in a frame holding an aspect-ratio video frame with a SurfaceView, a
 * shutter, a subtitle view, a thumbnail image, a progress bar and a CustomPlaybackControlView.
 * setPlayer attaches the inner ComponentListener to the player, and its callbacks then drive the
 * frame's aspect ratio, the shutter and thumbnail visibility, subtitles, the progress bar and when
 * the controller appears. Touch, trackball and key input reach the controller through
 * maybeShowController or its own dispatch. Fullscreen switching comes from the controller's scale
 * toggle, or from OrientationDetector callbacks when auto orientation is on and system auto-rotate
 * is set, and it saves the view's first layout size to restore on leaving fullscreen.
 */
package obsanor.vcamp.vkinny.Utils.videoPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.video.VideoListener;

import obsanor.vcamp.vkinny.Utils.DLog;
import obsanor.vcamp.vkinny.VkinnyApplication;

import java.util.List;

public class CustomExoPlayerView extends FrameLayout implements OrientationDetector.OrientationChangeListener {
    private final AspectRatioFrameLayout layout;
    private final View shutterView;
    private final View surfaceView;
    private final ImageView thumbImageView;
    public ProgressBar progress;
    private final SubtitleView subtitleLayout;
    private final CustomPlaybackControlView controller;
    private final ComponentListener componentListener;
    private int controllerShowTimeoutMs;
    private boolean useController = true;
    private SimpleExoPlayer player;
    /**
     * One flag per playback state, indexed by state minus one (ExoPlayer states run 1 to 4),
     * allocated only when isFirstShowController is false; it records which states have been
     * entered once, so the first entry into each state does not show the controller.
     */
    private boolean seenStates [];
    /**
     * Set by setDeleteMessage; once true, touches stop toggling the controller and are passed on.
     */
    private boolean isDeleteVideo = false;
    // True as the attribute's default, so a view built without attributes needs no flag array.
    private boolean isFirstShowController = true;
    private OrientationDetector mOrientationDetector;
    private boolean isAutoOrientation;
    public VideoViewCallback videoViewCallback;
    /**
     * Kept by setThumbImage so setFullscreen can reload the thumbnail after resizing it.
     */
    private GlideUrl thumbUrl;
    /**
     * Given to the controller's scale toggle; checked enters landscape fullscreen, unchecked
     * returns to portrait. The cast requires the view's context to be an Activity.
     */
    public CompoundButton.OnCheckedChangeListener scaleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
            if (bChecked) {
                // 현재 역방향 가로 모드이면 역방향 가로 모드 유지
                if ( ((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    setFullscreen(true, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    return;
                }
                setFullscreen(true, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  // 가로모드 전환
            } else {
                setFullscreen(false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // 세로모드 전환
            }
        }
    };
    /**
     * The view's layout-param size, captured on the first entry to fullscreen while both values
     * are 0 and reused to restore the size on leaving fullscreen and to size the thumbnail.
     * MATCH_PARENT or WRAP_CONTENT are stored as their negative constants.
     */
    private int mVideoViewLayoutWidth = 0;
    private int mVideoViewLayoutHeight = 0;
    public String videoTitle;

    public CustomExoPlayerView(Context context) {
        this(context, null);
    }

    public void setPageType(int pageType) {
        controller.setPageType(pageType);
    }
    public void showControlQuality(boolean bShow) {
        controller.showQuality(bShow);
    }
    public void showControlScale(boolean bShow) {
        controller.showScale(bShow);
    }
    public void showControlBackButton(boolean bShow) {
        controller.showBackButton(bShow);
    }
    public void setQualityListener(OnClickListener listener) {
        controller.setQualityListener(listener);
    }

    public CustomExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Without attributes the view uses a 3000 ms timeout, RESIZE_MODE_FILL and auto orientation
     * off; with attributes the unset defaults become RESIZE_MODE_FIT and auto orientation on.
     */
    public CustomExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int playerLayoutId = obsanor.vcamp.vkinny.R.layout.exo_simple_player_view;
        int controllerShowTimeoutMs = 3000;
        int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;

        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, obsanor.vcamp.vkinny.R.styleable.CustomExoPlayerView, 0, 0);
            try {
                // Attributes are read by name from the styleable declared in attrs_player.xml.
                useController = typedArray.getBoolean(obsanor.vcamp.vkinny.R.styleable.CustomExoPlayerView_use_controller, useController);
                resizeMode = typedArray.getInt(obsanor.vcamp.vkinny.R.styleable.CustomExoPlayerView_resize_mode, AspectRatioFrameLayout.RESIZE_MODE_FIT);
                controllerShowTimeoutMs =  typedArray.getInt(obsanor.vcamp.vkinny.R.styleable.CustomExoPlayerView_show_timeout, 3000);
                isFirstShowController = typedArray.getBoolean(obsanor.vcamp.vkinny.R.styleable.CustomExoPlayerView_first_show_controller, true);
                // Must run after isFirstShowController is read, because the array is only allocated
                // when that flag is false.
                makeFalseArray();
                isAutoOrientation = typedArray.getBoolean(obsanor.vcamp.vkinny.R.styleable.CustomExoPlayerView_auto_orientation, true);
            } finally {
                typedArray.recycle();
            }
        }

        // Inflation must come first, since every findViewById below looks up children of the
        // inflated layout.
        LayoutInflater.from(context).inflate(playerLayoutId, this);
        componentListener = new ComponentListener();
        layout = findViewById(obsanor.vcamp.vkinny.R.id.video_frame);
        layout.setResizeMode(resizeMode);
        shutterView = findViewById(obsanor.vcamp.vkinny.R.id.shutter);
        subtitleLayout = findViewById(obsanor.vcamp.vkinny.R.id.subtitles);
        subtitleLayout.setUserDefaultStyle();
        subtitleLayout.setUserDefaultTextSize();
        thumbImageView = findViewById(obsanor.vcamp.vkinny.R.id.thum_imageview);
        controller = findViewById(obsanor.vcamp.vkinny.R.id.control);

        controller.setScaleListener(scaleListener);
        // The controller stays hidden until a player is attached and maybeShowController decides.
        controller.hide();

        progress = findViewById(obsanor.vcamp.vkinny.R.id.progressbar);

        this.controllerShowTimeoutMs = controllerShowTimeoutMs;

        // The SurfaceView is built in code and inserted at index 0 of the video frame, behind any
        // children the frame already holds.
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.surfaceView = surfaceView;
        layout.addView(surfaceView, 0);

    }

    /**
     * Allocates the four state flags only when the first state changes must not show the
     * controller; otherwise seenStates stays null and is never read.
     */
    private void makeFalseArray() {
        if(!isFirstShowController) {
            seenStates = new boolean [4];
            seenStates[0] = false;
            seenStates[1] = false;
            seenStates[2] = false;
            seenStates[3] = false;
        }
    }

    public void setAutoOrientation(boolean isAutoOrientation) {
        this.isAutoOrientation = isAutoOrientation;
    }
    public SimpleExoPlayer getPlayer() {
        return player;
    }
    /**
     * Detaches the old player's listeners and surface before attaching the new one, so the old
     * player no longer calls back into this view. The controller receives the player only when
     * useController is set. A null player leaves the shutter covering the frame and hides the
     * controller.
     */
    public void setPlayer(SimpleExoPlayer player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeTextOutput(componentListener);
            this.player.removeVideoListener(componentListener);
            this.player.removeListener(componentListener);
            this.player.setVideoSurface(null);
        }
        this.player = player;
        if (useController) {
            controller.setPlayer(player);
        }
        if (player != null) {
            if (surfaceView instanceof TextureView) {
                player.setVideoTextureView((TextureView) surfaceView);
            } else if (surfaceView instanceof SurfaceView) {
                player.setVideoSurfaceView((SurfaceView) surfaceView);
            }
            player.addVideoListener(componentListener);
            player.addListener(componentListener);
            player.addTextOutput(componentListener);

            // Shows the controller at once if the player is not set to play, or when first state
            // changes are allowed to show it.
            if(! this.player.getPlayWhenReady() || isFirstShowController) {
                maybeShowController(false);
            }
        } else {
            shutterView.setVisibility(View.VISIBLE);
            controller.hide();
        }

        // Runs on every call, but enableOrientationDetect creates the detector only once.
        if (isAutoOrientation) {
            enableOrientationDetect();
        }
    }
    public void setTitle(String title) {
        videoTitle =  title;
    }
    public void showTitle(String title) {
        setTitle(title);
        controller.setTitle(videoTitle);
    }
    public void setResizeMode(int resizeMode) {
        layout.setResizeMode(resizeMode);
    }
    public boolean getUseController() {
        return useController;
    }
    /**
     * Turning the controller off hides it and detaches the player; turning it on reattaches the
     * current player.
     */
    public void setUseController(boolean useController) {
        if (this.useController == useController) {
            return;
        }
        this.useController = useController;
        if (useController) {
            controller.setPlayer(player);
        } else {
            controller.hide();
            controller.setPlayer(null);
        }
    }
    public int getControllerShowTimeoutMs() {
        return controllerShowTimeoutMs;
    }
    /**
     * The new timeout takes effect at the next maybeShowController call.
     */
    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
    }
    public void setControllerVisibilityListener(CustomPlaybackControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }
    public void setRewindIncrementMs(int rewindMs) {
        controller.setRewindIncrementMs(rewindMs);
    }
    public void setFastForwardIncrementMs(int fastForwardMs) {
        controller.setFastForwardIncrementMs(fastForwardMs);
    }
    public View getVideoSurfaceView() {
        return surfaceView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reacts only to ACTION_DOWN; each tap toggles the controller and consumes the event.
        if (!useController || player == null || ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        if (!isDeleteVideo) {
            if (controller.isVisible()) {
                controller.hide();
            } else {
                DLog.i("ddd", "maybeShowController onTouchEvent");
                maybeShowController(true);
            }
            return true;
        }

        return false;
    }
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (!useController || player == null) {
            return false;
        }
        DLog.i("ddd", "maybeShowController onTrackballEvent");
        maybeShowController(true);
        return true;
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the controller is in use, every key event is handed to it instead of the frame's
        // default dispatch.
        return useController ? controller.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
    }

    /**
     * Idle and ended states set timeout 0, meaning show indefinitely, and force the controller
     * visible. Example: in STATE_READY with the controller hidden and isForced false, the timeout
     * becomes 3000 ms but nothing is shown. If the controller was visible with timeout 0 after
     * ENDED and the state moves to BUFFERING, it is shown again with 3000 ms so it can hide.
     */
    private void maybeShowController(boolean isForced) {
        if (!useController || player == null) {
            return;
        }
        int playbackState = player.getPlaybackState();
        boolean showIndefinitely = playbackState == ExoPlayer.STATE_IDLE || playbackState == ExoPlayer.STATE_ENDED;
        boolean wasShowingIndefinitely = controller.isVisible() && controller.getShowTimeoutMs() <= 0;
        controller.setShowTimeoutMs(showIndefinitely ? 0 : controllerShowTimeoutMs);
        if (isForced || showIndefinitely || wasShowingIndefinitely) {
            controller.show();
        }
    }

    @Override
    public void onOrientationChanged(int rotation, OrientationDetector.Direction direction) {
        // Reacts only when system auto-rotate is on (setting absent reads as 0) and auto
        // orientation is enabled; directions other than the three checked are ignored.
        if(Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) > 0) {
            if (!isAutoOrientation) return;
            if (direction == OrientationDetector.Direction.PORTRAIT) {
                setFullscreen(false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (direction == OrientationDetector.Direction.LANDSCAPE) {
                setFullscreen(true, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (direction == OrientationDetector.Direction.REVERSE_LANDSCAPE) {
                setFullscreen(true, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
    }

    /**
     * The context must be an Activity. A visible thumbnail is hidden, then after 500 ms resized to
     * the saved size, reloaded with the application context and shown again, by which time this
     * call has already captured that size.
     */
    public void setFullscreen(final boolean fullscreen, int orientation) {
        final Activity activity = (Activity) getContext();

        if( thumbImageView.getVisibility() == View.VISIBLE) {
            thumbImageView.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = thumbImageView.getLayoutParams();
                    params.width = mVideoViewLayoutWidth;
                    params.height = mVideoViewLayoutHeight;

                    thumbImageView.setLayoutParams(params);
                    thumbImageView.requestLayout();
                    Glide.with(VkinnyApplication.getGlobalApplicationContext()).load(thumbUrl).fitCenter().into(thumbImageView);
                    thumbImageView.setVisibility(View.VISIBLE);
                }
            }, 500);
        }

        if (fullscreen) {
            // Captures the size only once, so later fullscreen entries keep the original
            // non-fullscreen size.
            if (mVideoViewLayoutWidth == 0 && mVideoViewLayoutHeight == 0) {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                mVideoViewLayoutWidth = layoutParams.width;
                mVideoViewLayoutHeight = layoutParams.height;
            }
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(orientation);
            DLog.i("ddd", "setFullscreen title=" + videoTitle);
            controller.setScale(true, videoTitle);
        } else {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = mVideoViewLayoutWidth;
            layoutParams.height = mVideoViewLayoutHeight;
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(orientation);
            controller.setScale(false, "");
        }

        // The callback fires after the window flag and requested orientation are set.
        if (videoViewCallback != null) {
            videoViewCallback.onScaleChange(fullscreen);
        }
    }
    public void setDeleteMessage() {
        isDeleteVideo = true;
        controller.setDeleteMessage();
    }
    /**
     * A non-null URL loads the thumbnail, applies the given visibility and hides the video frame
     * until onPlayerStateChanged shows it on play; a null URL only shows the video frame and
     * leaves the thumbnail as it is.
     */
    public void setThumbImage(GlideUrl thumbImageUrl, int visibility) {

        if (thumbImageUrl != null) {
            this.thumbUrl = thumbImageUrl;
            Glide.with(getContext()).load(thumbImageUrl).fitCenter().into(thumbImageView);
            thumbImageView.setVisibility(visibility);
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }

    }

    public void setVideoTime(long msec) {
        controller.setVideoTime(msec);
    }

    /**
     * One detector per view; repeat calls do nothing while the instance exists.
     */
    public void enableOrientationDetect() {
        if(mOrientationDetector == null) {
         mOrientationDetector = new OrientationDetector(getContext());
            mOrientationDetector.setOrientationChangeListener(this);
            mOrientationDetector.enable();
        }
    }

    /**
     * Stops the detector but keeps the instance, so a later enableOrientationDetect call does not
     * create or enable a new one.
     */
    public void disableOrientationDetect() {
        if(mOrientationDetector != null) {
          mOrientationDetector.disable();
        }
    }

    public void setVideoViewCallback(VideoViewCallback videoViewCallback) {
        this.videoViewCallback = videoViewCallback;
    }

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);
    }

    /**
     * Receives the attached player's video, playback and subtitle callbacks and maps them onto
     * this view's children.
     */
    private final class ComponentListener implements VideoListener, ExoPlayer.EventListener, TextOutput {
        // TextOutput implementation
        @Override
        public void onCues(List<Cue> cues) {
            subtitleLayout.onCues(cues);
        }

        // VideoListener implementation
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Example: 1920x1080 with pixel ratio 1.0 gives 1.777…; a zero height falls back to 1
            // to avoid dividing by zero.
            float aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
            layout.setAspectRatio(aspectRatio);
        }
        @Override
        public void onRenderedFirstFrame() {
            // The shutter covers the frame from each track change until a frame is actually drawn.
            shutterView.setVisibility(View.GONE);
        }

        //ExoPlayer.EventListener
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
        }
        @Override
        public void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray selections) {
            shutterView.setVisibility(View.VISIBLE);
        }
        @Override
        public void onLoadingChanged(boolean isLoading) {
            // The progress bar stays visible only while loading is in progress and the controller
            // reports play; every other case hides it.
            if(isLoading) {
                if(controller.isPlay()) {
                    return;
                }

            }
            progress.setVisibility(View.GONE);
        }
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Once playback is requested, the thumbnail gives way to the video frame.
            if (playWhenReady) {
                if (thumbImageView != null) {
                    thumbImageView.setVisibility(View.GONE);
                }
                layout.setVisibility(View.VISIBLE);
            }
            // With isFirstShowController false, the first entry into each state is only recorded;
            // reaching READY for the first time flips the flag, so later changes use the normal
            // path. Example: IDLE(1) sets seenStates[0], BUFFERING(2) sets seenStates[1], READY(3)
            // sets seenStates[2] and the flag.
            if(isFirstShowController) {
                maybeShowController(false);
            } else {
                if (!seenStates[playbackState - 1]) {
                    seenStates[playbackState - 1] = true;
                    if (playbackState == ExoPlayer.STATE_READY) {
                        isFirstShowController = true;
                    }
                } else {
                    maybeShowController(false);
                }
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }
        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }
        @Override
        public void onPlayerError(ExoPlaybackException error) {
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
    }

    public CustomPlaybackControlView getController() {
        return controller;
    }

}
