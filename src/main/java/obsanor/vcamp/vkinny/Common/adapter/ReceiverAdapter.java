/*
 * Shows a list of members in a RecyclerView and keeps a per-row selection flag in a second list
 * that runs parallel to the member list. Every mutator changes both lists together and then calls
 * notifyDataSetChanged, which rebinds all rows. Binding shapes each row from the receiver type
 * fixed at construction and from the current mode. The read type shows a read time or an unread
 * label, and the select types show a checkbox image whose selected state follows the flag. Taps on
 * that image flip flags and report back through SelectListener, and single select clears every
 * other flag first.
 */
package obsanor.vcamp.vkinny.Common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.VkinnyApplication;
import obsanor.vcamp.vkinny.model.Member;

import java.util.ArrayList;

public class ReceiverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private Context mContext;
	
	private ArrayList<Member> members;
	
	/**
	 * Entry i is the flag for members.get(i), so both lists must keep the same length and order,
	 * because binding indexes isSelected by adapter position.
	 */
	private ArrayList<Boolean> isSelected;
	
	private SelectListener selectListener;
	
	/**
	 * Mode 0 hides the select image in every row and mode 1 shows it; the switch in
	 * onBindViewHolder changes nothing for any other value.
	 */
	private int currentMode;
	private int type;
	
	/**
	 * Built once from the context and attached to every profile image request.
	 */
	private LazyHeaders headers;	
	
	public ReceiverAdapter(Context context, int receiverType, SelectListener selectListener)
	{
		mContext = context;
		
		members = new ArrayList<Member>();
		
		isSelected = new ArrayList<Boolean>();
		
		this.selectListener = selectListener;
		
		type = receiverType;
		
		headers = VkinnyUtils.getGlideRedirectHeader(context);		
	}
	
	/**
	 * Replaces everything with no row selected; a null list leaves the adapter empty.
	 */
	public void setData(ArrayList<Member> newMembers)
	{
		members.clear();		
		
		isSelected.clear();
		
		if(newMembers != null)
		{
			members.addAll(newMembers);	
			
			for(Member m : newMembers)
			{
				isSelected.add(false);
			}
		}
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * A row is flagged when any entry of selectedMembers equals its member. For example,
	 * newMembers [A, B, C] with selectedMembers [B] gives flags [false, true, false]; a null or
	 * empty newMembers leaves the adapter empty.
	 */
	public void setData(ArrayList<Member> newMembers, ArrayList<Member> selectedMembers)
	{		
		members.clear();
		isSelected.clear();
		
		if(newMembers != null && newMembers.size() > 0)
		{
			members.addAll(newMembers);
			
			for(Member m1 : newMembers)
			{
				if(selectedMembers != null && selectedMembers.size() > 0)
				{
					boolean isSame = false;
					for(Member m2 : selectedMembers)
					{
						if(m2.equals(m1))
						{
							isSame = true;
							break;
						}
					}
					
					if(isSame)
					{
						isSelected.add(true);
					}
					else
					{
						isSelected.add(false);
					}
				}
				else
				{
					isSelected.add(false);
				}
			}		
		}
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Inserts at index 0 in both lists so the flags stay aligned with the members.
	 */
	public void addData(Member data)
	{
		members.add(0, data);
		isSelected.add(0, false);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Appends unselected rows; newDatas must not be null, since addAll and the loop both read it.
	 */
	public void addDatas(ArrayList<Member> newDatas)
	{
		members.addAll(newDatas);	
		for(Member m : newDatas)
		{
			isSelected.add(false);
		}
		this.notifyDataSetChanged();
	}
	
	public void setAll(boolean selected)
	{
		for(int i = 0; i < isSelected.size(); i++)
		{
			isSelected.set(i, selected);
		}
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Removes the first member that equals the argument, using the same index in both lists; if
	 * nothing matches, it only rebinds.
	 */
	public void deleteData(Member member)
	{
		int index = members.indexOf(member);
		if(index > -1)
		{
			members.remove(index);
			isSelected.remove(index);
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Clears only the first matching row's flag and rebinds only when a match is found.
	 */
	public void deSelectData(Member data)
	{
		for(int i = 0; i < members.size(); i++)
		{
			if(members.get(i).equals(data))
			{
				isSelected.set(i, false);
				
				this.notifyDataSetChanged();
				
				break;
			}
		}
	}
	
	/**
	 * Switching to mode 0 also drops every selection, so hidden checkboxes never keep stale flags.
	 */
	public void setCurrentMode(int mode)
	{
		currentMode = mode;
		
		if(currentMode == 0)
		{
			clearSelected();
		}
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns the adapter's live member list with every row, selected or not.
	 */
	public ArrayList<Member> getSelected()
	{
		return members;
	}
	
	public void deleteSelected()
	{
		// Walks backwards so that removing index i never shifts an index still to be visited. For
		// example, flags [true, false, true] remove i=2, keep i=1 and remove i=0, which leaves one
		// member.
		for(int i = isSelected.size() - 1; i > -1; i--)
		{
			if(isSelected.get(i))
			{
				isSelected.remove(i);
				members.remove(i);
			}
		}
		
		this.notifyDataSetChanged();
	}
	
	public void clearSelected()
	{
		for(int i = 0; i < isSelected.size(); i++)
		{
			isSelected.set(i, false);
		}
		
		this.notifyDataSetChanged();
	}
	
	public void clearData()
	{
		members.clear();
		isSelected.clear();
		
		this.notifyDataSetChanged();
	}
	
	public int getCount()
	{
		return members.size();
	}
		
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Every row inflates the same layout, whatever the viewType.
		return new AllVH(LayoutInflater.from(mContext).inflate(R.layout.layout_receiver_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
	{
		// onCreateViewHolder only ever creates AllVH, so this cast holds.
		final AllVH allVH = (AllVH) holder;
		
		switch(currentMode)
		{
			case 0:
				allVH.selectIV.setVisibility(View.GONE);
				break;
			case 1:
				allVH.selectIV.setVisibility(View.VISIBLE);
				
				// A recycled holder keeps the previous row's checkbox state, so the state is reset
				// from the flag on every bind.
				if(isSelected.get(position))
				{
					allVH.selectIV.setSelected(true);
					isSelected.set(position, true);
				}
				else
				{
					allVH.selectIV.setSelected(false);
					isSelected.set(position, false);
				}
				break;
		}			
		
		// 프로필 이미지
		if(!TextUtils.isEmpty((members.get(position).profileUrl).trim()))
		{
			// The stored company host is prefixed to the relative profile path, and the shared
			// headers go with the request.
			String host = VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", "");
			GlideUrl profilePath = new GlideUrl(host + members.get(position).profileUrl, headers);
			
			Glide.with(mContext).load(profilePath).into(allVH.profileIV);
		}
		else
		{
			Glide.with(mContext).load(R.drawable.ic_profile_default).placeholder(R.drawable.ic_profile_default).into(allVH.profileIV);
		}
		
		// 이름
		allVH.nameTV.setText(members.get(position).name);
		
		// 직책
		allVH.workNameTV.setText(members.get(position).workName);
		
		// 직무
		allVH.workGroupTV.setText(members.get(position).groupName);
		
		// 리스트 구분선
		if(position == getItemCount() - 1)
		{
			allVH.partitionBlankV.setVisibility(View.VISIBLE);
		}
		else
		{
			allVH.partitionBlankV.setVisibility(View.GONE);
		}		
		
		// 수신자들 타입
		if(type == VkinnyDefine.RECEIVER_LIST_READ_TYPE)
		{
			if(members.get(position).readState.equals("UNREAD"))
			{
				allVH.readStatusTV.setText(mContext.getString(R.string.common_unread));
				allVH.readStatusTV.setTextColor(Color.parseColor("#929292"));
			}
			else
			{
				allVH.readStatusTV.setText(VkinnyUtils.convertTimeStampToDateTime(mContext, members.get(position).confirmDate));
				allVH.readStatusTV.setTextColor(Color.parseColor("#4cb6c1"));
			}
			
			allVH.optionV.setVisibility(View.VISIBLE);
			allVH.readStatusTV.setVisibility(View.VISIBLE);
		}
		else if(type == VkinnyDefine.RECEIVER_LIST_TYPE)
		{
			allVH.optionV.setVisibility(View.GONE);
		}
		else if(type == VkinnyDefine.RECEIVER_MULTI_SELECT_TYPE)
		{
			allVH.optionV.setVisibility(View.VISIBLE);
			
			if(isSelected.get(position))
			{
				allVH.selectIV.setSelected(true);
				isSelected.set(position, true);
			}
			else
			{
				allVH.selectIV.setSelected(false);
				isSelected.set(position, false);
			}
		}
		else if(type == VkinnyDefine.RECEIVER_SEARCH_MULTI_SELECT_TYPE)
		{
			allVH.optionV.setVisibility(View.VISIBLE);
			allVH.selectIV.setVisibility(View.VISIBLE);

			if(isSelected.get(position))
			{
				allVH.selectIV.setSelected(true);
				isSelected.set(position, true);
			}
			else
			{
				allVH.selectIV.setSelected(false);
				isSelected.set(position, false);
			}
		}
		else if(type == VkinnyDefine.RECEIVER_SINGLE_SELECT_TYPE)
		{
			allVH.optionV.setVisibility(View.VISIBLE);
			allVH.selectIV.setVisibility(View.VISIBLE);

			if(isSelected.get(position))
			{
				allVH.selectIV.setSelected(true);
				isSelected.set(position, true);
			}
			else
			{
				allVH.selectIV.setSelected(false);
				isSelected.set(position, false);
			}
		}		
		
		// The listener is replaced on every bind and captures this bind's position and holder.
		allVH.selectIV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Selecting fires onAllSelectReceiver only once every flag is true; deselecting
				// always fires the no-argument onDeSelectReceiver.
				if(type == VkinnyDefine.RECEIVER_MULTI_SELECT_TYPE)
				{
					if(!isSelected.get(position))
					{
						allVH.selectIV.setSelected(true);
						isSelected.set(position, true);
						
						if(isAllSelect() && selectListener != null)
						{
							selectListener.onAllSelectReceiver();
						}
					}
					else
					{
						allVH.selectIV.setSelected(false);
						isSelected.set(position, false);
						
						if(selectListener != null)
						{
							selectListener.onDeSelectReceiver();
						}
					}
					
					ReceiverAdapter.this.notifyDataSetChanged();
				}
				else if(type == VkinnyDefine.RECEIVER_SINGLE_SELECT_TYPE)
				{
					// Tapping the row that is already selected changes nothing; otherwise all
					// flags are cleared first, so at most one stays true.
					if(!isSelected.get(position))
					{
						clearSelected();
						
						allVH.selectIV.setSelected(true);
						isSelected.set(position, true);

						if(selectListener != null)
						{
							selectListener.onSelectReceiver(members.get(position));
						}
					}

					ReceiverAdapter.this.notifyDataSetChanged();
				}
				else if(type == VkinnyDefine.RECEIVER_SEARCH_MULTI_SELECT_TYPE)
				{
					if(!isSelected.get(position))
					{
						allVH.selectIV.setSelected(true);
						isSelected.set(position, true);

						if(selectListener != null)
						{
							selectListener.onSelectReceiver(members.get(position));
						}
					}
					else
					{
						allVH.selectIV.setSelected(false);
						isSelected.set(position, false);

						if(selectListener != null)
						{
							selectListener.onDeSelectReceiver(members.get(position));
						}
					}

					ReceiverAdapter.this.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Counts the true flags and compares the count with the row count. An empty list gives 0 == 0,
	 * but the click handler only calls this after setting a flag, so the list is non-empty there.
	 */
	private boolean isAllSelect()
	{
		int count = 0;
		
		boolean result = false;
		
		for(Boolean select : isSelected)
		{
			if(select)
			{
				count++;
			}
		}
		
		if(count == getItemCount())
		{
			result = true;
		}
		
		return result;
	}

	@Override
	public int getItemCount()
	{
		return members.size();
	}
	
	/**
	 * Looks up each child view once when a row is inflated, so binding avoids repeated
	 * findViewById calls.
	 */
	private class AllVH extends RecyclerView.ViewHolder
	{
		public ViewGroup itemV;
		public ViewGroup optionV;
		public ImageView profileIV;
		public TextView nameTV;
		public TextView workNameTV;
		public TextView workGroupTV;
		public View partitionBlankV;
		public TextView readStatusTV;
		public ImageView selectIV;
		public ImageView removeSelectIV;
		public ImageView deleteIV;

		public AllVH(View itemView)
		{
			super(itemView);
			
			itemV = itemView.findViewById(R.id.item_view);
			optionV = itemView.findViewById(R.id.option_view);
			profileIV = itemView.findViewById(R.id.profile_imageview);
			nameTV = itemView.findViewById(R.id.name);
			workNameTV = itemView.findViewById(R.id.workname);
			workGroupTV = itemView.findViewById(R.id.workgroup);
			selectIV = itemView.findViewById(R.id.select);
			partitionBlankV = itemView.findViewById(R.id.partition_blank_view);
			deleteIV = itemView.findViewById(R.id.delete);			
			readStatusTV = itemView.findViewById(R.id.read_status_textview);
			removeSelectIV = itemView.findViewById(R.id.remove_select_imageview);
		}
	}
	
	/**
	 * Which callbacks fire depends on the type: multi select uses onAllSelectReceiver and the
	 * no-argument onDeSelectReceiver, while single and search select pass the tapped member.
	 */
	public interface SelectListener
	{
		void onSelectReceiver(Member member);
		
		void onDeSelectReceiver();

		void onDeSelectReceiver(Member member);
		
		void onAllSelectReceiver();
		
		void onDelete(Member member);
	}
}
