/*
 * Binds a list of Video records to RecyclerView rows, each showing a Glide-loaded thumbnail, the
 * title, registration date, expiry state and hit count. The thumbnail address is a base taken from
 * preferences plus the video's thumbnail path, sent with headers fetched once in the constructor.
 * Callers append pages with setList, empty the list with initList and patch one comment count with
 * changeItem, each followed by a full notifyDataSetChanged. Tapping a row starts
 * VideoDetailActivity for result with request code MOVE_VIDEO_DETAIL.
 */
package obsanor.vcamp.vkinny.Main;

import android.app.Activity;
import android.graphics.Color;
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
import obsanor.vcamp.vkinny.model.Video;

import java.util.ArrayList;

public class MainUrlListAdapter extends RecyclerView.Adapter<MainUrlListAdapter.MainItemViewHolder> {
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_FOOTER = 1;

    /**
     * Owned by the adapter: the constructor and setList copy references into it, so later adds or
     * removals on the caller's list do not change these rows, while changeItem edits the shared
     * Video objects in place.
     */
    private final ArrayList<Video> mList = new ArrayList<>();
    private final Activity mActivity;
    private int contentWidth = 0;
    private int contentHeight = 0;
    /**
     * Overwritten by the constructor; onClick reads it to decide what the detail screen is given.
     */
    private int mPageType = VkinnyDefine.MY_VIDEO;
    private String mCookie = "";
    /**
     * Built once and reused by every thumbnail request in onBindViewHolder.
     */
    private LazyHeaders headers;

    public MainUrlListAdapter(Activity activity, int pageType, ArrayList<Video> list) {
        mActivity = activity;

        mList.clear();
        mPageType = pageType;
        mList.addAll(list);
        headers = VkinnyUtils.getGlideRedirectHeader(activity);
    }

    /**
     * Appends rather than replaces, e.g. 20 rows plus a page of 20 gives 40 rows; initList is the
     * way to start over.
     */
    public void setList(ArrayList<Video> dataList) {
        mList.addAll(mList.size(), dataList);
        notifyDataSetChanged();
    }

    public void initList(){
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Linear scan that updates only the first Video whose seq matches; with no match nothing
     * changes, but the list is still redrawn.
     */
    public void changeItem(int seq, int commentCount) {

        for (int i = 0; i < mList.size(); i++) {
            Video video = mList.get(i);

            if (video.seq == seq) {
                video.commentTotalCount = commentCount;
                break;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public MainItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_external_url_list_item, parent, false);
        return new MainItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MainItemViewHolder holder, int position) {
        final Video mVideo = mList.get(position);

        // Holders are recycled, so the grey background and cleared image keep a previous row's
        // thumbnail from showing while this row's loads.
        holder.itemBackgroundView.setBackgroundColor(Color.parseColor("#e5e5e5"));
        holder.imageView.setImageDrawable(null);

        // Only the exact value "Y" marks a deleted video, which shows the trash icon and skips the
        // network load; null counts as not deleted.
        if (mVideo.video.deleteYN != null && mVideo.video.deleteYN.equals("Y")) {
            holder.emptyThumbImageView.setBackground(mActivity.getDrawable(R.drawable.ic_video_trash));
        } else {
            holder.emptyThumbImageView.setBackground(mActivity.getDrawable(R.drawable.ic_empty_timeline01));

            // With no stored "company_tant" value the empty default leaves just the thumbnail path
            // as the URL.
            GlideUrl glideUrl = new GlideUrl(VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", "") + mVideo.video.thumbnailUrl, headers);

            // With DiskCacheStrategy.NONE the image is not stored in Glide's disk cache.
            Glide.with(mActivity).load(glideUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new ViewTarget<ImageView, GlideDrawable>(holder.imageView) {
                        // The background turns black only on success; if loading fails, the grey
                        // background and empty-thumbnail icon stay.
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            holder.itemBackgroundView.setBackgroundColor(Color.parseColor("#000000"));
                            holder.imageView.setImageDrawable(resource);
                        }
                    });
        }

        String title = mVideo.title;
        // Removes every ".mp4" occurrence, e.g. "clip.mp4" becomes "clip".
        title = title.replace(".mp4", "");
        holder.titleTextView.setText(title);

        holder.createTimeTextView.setText(VkinnyUtils.CreateDateFormat(mActivity, mVideo.registDate));

        // Only the exact status "VALID" shows the remaining time in grey; any other value, null
        // included, shows the expired text in red.
        if (mVideo.expiryStatus != null && mVideo.expiryStatus.equals("VALID")) {
            holder.expiredDateTextView.setText(VkinnyUtils.SpanTimeCheck(mActivity, mVideo.expiryDate));
            holder.expiredDateTextView.setTextColor(Color.parseColor("#b4b4b4"));
        } else {
            holder.expiredDateTextView.setText(mActivity.getString(R.string.url_date_expired));
            holder.expiredDateTextView.setTextColor(Color.parseColor("#f92c53"));
        }


        holder.hitsCountTextView.setText("" + mVideo.hitCount);

        // The listener captures this bind's Video, and each rebind replaces it.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Device videos pass the whole Video object; other pages pass only its seq with a
                // false flag.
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


    /**
     * Looks up the row's views once per inflation so binding does not repeat findViewById.
     */
    public class MainItemViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup itemLayout;
        public ImageView emptyThumbImageView;
        public ImageView imageView;
        public ViewGroup itemBackgroundView;
        public TextView titleTextView;
        public TextView createTimeTextView;
        public TextView expiredDateTextView;
        public TextView hitsCountTextView;

        MainItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            emptyThumbImageView = itemView.findViewById(R.id.empty_thumb_imageview);
            imageView = itemView.findViewById(R.id.thumb_imageview);
            itemBackgroundView = itemView.findViewById(R.id.item_background);
            titleTextView = itemView.findViewById(R.id.message_title_textview);
            createTimeTextView = itemView.findViewById(R.id.time_textview);
            expiredDateTextView = itemView.findViewById(R.id.expired_textview);
            hitsCountTextView = itemView.findViewById(R.id.hits_count_textview);
        }
    }
}
