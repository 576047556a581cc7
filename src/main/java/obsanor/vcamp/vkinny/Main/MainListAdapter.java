/*
 * Binds a list of Video items to RecyclerView rows. The page type given at construction decides
 * what each row shows: the profile image, the receiver or sender text, the title, the date, the
 * comment count and, on the evaluate page, a score. The adapter keeps its own list. setList
 * appends to it, initList empties it and changeItem edits one item in place, and each of these
 * then redraws every row with notifyDataSetChanged. Tapping a row starts VideoDetailActivity for a
 * result, using request code MOVE_VIDEO_DETAIL.
 */
package obsanor.vcamp.vkinny.Main;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import de.hdodenhof.circleimageview.CircleImageView;
import obsanor.vcamp.vkinny.VideoDetail.VideoDetailActivity;
import obsanor.vcamp.vkinny.VkinnyApplication;
import obsanor.vcamp.vkinny.model.Video;

import java.util.ArrayList;

public class MainListAdapter extends RecyclerView.Adapter<MainListAdapter.MainItemViewHolder> {
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_FOOTER = 1;

    private final Activity mActivity;
    /**
     * Holds its own list: the constructor copies the caller's elements into it, so adding to or
     * removing from the caller's list later has no effect here. The Video objects themselves are
     * shared.
     */
    private final ArrayList<Video> mList = new ArrayList<>();
    /**
     * Working width, recomputed on every multi-recipient bind of the send page; no value carries
     * over between rows.
     */
    private int contentWidth = 0;
    private int contentHeight = 0;
    /**
     * Read on every bind and every click, but set only in the constructor, so showing a different
     * page type needs a new adapter.
     */
    private int mPageType = VkinnyDefine.MY_VIDEO;
    private String mCookie = "";
    private LazyHeaders headers; // 프로필 이미지 요청에 사용하는 Glide 헤더

    public MainListAdapter(Activity activity, int pageType, ArrayList<Video> list) {
        mActivity = activity;
        mList.clear();
        mPageType = pageType;
        mList.addAll(list);

        // Fetched once and reused by every profile image request the rows make.
        headers = VkinnyUtils.getGlideRedirectHeader(mActivity);
    }

    /**
     * Appends after the existing rows rather than replacing them, so successive pages build up;
     * call initList first to start over.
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
     * Updates only the first item whose seq equals msgSeq. With no match nothing changes, but
     * every row is still redrawn.
     */
    public void changeItem(int msgSeq, int commentTotalCount) {
        for (int i = 0; i < mList.size(); i++) {
            Video message = mList.get(i);
            if (message.seq == msgSeq) {
                message.commentTotalCount = commentTotalCount;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public MainItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses this one layout; viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_message_list_item, parent, false);
        return new MainItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MainItemViewHolder holder, final int position) {
        final Video mVideo = mList.get(position);
        // Cleared first so that a recycled holder does not keep showing the previous row's picture
        // while the new image loads.
        holder.profileImageView.setImageDrawable(null);

        // replace removes every occurrence, so clip.mp4 becomes clip.
        String title = mVideo.title.replace(".mp4", "");
        holder.titleTextView.setText(title);
        // Both views are hidden at the start of each bind, and only the EVALUATE branch shows them
        // again, so a recycled row never keeps them.
        holder.categoryTextView.setVisibility(View.GONE);
        holder.evaluateLayout.setVisibility(View.GONE);

        // On the send page, a message with more than one receiver shows the group icon, the first
        // receiver and a count of the others. With a single receiver, the row shows that
        // receiver's own details and image.
        if (mPageType == VkinnyDefine.SEND_MESSAGE) {
            if (mVideo.receiveUserCount > 1) {
                holder.receiverInfoTextView.setVisibility(View.VISIBLE);
                // Group icon from resources, with disk caching off; the custom target sets the
                // drawable only once it is ready.
                Glide.with(mActivity)
                        .load(R.drawable.ic_profile_default_group)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new ViewTarget<ImageView, GlideDrawable>(holder.profileImageView) {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                holder.profileImageView.setImageDrawable(resource);
                            }
                        });

                // Screen width minus 100dp, then minus the measured recipients text. For example,
                // a 1080px screen at density 3 gives 1080 - 300 = 780, and a count text measuring
                // 120px leaves 660px for the name.
                contentWidth = VkinnyUtils.getWidth(mActivity) - (int) VkinnyUtils.dipToPixels(mActivity, 100.0f);
                // 수신자 수 텍스트가 차지하는 폭만큼 제외
                contentWidth = contentWidth - (int) holder.receiverInfoTextView.getPaint().measureText(mActivity.getString(R.string.sentmsg_recipients, mVideo.receiveUserCount));
                // The name and count texts are set only when at least one receiver is listed.
                if (mVideo.receiveUsers.size() > 0) {
                    // 첫 수신자의 이름+그룹명+직책명을 하나의 문자열로 표시한다
                    String fullReceiverInfo = mVideo.receiveUsers.get(0).userName + "  " + mVideo.receiveUsers.get(0).userGroupName + " " + mVideo.receiveUsers.get(0).userJobGradeName;
                    String spanDivideText = mVideo.receiveUsers.get(0).userGroupName + " " + mVideo.receiveUsers.get(0).userJobGradeName;

                    // The width wraps the text but is capped at the contentWidth just computed.
                    holder.receiverNameTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.receiverNameTextView.setMaxWidth(contentWidth);
                    holder.receiverNameTextView.setText(VkinnyUtils.highLightText(mActivity, fullReceiverInfo, spanDivideText));
                    // Counts the receivers other than the named one: receiveUserCount 4 formats
                    // the string with 3.
                    holder.receiverInfoTextView.setText(" " + mActivity.getString(R.string.sentmsg_recipients, mVideo.receiveUserCount - 1));
                }
            } else {
                holder.receiverInfoTextView.setVisibility(View.GONE);

                // With one receiver, the name spans the whole row and the count text is hidden.
                holder.receiverNameTextView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                // A recycled multi-recipient holder leaves its max width behind.
                holder.receiverNameTextView.setMaxWidth(Integer.MAX_VALUE);

                // Calls get(0) without checking the size, so this branch needs receiveUsers to
                // hold at least one entry.
                String fullReceiverInfo = mVideo.receiveUsers.get(0).userName + "  " + mVideo.receiveUsers.get(0).userGroupName + " " + mVideo.receiveUsers.get(0).userJobGradeName;
                String spanDivideText = mVideo.receiveUsers.get(0).userGroupName + " " + mVideo.receiveUsers.get(0).userJobGradeName;

                // highLightText gets the full string and its group-and-job tail, for example "name
                // group job" together with "group job".
                holder.receiverNameTextView.setText(VkinnyUtils.highLightText(mActivity, fullReceiverInfo, spanDivideText));
                if (!TextUtils.isEmpty(mVideo.receiveUsers.get(0).userProfileImagePath)) {
                    // 호스트 추가
                    GlideUrl url = new GlideUrl(VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", "") + mVideo.receiveUsers.get(0).userProfileImagePath, headers);
                    // The custom target shows only a loaded image, so the default shows until then
                    // and stays when the load fails.
                    holder.profileImageView.setImageResource(R.drawable.ic_profile_default);
                    // Disk caching is off, so a rebind fetches the image again unless Glide's
                    // memory cache still holds it.
                    Glide.with(mActivity)
                            .load(url)
                            .placeholder(R.drawable.ic_profile_default)
                            .error(R.drawable.ic_profile_default)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(new ViewTarget<ImageView, GlideDrawable>(holder.profileImageView) {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    holder.profileImageView.setImageDrawable(resource);
                                }
                            });
                } else {
                    // Loading the default through Glide, rather than setting it directly, lets it
                    // replace any request still pending on this view.
                    Glide.with(mActivity).load(R.drawable.ic_profile_default).into(holder.profileImageView);
                }
            }
            // The send page shows the send date.
            holder.createDateTextView.setText(VkinnyUtils.CreateDateFormat(mActivity, mVideo.sendDate));
        } else if (mPageType == VkinnyDefine.RECEIVE_MESSAGE || mPageType == VkinnyDefine.EVALUATE) {
            // Filled by one of the two branches below, then loaded once after them.
            String profileImagePath = "";
            if (mPageType == VkinnyDefine.EVALUATE) {
                // On the evaluate page, the row shows the receiver's details and image.
                String orgInfo = mVideo.receiveUserName + " " + mVideo.receiveUserGroupName + " " + mVideo.receiveUserJobGradeName;
                String spanDivideText = mVideo.receiveUserGroupName + " " + mVideo.receiveUserJobGradeName;
                holder.receiverNameTextView.setText(VkinnyUtils.highLightText(mActivity, orgInfo, spanDivideText));
                profileImagePath = mVideo.receiveUserProfileImagePath;

                holder.evaluateLayout.setVisibility(View.VISIBLE);
                // Only the exact status COMPLETE_EVALUATION counts as scored; any other value
                // shows the not-rated text. evaluationStatus must be non-null here.
                if (mVideo.evaluationStatus.equals("COMPLETE_EVALUATION")) {
                    holder.evaluateLayout.setSelected(true);
                    // Builds a score such as "8 / 10" from totalEvaluationScore and
                    // totalEvaluationDistribution.
                    holder.evaluateScoreTextView.setText(VkinnyUtils.BlodEvaluate(mActivity, (mVideo.totalEvaluationScore + " / " + mVideo.totalEvaluationDistribution)));
                } else {
                    holder.evaluateLayout.setSelected(false);
                    holder.evaluateScoreTextView.setText(mActivity.getString(R.string.evaluate_notrated));
                }

                // Gives "parent > child" when a child name exists, otherwise just the parent. If
                // the result is empty, the view stays hidden from the reset above.
                String categoryName = mVideo.parentCategoryName;
                if (!TextUtils.isEmpty(mVideo.childCategoryName)) {
                    categoryName += " > " + mVideo.childCategoryName;
                }
                if (!TextUtils.isEmpty(categoryName)) {
                    holder.categoryTextView.setText(categoryName);
                    holder.categoryTextView.setVisibility(View.VISIBLE);
                }
                holder.createDateTextView.setText(VkinnyUtils.CreateDateFormat(mActivity, mVideo.sendDate));
            } else {
                // On the receive page, the row shows the sender's details and the receive date.
                String orgInfo = mVideo.sendUserName + "  " + mVideo.sendUserGroupName + " " + mVideo.sendUserJobGradeName;
                String spanDivideText = mVideo.sendUserGroupName + " " + mVideo.sendUserJobGradeName;
                holder.receiverNameTextView.setText(VkinnyUtils.highLightText(mActivity, orgInfo, spanDivideText));
                profileImagePath = mVideo.sendUserProfileImagePath;
                holder.createDateTextView.setText(VkinnyUtils.CreateDateFormat(mActivity, mVideo.receiveDate));
            }

            // The same load as on the send page, used for either the receiver's or the sender's
            // image path.
            if (!TextUtils.isEmpty(profileImagePath)) {
                // 호스트 추가
                GlideUrl url = new GlideUrl(VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", "") + profileImagePath, headers);
                // As above, the default shows until the image loads and stays if it fails.
                holder.profileImageView.setImageResource(R.drawable.ic_profile_default);
                Glide.with(mActivity)
                        .load(url)
                        .placeholder(R.drawable.ic_profile_default)
                        .error(R.drawable.ic_profile_default)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new ViewTarget<ImageView, GlideDrawable>(holder.profileImageView) {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                holder.profileImageView.setImageDrawable(resource);
                            }
                        });
            } else {
                Glide.with(mActivity).load(R.drawable.ic_profile_default).into(holder.profileImageView);
            }
        }

        // Concatenating with "" turns the count into a String; passing the int alone to setText
        // would treat it as a resource id.
        holder.commentTextView.setText("" + mVideo.commentTotalCount);

        // A new listener is made on every bind and captures this row's Video, so a recycled holder
        // opens the item it now shows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Device videos pass the whole Video object; every other page passes only seq,
                // together with false.
                if (mPageType == VkinnyDefine.DEVICE_VIDEO) {
                    mActivity.startActivityForResult(VideoDetailActivity.newIntent(mActivity, mPageType, mVideo), VkinnyDefine.MOVE_VIDEO_DETAIL);
                } else {
                    mActivity.startActivityForResult(VideoDetailActivity.newIntent(mActivity, mPageType, mVideo.seq, false), VkinnyDefine.MOVE_VIDEO_DETAIL);
                }
            }
        });

        // Hides the divider on the last row only. The visibility is set both ways because holders
        // are recycled, and since appending calls notifyDataSetChanged, the old last row is
        // rebound and gets its divider back.
        if (position == getItemCount() - 1) {
            holder.dividerBlankView.setVisibility(View.GONE);
        } else {
            holder.dividerBlankView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up each child view once when a row is inflated, so that binding never calls
     * findViewById.
     */
    public class MainItemViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup itemLayout;
        public ViewGroup lineView;
        public CircleImageView profileImageView;
        public TextView receiverNameTextView;
        public TextView receiverInfoTextView;
        public TextView titleTextView;
        public TextView categoryTextView;
        public TextView createDateTextView;
        public TextView commentTextView;
        public ViewGroup evaluateLayout;
        public TextView evaluateScoreTextView;
        public View dividerBlankView;

        MainItemViewHolder(View view) {
            super(view);

            itemLayout = view.findViewById(R.id.item_layout);
            lineView = view.findViewById(R.id.line_view);
            profileImageView = view.findViewById(R.id.profile_thumb_imageview);
            receiverNameTextView = view.findViewById(R.id.user_info_textview);
            receiverInfoTextView = view.findViewById(R.id.extra_data_textview);
            titleTextView = view.findViewById(R.id.message_title_textview);
            categoryTextView = view.findViewById(R.id.category_textview);
            createDateTextView = view.findViewById(R.id.time_textview);
            commentTextView = view.findViewById(R.id.comment_count_textview);
            evaluateLayout = view.findViewById(R.id.evaluate_score_layout);
            evaluateScoreTextView = view.findViewById(R.id.evaluate_score_textview);
            dividerBlankView = view.findViewById(R.id.divider_blank_view);
        }
    }
}
