package obsanor.vcamp.vkinny.Record;

/**
 * Pause and resume of a pager page, called by RecordingActivity when the palette stops or
 * restarts a video page and when a page is selected.
 */
public interface FragmentLifecycle {

    void onPauseFragment();

    void onResumeFragment();
}
