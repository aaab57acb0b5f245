/*
 * Shows the members of a group, one row each, with icon, name, uid, a masked phone number and a
 * checkbox. Rows are recycled through a ViewHolder stored as the view's tag. Every field is set
 * again on each bind, so a reused row never keeps the previous member's data.
 */
package com.jaltalor.ding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalor.ding.R;
import com.jaltalor.ding.constant.GlobalParameter;
import com.jaltalor.ding.model.GroupUsers;
import com.jaltalor.ding.utils.DensityUtil;
import com.jaltalor.ding.utils.ImageDisplayUtil;
import com.jaltalor.ding.utils.StringSplitUtils;
import com.jaltalor.ding.widget.CircularImage;

import java.util.List;

public class GroupsDetailAdapter extends BaseAdapter{
	//定义Context
	private Context context;
	//定义Contacts链表
	private List<GroupUsers> groupUsersList;
	//定义LayoutInflater
	private LayoutInflater inflater;
	
	public GroupsDetailAdapter(Context context , List<GroupUsers> list){
		inflater = LayoutInflater.from(context);
		this.groupUsersList = list;
		this.context = context;
	}
	//定义获取LIST的method
	public List<GroupUsers> getFriendList(){
		// Returns the same list the adapter was built with, so changes made to it show after
		// notifyDataSetChanged.
		return groupUsersList ;
	}									
	 // 返回数据项数目  
	@Override
	public int getCount() {
		return groupUsersList.size() ;
	}
	 //返回数据项  
	@Override
	public Object getItem(int position) {
		return groupUsersList.get(position) ;
	}
	// 返回数据项id  
	@Override
	public long getItemId(int position) {
		return position ;
	} 
	//holder for a group member row's views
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
		
		public CheckBox cb;
		
		

	}
	//获取View   //返回View对象  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when there is none to recycle. Otherwise its holder comes
		// back from the tag set below.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.ada_group_detail_listview_item, null);
			
			holder = new ViewHolder();
			//get contact's icon
			holder.icon = (CircularImage)convertView.findViewById(R.id.iv_listview_icon);
			holder.rl_icon = (RelativeLayout) convertView.findViewById(R.id.rl_listview_icon);

			//get contact's name
			holder.contact_name = (TextView) convertView.findViewById(R.id.tv_title);

			//get contact's phone number
			holder.contact_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			
			//get contact's ding number
			holder.contact_dingNUm = (TextView) convertView.findViewById(R.id.tv_dingNum);
			
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_contacts_execute);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		GroupUsers info = groupUsersList.get(position);
		String head = info.getImage();
		String name = info.getName();
		// ImageDisplayUtil chooses the icon from the member's image address and name and fills
		// either the image view or the rl_icon container.
		ImageDisplayUtil.showIcon(context, head, name, holder.icon, holder.rl_icon);

		ViewGroup.LayoutParams linearParams = holder.contact_name.getLayoutParams(); //取控件textView当前的布局参数
		// Fixes the name column to GlobalParameter.contactWidth dp, converted to pixels for this
		// screen's density, so names line up across rows.
		linearParams.width = DensityUtil.dip2px(context, GlobalParameter.contactWidth);// 控件的宽设成contactWidth

		holder.contact_name.setLayoutParams(linearParams);
		
		holder.contact_name.setText(info.getName());
		holder.contact_dingNUm.setText(info.getUid());
		// The phone number passes through StringSplitUtils.phoneHide before display, so the full
		// number is not shown.
		holder.contact_phone.setText(StringSplitUtils.phoneHide(info.getTel()));
		// The box mirrors the member's stored status on every bind, which keeps a recycled row
		// from showing another member's tick. The adapter itself does not write the box state
		// back.
		holder.cb.setChecked(info.isCbstatus());

		return  convertView;
	}

}
