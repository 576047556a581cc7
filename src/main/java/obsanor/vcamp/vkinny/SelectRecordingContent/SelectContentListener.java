package obsanor.vcamp.vkinny.SelectRecordingContent;

import obsanor.vcamp.vkinny.model.LineItem;

/**
 * Told by the content adapters when a row is checked or unchecked.
 */
public interface SelectContentListener {
    void onSelectContent(LineItem lineItem);
    void onDeSelectContent(LineItem lineItem);
}
