/*
 * Holds the ordered list of selected members shown in the horizontal strip and acts as the
 * selection store the activity reads and hands on. Merges put new members at the front and skip
 * ones already present by equals. Display is capped at 10 items while the list can grow longer.
 * Tapping an item removes it and reports it through DeleteListener.
 */
package obsanor.vcamp.vkinny.SelectReceiver;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.VkinnyApplication;
import obsanor.vcamp.vkinny.model.Member;

import java.util.ArrayList;

public class SelectedMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<Member> members;
    private DeleteListener deleteListener;

    /**
     * Built once and reused for every profile image request.
     */
    private LazyHeaders headers;

    public interface DeleteListener {
        void onDelete(Member member);
    }

    public SelectedMemberAdapter(Context context, DeleteListener listener) {
        this.mContext = context;
        deleteListener = listener;
        members = new ArrayList<>();
        headers = VkinnyUtils.getGlideRedirectHeader(mContext);
    }

    /**
     * Keeps the passed list itself, so later removals here also change the caller's list.
     */
    public void setData(ArrayList<Member> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    public void addData(Member member) {
        members.add(0, member);
        notifyDataSetChanged();
    }

    /**
     * Each member not already present is inserted at index 0, and duplicates within the batch are
     * skipped too because the inner loop sees earlier inserts: [A] plus [B, C] gives [C, B, A].
     */
    public void addDatas(ArrayList<Member> datas) {
        boolean isAdd;
        for (Member d : datas){
            isAdd = true;
            for (Member m : members) {
                if (m.equals(d)){
                    isAdd = false;
                    break;
                }
            }
            if (isAdd) {
                members.add(0, d);
            }
        }
        notifyDataSetChanged();
    }

    public void deleteData(Member member) {
        members.remove(member);
        notifyDataSetChanged();
    }

    public void clearData() {
        members.clear();
        notifyDataSetChanged();
    }

    /**
     * The live list, not a copy.
     */
    public ArrayList<Member> getSelected() {
        return members;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedVH(LayoutInflater.from(mContext).inflate(R.layout.layout_selected_receiver_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectedVH selectedVH = (SelectedVH) holder;
        // Only the first item gets 16dp left padding; the others are reset to 0 because their
        // views are recycled.
        if (position == 0) {
            selectedVH.itemView.setPadding((int)VkinnyUtils.dipToPixels(mContext, 16), 0 , 0, 0);
        } else {
            selectedVH.itemView.setPadding(0, 0, 0, 0);
        }

        String hostUrl = VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", "");
        // The image URL is the stored host preference value followed by the member's profileUrl.
        GlideUrl profileGlideUrl = new GlideUrl(hostUrl+members.get(position).profileUrl, headers);
        Glide.with(mContext).load(profileGlideUrl).placeholder(R.drawable.ic_profile_default).error(R.drawable.ic_profile_default).into(selectedVH.profileIV);
        selectedVH.nameTV.setText(members.get(position).name);
    }

    @Override
    public int getItemCount() {
        // Shows at most 10 members: 12 selected display 10, while getCount reports 12.
        return members.size()<= 10 ? members.size() : 10;
    }

    public int getCount() {
        return members.size();
    }

    public class SelectedVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView profileIV;
        public TextView nameTV;
        public ImageView deleteIV;
        public SelectedVH(View itemView) {
            super(itemView);
            profileIV = itemView.findViewById(R.id.profile_imageview);
            nameTV = itemView.findViewById(R.id.name);
            deleteIV = itemView.findViewById(R.id.delete);
            // The whole item is the tap target; deleteIV gets no listener here.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION while the list lays out again after the last removal.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (deleteListener != null) {
                // The member is removed only when a listener is set, and the listener runs after
                // the removal, so it sees the shortened list.
                deleteListener.onDelete(members.remove(getAdapterPosition()));
            }
            notifyDataSetChanged();
        }
    }
}
