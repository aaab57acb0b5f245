/*
 * Binds a list of Friend entries to rows and lets the list be narrowed by a search string. getView
 * picks one of two row layouts per entry: a contact row when the login name is set, and a group
 * row when it is null. Tapping either row's send button opens NewTaskActivity with the recipients'
 * ids. MyFilter keeps a snapshot of the full list and swaps friendsList for each result, so
 * getCount, getItem and getView always read the current filtered list.
 */
package com.jaltalor.ding.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalor.ding.R;
import com.jaltalor.ding.activity.NewTaskActivity;
import com.jaltalor.ding.model.Friend;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.StringSplitUtils;
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class FriendsAdapter extends BaseAdapter implements Filterable{
	//定义Context
	private Activity activity;
	//定义Contacts链表
	private List<Friend> friendsList;
	//定义LayoutInflater
	private LayoutInflater inflater;
	/**
	 * Lock taken while the snapshot of the unfiltered list is copied or read during filtering.
	 */
	private final Object mLock = new Object();
	/**
	 * Snapshot of the full list, made on the first filter call. Every later search runs against
	 * it, so later changes to the list passed to the constructor are not seen by filtering.
	 */
	private ArrayList<Friend> mOriginalValues;
	private MyFilter myFilter;
	
	public FriendsAdapter(Activity context , List<Friend> list){
		inflater = LayoutInflater.from(context);
		this.friendsList = list;
		this.activity = context;
	}
	//定义获取LIST的method
	public List<Friend> getContactsList(){
		// Returns whatever list the adapter currently shows, which after a filter run is the
		// filtered result rather than the list given to the constructor.
		return friendsList ;
	}									
	 // 返回数据项数目  
	@Override
	public int getCount() {
		return friendsList.size() ;
	}
	 //返回数据项  
	@Override
	public Object getItem(int position) {
		return friendsList.get(position) ;
	}
	// 返回数据项id  
	@Override
	public long getItemId(int position) {
		return position ;
	} 
	
	//holder for a contact row's views
	public class ViewHolder{
		//contact's icon
		CircularImage icon ;
		RelativeLayout rl_icon ;
		//contact's name
		TextView contact_name ;
		//contact's phone number
		TextView contact_phone ;
		//contact's ding number
		TextView contact_dingNUm;
		TextView send_task;
	}
	
	class GroupHolder{
		//group's icon
		CircularImage group_icon ;
		
		//group's name
		TextView group_title ;
		
		//send task button
		TextView send_task;
	}
	//获取View   //返回View对象  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only one of the two holders gets filled, and whichever is non-null picks the binding
		// branch below.
		ViewHolder holderC = null;
		GroupHolder holderG = null;
		final Friend info = friendsList.get(position);
		// convertView is overwritten in both branches, so each call inflates a fresh row and never
		// reuses a recycled one.
		if(info.getLoginName()!=null){
			convertView = inflater.inflate(R.layout.ada_contacts_listview_item, null);
			
			holderC = new ViewHolder();
			holderC.icon = (CircularImage)convertView.findViewById(R.id.iv_listview_icon);
			holderC.rl_icon = (RelativeLayout) convertView.findViewById(R.id.rl_listview_icon);
			holderC.contact_name = (TextView) convertView.findViewById(R.id.tv_title);
			holderC.contact_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holderC.contact_dingNUm = (TextView) convertView.findViewById(R.id.tv_dingNum);
			holderC.send_task = (TextView) convertView.findViewById(R.id.tv_send_task);
		}else{
			convertView = LayoutInflater.from(activity).inflate(R.layout.ada_contacts_group_item, null);
			
			holderG = new GroupHolder();
			holderG.group_icon = (CircularImage)convertView.findViewById(R.id.iv_group_icon);
			holderG.send_task = (TextView) convertView.findViewById(R.id.tv_send_task);
			holderG.group_title = (TextView) convertView.findViewById(R.id.tv_title);
			
		}
		
		if(holderC!=null){
			final String head = info.getImage() ;
			final String name = info.getName();
			Logger.d(" ", "friend===head"+info.getImage());
			// With an image address the icon is loaded from it. Otherwise
			// StringSplitUtils.getLastW turns the name into text for an icon drawn inside rl_icon.
			if(head!=null&&!head.equals("")){
				Tools.setIcon(activity, holderC.icon, head);
			}else{
				String headIcon = StringSplitUtils.getLastW(info.getName());
				Tools.setCustomIcon(activity, holderC.rl_icon, headIcon);
			}
			holderC.contact_dingNUm.setText(info.getFid());
			Logger.d(" ", "friend==="+info.getName());
			holderC.contact_name.setText(info.getName());
					
			String tel = info.getTel();
			
			// The phone may arrive as the literal text "null", which counts as missing. In that
			// case the login name is shown instead.
			if(tel!=null&&!tel.equals("")&&!tel.equals("null")){
				holderC.contact_phone.setText(info.getTel());
			}else{
				holderC.contact_phone.setText(info.getLoginName());
			}
			// Sends the friend's fid as dingNum and the same icon choice as the row, image address
			// or name-derived text, with from set to "contact".
			holderC.send_task.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String dingNum = info.getFid();
					String dingIcon;
					if(head!=null&&!head.equals("")){
						dingIcon = info.getImage();
					}else{
						dingIcon = StringSplitUtils.getLastW(name);
					}
					Intent intent = new Intent(activity, NewTaskActivity.class);
					intent.putExtra("dingNum", dingNum);
					intent.putExtra("dingIcon", dingIcon);
					intent.putExtra("from","contact");
					activity.startActivity(intent);
					// Called right after startActivity so the custom slide animation applies to
					// that launch.
					activity.overridePendingTransition(R.anim.bottom_down_in, R.anim.bottom_up_out);
				}
			});
		}else if(holderG!=null){
			final Friend infoG = (Friend) getItem(position);
			Logger.d("aa", "size===sss="+position);
			Logger.d("aa", "size===sss="+info.getGroupName());
			holderG.group_title.setText(info.getGroupName());
			Logger.d("", "GroupName===="+info.getGroupName());
			
			// Builds a ";"-separated list of every member uid of the group.
			holderG.send_task.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(activity, NewTaskActivity.class);
					String dingNum = "";
					String dingIcon = "group_head";
					if (infoG.getUsers() != null) {
						Logger.d("aa", "size===="+infoG.getUsers());
						for(int i=0;i<infoG.getUsers().size();i++){
							dingNum += infoG.getUsers().get(i).getUid()+";";
						}
						// An empty member list leaves dingNum as "", so nothing is launched.
						// Otherwise the trailing separator is cut, for example "u1;u2;" becomes
						// "u1;u2".
						if(dingNum.length()>=1){
							dingNum = dingNum.substring(0,dingNum.length()-1);
							intent.putExtra("dingNum", dingNum);
							intent.putExtra("dingIcon", dingIcon);
							intent.putExtra("from","contact");
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.bottom_down_in,
									R.anim.bottom_up_out);
						}

				}
				}
			});
		}
		
		return  convertView;
	}
	
	public Filter getFilter() {
		// Creates one filter on first use and returns the same instance afterwards.
		if (myFilter == null) {
			myFilter = new MyFilter();
		}
		return myFilter;
	}
	
	class MyFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// The snapshot is taken only once, from whatever friendsList holds at the first
			// search.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<Friend>(friendsList);
				}
			}

			// The constraint is trimmed after this check. An all-space query such as "  " becomes
			// "", and startsWith("") is true, so every entry with all three fields set matches.
			if ((constraint != null) && (constraint.length() != 0)) {

				String prefixString = constraint.toString().trim();
				final ArrayList<Friend> values = mOriginalValues;
				final int count = values.size();

				final ArrayList<Friend> newValues = new ArrayList<Friend>(count);

				for (int i = 0; i < count; i++) {
					Friend value = values.get(i);

					// Entries missing a login name, fid or name are dropped from any non-empty
					// search. This includes every group row, because those have no login name.
					if((value.getLoginName()!=null)&&(value.getFid()!=null)&&(value.getName()!=null)){
						// Login name and fid must start with the query, while the name may contain
						// it anywhere, all case-sensitive. For example, "13" matches login name
						// "1380000".
						if (value.getLoginName().startsWith(prefixString)
								|| value.getFid().startsWith(prefixString)
								|| value.getName().contains(prefixString)) {
							newValues.add(value);
						}
					}

				}
				results.values = newValues;
				results.count = newValues.size();
			} else {
				// An empty query returns a copy of the whole snapshot, which brings group rows
				// back.
				synchronized (mLock) {
					ArrayList<Friend> list = new ArrayList<Friend>(
							mOriginalValues);
					results.values = list;
					results.count = list.size();
				}
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {
			// Replaces the list reference. Zero results invalidate the list view, while any other
			// count just refreshes it.
			friendsList = (List<Friend>) results.values;

			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
