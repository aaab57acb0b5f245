/*
 * Shows one row per GroupName with its title and a send button. Tapping the button opens
 * NewTaskActivity addressed to every member of that group.
 */
package com.jaltalor.ding.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltalor.ding.R;
import com.jaltalor.ding.activity.NewTaskActivity;
import com.jaltalor.ding.model.GroupName;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.widget.CircularImage;

import java.util.List;

public class GroupListViewAdapter extends BaseAdapter{
	
	private Context context ;
	private List<GroupName> groupList ;
	private String TAG = "GroupListViewAdapter";

	
	public GroupListViewAdapter(Context context , List<GroupName> list){
		this.context = context;
		this.groupList = list;
	}
	
	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView, so rows are never reused.
		View view = LayoutInflater.from(context).inflate(R.layout.ada_contacts_group_item, null);
		
		GroupHolder holder = new GroupHolder();
		
		holder.group_icon = (CircularImage) view.findViewById(R.id.iv_group_icon);
		holder.send_task = (TextView) view.findViewById(R.id.tv_send_task);
		holder.group_title = (TextView) view.findViewById(R.id.tv_title);
		view.setTag(holder);
		final GroupName info = (GroupName) getItem(position);
		Logger.d("aa", "size===sss="+position);
		Logger.d("aa", "size===sss="+info.getGroupName());
		holder.group_title.setText(info.getGroupName());
		Logger.d(TAG, "GroupName===="+info.getGroupName());
		
		// Joins every member uid with ";" into dingNum and passes it with a fixed icon key and
		// from set to "contact".
		holder.send_task.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewTaskActivity.class);
				String dingNum = "";
				String dingIcon = "head12";
				if (info.getUsers() != null) {
					Logger.d("aa", "size===="+info.getUsers());
					for(int i=0;i<info.getUsers().size();i++){
						dingNum += info.getUsers().get(i).getUid()+";";
					}
					// A group with no members yields "", and nothing is launched. Otherwise the
					// final ";" is removed, for example "7;9;" becomes "7;9".
					if(dingNum.length()>=1){
						dingNum = dingNum.substring(0,dingNum.length()-1);
						intent.putExtra("dingNum", dingNum);
						intent.putExtra("dingIcon", dingIcon);
						intent.putExtra("from","contact");
						context.startActivity(intent);
					}

				}
			}
		});
		return view;
	}

	
	
	class GroupHolder{
		//group's icon
		CircularImage group_icon ;
		
		//group's name
		TextView group_title ;
		
		//send task button
		TextView send_task;
	}
}
