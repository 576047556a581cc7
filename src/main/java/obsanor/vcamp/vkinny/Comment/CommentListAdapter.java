/*
 * Supplies comment rows to a list view from a list of CommentInfo. Each row shows the sender's
 * group, name and grade, the time and the text. Comments whose modifiableType is MODIFIABLE get a
 * highlighted name and a more button. That button opens an edit/delete menu, which reports back
 * through ItemClickListListener with the row position. The sender name is width-capped so it fits
 * beside the date on the same row.
 */
package obsanor.vcamp.vkinny.Comment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.model.Comment;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this initial list with the caller's list reference, so setList
     * appends to that same list.
     */
    private ArrayList<Comment.CommentInfo> mCommentList = new ArrayList<>();
    private Activity mActivity;
    private LayoutInflater mLayoutInflater=null;

    /**
     * These are reassigned on every getView call and hold only the views of the row bound last.
     */
    private TextView mSenderNameTextView;
    private TextView mSendDateTimeTextView;
    private TextView mCommentMessageTextView;
    private ImageView mCommentMoreImageView;

    public ItemClickListListener mItemClickListListener;

    private int mVideoId;

    public CommentListAdapter(Activity activity, ArrayList<Comment.CommentInfo> commentList, int videoId, ItemClickListListener itemClickListListener) {
        super();
        mActivity = activity;
        mVideoId = videoId;
        mCommentList = commentList;
        mItemClickListListener = itemClickListListener;
        mLayoutInflater=(LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mCommentList.size();
    }

    @Override
    public Object getItem(int i) {
        return mCommentList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses a recycled row when the list provides one. Otherwise it inflates against the
        // parent for layout params without attaching, since the list view attaches the row itself.
        if (view ==null)
            view = mLayoutInflater.inflate(R.layout.layout_detail_comment_item,parent, false);

        // Looked up on every bind because convertView may come from any earlier row.
        mSenderNameTextView = view.findViewById(R.id.sender_name_textview);
        mSendDateTimeTextView = view.findViewById(R.id.send_datetime_textview);
        mCommentMessageTextView = view.findViewById(R.id.comment_message_textview);
        mCommentMoreImageView = view.findViewById(R.id.comment_more_imageview);

        final Comment.CommentInfo comment = mCommentList.get(position);
        mSenderNameTextView.setText(comment.userGroupName+" "+comment.userName + " " + comment.userJobGradeName);
        mSendDateTimeTextView.setText(VkinnyUtils.convertTimeStampToDate(mActivity,comment.registDate));
        int maxWidth = 0;

        // Only the exact string MODIFIABLE takes this branch; any other value gets the grey name
        // and hidden icon. On a 1080 px screen at density 3, with a 200 px date, this branch gives
        // 1080 − 210 − 200 = 670 px. The other branch reserves 43 dp instead of 70.
        if(comment.modifiableType.equals("MODIFIABLE")) {
            mSenderNameTextView.setTextColor(Color.parseColor("#4cb6c1"));
            mCommentMoreImageView.setVisibility(View.VISIBLE);
            maxWidth = VkinnyUtils.getWidth(mActivity) - (int)VkinnyUtils.dipToPixels(mActivity, 70) - (int)mSendDateTimeTextView.getPaint().measureText(VkinnyUtils.convertTimeStampToDate(mActivity, comment.registDate));
        } else {
            mSenderNameTextView.setTextColor(Color.parseColor("#929292"));
            mCommentMoreImageView.setVisibility(View.GONE);
            maxWidth = VkinnyUtils.getWidth(mActivity) - (int)VkinnyUtils.dipToPixels(mActivity, 43) - (int)mSendDateTimeTextView.getPaint().measureText(VkinnyUtils.convertTimeStampToDate(mActivity, comment.registDate));
        }

        // Wrap-content width lets the name grow only up to the computed maxWidth on each bind.
        mSenderNameTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mSenderNameTextView.setMaxWidth(maxWidth);
        mSenderNameTextView.setText(comment.userGroupName+" "+comment.userName + " " + comment.userJobGradeName);

        mCommentMessageTextView.setText(comment.contents);

        // The listener is set again on every bind and captures this row's final position and
        // comment, so a recycled view reports the row it currently shows.
        mCommentMoreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    PopupMenu popup = new PopupMenu(mActivity, view);
                    MenuInflater menuInflater = popup.getMenuInflater();
                    menuInflater.inflate(R.menu.comment_my_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.edit_menu: {
                                    mItemClickListListener.onEdit(position , comment);
                                    break;
                                }
                                case R.id.delete_menu: {
                                    mItemClickListListener.onDelete(position , comment);
                                    break;
                                }
                            }
                            // Returns false for every item, including the two that are handled.
                            return false;
                        }
                    });
                    popup.show();
            }
        });

        return view;
    }

    /**
     * Implemented by the screen hosting the list, which performs the actual edit and delete.
     */
    public interface ItemClickListListener {
        void onEdit(int position, Comment.CommentInfo comment);
        void onDelete(int position, Comment.CommentInfo comment);
    }

    public void setList(ArrayList<Comment.CommentInfo> list) {
        // Appends rather than replaces. The list view refreshes only after notifyDataSetChanged,
        // which this method does not call.
        mCommentList.addAll(list);
    }
}
