/*
 * Callbacks through which NotificationPresenter gives the notification screen a fetched page and a
 * notification updated after being marked read.
 */
package obsanor.vcamp.vkinny.Notification;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.Network.NifNotification;
import obsanor.vcamp.vkinny.model.VKNotification;

public interface NotificationView extends BaseView {
    void onGetNotification(NifNotification.NotificationList content);
    void onSetReadStatus(VKNotification notification);
}
