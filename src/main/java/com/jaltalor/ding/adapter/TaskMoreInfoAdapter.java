/*
 * Shows the receivers of a task as rows with icon, name, uid, phone, an optional remark and a
 * status mark, using the ada_more_listview_item layout. getView reads a Receiver from msgList and
 * binds it into a row held by ViewHolder. A recycled row is first emptied by retSetHolder and then
 * refilled. The name is shown as given, with no placeholder, and the status code string picks
 * either a status image or the "进行中..." text.
 */
package com.jaltalor.ding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalor.ding.R;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.model.Receiver;
import com.jaltalor.ding.utils.ImageDisplayUtil;
import com.jaltalor.ding.widget.CircularImage;

import java.util.List;

public class TaskMoreInfoAdapter extends BaseAdapter {

	private Context context;
	private Observer observer;
	private List<Receiver> msgList;
	private LayoutInflater inflater;

	public TaskMoreInfoAdapter(Context context, Observer observer,
			List<Receiver> msgList) {
		this.context = context;
		this.observer = observer;
		this.msgList = msgList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The fields are read once up front and used whether the row is new or recycled.
		final Receiver info = msgList.get(position);

		String uName = info.getUname();
		String head = info.getImage();
		String remark = info.getRemark();
		String tel = info.getTel();

		ViewHolder holder;
		// A row is inflated and its views are looked up only when no recycled view is passed in;
		// otherwise the holder comes from the tag.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.ada_more_listview_item, null);

			holder = new ViewHolder();
			holder.icon = (CircularImage) convertView
					.findViewById(R.id.iv_listview_icon);
			holder.rl_icon = (RelativeLayout) convertView
					.findViewById(R.id.rl_listview_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.remark = (TextView) convertView.findViewById(R.id.tv_remark);
			holder.iv_status = (ImageView) convertView
					.findViewById(R.id.iv_status);
			holder.dingNum = (TextView) convertView
					.findViewById(R.id.tv_dingNum);
			holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Clears what the previous receiver left in the row, so fields set below start empty.
			retSetHolder(holder);
		}


		// The icon is drawn from the image and the name as they come from the Receiver.
		ImageDisplayUtil.showIcon(context, head, uName, holder.icon,
				holder.rl_icon);

		holder.name.setText(uName);
		holder.dingNum.setText(info.getUid());

		// A remark row appears only for a non-empty remark and is removed from the layout
		// otherwise.
		if (remark != null && !remark.equals("")) {
			holder.remark.setVisibility(View.VISIBLE);
			holder.remark.setText(remark);
		} else {
			holder.remark.setVisibility(View.GONE);

		}
		
		holder.phone.setText(info.getTel());

		// Codes "0", "1", "-1", "-3" and "-2" each pick one indicator; any other code sets neither
		// status view.
		if (info.getStatus().equals("0")) { // 已完成

			holder.name.setText(uName);
			holder.iv_status.setVisibility(View.VISIBLE);
			holder.iv_status.setImageResource(R.drawable.complete_item); // 对号

		} else if (info.getStatus().equals("1")) { // 进行中

			holder.tv_status.setVisibility(View.VISIBLE);
			holder.tv_status.setText("进行中...");

		} else if (info.getStatus().equals("-1")) {

			holder.iv_status.setVisibility(View.VISIBLE);
			holder.iv_status.setImageResource(R.drawable.refuse_item); // 拒绝

		} else if (info.getStatus().equals("-3")) { // 放弃

			holder.iv_status.setVisibility(View.VISIBLE);
			holder.iv_status.setImageResource(R.drawable.give_up_item);

		} else if (info.getStatus().equals("-2")) { // 撤销

			holder.iv_status.setVisibility(View.VISIBLE);
			holder.iv_status.setImageResource(R.drawable.revoke_item);

		}

		return convertView;
	}

	public class ViewHolder {

		CircularImage icon;
		TextView name;
		TextView dingNum;
		TextView phone;
		TextView tv_status;
		ImageView iv_status;
		TextView remark;
		RelativeLayout rl_icon;
	}

	/**
	 * Empties the icon, the children of rl_icon, the status image and the uid, name, phone and
	 * status texts of a reused row.
	 */
	private void retSetHolder(ViewHolder holder) {
		holder.icon.setImageDrawable(null);
		holder.rl_icon.removeAllViews();
		holder.iv_status.setImageDrawable(null);
		holder.dingNum.setText(null);
		holder.name.setText(null);
		holder.phone.setText(null);
		holder.tv_status.setText(null);
	}

}
