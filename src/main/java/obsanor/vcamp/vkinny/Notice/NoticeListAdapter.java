/*
 * Turns the shared notice list into rows: notices become inflated rows with title, writer line and
 * date, and an entry with seq 0 becomes a 10dp gray divider. Held notices show a marker icon, and
 * their title gets a leading-margin span sized from the icon. Tapping a row opens
 * NoticeDetailActivity with the notice seq as the "ID" extra. setList appends a later page to the
 * same list object the activity holds.
 */
package obsanor.vcamp.vkinny.Notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Notice.Detail.NoticeDetailActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.MyLeadingMarginSpan;
import obsanor.vcamp.vkinny.model.Notice;

import java.util.ArrayList;

public class NoticeListAdapter extends BaseAdapter {

    private Activity mActivity;
    private LayoutInflater mInflater;
    private ArrayList<Notice.NoticeInfo> mNoticeList = new ArrayList<>();
    private int finalHeight;
    private int finalWidth;

    public NoticeListAdapter(Activity activity, ArrayList<Notice.NoticeInfo> list) {
        mActivity = activity;
        // Keeps the caller's list itself, not a copy, so the initializer's list is discarded and
        // changes made by either side are seen here.
        mNoticeList = list;
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setList(ArrayList<Notice.NoticeInfo> list) {
        // Appends at the end; the activity's list grows too, since both refer to one object.
        mNoticeList.addAll(mNoticeList.size(), list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNoticeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNoticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();
        final Notice.NoticeInfo item = mNoticeList.get(position);
        // A seq of 0 marks the divider entry that NoticeActivity inserts.
        if (item.seq != 0) {
            convertView = mInflater.inflate(R.layout.layout_notice_list_item, null);
            holder.mItemLayout = convertView.findViewById(R.id.item_layout);
            holder.mImportantImageView = convertView.findViewById(R.id.notice_important_imageview);
            holder.mNoticeTitleTextView = convertView.findViewById(R.id.notice_title_textview);
            holder.mCreateTextView = convertView.findViewById(R.id.create_date_textview);
            holder.mWriterTextView = convertView.findViewById(R.id.writor_textview);

            holder.mWriterTextView.setText(item.userGroupName + " " + item.userName + "  " + item.userJobGradeName);
            holder.mCreateTextView.setText(VkinnyUtils.convertTimeStampToDate(mActivity, item.registDate));

            holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mActivity, NoticeDetailActivity.class);
                    intent.putExtra("ID", item.seq);
                    mActivity.startActivity(intent);
                }
            });
            if (item.type.equals("HOLD")) {
                // The icon is treated as a 14dp square; these fields are set and read within this
                // call only.
                finalWidth = (int) VkinnyUtils.dipToPixels(mActivity, 14);
                finalHeight = (int) VkinnyUtils.dipToPixels(mActivity, 14);

                float textLineHeight = holder.mNoticeTitleTextView.getPaint().getFontSpacing();
                // Counts the title lines the icon's height covers, truncated; e.g. a 42px icon
                // over 20px font spacing gives 2.
                int lineHeight = (int) (finalHeight / textLineHeight);

                // The margin is the icon width plus an 8dp gap.
                MyLeadingMarginSpan marginSpan = new MyLeadingMarginSpan(lineHeight, finalWidth + (int) VkinnyUtils.dipToPixels(mActivity, 8));
                SpannableString span = new SpannableString(item.title);
                span.setSpan(marginSpan, 0, item.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.mNoticeTitleTextView.setText(span);
                holder.mImportantImageView.setVisibility(View.VISIBLE);
            } else {
                holder.mNoticeTitleTextView.setText(item.title);
                holder.mImportantImageView.setVisibility(View.GONE);
            }
        } else {
            // The divider is a plain View with AbsListView layout params, so the list can give it
            // a fixed 10dp height.
            convertView = new View(mActivity);
            int height = (int) VkinnyUtils.dipToPixels(mActivity, 10);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            convertView.setBackgroundColor(Color.parseColor("#f7f7f7"));
        }
        convertView.setTag(holder);
        return convertView;
    }

    public static class ViewHolder {
        public TextView mNoticeTitleTextView;
        public ViewGroup mItemLayout;
        public TextView mWriterTextView;
        public TextView mCreateTextView;
        public ImageView mImportantImageView;
    }
}
