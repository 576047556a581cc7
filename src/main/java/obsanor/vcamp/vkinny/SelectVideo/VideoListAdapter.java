/*
 * Backs the video picker's ListView with a growing list of Video rows and a single selected row.
 * It keeps its own copy of the rows: the constructor copies the given list, setList appends a
 * page, initList empties it and changeItem edits a comment count in place, and each one calls
 * notifyDataSetChanged. getView binds a row's thumbnail, title, duration and creation date and
 * highlights the row at selectindex, which getSelectItem returns, or null when nothing is
 * selected.
 */
package obsanor.vcamp.vkinny.SelectVideo;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.VkinnyApplication;
import obsanor.vcamp.vkinny.model.Video;

import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_FOOTER = 1;

    private final ArrayList<Video> mList = new ArrayList<>();
    private final Activity mActivity;
    /**
     * Headers from VkinnyUtils.getGlideRedirectHeader, attached to every thumbnail request.
     */
    private LazyHeaders headers;
    /**
     * Position of the selected row, where -1 means none.
     */
    private int selectindex = -1;

    public VideoListAdapter(Activity activity, ArrayList<Video> list) {
        super();
        mActivity = activity;
        mList.clear();
        mList.addAll(list);
        headers = VkinnyUtils.getGlideRedirectHeader(activity);
    }

    /**
     * Appends rather than replaces: a second page of 20 after the first gives 40 rows, and
     * positions 0 to 19 stay the same, so the selection stays on the same video.
     */
    public void setList(ArrayList<Video> list) {
        mList.addAll(mList.size(), list);
        notifyDataSetChanged();
    }

    public void initList() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Sets the comment count on the first video whose seq matches; when none matches, the rows
     * stay unchanged but are still redrawn.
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

    public class VideoItemViewHolder {
        public ViewGroup shadowView, itemLayout, itemBackgroundView, selectLayout;
        public ImageView imageView;
        public ImageView emptyThumbImageView, dimImageView;
        public TextView titleTextView, duringTimeTextView, createTimeTextView;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    /**
     * The video's seq serves as the row id, so ids follow videos rather than positions.
     */
    @Override
    public long getItemId(int i) {
        return mList.get(i).seq;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // A fresh holder is filled on each call by looking up the child views of the row, which
        // may be a recycled one.
        final VideoItemViewHolder viewHolder = new VideoItemViewHolder();

        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_external_url_select_video_item, viewGroup, false);
        }
        final Video item = mList.get(position);

        viewHolder.itemLayout = view.findViewById(R.id.item_layout);
        viewHolder.selectLayout = view.findViewById(R.id.select_layout);
        viewHolder.emptyThumbImageView = view.findViewById(R.id.empty_thumb_imageview);
        viewHolder.imageView = view.findViewById(R.id.thum_imageview);
        viewHolder.dimImageView = view.findViewById(R.id.dim_imageview);
        viewHolder.itemBackgroundView = view.findViewById(R.id.item_background);
        viewHolder.shadowView = view.findViewById(R.id.shadow_layout);
        viewHolder.titleTextView = view.findViewById(R.id.video_title_textview);
        viewHolder.duringTimeTextView = view.findViewById(R.id.during_time_textview);
        viewHolder.createTimeTextView = view.findViewById(R.id.video_date_textview);


        // A recycled row still shows the previous video, so the image, the #eeeeee background, the
        // placeholder and the visibilities are reset first; the background turns #000000 only once
        // the thumbnail is ready.
        viewHolder.imageView.setImageDrawable(null);

        viewHolder.itemBackgroundView.setBackgroundColor(Color.parseColor("#eeeeee"));
        viewHolder.emptyThumbImageView.setBackground(mActivity.getDrawable(R.drawable.ic_empty_timeline01));
        viewHolder.dimImageView.setVisibility(View.VISIBLE);
        viewHolder.duringTimeTextView.setVisibility(View.VISIBLE);
        viewHolder.shadowView.setVisibility(View.VISIBLE);

        // The thumbnail address is a stored preference prefix, empty if unset, joined with the
        // video's thumbnailUrl and requested with the shared headers.
        GlideUrl thumbImageUrl = new GlideUrl(VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", "") + item.video.thumbnailUrl,headers);
        Glide.with(mActivity).load(thumbImageUrl).into(new ViewTarget<ImageView, GlideDrawable>(viewHolder.imageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation glideAnimation) {
                viewHolder.itemBackgroundView.setBackgroundColor(Color.parseColor("#000000"));
                viewHolder.imageView.setImageDrawable(resource);
            }
        });

        // Removes every ".mp4" occurrence for display, so "trip.mp4" becomes "trip".
        String videoTitle = item.title.replace(".mp4","");
        viewHolder.titleTextView.setText(videoTitle);

        // 녹화시간
        String duringTime = VkinnyUtils.convertSecondsToHMmSs(item.video.playTime);
        viewHolder.duringTimeTextView.setText(duringTime);

        // The production-date label, one space, then the creation timestamp as formatted by
        // VkinnyUtils.
        viewHolder.createTimeTextView.setText(mActivity.getString(R.string.common_production_date) + " " + VkinnyUtils.convertTimeStampToDateTime(mActivity, item.creationDate));

        // Only the selected position gets the colorFFF7F7F7 background and a visible select
        // marker; every other row gets colorWhite with the marker gone.
        if (selectindex != -1 && selectindex == position) {
            viewHolder.itemLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.colorFFF7F7F7));
            viewHolder.selectLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.colorWhite));
            viewHolder.selectLayout.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Does not redraw by itself; callers follow it with notifyDataSetChanged, as
     * SelectVideoActivity does.
     */
    public void setSelectedIndex(int position) {
        selectindex = position;
    }

    /**
     * Returns the row at the stored position, or null while nothing has been selected.
     */
    public Video getSelectItem () {
        if (selectindex != -1) {
            return mList.get(selectindex);
        }
        return null;
    }

}
