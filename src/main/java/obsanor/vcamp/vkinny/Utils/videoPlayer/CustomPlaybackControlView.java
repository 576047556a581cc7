/*
 * Drives an overlay of playback controls for a SimpleExoPlayer: one ComponentListener receives
 * player events, button clicks and seek bar changes, and each player event redraws the play icon
 * and time labels. While shown, updateProgress reposts itself each second to move the seek bar;
 * hiding, leaving the window, or an idle or ended player stops that loop. Every show restarts a
 * hide timer, and touching the seek bar holds it off until the drag ends. After setDeleteMessage,
 * hide does nothing and media keys pass through, so the message stays.
 */
package obsanor.vcamp.vkinny.Utils.videoPlayer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.Util;

import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.R;

import java.util.Formatter;
import java.util.Locale;

/**
 * Controller laid over CustomExoPlayerView: play/pause, a seek bar with position and duration, a
 * quality button, a fullscreen toggle, a back button and the title shown in fullscreen. It hides
 * itself after the show timeout and can be switched to a "video deleted" message.
 */
public class CustomPlaybackControlView extends FrameLayout {

    /**
     * Told the new visibility each time show or hide actually changes it, not on repeated calls.
     */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private static final int DEFAULT_SHOW_TIMEOUT_MS = 3000;
    private static final int DEFAULT_REWIND_MS = 5000;
    private static final int DEFAULT_FAST_FORWARD_MS = 15000;
    /**
     * The seek bar has 1000 steps: 30,000 ms of a 120,000 ms video is progress 250, and
     * positionOfProgress maps 250 back to 30,000 ms.
     */
    private static final int PROGRESS_BAR_MAX = 1000;
    private static final int PROGRESS_UPDATE_MS = 1000;

    private final View backButton;
    private final TextView titleTextView;
    private final ImageButton playButton;
    private final TextView positionTextView;
    private final SeekBar seekBar;
    private final TextView durationTextView;
    private final TextView qualityTextView;
    private final CompoundButton scaleButton;
    private final View controlLayout;
    private final TextView deleteTextView;

    private final StringBuilder formatBuilder = new StringBuilder();
    /**
     * The formatter writes into formatBuilder, and the pair is reused by every time label.
     */
    private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    private final ComponentListener componentListener = new ComponentListener();

    private SimpleExoPlayer player;
    private VisibilityListener visibilityListener;
    /**
     * Kept so setScale can detach the listener while setting the toggle and attach it again.
     */
    private CompoundButton.OnCheckedChangeListener scaleListener;
    private int showTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;
    /**
     * Rewind and fast-forward steps are used only by the media keys in dispatchKeyEvent.
     */
    private int rewindMs = DEFAULT_REWIND_MS;
    private int fastForwardMs = DEFAULT_FAST_FORWARD_MS;
    private int pageType;
    private boolean showQuality = true;
    private boolean isDeleteVideo;
    private boolean dragging;
    /**
     * Length given through setVideoTime; C.TIME_UNSET until then, which the label shows as zero.
     */
    private long videoTimeMs = C.TIME_UNSET;

    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    public CustomPlaybackControlView(Context context) {
        this(context, null);
    }

    public CustomPlaybackControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_custom_playback_control, this);

        controlLayout = findViewById(R.id.control_layout);
        deleteTextView = findViewById(R.id.control_delete_textview);
        titleTextView = findViewById(R.id.control_title_textview);
        positionTextView = findViewById(R.id.control_position_textview);
        durationTextView = findViewById(R.id.control_duration_textview);
        qualityTextView = findViewById(R.id.control_quality_textview);

        backButton = findViewById(R.id.control_back_button);
        backButton.setOnClickListener(componentListener);
        playButton = findViewById(R.id.control_play_button);
        playButton.setOnClickListener(componentListener);
        seekBar = findViewById(R.id.control_seekbar);
        seekBar.setMax(PROGRESS_BAR_MAX);
        seekBar.setOnSeekBarChangeListener(componentListener);
        // The scale button gets no listener until setScaleListener is called.
        scaleButton = findViewById(R.id.control_scale_button);
    }

    /**
     * Device videos (page type 4) have a single track, so they get no quality button.
     */
    public void setPageType(int pageType) {
        this.pageType = pageType;
        updateQualityVisibility();
    }

    public void showQuality(boolean bShow) {
        showQuality = bShow;
        updateQualityVisibility();
    }

    public void showScale(boolean bShow) {
        scaleButton.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    public void showBackButton(boolean bShow) {
        backButton.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    public void setQualityListener(OnClickListener listener) {
        qualityTextView.setOnClickListener(listener);
    }

    public void setScaleListener(CompoundButton.OnCheckedChangeListener listener) {
        scaleListener = listener;
        scaleButton.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets the toggle without calling the scale listener, and shows the title only in fullscreen.
     */
    public void setScale(boolean fullscreen, String title) {
        scaleButton.setOnCheckedChangeListener(null);
        scaleButton.setChecked(fullscreen);
        scaleButton.setOnCheckedChangeListener(scaleListener);
        setTitle(title);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setPlayer(SimpleExoPlayer player) {
        // Passing the same player again does nothing, so the listener is never added twice.
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            // Detaching from the old player stops its events from redrawing this view.
            this.player.removeListener(componentListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(componentListener);
        }
        // Redraws at once so the labels match the new player, or the stored length when the player
        // is null.
        updateAll();
    }

    public void setRewindIncrementMs(int rewindMs) {
        this.rewindMs = rewindMs;
    }

    public void setFastForwardIncrementMs(int fastForwardMs) {
        this.fastForwardMs = fastForwardMs;
    }

    public int getShowTimeoutMs() {
        return showTimeoutMs;
    }

    /**
     * A timeout of 0 or less keeps the controller up until hide() is called.
     */
    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
    }

    /**
     * The length from the server, in ms, shown until the player knows the duration itself.
     */
    public void setVideoTime(long msec) {
        videoTimeMs = msec;
        // Redraws now so the duration label shows the new length without waiting for a player
        // event.
        updateProgress();
    }

    /**
     * Replaces the controls with the "video deleted" message.
     */
    public void setDeleteMessage() {
        isDeleteVideo = true;
        controlLayout.setVisibility(View.GONE);
        deleteTextView.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
        // No hide stays pending, and hide() returns early from now on; no method here clears the
        // flag again.
        removeCallbacks(hideAction);
    }

    public boolean isPlay() {
        // Also true while buffering or after the end, since only playWhenReady is checked.
        return player != null && player.getPlayWhenReady();
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        if (!isVisible()) {
            setVisibility(View.VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(getVisibility());
            }
            // Labels go stale while hidden because updateProgress stops posting then, so they are
            // refreshed on showing.
            updateAll();
        }
        // Runs even when already visible, so every show restarts the full timeout.
        hideAfterTimeout();
    }

    public void hide() {
        if (isDeleteVideo) {
            return;
        }
        if (isVisible()) {
            setVisibility(View.GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(getVisibility());
            }
            // Stopping updates here ends the once-a-second loop while nothing is shown.
            removeCallbacks(updateProgressAction);
            removeCallbacks(hideAction);
        }
    }

    /**
     * Media keys play, pause, rewind and fast forward; every other key goes to the child views.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (player == null || isDeleteVideo || (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                && keyCode != KeyEvent.KEYCODE_MEDIA_REWIND && keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)) {
            return super.dispatchKeyEvent(event);
        }
        // Both key down and key up are consumed, but only the down acts, so one press toggles or
        // seeks once.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                togglePlay();
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                // seekTo clamps the result: at 3,000 ms a rewind of 5,000 ms lands at 0.
                seekTo(player.getCurrentPosition() - rewindMs);
            } else {
                seekTo(player.getCurrentPosition() + fastForwardMs);
            }
            // The key press also brings the controls up and restarts their timer.
            show();
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isVisible()) {
            updateAll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending runnables are removed so they do not run after the view leaves the window.
        removeCallbacks(hideAction);
        removeCallbacks(updateProgressAction);
    }

    private void hideAfterTimeout() {
        removeCallbacks(hideAction);
        // Removing first keeps a single pending hide, counted from the latest call.
        if (showTimeoutMs > 0 && isVisible()) {
            postDelayed(hideAction, showTimeoutMs);
        }
    }

    private void updateQualityVisibility() {
        // Both the showQuality flag and the page type must allow the button, so either setter
        // recomputes from both.
        qualityTextView.setVisibility(showQuality && pageType != VkinnyDefine.DEVICE_VIDEO ? View.VISIBLE : View.GONE);
    }

    private void updateAll() {
        updatePlayButton();
        updateProgress();
    }

    private void updatePlayButton() {
        // An ended player shows the play icon even with playWhenReady still true, and togglePlay
        // then restarts from 0.
        boolean playing = player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != ExoPlayer.STATE_ENDED;
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void updateProgress() {
        // Removing first keeps one pending update however often player events call this.
        removeCallbacks(updateProgressAction);
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        if (duration == C.TIME_UNSET) {
            // Until the player knows its length, the server length from setVideoTime is used; with
            // both unset the label shows zero and the bar stays at 0.
            duration = videoTimeMs;
        }
        long position = player == null ? 0 : player.getCurrentPosition();
        durationTextView.setText(Util.getStringForTime(formatBuilder, formatter, duration == C.TIME_UNSET ? 0 : duration));
        // While the user drags, the position label and bar show the drag, set in
        // onProgressChanged, so they are left alone.
        if (!dragging) {
            positionTextView.setText(Util.getStringForTime(formatBuilder, formatter, position));
            // position is a long, so the product is formed in long before dividing and long videos
            // do not overflow.
            seekBar.setProgress(duration == C.TIME_UNSET || duration <= 0 ? 0 : (int) (position * PROGRESS_BAR_MAX / duration));
        }
        if (player != null && isVisible()) {
            int playbackState = player.getPlaybackState();
            // Buffering and ready states keep polling; idle and ended stop it, and the next state
            // change restarts it through updateAll.
            if (playbackState != ExoPlayer.STATE_IDLE && playbackState != ExoPlayer.STATE_ENDED) {
                postDelayed(updateProgressAction, PROGRESS_UPDATE_MS);
            }
        }
    }

    private void togglePlay() {
        if (player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
            // At the end, play starts again from the beginning.
            player.seekTo(0);
            player.setPlayWhenReady(true);
        } else {
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    }

    private void seekTo(long positionMs) {
        long duration = player.getDuration();
        if (duration != C.TIME_UNSET) {
            // Clamped to the duration when known and to 0 below, so seeking past either end stops
            // there.
            positionMs = Math.min(positionMs, duration);
        }
        player.seekTo(Math.max(positionMs, 0));
    }

    private long positionOfProgress(int progress) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        // Uses the player's duration only, not the server length, so a drag before the duration is
        // known seeks to 0.
        return duration == C.TIME_UNSET ? 0 : duration * progress / PROGRESS_BAR_MAX;
    }

    private final class ComponentListener implements ExoPlayer.EventListener, OnClickListener,
            SeekBar.OnSeekBarChangeListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Any state or playWhenReady change redraws both the icon and the progress, which also
            // restarts polling.
            updateAll();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            updateProgress();
        }

        @Override
        public void onClick(View view) {
            if (view == playButton) {
                if (player != null) {
                    togglePlay();
                }
            } else if (view == backButton) {
                // Back leaves fullscreen first, as the system Back key does.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
            // Any click restarts the hide timer.
            hideAfterTimeout();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            dragging = true;
            // The controls stay up for the whole drag.
            removeCallbacks(hideAction);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Only user drags update the label; setProgress from updateProgress reports
                // fromUser as false.
                positionTextView.setText(Util.getStringForTime(formatBuilder, formatter, positionOfProgress(progress)));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            dragging = false;
            if (player != null) {
                // The seek happens once on release, not on every step of the drag.
                player.seekTo(positionOfProgress(seekBar.getProgress()));
            }
            hideAfterTimeout();
        }
    }
}
