/*
 * Each callback turns one player, decoder, metadata or load event into debug lines under one
 * shared tag, and player and load failures go to the error level instead. The only state held is
 * the track selector. onTracksChanged reads that selector's current mapping rather than the
 * arguments it is handed. getStateString shortens playback states to one letter, and
 * getFormatString sums up a track format, so every line stays short.
 */
package obsanor.vcamp.vkinny.Utils.videoPlayer;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import obsanor.vcamp.vkinny.Utils.DLog;

import java.io.IOException;

/**
 * Writes the player's state, track, decoder, metadata and load events to the debug log. It is
 * added to the player as event, analytics and metadata listener and to each media source.
 */
public class EventLogger implements Player.EventListener, AnalyticsListener, MetadataOutput,
        MediaSourceEventListener {
    /**
     * One tag on every line, so filtering the log by it shows all the events this class writes.
     */
    private static final String TAG = "EventLogger";

    /**
     * Read only by onTracksChanged, which lists tracks from this selector's mapping.
     */
    private final MappingTrackSelector trackSelector;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    // Player.EventListener
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Example: playWhenReady true while buffering logs "state [true, B]".
        DLog.d(TAG, "state [" + playWhenReady + ", " + getStateString(playbackState) + "]");
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // The reason is logged as its raw int, not as a name.
        DLog.d(TAG, "positionDiscontinuity [" + reason + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Only the message is logged, not the stack trace; an exception without a message logs
        // "playerFailed [null]".
        DLog.e(TAG, "playerFailed [" + e.getMessage() + "]");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // The mapping is null until the selector has mapped tracks; that case logs a single
        // "tracks []" line.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            DLog.d(TAG, "tracks []");
            return;
        }
        // One line per track of every renderer's groups, selected or not. Example: 2 renderers,
        // each with 1 group of 3 tracks, give 6 lines.
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < rendererTrackGroups.length; groupIndex++) {
                TrackGroup trackGroup = rendererTrackGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    DLog.d(TAG, "track renderer=" + rendererIndex + " group=" + groupIndex + " track=" + trackIndex
                            + " " + getFormatString(trackGroup.getFormat(trackIndex)));
                }
            }
        }
    }

    // AnalyticsListener
    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializationDurationMs) {
        // The event time and the initialization duration are not logged.
        DLog.d(TAG, "videoDecoderInitialized [" + decoderName + "]");
    }

    @Override
    public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializationDurationMs) {
        DLog.d(TAG, "audioDecoderInitialized [" + decoderName + "]");
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        // elapsedMs is not logged, only the count.
        DLog.d(TAG, "droppedFrames [" + droppedFrames + "]");
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        // The rotation and the pixel aspect ratio are left out.
        DLog.d(TAG, "videoSizeChanged [" + width + ", " + height + "]");
    }

    // MetadataOutput
    @Override
    public void onMetadata(Metadata metadata) {
        // One line per entry, printed by its toString; metadata with no entries logs nothing.
        for (int i = 0; i < metadata.length(); i++) {
            DLog.d(TAG, "metadata [" + metadata.get(i) + "]");
        }
    }

    // MediaSourceEventListener
    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                            MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        // Logged the same whether or not the load was canceled.
        DLog.e(TAG, "loadError [" + loadEventInfo.uri + ", " + error.getMessage() + "]");
    }

    /**
     * Unknown values map to "?", so any other state still logs.
     */
    private static String getStateString(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                return "B";
            case Player.STATE_ENDED:
                return "E";
            case Player.STATE_IDLE:
                return "I";
            case Player.STATE_READY:
                return "R";
            default:
                return "?";
        }
    }

    /**
     * Fields the format does not set print as Format.NO_VALUE, so an audio track shows size=-1x-1.
     */
    private static String getFormatString(Format format) {
        return "id=" + format.id + " mime=" + format.sampleMimeType + " bitrate=" + format.bitrate
                + " size=" + format.width + "x" + format.height;
    }
}
