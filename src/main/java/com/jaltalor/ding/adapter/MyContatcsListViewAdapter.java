/*
 * Feeds an expandable contacts list where each group is a key/value pair of a header name and a
 * list of Friend entries. A child is either a group of contacts, recognised by a null login name,
 * or a single contact, and getChildView lays the row out differently for each. Its send-task
 * button opens NewTaskActivity with the target ids in the "dingNum" extra, a "dingIcon" extra and
 * "from" set to "contact". Group and child positions are also written into view tags so that code
 * holding only the row view can tell which item it shows.
 */
package com.jaltalor.ding.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalor.ding.R;
import com.jaltalor.ding.activity.NewTaskActivity;
import com.jaltalor.ding.constant.GlobalParameter;
import com.jaltalor.ding.model.Friend;
import com.jaltalor.ding.model.KeyValue;
import com.jaltalor.ding.utils.DensityUtil;
import com.jaltalor.ding.utils.ImageDisplayUtil;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.StringSplitUtils;
import com.jaltalor.ding.widget.CircularImage;

import java.util.List;

public class MyContatcsListViewAdapter extends BaseExpandableListAdapter {

	/**
	 * The outer list gives the groups in order and each value list gives that group's children;
	 * the caller's list is used as is.
	 */
	private List<KeyValue<String, List<Friend>>> data;
	/**
	 * Name of the most recently drawn group header, overwritten by every getGroupView call;
	 * getChildView only logs it.
	 */
	private String groupName;
	private Activity activity;
	private LayoutInflater inflater;

	public MyContatcsListViewAdapter(Activity activity,
			List<KeyValue<String, List<Friend>>> data) {
		this.data = data;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	public int getGroupCount() {
		return data.size();
	}

	public int getChildrenCount(int groupPosition) {
		Logger.d("  ", "data========" + data.get(groupPosition).value);
		return data.get(groupPosition).value.size();
	}

	public String getGroup(int groupPosition) {
		return data.get(groupPosition).getKey();
	}

	public Friend getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).getValue().get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, so they are reported as unstable.
	 */
	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		groupName = getGroup(groupPosition);
		// Group headers are inflated afresh on every call and convertView is never reused here, so
		// each header gets a new GroupHolder.
		convertView = inflater.inflate(R.layout.ada_mycontatcs_listview_group_item, null);
		GroupHolder holder = new GroupHolder();
		holder.ll_group = (LinearLayout) convertView.findViewById(R.id.ll_group);
		// 组名
		holder.group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
		// 用来筛选点击到的item，这句很重要
		convertView.setTag(R.id.ll_group, Integer.valueOf(groupPosition));
		// A header stores -1 as its child position, which sets it apart from a child row, whose
		// tag holds a child position from 0 up.
		convertView.setTag(R.id.tv_group_name, -1);

		convertView.setTag(holder);

		holder.ll_group.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		holder.group_name.setText(groupName);
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Logger.d("hhhhhh", "groupName===getChildView=" + groupName);
		// 自定义组友viewholder
		final Friend info = this.getChild(groupPosition, childPosition);
		ChildHolder holder;
		// 如果convertView为空
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ada_mycontatcs_listview_childer_item,null);
			holder = new ChildHolder();

			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			// 头像
			holder.rl_icon = (RelativeLayout) convertView.findViewById(R.id.rl_icon);
			holder.iv_icon = (CircularImage) convertView.findViewById(R.id.iv_icon);
			holder.child_phone = (TextView) convertView.findViewById(R.id.tv_childer_phone);
			holder.child_dingNum = (TextView) convertView.findViewById(R.id.tv_childer_dingNum);
			holder.send_task = (TextView) convertView.findViewById(R.id.tv_send_task);

			// 用来筛选点击到的item，这句很重要
			convertView.setTag(R.id.ll_group, groupPosition);
			convertView.setTag(R.id.tv_group_name, childPosition);

			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
			// 重置holder状态
			retSetHolder(holder);
		}
		// 用来筛选点击到的item，这句很重要
		convertView.setTag(R.id.ll_group, groupPosition);
		// Tags are rewritten on every bind because a recycled view still carries the positions of
		// the row it showed before.
		convertView.setTag(R.id.tv_group_name, childPosition);

		// 分组
		if (info.getLoginName() == null) {
			ViewGroup.LayoutParams linearParams = holder.tv_title.getLayoutParams(); 
			// The title width is set in both branches on every bind, since a recycled row may have
			// been built for the other kind of entry.
			linearParams.width = DensityUtil.dip2px(activity, GlobalParameter.groupWidth);
			holder.tv_title.setLayoutParams(linearParams);

			// Phone and ding-number lines are hidden with GONE for a group and made visible again
			// in the contact branch, for the same recycling reason.
			holder.child_phone.setVisibility(View.GONE);
			holder.child_dingNum.setVisibility(View.GONE);
			holder.tv_title.setText(info.getGroupName());
			holder.rl_icon.removeAllViews();
			holder.iv_icon.setImageResource(R.drawable.group_head);
			Logger.d("", "GroupName====" + info.getGroupName());
			// A new listener is set on every bind, so a recycled button always acts on the Friend
			// shown now.
			holder.send_task.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 点击发送任务
					String dingNum = "";
					String dingIcon = "group_head";
					if (info.getUsers() != null) {
						Logger.d("aa", "size====" + info.getUsers());
						// Member uids are joined with ";"; for uids 12 and 34 the loop builds
						// "12;34;" and the trailing separator is then cut to "12;34". With an
						// empty member list the string stays empty and the click returns; with a
						// null list nothing happens at all.
						for (int i = 0; i < info.getUsers().size(); i++) {
							dingNum = dingNum + info.getUsers().get(i).getUid()+";";
						}
						if (dingNum.length() < 1) {
							return;
						} else {
							dingNum = dingNum.substring(0, dingNum.length() - 1);

							Intent intent = new Intent(activity,
									NewTaskActivity.class);
							intent.putExtra("dingNum", dingNum);
							intent.putExtra("dingIcon", dingIcon);
							intent.putExtra("from", "contact");
							activity.startActivity(intent);
							activity.overridePendingTransition(
									R.anim.bottom_down_in, R.anim.bottom_up_out);
						}						
					}
					
				}
			});

		} else {
			ViewGroup.LayoutParams linearParams = holder.tv_title.getLayoutParams(); 
			linearParams.width = DensityUtil.dip2px(activity, GlobalParameter.contactWidth);
			holder.tv_title.setLayoutParams(linearParams);

			holder.child_phone.setVisibility(View.VISIBLE);
			holder.child_dingNum.setVisibility(View.VISIBLE);
			// 子数据
			final String head = info.getImage();
			final String name = info.getName();
			holder.rl_icon.removeAllViews();
			ImageDisplayUtil.showIcon(activity, head, name, holder.iv_icon,
					holder.rl_icon);

			holder.child_dingNum.setText(info.getFid());
			Logger.d(" ", "friend===" + info.getName() + " dingNum= "
					+ info.getFid() + " id= " + info.getId());
			holder.tv_title.setText(info.getName());
			String tel = info.getTel();
			// A phone that is null, empty or the literal text "null" falls back to the login name.
			if (tel == null || tel.equals("") || tel.equals("null")) {
				holder.child_phone.setText(info.getLoginName());
			} else {
				holder.child_phone.setText(info.getTel());
			}
			holder.send_task.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 点击发送任务
					String dingNum = info.getFid();
					String dingIcon;
					// Without an image the icon extra is derived from the name by
					// StringSplitUtils.getLastW; otherwise the image value itself is sent.
					if (head == null || head.equals("")) {
						dingIcon = StringSplitUtils.getLastW(name);
					} else {
						dingIcon = info.getImage();
					}
					Intent intent = new Intent(activity, NewTaskActivity.class);
					intent.putExtra("dingNum", dingNum);
					intent.putExtra("dingIcon", dingIcon);
					intent.putExtra("from", "contact");
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.bottom_down_in,
							R.anim.bottom_up_out);
				}
			});
		}

		return convertView;
	}

	/**
	 * Every child reports itself selectable, so child clicks reach the list's listeners.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Clears icon and texts that both branches set again; widths and visibility are left to
	 * getChildView, which sets them on every bind.
	 */
	private void retSetHolder(ChildHolder holder){
		holder.rl_icon.removeAllViews();
		holder.iv_icon.setImageDrawable(null);
		holder.child_phone.setText(null);
		holder.child_dingNum.setText(null);
		holder.tv_title.setText(null);
	}

	class GroupHolder {
		LinearLayout ll_group;
		TextView group_name;
	}

	class ChildHolder {
		TextView tv_title, child_phone, child_dingNum, send_task;
		CircularImage iv_icon;
		RelativeLayout rl_icon;
	}

}
