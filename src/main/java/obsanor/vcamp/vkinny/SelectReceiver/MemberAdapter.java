/*
 * Shows a member directory as a flat RecyclerView list that works as an expandable tree: top-level
 * group rows have type 0, person rows have type VIEWTYPE_PERSON, and subgroup rows carry their
 * depth as their type. Opening a group inserts its direct persons and non-empty subgroups right
 * after its row, and closing it removes the deeper rows that follow. Chosen persons are kept in
 * selectedMembers, while groups record selection in their own isSelected flag. After a click, that
 * flag is updated from the state of the group's children, and the listener receives the current
 * selection.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.DLog;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.VkinnyApplication;
import obsanor.vcamp.vkinny.model.Member;

import java.util.ArrayList;

public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;

    /**
     * Rows currently shown, in display order; child rows always sit directly after their parent
     * group, which the position walks in the click handlers rely on.
     */
    private ArrayList<Member> members;
    /**
     * Selected person objects, newest first because additions go to index 0; it is passed to the
     * listener as the live list, not a copy.
     */
    private ArrayList<Member> selectedMembers;
    /**
     * Headers built once in the constructor and attached to every profile image request.
     */
    private LazyHeaders headers;
    private SelectedListener selectedListener;
    public static final int VIEWTYPE_GROUP=0;
    /**
     * Any type between VIEWTYPE_GROUP and this value is treated as a subgroup depth (1, 2, ...),
     * used both for indentation and for finding parent rows.
     */
    public static final int VIEWTYPE_PERSON=100;

    public MemberAdapter(Context context, SelectedListener selectedListener){
        this.mContext=context;
        this.selectedListener = selectedListener;
        this.members=new ArrayList<>();
        this.selectedMembers = new ArrayList<>();
        headers = VkinnyUtils.getGlideRedirectHeader(context);
    }

    /**
     * Replaces the top-level rows and derives group path names; existing selections in
     * selectedMembers are left untouched.
     */
    public void setData(ArrayList<Member> items){
        members.clear();
        members.addAll(items);
        makeChildGroupName(items, "");
        notifyDataSetChanged();
    }
    /**
     * Empties the selection and recursively clears the flag on every group and person reachable
     * from the current rows.
     */
    public void clearData(){
        selectedMembers.clear();
        for(Member member : members) {
            clear(member);
        }
        notifyDataSetChanged();
    }
    private void clear(Member member) {
        member.isSelected = false;
        if(member.invisibleChildren != null) {
            for(Member item : member.invisibleChildren) {
                item.isSelected = false;
            }
        }
        if(member.invisibleMember != null) {
            for(Member item : member.invisibleMember) {
                item.isSelected = false;
                clear(item);
            }
        }
    }
    /**
     * Builds each group's groupName as a space-joined path of display names and records the last
     * word of the parent path. Example: "Sales" at top level gets groupName "Sales" and parent "";
     * its subgroup "East" gets "Sales East" and parent "Sales"; a subgroup below it gets parent
     * "East".
     */
    private void makeChildGroupName(ArrayList<Member> items,String groupName) {
        for(Member member : items) {
            // For the empty top-level path, split yields a single empty string, so
            // parentUserGroupName becomes "".
            String[] names = groupName.split(" ");
            member.parentUserGroupName = names[names.length-1];
            member.groupName = groupName.equals("") ? member.displayName : groupName + " " +member.displayName;
            if(haveChildren(member)) {
                for(Member item : member.invisibleChildren) {
                    // Direct persons of a group show the group's full path as displayName and are
                    // forced to the person view type.
                    item.displayName = member.groupName;
                    item.type = VIEWTYPE_PERSON;
                }
            }
            if(haveMember(member)) {
                makeChildGroupName(member.invisibleMember,member.groupName);
            }
        }
    }
    /**
     * Removes one person and clears the flag of the group whose displayName equals that person's
     * groupName; only top-level rows and their direct subgroups are searched, and the first match
     * ends the search.
     */
    public void deSelectData(Member member) {
        selectedMembers.remove(member);
        loop : for(Member item : members) {
            if(item.displayName != null && item.displayName.equals(member.groupName)) {
                item.isSelected = false;
                break;
            } else if(haveMember(item)){
                for(Member subItem : item.invisibleMember) {
                    if(subItem.displayName != null && subItem.displayName.equals(member.groupName)) {
                        subItem.isSelected = false;
                        break loop;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Recomputes group flags from selectedMembers, depth first. A group with direct persons starts
     * as selected and is cleared if any person is missing; flags of the persons that are selected
     * are set to true.
     */
    private void checkSelectedGroup(ArrayList<Member> members) {
        for(Member member : members) {
            if(haveChildren(member))
            {
                member.isSelected = true;
                for(Member subitem : member.invisibleChildren){
                    if(!isSelected(subitem)) {
                        member.isSelected = false;
                        continue;
                    }
                    subitem.isSelected=true;
                }
            }
            // Subgroups are evaluated first so their flags are final before the parent checks
            // them; a group without direct persons keeps its earlier flag unless some subgroup is
            // unselected.
            if(haveMember(member)) {
                checkSelectedGroup(member.invisibleMember);
                for(Member subMember : member.invisibleMember) {
                    if(!isSelected(subMember)) {
                        member.isSelected = false;
                    }
                }
            }
        }
    }
    /**
     * A null or empty argument keeps the current selection but still recomputes group flags.
     */
    public void setSelectedMembers(ArrayList<Member> selected) {
        if(selected != null && selected.size()>0) {
            selectedMembers.clear();
            selectedMembers.addAll(selected);
        }
        checkSelectedGroup(members);
        notifyDataSetChanged();
    }
    /**
     * Adds only members not already present by equals, each at the front; group flags are not
     * recomputed here.
     */
    public void addSelectedMembers(ArrayList<Member> itemToAdd) {
        for(Member selectedMember : itemToAdd) {
            boolean alreadySelected = false;
            for (Member member : selectedMembers){
                if(member.equals(selectedMember)) {
                    alreadySelected = true;
                    break;
                }
            }
            if(!alreadySelected) {
                selectedMembers.add(0,selectedMember);
            }
        }
        notifyDataSetChanged();
    }
    private boolean haveChildren(Member member) {
        if(member.invisibleChildren != null && member.invisibleChildren.size()>0)
            return true;
        else
            return false;
    }
    private boolean haveMember(Member member) {
        if(member.invisibleMember != null && member.invisibleMember.size()>0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns the adapter's live list, so changes by callers affect the displayed rows.
     */
    public ArrayList<Member> getMembers () {
        return members;
    }

    @Override
    public int getItemViewType(int position) {
        return members.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type other than VIEWTYPE_PERSON, including top-level groups and subgroups of any
        // depth, uses the group row layout.
        switch (viewType) {
            case VIEWTYPE_PERSON:
                return new PersonVH(LayoutInflater.from(mContext).inflate(R.layout.layout_member_person_item, parent, false));
            default:
                return new GroupSubVH(LayoutInflater.from(mContext).inflate(R.layout.layout_member_group_sub_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEWTYPE_PERSON:
                PersonVH personVH = (PersonVH) holder;
                String imageUrl = members.get(position).profileUrl;
                // A null or empty profile URL shows the default icon without a network request.
                if(imageUrl==null||(imageUrl!=null&&imageUrl.equals(""))) {
                    personVH.profileIV.setImageResource(R.drawable.ic_profile_default);
                } else {
                    // The stored profileUrl is relative: it is prefixed with the "company_tant"
                    // preference value and loaded with the redirect headers.
                    GlideUrl glideUrl = new GlideUrl(VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", "") + members.get(position).profileUrl, headers);
                    // No disk cache, so each bind fetches the image again; the default icon covers
                    // loading and failure.
                    Glide.with(mContext).load(glideUrl).placeholder(R.drawable.ic_profile_default).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.ic_profile_default).into(personVH.profileIV);
                }
                personVH.nameTV.setText(members.get(position).name);
                personVH.workNameTV.setText(members.get(position).workName);
                if(isSelected(position)) {
                    personVH.selectIV.setSelected(true);
                } else {
                    personVH.selectIV.setSelected(false);
                }
                break;
            case VIEWTYPE_GROUP:
                GroupSubVH groupSubVH = (GroupSubVH) holder;
                // Top-level groups get a fixed 16dp indent and always show their selection
                // control.
                groupSubVH.itemView.setPadding((int) VkinnyUtils.dipToPixels(mContext,16),0,0,0);
                groupSubVH.nameTV.setText(members.get(position).displayName);
                groupSubVH.selectIV.setVisibility(View.VISIBLE);
                if(members.get(position).isSelected) {
                    groupSubVH.selectIV.setSelected(true);
                } else {
                    groupSubVH.selectIV.setSelected(false);
                }
                if(members.get(position).isOpen){
                    groupSubVH.openIV.setSelected(true);
                } else {
                    groupSubVH.openIV.setSelected(false);
                }
                break;
            default:
                // sub group, indented by its depth
                GroupSubVH subGroupVH = (GroupSubVH) holder;
                // Indent grows with depth: a depth-2 subgroup gets 2 * 30 + 16 = 76dp.
                subGroupVH.itemView.setPadding((int) VkinnyUtils.dipToPixels(mContext, members.get(position).type * 30f + 16f),0,0,0);
                subGroupVH.nameTV.setText(members.get(position).displayName);
                // The selection control appears only for subgroups with direct persons; others
                // hide it.
                if(haveChildren(members.get(position))) {
                    subGroupVH.selectIV.setVisibility(View.VISIBLE);
                    if(members.get(position).isSelected) {
                        subGroupVH.selectIV.setSelected(true);
                    } else {
                        subGroupVH.selectIV.setSelected(false);
                    }
                } else {
                    subGroupVH.selectIV.setVisibility(View.GONE);
                }
                if(members.get(position).isOpen){
                    subGroupVH.openIV.setSelected(true);
                } else {
                    subGroupVH.openIV.setSelected(false);
                }
                break;
        }
    }
    /**
     * Person row; a tap toggles the person's selection and updates the flag of the group above it.
     */
    private class PersonVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameTV, workNameTV;
        public ImageView profileIV,selectIV;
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
            // getAdapterPosition can return NO_POSITION (-1), and the walks below can run past
            // either end of the list; the resulting IndexOutOfBoundsException is caught and the
            // tap does nothing.
            try {
                String groupName = members.get(position).groupName;
                if(!isSelected(position))
                {//선택
                    selectedMembers.add(0,members.get(position));
                    DLog.i("ddd", "groupName=" + groupName);
                    // Moves forward past persons and rows whose parentUserGroupName matches this
                    // person's groupName, to find where the block under the same group ends.
                    while(position < members.size()) {
                        if(members.get(position).type == VIEWTYPE_PERSON || members.get(position).parentUserGroupName.equals(groupName)) {
                            position++;
                        } else {
                            break;
                        }
                    }
                    int bottom = position-1;
                    // walk back over the selected siblings; reaching the parent group marks it selected
                    while(true) {
                        DLog.i("ddd", "lastPosition=" + bottom);
                        DLog.i("ddd", "members.get(lastPosition).displayName=" + members.get(bottom).displayName);
                        DLog.i("ddd", "members.get(lastPosition).parentUserGroupName=" + members.get(bottom).parentUserGroupName);
                        // Walking back from the block end, any unselected person or sibling means
                        // the group is not fully selected, so nothing more is marked.
                        if(!isSelected(bottom) && (members.get(bottom).type == VIEWTYPE_PERSON || members.get(bottom).parentUserGroupName.equals(groupName))) {
                            break;
                        }
                        if(members.get(bottom).type == VIEWTYPE_PERSON || members.get(bottom).parentUserGroupName.equals(groupName)){
                            bottom--;
                        } else {
                            // The first row outside the block reached while walking back is the
                            // owning group, since children follow it directly; with all siblings
                            // selected it becomes selected.
                            members.get(bottom).isSelected = true;
                            break;
                        }
                    }
                } else {
                    //선택해제
                    selectedMembers.remove(members.get(position));
                    // Persons are inserted right after their group row, so stepping back over
                    // persons lands on the owning group, whose flag is cleared.
                    while(members.get(position).type == VIEWTYPE_PERSON) {
                        position--;
                    }
                    members.get(position).isSelected=false;
                }
                selectedListener.onSelect(selectedMembers);
                notifyDataSetChanged();
            } catch (IndexOutOfBoundsException e){

            }
        }
    }
    /**
     * Group row: the open icon and the name toggle expansion, and the select icon toggles
     * selection of the whole group.
     */
    private class GroupSubVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameTV;
        public ImageView openIV,selectIV;
        public GroupSubVH(View itemView) {
            super(itemView);
            openIV = itemView.findViewById(R.id.plus_minus);
            nameTV = itemView.findViewById(R.id.name);
            selectIV = itemView.findViewById(R.id.select);
            openIV.setOnClickListener(this);
            nameTV.setOnClickListener(this);
            selectIV.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION while the row is being removed or laid out again.
            if (position == RecyclerView.NO_POSITION) return;
            switch (v.getId()) {
                case R.id.plus_minus:
                case R.id.name:
                    // addCount both offsets each insertion and sizes the range notification.
                    int addCount = 0;
                    Member group = members.get(position);
                    ArrayList<Member> childrenPerson = members.get(position).invisibleChildren;
                    ArrayList<Member> childrenMember = members.get(position).invisibleMember;
                    boolean isOpen = group.isOpen;
                    if (haveChildren(group) || haveMember(group)) {
                        if (!isOpen) {
                            group.isOpen = true;
                            if (childrenPerson != null) {
                                for (Member person : childrenPerson) {
                                    person.setType(VIEWTYPE_PERSON);
                                    // Example: a group at position 3 with two persons and one
                                    // non-empty subgroup inserts at 4, 5 and 6, so addCount ends
                                    // at 3.
                                    members.add(position+ ++addCount, person);
                                }
                            }
                            if (childrenMember != null) {
                                for (Member subGroup : childrenMember) {
                                    // Subgroups with neither persons nor subgroups are not
                                    // inserted.
                                    if (haveChildren(subGroup) || haveMember(subGroup)) {
                                        subGroup.setType(group.type+1);
                                        // Re-inserted subgroups always start closed with a fresh
                                        // depth, because only direct children are added back on
                                        // opening.
                                        subGroup.isOpen = false;
                                        members.add(position+ ++addCount, subGroup);
                                    }
                                }
                            }
                            // Notifies only the inserted range so existing rows are not rebound.
                            notifyItemRangeInserted(position+1, addCount);
                        } else {
                            int removeCount = 0;
                            group.isOpen = false;
                            // A top-level group removes every following row with a positive type,
                            // stopping at the next top-level group or the end.
                            if (group.type == VIEWTYPE_GROUP) {
                                while(members.size() > position + 1 && members.get(position + 1).type > 0) {
                                    members.remove(position + 1);
                                    removeCount++;
                                }
                            } else if (group.type > 0) {
                                // A subgroup removes following persons and deeper subgroups,
                                // stopping at a row of the same or smaller depth.
                                while(members.size() > position + 1 && ((members.get(position + 1).type == VIEWTYPE_PERSON) || (group.type < members.get(position + 1).type))) {
                                    members.remove(position + 1);
                                    removeCount++;
                                }
                            }
                            notifyItemRangeRemoved(position + 1, removeCount);
                        }
                    }
                    // Rebinds the clicked row so its open icon reflects the new isOpen state.
                    notifyItemChanged(position);
                    break;
                case R.id.select:
                    // A set flag means deselect: children are removed from the selection and the
                    // nearest preceding row with smaller depth, the parent, has its flag cleared.
                    // For a top-level group no such row exists and the loop ends without changes.
                    boolean isSelected = members.get(position).isSelected;
                    if(isSelected) {
                        removeSelected(members.get(position));
                        for(int i=position; i>-1; i--) {
                            if(members.get(i).type < members.get(position).type) {
                                members.get(i).isSelected=false;
                                break;
                            }
                        }
                    } else {
                        addSelected(members.get(position));
                        // Only subgroups at depth 2 or more check their parent; selecting a
                        // top-level group or a depth-1 subgroup never marks the row above it.
                        if(members.get(position).type>1) {
                            int tempPosition = position;
                            // Finds the end of the block of persons, same-depth siblings and the
                            // deeper subgroups shown under them.
                            while(tempPosition<members.size()) {
                                if(members.get(tempPosition).type == VIEWTYPE_PERSON
                                        || members.get(tempPosition).type >= members.get(position).type)
                                {
                                    tempPosition++;
                                } else {
                                    break;
                                }
                            }
                            // Steps back from the first row past the block to the block's last
                            // row.
                            tempPosition--;
                            // walk back over the selected siblings; reaching the parent group marks it selected
                            while(isSelected(tempPosition)
                                    || (members.get(tempPosition).type != VIEWTYPE_PERSON
                                    && members.get(tempPosition).type != members.get(position).type)) {
                                // A row shallower than the clicked subgroup is its parent. It is
                                // reached only if every person and every same-depth sibling passed
                                // on the way is selected, and then it becomes selected too.
                                if(members.get(tempPosition).type < members.get(position).type) {
                                    members.get(tempPosition).isSelected=true;
                                    break;
                                }
                                tempPosition--;
                            }
                        }
                    }
                    selectedListener.onSelect(selectedMembers);
                    notifyDataSetChanged();
                    break;
            }
        }
    }
    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Persons are looked up in selectedMembers by equals; groups use their own flag. While
     * selectedMembers is empty it returns false even for a group whose flag is set.
     */
    private boolean isSelected(int position) {
        boolean result = false;
        if(selectedMembers.size()>0) {
            if(members.get(position).type != VIEWTYPE_PERSON) {
                result = members.get(position).isSelected;
            } else {
                for(Member member : selectedMembers) {
                    if(member.equals(members.get(position))) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
    /**
     * Same rule as the position variant, applied to a member object that need not be on screen.
     */
    private boolean isSelected(Member member) {
        boolean result = false;
        if(selectedMembers.size()>0) {
            if(member.type != VIEWTYPE_PERSON) {
                result = member.isSelected;
            } else {
                for(Member subItem : selectedMembers) {
                    if(subItem.equals(member)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
    /**
     * Marks the group, adds its direct persons that are not yet selected at the front, then
     * recurses into subgroups. Both child lists are iterated directly, so they must be non-null.
     */
    private void addSelected(Member member) {
        member.isSelected = true;
        for(Member subMember : member.invisibleChildren) {
            if(!isSelected(subMember)) {
                subMember.isSelected = true;
                selectedMembers.add(0,subMember);
            }
        }
        for(Member subMember : member.invisibleMember) {
            subMember.isSelected = true;
            addSelected(subMember);
        }
    }
    /**
     * Marks and prepends each member of the list not already selected, leaving existing entries in
     * place.
     */
    private void addSelected(ArrayList<Member> memberList) {
        for(Member member : memberList) {
            if(!isSelected(member)) {
                member.isSelected = true;
                selectedMembers.add(0,member);
            }
        }
    }
    /**
     * Clears group flags recursively and removes every direct person from the selection; a
     * person's own flag is left unchanged.
     */
    private void removeSelected(Member member) {
        member.isSelected = false;
        for(Member subMember : member.invisibleChildren) {
            selectedMembers.remove(subMember);
        }
        for(Member subMember : member.invisibleMember) {
            subMember.isSelected = false;
            removeSelected(subMember);
        }
    }
    /**
     * Callback for selection changes; onSelect receives the adapter's selectedMembers list itself.
     */
    public interface SelectedListener {
        void onSelect(ArrayList<Member> selectedMembers);
        void onDeSelect(ArrayList<Member> deSelectedMembers);
    }
}
