/*
 * Shows a list of video cards whose thumbnail, duration, dates and people lines depend on the page
 * type given at creation. The constructor copies the given videos into its own list and works out
 * a 16:9 thumbnail size from the screen width, using two columns on tablets. onBindViewHolder
 * resets each recycled card, loads its thumbnail through Glide and fills the text for the page
 * type; a tap opens the video detail screen for a result. setList appends, initList empties, and
 * changeItem updates one video's comment count, and each then redraws the whole list.
 */
package obsanor.vcamp.vkinny.Main;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.VideoDetail.VideoDetailActivity;
import obsanor.vcamp.vkinny.VkinnyApplication;
import obsanor.vcamp.vkinny.model.User;
import obsanor.vcamp.vkinny.model.Video;

import java.util.ArrayList;

public class MainCardListAdapter extends RecyclerView.Adapter<MainCardListAdapter.MainItemViewHolder> {

    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_FOOTER = 1;

    private final Activity mActivity;
    private final ArrayList<Video> mList = new ArrayList<>();

    /**
     * Thumbnail size in pixels, fixed in the constructor and applied to each bound card.
     */
    private int contentWidth = 0;
    private int contentHeight = 0;

    /**
     * Chooses the thumbnail source, the duration source and which texts each card shows; it is set
     * once in the constructor.
     */
    private int mPageType = VkinnyDefine.MY_VIDEO;

    private String mCookie = "";

    /**
     * Headers used for server thumbnails; device thumbnails load without them.
     */
    private LazyHeaders headers;

    /**
     * Looks up every card view once, so binding only updates them.
     */
    public class MainItemViewHolder extends RecyclerView.ViewHolder {

        public ViewGroup itemLayout;
        public ImageView emptyThumbImageView;
        public ImageView imageView; // video thumbnail이 들어가는 이미지뷰
        public ImageView dimImageView;
        public ViewGroup itemBackgroundView;
        public ViewGroup shadowView;

        public TextView titleTextView;
        public TextView duringTimeTextView;

        public ViewGroup commentLayout;
        public ImageView commentImageView;
        public TextView commentCountTextView;
        public TextView evaluateTextView;

        public TextView createTimeTextView;
        public TextView categoryTextView;

        public ViewGroup optionalLayout;
        public TextView userNameTextView;


        MainItemViewHolder(View view) {
            super(view);

            itemLayout = view.findViewById(R.id.item_layout);
            emptyThumbImageView = view.findViewById(R.id.empty_thumb_imageview);
            imageView = view.findViewById(R.id.thum_imageview);
            dimImageView = view.findViewById(R.id.dim_imageview);
            itemBackgroundView = view.findViewById(R.id.item_background);
            shadowView = view.findViewById(R.id.shadow_layout);

            titleTextView = view.findViewById(R.id.img_textview);
            duringTimeTextView = view.findViewById(R.id.during_time_textview);

            commentLayout = view.findViewById(R.id.comment_layout);
            commentImageView = view.findViewById(R.id.comment_imageview);
            commentCountTextView = view.findViewById(R.id.video_comment_count_textview);
            evaluateTextView = view.findViewById(R.id.evaluate_textview);

            createTimeTextView = view.findViewById(R.id.create_time_textview);
            categoryTextView = view.findViewById(R.id.category_textview);

            optionalLayout = view.findViewById(R.id.optional_layout);
            userNameTextView = view.findViewById(R.id.user_name_textview);
        }
    }

    /**
     * Only the references from videoList are copied, so later changes to the caller's list don't
     * show here, but changes to the Video objects do.
     */
    public MainCardListAdapter(Activity activity, int pageType, ArrayList<Video> videoList) {
        mActivity = activity;
        mList.clear();
        int column = 1;

        if (VkinnyPreference.getIsTablet(mActivity)) {
            column = 2;
        }

        // The card width is the screen width per column less 12dp of margin.
        contentWidth = (int) (VkinnyUtils.getWidth(mActivity) / column - VkinnyUtils.dipToPixels(mActivity, 12.0F));
        // Dividing before multiplying rounds the height down to a multiple of 9: a width of 1044
        // gives 1044/16 = 65, and 65*9 = 585 instead of 587.
        contentHeight = contentWidth / 16 * 9;
        mPageType = pageType;

        mList.addAll(videoList);

        headers = VkinnyUtils.getGlideRedirectHeader(activity);
    }

    /**
     * Adds the new page after the current items; calling initList first replaces the list instead.
     */
    public void setList(ArrayList<Video> videoList) {
        mList.addAll(mList.size(), videoList);
        notifyDataSetChanged();
    }

    public void initList() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Only the first video with a matching seq is changed; the list is redrawn even if none
     * matches.
     */
    public void changeItem(int videoSeq, int commentCount) {
        for (int i = 0; i < mList.size(); i++) {

            Video video = mList.get(i);

            if (video.seq == videoSeq) {
                video.commentTotalCount = commentCount;
                break;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public MainItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_list_item, parent, false);

        return new MainItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MainItemViewHolder holder, int position) {

        // Each step below sets a value again, because a recycled card still holds the last video's
        // image, colors and visibility.
        final Video mVideo = mList.get(position);

        // Both thumbnail and dim layer take the size worked out in the constructor.
        holder.imageView.getLayoutParams().height = contentHeight;
        holder.imageView.getLayoutParams().width = contentWidth;

        holder.dimImageView.getLayoutParams().height = contentHeight;
        holder.dimImageView.getLayoutParams().width = contentWidth;

        // The gray background and empty thumbnail stay until the Glide load finishes, when the
        // background turns black.
        holder.imageView.setImageDrawable(null);
        holder.itemBackgroundView.setBackgroundColor(Color.parseColor("#e5e5e5"));

        holder.commentLayout.setVisibility(View.VISIBLE);

        // 삭제된 데이터면 기존 썸네일 이미지를 삭제 이미지뷰로 바꿔준다.

        if (mVideo.video.deleteYN != null && mVideo.video.deleteYN.equals("Y")) {
            holder.emptyThumbImageView.setBackground(mActivity.getDrawable(R.drawable.ic_video_trash));
            holder.dimImageView.setVisibility(View.GONE);
            holder.duringTimeTextView.setVisibility(View.GONE);
            holder.shadowView.setVisibility(View.GONE);
        } else {
            holder.emptyThumbImageView.setBackground(mActivity.getDrawable(R.drawable.ic_empty_timeline01));
            holder.dimImageView.setVisibility(View.VISIBLE);
            holder.duringTimeTextView.setVisibility(View.VISIBLE);
            holder.shadowView.setVisibility(View.VISIBLE);

            // Device videos load thumbnailUrl as given. Other pages put the stored "company_tant"
            // value in front of it and send the shared headers. Both skip the disk cache.
            if (mPageType == VkinnyDefine.DEVICE_VIDEO) {

                Glide.with(mActivity)
                        .load(mVideo.video.thumbnailUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new ViewTarget<ImageView, GlideDrawable>(holder.imageView) {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                holder.itemBackgroundView.setBackgroundColor(Color.parseColor("#000000"));
                                holder.imageView.setImageDrawable(resource);
                            }
                        });
            } else {
                GlideUrl glideUrl = new GlideUrl(VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", "") + mVideo.video.thumbnailUrl, headers);

                Glide.with(mActivity)
                        .load(glideUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new ViewTarget<ImageView, GlideDrawable>(holder.imageView) {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                holder.itemBackgroundView.setBackgroundColor(Color.parseColor("#000000"));
                                holder.imageView.setImageDrawable(resource);
                            }
                        });
            }
        }

        // Every ".mp4" in the title is removed, not just the one at the end.
        String title = mVideo.title.replace(".mp4", "");
        holder.titleTextView.setText(title);

        String playTime = "";
        // Device videos read their length from the video file's URI; other pages format the
        // playTime seconds from the server.
        if (mPageType == VkinnyDefine.DEVICE_VIDEO) {
            playTime = VkinnyUtils.setToDuringTime(mActivity, Uri.parse(mVideo.video.videoUrl), "hh:mm:ss");
        } else {
            playTime = VkinnyUtils.convertSecondsToHMmSs(mVideo.video.playTime);
        }

        holder.duringTimeTextView.setText(playTime);
        // The evaluation text is hidden on every page type.
        holder.evaluateTextView.setVisibility((View.GONE));

        // My videos show only a production date and hide the people and comment areas. Sent and
        // received videos show a person line, the comment count and their own date.
        if (mPageType == VkinnyDefine.MY_VIDEO) {

            holder.optionalLayout.setVisibility(View.GONE);
            holder.commentLayout.setVisibility(View.GONE);

            holder.createTimeTextView.setText(mActivity.getString(R.string.common_production_date) + " " + VkinnyUtils.convertTimeStampToDateTime(mActivity, mVideo.creationDate));

        } else if (mPageType == VkinnyDefine.SEND_MESSAGE) {

            holder.optionalLayout.setVisibility(View.VISIBLE);

            // More than one receiver shows a count. Otherwise the first receiver's group, name and
            // grade are shown, if the list has one; with none the recycled text is cleared.
            if (mVideo.receiveUserCount > 1) {
                holder.userNameTextView.setText(mActivity.getString(R.string.common_receiver) + " " + mActivity.getString(R.string.common_usercount, mVideo.receiveUserCount));
            } else {
                holder.userNameTextView.setText(null);
                if (mVideo.receiveUsers.size() > 0) {

                    User user = mVideo.receiveUsers.get(0);
                    holder.userNameTextView.setText(mActivity.getString(R.string.common_receiver) + " " + user.userGroupName + " " + user.userName + " " + user.userJobGradeName);
                }
            }

            holder.commentImageView.setImageDrawable(mActivity.getDrawable(R.drawable.ic_video_coment));
            // Each recycled card gets its comment icon and count again, so changeItem shows up on
            // the next draw.
            holder.commentCountTextView.setText(mVideo.commentTotalCount + "");

            holder.createTimeTextView.setText(mActivity.getString(R.string.common_senddate) + " " + VkinnyUtils.convertTimeStampToDateTime(mActivity, mVideo.sendDate));

        } else if (mPageType == VkinnyDefine.RECEIVE_MESSAGE) {

            holder.optionalLayout.setVisibility(View.VISIBLE);
            // The sender's group, name and grade are joined with spaces, in that order.
            holder.userNameTextView.setText(mActivity.getString(R.string.incming_sender) + " " + mVideo.sendUserGroupName + " " + mVideo.sendUserName + " " + mVideo.sendUserJobGradeName);

            holder.commentImageView.setImageDrawable(mActivity.getDrawable(R.drawable.ic_video_coment));
            holder.commentCountTextView.setText(mVideo.commentTotalCount + "");

            holder.createTimeTextView.setText(mActivity.getString(R.string.incming_date) + " " + VkinnyUtils.convertTimeStampToDateTime(mActivity, mVideo.receiveDate));

        } else if (mPageType == VkinnyDefine.DEVICE_VIDEO) {
            // Device videos show the same production date as my videos, with both optional areas
            // hidden.
            holder.createTimeTextView.setText(mActivity.getString(R.string.common_production_date) + " " + VkinnyUtils.convertTimeStampToDateTime(mActivity, mVideo.creationDate));
            holder.optionalLayout.setVisibility(View.GONE);
            holder.commentLayout.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so a tap always opens the video now bound to the
        // card.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Device videos pass the whole Video object to the detail screen. Others pass only
                // its seq and false, and the screen loads the rest from the seq.
                if (mPageType == VkinnyDefine.DEVICE_VIDEO) {
                    mActivity.startActivityForResult(VideoDetailActivity.newIntent(mActivity, mPageType, mVideo), VkinnyDefine.MOVE_VIDEO_DETAIL);
                } else {
                    mActivity.startActivityForResult(VideoDetailActivity.newIntent(mActivity, mPageType, mVideo.seq, false), VkinnyDefine.MOVE_VIDEO_DETAIL);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
