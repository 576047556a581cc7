/*
 * Applies quality choices to a DefaultTrackSelector by setting a selection override on group 0 of
 * a renderer's track groups. When the selector already has mapped track info, the constructor
 * applies a default override pointing at a 480-pixel-high track. showSelectionDialog lists the
 * fixed labels 480P, 720P and 1080P, and the dialog's clicks return to onClick, which maps the
 * picked label to a track by height and reports the label through CallbackListener.
 * showSelectionDialog must run before a click is handled, because it sets the track groups, label
 * list and callback that onClick reads.
 */
package obsanor.vcamp.vkinny.Utils.videoPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.ArrayList;

/**
 * Helper class for displaying track selection dialogs.
 */
public final class TrackSelectionHelper implements DialogInterface.OnClickListener {
    /**
     * Track index used by the startup override; stays 0 when no 480-high track is found.
     */
    int defaultTrack = 0;

    private final DefaultTrackSelector selector;
    private final ExoTrackSelection.Factory adaptiveTrackSelectionFactory;

    private MappingTrackSelector.MappedTrackInfo trackInfo;
    private int rendererIndex;
    private TrackGroupArray trackGroups;
    private DefaultTrackSelector.SelectionOverride override;
    private CallbackListener mCallbackListener;
    private ArrayList<String> list;

    /**
     * @param selector The track selector.
     * @param adaptiveTrackSelectionFactory A factory for creating selection logic for adaptive
     *     track selections.
     */
    public TrackSelectionHelper(DefaultTrackSelector selector,
                                ExoTrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.selector = selector;
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;

        // Track info exists only after the selector has mapped tracks; otherwise no default
        // override is applied.
        trackInfo = selector.getCurrentMappedTrackInfo();
        if(trackInfo != null) {
            setTrack(trackInfo);
        }
    }

    /**
     * Shows a dialog for selecting tracks from a renderer.
     *
     * @param activity The parent activity.
     * @param trackInfo The current mapped track information.
     * @param rendererIndex The index of the renderer.
     */
    public void showSelectionDialog(Activity activity, CharSequence title,
                                    MappingTrackSelector.MappedTrackInfo trackInfo, int rendererIndex, CallbackListener callbackListener) {
        this.trackInfo = trackInfo;
        this.rendererIndex = rendererIndex;
        mCallbackListener = callbackListener;
        trackGroups = trackInfo.getTrackGroups(rendererIndex);
        // The labels are fixed and are not built from the available tracks.
        list = new ArrayList<>();
        list.add("480P");
        list.add("720P");
        list.add("1080P");


        CharSequence[] titles = list.toArray(new CharSequence[list.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(titles, this).show();
    }

    /**
     * Reads renderer 0's groups and scans every group for a track 480 pixels high; the inner break
     * stops at the first match per group, so the index kept is the one from the last group holding
     * such a track. The override is applied with the rendererIndex field, which is 0 until
     * showSelectionDialog sets it.
     */
    public void setTrack(MappingTrackSelector.MappedTrackInfo trackInfo) {
        trackGroups = trackInfo.getTrackGroups(0);
        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup group = trackGroups.get(i);
            for (int j = 0; j < group.length; j++) {
                if (group.getFormat(j).height == 480) {
                    defaultTrack = j;
                    break;
                }
            }
        }
        override = new DefaultTrackSelector.SelectionOverride(0, defaultTrack);
        if (override != null) {
            selector.setParameters(selector.buildUponParameters().setSelectionOverride(rendererIndex, trackGroups, override));
        } else {
            selector.setParameters(selector.buildUponParameters().clearSelectionOverrides(rendererIndex));
        }
    }
    // DialogInterface.OnClickListener implementation

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // When group 0 holds more than one track, the track whose height matches the picked label
        // is selected, or track 0 when none does. Otherwise track 0 is selected whatever was
        // picked. The callback still receives the picked label.
        if (trackGroups.get(0).length > 1) {
            int track = 0;
            for (int j = 0; j < trackGroups.get(0).length; j++) {
                // Example: a track with height 720 yields "720P" and matches the second label;
                // when several tracks match, the last one wins.
                if (list.get(which).equals(trackGroups.get(0).getFormat(j).height + "P")) {
                    track = j;
                }
            }
            override = new DefaultTrackSelector.SelectionOverride(0, track);
        } else {
            override = new DefaultTrackSelector.SelectionOverride(0, 0);
        }
        if (override != null) {
            selector.setParameters(selector.buildUponParameters().setSelectionOverride(rendererIndex, trackGroups, override));
            // The callback must be non-null, since it is called on every click.
            mCallbackListener.onSuccess(list.get(which));

        } else {
            selector.setParameters(selector.buildUponParameters().clearSelectionOverrides(rendererIndex));
        }
    }

    /**
     * Builds a label such as "720P" from the height, or an empty string when width or height is
     * Format.NO_VALUE.
     */
    private static String buildResolutionString(Format format) {
        return format.width == Format.NO_VALUE || format.height == Format.NO_VALUE
                ? "" : format.height + "P";
    }



    public interface CallbackListener {
        void onSuccess(String resolution);
    }
}
