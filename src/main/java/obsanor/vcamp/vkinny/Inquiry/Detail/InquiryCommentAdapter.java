/*
 * Feeds a StickyListHeadersListView with one section of inquiry comments under a single header
 * that shows the total count and a write button. The row list is the same list object as the
 * contents of the Comment passed in, and addCommentList and setChangeComment change it in place
 * before redrawing. The Comment itself is kept in a static field, so setCommentCount can swap in a
 * new total that the header reads the next time it is bound. Edit and delete choices from a row's
 * popup go to the ItemClickListListener, while the write button starts InputCommentActivity for a
 * result on the hosting activity.
 */
package obsanor.vcamp.vkinny.Inquiry.Detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Comment.Input.InputCommentActivity;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ButtonView;
import obsanor.vcamp.vkinny.model.Comment;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class InquiryCommentAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Activity mActivity;
    private ArrayList<Comment.CommentInfo> mCommentList = new ArrayList<>();
    private ItemClickListListener mItemClickListener;

    private int mInquiryId;
    /**
     * Static, so it is shared by every instance: the constructor and setCommentCount both
     * overwrite it, and getHeaderView reads totalCount from whichever Comment was stored last.
     */
    public static Comment mCommentContent;
    /**
     * Static reference to the count view of the most recently bound header; each getHeaderView
     * call replaces it.
     */
    public static TextView mCommentCountTextView;

    private LayoutInflater mInflater;

    public InquiryCommentAdapter(Activity activity, Comment commentContent, int inquiryId, ItemClickListListener itemClickListener) {
        super();

        this.mActivity = activity;
        this.mInquiryId = inquiryId;
        this.mCommentContent = commentContent;
        this.mCommentList = commentContent.contents;
        this.mItemClickListener = itemClickListener;

        this.mInflater = (LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Callbacks for row actions; the position passed is the adapter position of the row that was
     * bound.
     */
    public interface ItemClickListListener {
        void onEdit(int position, Comment.CommentInfo commentInfo);
        void onDelete(int position, Comment.CommentInfo commentInfo);
        void onSave(int position);
    }

    /**
     * Appends to the list that is also the contents of the Comment given to the constructor, then
     * redraws.
     */
    public void addCommentList(ArrayList<Comment.CommentInfo> list) {
        mCommentList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces the comment at position, which must lie within 0 to size-1 of the current list.
     */
    public void setChangeComment(int position, Comment.CommentInfo comment) {
        mCommentList.set(position, comment);
        notifyDataSetChanged();
    }


    class ViewHolder {
        TextView mSenderNameTextView;
        TextView mSendDateTimeTextView;
        TextView mCommentMessageTextView;
        ImageView mCommentMoreImageView;
    }

    class HeaderViewHolder {
        TextView mCommentCountTextView;
        ButtonView mWriteCommentButton;
    }

    @Override
    public int getCount() {
        // With no comments, one row is still reported so that the list keeps a row to hang the
        // single header on; getView fills that row with a zero-height placeholder.
        if(mCommentList.size()>0){
            return mCommentList.size();
        }else{
            return 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View returnView = null;

        if (mCommentList.size() > 0) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.layout_detail_comment_item, parent, false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The child views are looked up again on every bind, whether the row is new or
            // recycled, so the holder only saves creating a new tag object.
            holder.mSenderNameTextView = convertView.findViewById(R.id.sender_name_textview);
            holder.mSendDateTimeTextView = convertView.findViewById(R.id.send_datetime_textview);
            holder.mCommentMessageTextView = convertView.findViewById(R.id.comment_message_textview);
            holder.mCommentMoreImageView = convertView.findViewById(R.id.comment_more_imageview);

            final Comment.CommentInfo comment = mCommentList.get(position);

            holder.mSendDateTimeTextView.setText(VkinnyUtils.convertTimeStampToDate(mActivity, comment.registDate));

            holder.mCommentMessageTextView.setText(comment.contents);

            int maxWidth = 0;

            // Only comments marked "MODIFIABLE" get the highlighted name colour and the more icon.
            // The name's maximum width leaves room for the date and a fixed margin of 70 dp with
            // the icon, or 43 dp without it. For example, if getWidth reports 1080 px, 70 dp
            // converts to 210 px and the date measures 200 px, then the name may take at most 670
            // px.
            if (comment.modifiableType.equals("MODIFIABLE")) {
                holder.mSenderNameTextView.setTextColor(Color.parseColor("#4cb6c1"));
                holder.mCommentMoreImageView.setVisibility(View.VISIBLE);
                maxWidth = VkinnyUtils.getWidth(mActivity) - (int) VkinnyUtils.dipToPixels(mActivity, 70F) - (int) holder.mSendDateTimeTextView.getPaint().measureText(VkinnyUtils.convertTimeStampToDate(mActivity, comment.registDate));
            } else {
                holder.mSenderNameTextView.setTextColor(Color.parseColor("#929292"));
                holder.mCommentMoreImageView.setVisibility(View.GONE);
                maxWidth = VkinnyUtils.getWidth(mActivity) - (int) VkinnyUtils.dipToPixels(mActivity, 43F) - (int) holder.mSendDateTimeTextView.getPaint().measureText(VkinnyUtils.convertTimeStampToDate(mActivity, comment.registDate));
            }
            // Wrap content lets a short name stay narrow, while setMaxWidth caps a long one at the
            // width computed above.
            holder.mSenderNameTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.mSenderNameTextView.setMaxWidth(maxWidth);
            holder.mSenderNameTextView.setText(comment.userGroupName + " " + comment.userName + " " + comment.userJobGradeName);
            // The listener is set on every row, but it can only be tapped where the icon is
            // visible, which means on modifiable comments only.
            holder.mCommentMoreImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(mActivity, v);

                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.comment_my_menu, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {

                            // position and comment are captured from this bind, so the callback
                            // receives the row as it was when it was drawn.
                            switch (item.getItemId()) {
                                case R.id.edit_menu:
                                    mItemClickListener.onEdit(position, comment);
                                    break;
                                case R.id.delete_menu:
                                    mItemClickListener.onDelete(position, comment);
                                    break;
                            }
                            return false;
                        }
                    });
                    popup.show();
                }
            });

        } else {
            // Empty list: the single row reported by getCount becomes a zero-height view, so only
            // the header is visible.
            returnView = new View(mActivity);
            int pixels = (int) VkinnyUtils.dipToPixels(mActivity, 0f);
            returnView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixels));
            return returnView;
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.layout_detail_comment_header, parent, false);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        holder.mCommentCountTextView = convertView.findViewById(R.id.comment_count_textview);
        holder.mWriteCommentButton = convertView.findViewById(R.id.write_comment_button);


        // The static field now points at this header's view, so code outside the adapter can reach
        // the count shown on screen.
        mCommentCountTextView = holder.mCommentCountTextView;
        // The count text is built from mCommentContent.totalCount and the common_comment_count
        // string, then passed through VkinnyUtils.NumberDot and BlodNumber.
        mCommentCountTextView.setText(VkinnyUtils.BlodNumber(VkinnyUtils.NumberDot(mCommentContent.totalCount, mActivity.getString(R.string.common_comment_count))));

        holder.mWriteCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeComment();
            }
        });

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Every row shares header id 0, so the whole list has exactly one header.
        return 0;
    }

    /**
     * Only stores the Comment; the header shows the new total once a later notifyDataSetChanged
     * rebinds it.
     */
    public static void setCommentCount(Comment commentContent) {
        mCommentContent = commentContent;
    }

    /**
     * Opens the comment input screen for this inquiry with type "QUESTION". The result arrives in
     * the hosting activity's onActivityResult under MOVE_COMMENT_INPUT.
     */
    private void writeComment() {
        Intent intent = new Intent(mActivity, InputCommentActivity.class);
        intent.putExtra(VkinnyDefine.EXTRA_ID, mInquiryId);
        intent.putExtra(VkinnyDefine.EXTRA_COMMENT_TYPE, "QUESTION");
        mActivity.startActivityForResult(intent, VkinnyDefine.MOVE_COMMENT_INPUT);
    }
}
