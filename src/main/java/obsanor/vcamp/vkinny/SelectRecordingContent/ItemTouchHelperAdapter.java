/*
 * Callback contract for moving a list item between two positions.
 */
package obsanor.vcamp.vkinny.SelectRecordingContent;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

}
