/*
 * Adapts a member tree to a flat RecyclerView list that the user expands and collapses, with
 * single selection of a person. members holds only the rows currently visible. Each row's type
 * field is both its view type and its depth: 0 for a top-level group, 100 for a person, and any
 * other value for a subgroup indented by that many steps. Clicking a group's name or toggle either
 * splices its people and non-empty subgroups in right after it or removes the rows beneath it.
 * Clicking a person stores it in selectedMember and reports it through SelectedListener.
 */
package obsanor.vcamp.vkinny.Evaluation.SeclectEvaluator;

import android.content.Context;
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

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.VkinnyApplication;
import obsanor.vcamp.vkinny.model.Member;

import java.util.ArrayList;

public class EvaluatorMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private LazyHeaders headers;

    private ArrayList<Member> members;
    /**
     * The one selected person; person rows compare against it, while group rows use their own
     * isSelected flag.
     */
    private Member selectedMember;

    private SelectedListener selectedListener;

    public static final int VIEWTYPE_GROUP = 0;
    public static final int VIEWTYPE_PERSON = 100;

    public EvaluatorMemberAdapter(Context context, SelectedListener listener) {
        mContext = context;
        selectedListener = listener;

        members = new ArrayList<>();

        headers = VkinnyUtils.getGlideRedirectHeader(context);
    }

    /**
     * Only the top-level list becomes visible rows; nested people and subgroups stay in
     * invisibleChildren and invisibleMember until a group is opened. The Member objects are shared
     * with the caller's list, so the names written by makeChildGroupName show up there too.
     */
    public void setData(ArrayList<Member> members) {
        this.members.clear();
        this.members.addAll(members);

        // 상위 그룹 이름을 합쳐 그룹 이름 만들기
        makeChildGroupName(members, "");

        notifyDataSetChanged();
    }

    /**
     * Builds each group's groupName by prefixing its ancestors' names, and gives every child
     * person that full name as displayName. For example, a top group Sales with a subgroup East
     * yields groupName Sales East for the subgroup, and people directly under East get displayName
     * Sales East. Subgroups are handled recursively, with their own groupName as the new prefix.
     */
    private void makeChildGroupName(ArrayList<Member> groups, String parentGroupName) {
        for (Member member : groups) {
            if (!parentGroupName.equals(""))
                member.groupName = parentGroupName + " " + member.displayName;
            else
                member.groupName = member.displayName;

            if (haveChildren(member)) {
                for (Member child : member.invisibleChildren) {
                    child.displayName = member.groupName;
                }
            }

            if (haveMember(member)) {
                makeChildGroupName(member.invisibleMember, member.groupName);
            }
        }
    }

    private boolean haveChildren(Member member) {
        if (member.invisibleChildren != null && member.invisibleChildren.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private boolean haveMember(Member member) {
        if (member.invisibleMember != null && member.invisibleMember.size() > 0)
            return true;
        else
            return false;
    }

    /**
     * Returns the adapter's own list, so changes made through it bypass the notify calls.
     */
    public ArrayList<Member> getMembers() {
        return members;
    }

    @Override
    public int getItemViewType(int position) {
        // The model's type value is returned unchanged as the view type, which is why subgroup
        // depths double as view types.
        return members.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 100 gets the person layout; top groups and subgroups of any depth share the
        // group layout.
        if (viewType == VIEWTYPE_PERSON)
            return new PersonVH(LayoutInflater.from(mContext).inflate(R.layout.layout_member_person_item, parent, false));
        else
            return new GroupSubVH(LayoutInflater.from(mContext).inflate(R.layout.layout_member_group_sub_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            // 그룹
            case VIEWTYPE_GROUP:
                GroupSubVH groupVH = (GroupSubVH) holder;

                groupVH.itemView.setPadding((int) VkinnyUtils.dipToPixels(mContext, 16), 0,0,0);

                groupVH.nameTV.setText(members.get(position).displayName);
                groupVH.selectIV.setVisibility(View.GONE);

                if (members.get(position).isOpen) {
                    groupVH.openIV.setSelected(true);
                } else
                    groupVH.openIV.setSelected(false);

                break;
            // 그룹의 하위 그룹
            default:
                GroupSubVH groupSubVH = (GroupSubVH) holder;

                // Subgroup indent grows by 30dp per depth level, e.g. type 2 gives 16 + 60 = 76dp.
                groupSubVH.itemView.setPadding((int) VkinnyUtils.dipToPixels(mContext, 16 + members.get(position).type * 30), 0,0,0);

                groupSubVH.nameTV.setText(members.get(position).displayName);
                groupSubVH.selectIV.setVisibility(View.GONE);

                if (members.get(position).isOpen) {
                    groupSubVH.openIV.setSelected(true);
                } else
                    groupSubVH.openIV.setSelected(false);

                break;
            // 하위그룹의 사람
            case VIEWTYPE_PERSON:
                PersonVH personVH = (PersonVH) holder;

                String profile = members.get(position).profileUrl;

                // A null or empty profileUrl uses the default picture without a network request.
                if (profile == null || profile.equals("")) {
                    personVH.profileIV.setImageResource(R.drawable.ic_profile_default);
                } else {
                    // load url
                    GlideUrl glideUrl = new GlideUrl(VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(),
                            "company_tant", "") + members.get(position).profileUrl, headers);
                    // The relative profileUrl is prefixed with the value stored under the
                    // company_tant preference, or an empty string if it is unset, and requested
                    // with the redirect headers. Disk caching is off, so these images are not
                    // written to disk.
                    Glide.with(mContext)
                            .load(glideUrl)
                            .placeholder(R.drawable.ic_profile_default)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(R.drawable.ic_profile_default)
                            .into(personVH.profileIV);
                }

                personVH.nameTV.setText(members.get(position).name);
                personVH.workNameTV.setText(members.get(position).workName);

                personVH.selectIV.setImageResource(R.drawable.selector_member_radio);
                // Selection state drives the radio selector drawable set just above.
                if (isSelected(position))
                    personVH.selectIV.setSelected(true);
                else
                    personVH.selectIV.setSelected(false);

                break;
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    private class GroupSubVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView openIV;
        public TextView nameTV;
        public ImageView selectIV;

        public GroupSubVH(View itemView) {
            super(itemView);
            openIV = itemView.findViewById(R.id.plus_minus);
            nameTV = itemView.findViewById(R.id.name);
            selectIV = itemView.findViewById(R.id.select);

            openIV.setOnClickListener(this);
            nameTV.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION while the row is being removed or laid out again.
            if (position == RecyclerView.NO_POSITION) return;

            switch (v.getId()) {
                default:
                    return;
                case R.id.name:
                case R.id.plus_minus:
                    int removeCount = 0;

                    Member groupDto = members.get(position);
                    ArrayList<Member> invisibleChild = members.get(position).invisibleChildren;
                    ArrayList<Member> invisibleMember = members.get(position).invisibleMember;
                    boolean groupOpen = groupDto.isOpen;

                    // A group with no people and no subgroups cannot open; it only falls through
                    // to the notifyItemChanged below.
                    if (!haveChildren(groupDto) && !haveMember(groupDto))
                        break;

                    // 열려져 있을 때 닫기
                    if (groupOpen) {
                        groupDto.isOpen = false;
                        // 최상단 그룹일 때
                        if (groupDto.type == VIEWTYPE_GROUP) {
                            // Closing a top-level group removes every following row with a type
                            // above 0, stopping at the next top-level group or the end of the
                            // list.
                            while (true) {
                                if (members.size() <= position + 1 || members.get(position + 1).type <= 0)
                                    break;

                                members.remove(position + 1);
                                removeCount++;
                            }
                        }
                        // 하위 그륩일 때
                        else if (groupDto.type > 0) {
                            // Closing a subgroup of depth t removes the following people and any
                            // groups deeper than t, and stops at a group of depth t or shallower.
                            // For example, closing the depth 1 group at row 2 in rows G0, P, S1,
                            // P, S2, P, S1 removes P, S2 and P, and stops at the second S1.
                            while (true) {
                                if (members.size() <= position + 1 || (members.get(position + 1).type != EvaluatorMemberAdapter.VIEWTYPE_PERSON && groupDto.type >= members.get(position + 1).type))
                                    break;

                                members.remove(position + 1);
                                removeCount++;
                            }
                        }

                        // Nested groups removed here keep isOpen true; the opening branch resets
                        // it when they are inserted again.
                        notifyItemRangeRemoved(position + 1, removeCount);
                    } else {
                        // Starts at 1 so that position + countInsert is the next free slot after
                        // the group; people are inserted first, then subgroups, each in their
                        // stored order.
                        int countInsert = 1;
                        groupDto.isOpen = true;

                        // 자식에서 사람 보여주기
                        if (invisibleChild != null) {
                            for (Member child : invisibleChild) {
                                // Children are forced to the person type, whatever type they
                                // carried before.
                                child.setType(VIEWTYPE_PERSON);
                                members.add(position + countInsert, child);
                                countInsert++;
                            }
                        }

                        // 트리타고 내려오는 녀석들
                        if (invisibleMember != null) {
                            for (Member invisibleGroup : invisibleMember) {
                                // Empty subgroups are not shown at all.
                                if (!haveChildren(invisibleGroup) && !haveMember(invisibleGroup))
                                    continue;

                                // Each inserted subgroup is one level deeper than the group being
                                // opened, which sets both its indent and its view type.
                                invisibleGroup.setType(groupDto.type + 1);
                                invisibleGroup.isOpen = false;

                                members.add(position + countInsert, invisibleGroup);
                                countInsert++;
                            }
                        }

                        // countInsert overshoots the number of added rows by one; for two people
                        // and one subgroup it ends at 4, and 3 rows are reported inserted.
                        notifyItemRangeInserted(position + 1, countInsert - 1);
                    }

                    break;
            }

            // Rebinds the clicked row so its toggle icon follows the new isOpen; the default
            // branch returns early and skips this.
            notifyItemChanged(position);
        }
    }

    private class PersonVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView profileIV;
        public TextView nameTV;
        public TextView workNameTV;
        public ImageView selectIV;

        public PersonVH(View itemView) {
            super(itemView);

            profileIV = itemView.findViewById(R.id.profile_imageview);
            nameTV = itemView.findViewById(R.id.name);
            workNameTV = itemView.findViewById(R.id.workname);
            selectIV = itemView.findViewById(R.id.select);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();

            // Requires position > 0, which also rejects NO_POSITION (-1); clicking the person who
            // is already selected changes nothing.
            if (position > 0 && !isSelected(position)) {
                selectedMember = members.get(position);

                // Flags are cleared only on visible rows; person highlighting comes from
                // selectedMember, not from these flags.
                for (Member member : members) {
                    member.isSelected = false;
                }

                members.get(position).isSelected = true;

                selectedListener.onSelect(selectedMember);

                // A full rebind redraws both the old and the new radio buttons.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * People count as selected when equal to selectedMember by Member.equals; groups report their
     * own isSelected flag.
     */
    private boolean isSelected(int position) {
        if (members != null) {
            if (members.get(position).type == VIEWTYPE_PERSON) {
                if (selectedMember != null && selectedMember.equals(members.get(position))) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return members.get(position).isSelected;
            }
        } else {
            return false;
        }
    }

    private boolean isSelected(Member member) {
        if (member.type == VIEWTYPE_PERSON) {
            if (selectedMember != null && selectedMember.equals(member)) {
                return true;
            } else {
                return false;
            }
        } else {
            return member.isSelected;
        }
    }

    /**
     * Clears the selection without calling SelectedListener.
     */
    public void deSelect() {
        selectedMember = null;

        for (Member member : members) {
            member.isSelected = false;
        }

        notifyDataSetChanged();
    }

    /**
     * Marks the given member without calling SelectedListener. A person who is not currently
     * visible is still shown as selected once their group opens, because person rows check
     * selectedMember.
     */
    public void setSelected(Member member) {
        selectedMember = member;

        for (Member m : members) {
            if (m.equals(member)) {
                m.isSelected = true;
            } else {
                m.isSelected = false;
            }
        }

        notifyDataSetChanged();
    }

    public interface SelectedListener {
        void onSelect(Member member);
    }
}
