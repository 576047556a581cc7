/*
 * Binds inquiry rows to a list view. Each row shows the title, an optional photo icon, the writer,
 * the date and the comment count, and opens the detail screen when tapped. Rows live in a static
 * list shared by every instance. The constructor replaces that list's contents with a copy of the
 * given list, and addInquiryList, changeInquiry and init change it and then refresh the view.
 */
package obsanor.vcamp.vkinny.Inquiry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Inquiry.Detail.InquiryDetailActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.MyLeadingMarginSpan;
import obsanor.vcamp.vkinny.model.Inquiry;

import java.util.ArrayList;

public class InquiryListAdapter extends BaseAdapter {
    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Icon size in pixels, recomputed in getView for rows that have an image.
     */
    private int finalWidth, finalHeight;

    /**
     * Because this list is static, creating a new adapter clears rows that were added through an
     * earlier one.
     */
    public static ArrayList<Inquiry.InquiryInfo> mInquiryList = new ArrayList<>();

    /**
     * Same value as InquiryActivity.MOVE_INQUIRY_DETAIL, which is how that activity's
     * onActivityResult recognizes returns from the detail screen.
     */
    public static final int MOVE_INQUIRY_DETAIL = 1002;

    public InquiryListAdapter(Activity activity, ArrayList<Inquiry.InquiryInfo> inquiryList  ){
        mActivity = activity;
        mInquiryList.clear();
        mInquiryList.addAll(inquiryList);

        mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addInquiryList(ArrayList<Inquiry.InquiryInfo> inquiryList){
        mInquiryList.addAll(inquiryList);
        notifyDataSetChanged();
    }

    public void changeInquiry(Inquiry.InquiryInfo info){
        for(int i = 0; i < mInquiryList.size(); ++i){
            // Only the first row with a matching seq is replaced. With no match the list stays the
            // same, but the view is still refreshed.
            if(mInquiryList.get(i).seq == info.seq){
                mInquiryList.set(i, info);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mInquiryList.size();
    }

    @Override
    public Object getItem(int position) {
        return mInquiryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        final Inquiry.InquiryInfo item = mInquiryList.get(position);
        // A new row is inflated on every call and convertView is not reused, so the holder fields
        // always point at this row.
        convertView = mInflater.inflate(R.layout.layout_inquiry_list_item, null);

        holder.mItemLayout = convertView.findViewById(R.id.item_layout);
        holder.mPhotoImageView = convertView.findViewById(R.id.photo_imageview);
        holder.mInquiryTitleTextView = convertView.findViewById(R.id.inquiry_title_textview);
        holder.mCreateTextView = convertView.findViewById(R.id.create_date_textview);
        holder.mWritorTextView = convertView.findViewById(R.id.writor_textview);
        holder.mCommentCountTextView = convertView.findViewById(R.id.comment_count_textview);

        holder.mInquiryTitleTextView.setText(item.title);
        if(!TextUtils.isEmpty(item.imageFilePath)){
            finalWidth = (int)VkinnyUtils.dipToPixels(mActivity, 14);
            finalHeight = (int)VkinnyUtils.dipToPixels(mActivity, 14);
            float fontSpacing = holder.mInquiryTitleTextView.getPaint().getFontSpacing();
            // Icon height divided by the title's font spacing, truncated: for example, a 42px icon
            // and 50px spacing give 0.
            int lineHeight  = (int)(finalHeight / fontSpacing);

            // The second argument is the icon width plus an 8dp gap, and the span covers the whole
            // title.
            MyLeadingMarginSpan span = new MyLeadingMarginSpan(lineHeight, finalWidth + (int)VkinnyUtils.dipToPixels(mActivity, 8));
            SpannableString spannableTitle = new SpannableString(item.title);
            spannableTitle.setSpan(span, 0, item.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mInquiryTitleTextView.setText(spannableTitle);
            holder.mPhotoImageView.setVisibility(View.VISIBLE);
        }else{
            holder.mPhotoImageView.setVisibility(View.GONE);
        }
        holder.mWritorTextView.setText(item.userGroupName+" "+item.userName+" "+item.userJobGradeName);
        holder.mCreateTextView.setText(VkinnyUtils.convertTimeStampToDate(mActivity, item.registDate));
        // Rows with zero comments use a grey count, and any other count uses a teal one.
        if(item.commentTotalCount == 0){
            holder.mCommentCountTextView.setTextColor(Color.parseColor("#929292"));
        }else{
            holder.mCommentCountTextView.setTextColor(Color.parseColor("#4cb6c1"));
        }
        holder.mCommentCountTextView.setText(""+item.commentTotalCount);

        holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, InquiryDetailActivity.class);
                // The detail screen receives the row's seq under "ID". It is started from the
                // activity, so the result returns there.
                intent.putExtra("ID", item.seq);
                mActivity.startActivityForResult(intent, MOVE_INQUIRY_DETAIL);
            }
        });
        convertView.setTag(holder);

        return convertView;
    }

    public void init(){
        // Empties the shared list, which leaves the list view showing its empty view.
        mInquiryList.clear();
        notifyDataSetChanged();
    }

    public static class ViewHolder{
        public ViewGroup mItemLayout;
        public ImageView mPhotoImageView;
        public TextView mInquiryTitleTextView, mCreateTextView, mWritorTextView, mCommentCountTextView;
    }
}
