/*
 * Backs the notification list with one header row followed by one row per notification. Position 0
 * shows the total passed to setData, and position n shows notifications[n - 1], so getItemCount is
 * the list size plus one. setData replaces the list and installs the click listener, and addData
 * appends later pages. changeItem swaps in an updated notification by seq, and init empties the
 * list while keeping the header.
 */
package obsanor.vcamp.vkinny.Notification;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.model.VKNotification;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //================================
    // Variable
    //================================
    private Context mContext;
    private ArrayList<VKNotification> notifications;
    /**
     * Server total shown in the header. It can exceed the number of loaded rows while pages are
     * still coming.
     */
    private int totalItem = 0;
    private ItemOnClickListener mItemOnClickListener;

    //================================
    // Constructors
    //================================
    public NotificationAdapter(Context context) {
        mContext = context;
        notifications = new ArrayList<>();
    }

    //================================
    // Method
    //================================
    public void setData(ArrayList<VKNotification> list, int total, ItemOnClickListener listener) {
        notifications.clear();
        // From here the adapter holds the caller's list itself, so later addData and changeItem
        // calls modify that same list.
        notifications = list;
        totalItem = total;
        mItemOnClickListener = listener;

        notifyDataSetChanged();
    }

    public void addData(ArrayList<VKNotification> list) {
        notifications.addAll(list);

        notifyDataSetChanged();
    }

    public void changeItem(VKNotification notification) {

        // Matches on seq and replaces only the first match. With no match the list is unchanged,
        // but the view is still refreshed.
        for(int i = 0; i < notifications.size(); i++) {
            if(notifications.get(i).seq == notification.seq) {
                notifications.set(i,notification);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public void init() {
        notifications.clear();
        notifyDataSetChanged();
    }
    //================================
    // Adapter Event
    //================================

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the header, as given by getItemViewType. Every other position uses the
        // item layout.
        if(viewType == 0) {
            return new NotificationVH(LayoutInflater.from(mContext).inflate(R.layout.layout_notification_item_header, parent, false));
        } else {
            return new NotificationVH(LayoutInflater.from(mContext).inflate(R.layout.layout_notification_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationVH vh = (NotificationVH)holder;

        if(position == 0) {
            vh.titleTV.setText(mContext.getString(R.string.notification_count, totalItem));
        } else {
            // Shifts by one for the header, e.g. with 3 notifications, position 3 reads index 2.
            final VKNotification item = notifications.get(position - 1);

            vh.messageTV.setText(item.message);
            vh.dateTV.setText(item.date);

            // The last notification hides its connecting left line. In the example above, position
            // 3 is last, so its line is hidden.
            if(position - 1 == notifications.size() -1) {
                vh.leftLineV.setVisibility(View.GONE);
            } else {
                vh.leftLineV.setVisibility(View.VISIBLE);
            }

            // "READ" selects the dimmed badge, and any other state shows the active one.
            if(item.readState.equals("READ")) {
                vh.newBadgeIV.setImageDrawable(mContext.getDrawable(R.drawable.ic_alarm_point_off));
            } else {
                vh.newBadgeIV.setImageDrawable(mContext.getDrawable(R.drawable.ic_alarm_point_on));
            }

            // Overwrites the text set from item.date above, so the formatted sendDate is what the
            // row shows.
            vh.dateTV.setText(VkinnyUtils.convertTimeStampToDateTime(mContext, item.sendDate));

            vh.itemVG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Relies on the listener from setData. Item rows exist only after setData or
                    // addData has added notifications.
                    mItemOnClickListener.onClick(item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return notifications.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0)
            return 0;
        else
            return 1;
    }

    //================================
    // ViewHolder
    //================================
    private class NotificationVH extends RecyclerView.ViewHolder {
        public TextView titleTV;

        public TextView messageTV;
        public TextView dateTV;
        public View leftLineV;
        public ViewGroup itemVG;
        public ImageView newBadgeIV;

        /**
         * Both layouts share this holder. Ids missing from the inflated layout leave their fields
         * null, and the header row uses only titleTV.
         */
        public NotificationVH(View itemView) {
            super(itemView);

            titleTV = itemView.findViewById(R.id.title);

            messageTV = itemView.findViewById(R.id.message);
            dateTV = itemView.findViewById(R.id.date);
            leftLineV = itemView.findViewById(R.id.left_line);
            itemVG = itemView.findViewById(R.id.item_layout);
            newBadgeIV = itemView.findViewById(R.id.new_badge_imageview);
        }
    }
    //================================
    // Listener
    //================================
    public interface ItemOnClickListener {
        void onClick(VKNotification notification);
    }
}
