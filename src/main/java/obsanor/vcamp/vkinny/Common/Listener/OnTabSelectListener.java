/*
 * Reports by position either a new tab selection or a re-tap on the current tab.
 */
package obsanor.vcamp.vkinny.Common.Listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);
    void onTabReselect(int position);
}
