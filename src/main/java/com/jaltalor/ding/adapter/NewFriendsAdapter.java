/*
 * Shows friend requests, one row per NewFriendAuth, and lets the user accept or refuse the
 * requests addressed to them. getView checks the request's issq value to decide whether the user
 * sent the request ("1") or received it, picks the avatar, name and id fields for that side, and
 * maps the status string to a label or to accept and refuse buttons. Pressing one of these calls
 * authReply, which posts the request id with the chosen status; the outcome goes to the Observer
 * passed in, under Observer.ACTION_REPLY_AUTH_FRIEND. Recycled rows are cleared by resetViewHolder
 * before binding.
 */
package com.jaltalor.ding.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.activity.FriendsAuthActivity;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.constant.GlobalParameter;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.BasicResult;
import com.jaltalor.ding.model.NewFriendAuth;
import com.jaltalor.ding.utils.DensityUtil;
import com.jaltalor.ding.utils.DialogUtils;
import com.jaltalor.ding.utils.ImageDisplayUtil;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.widget.CircularImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFriendsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<NewFriendAuth> friendsList;
	/**
	 * FLAG_REFUSE and FLAG_ACCEPT are the status values authReply sends, the same strings getView
	 * reads back as refused and added.
	 */
	private String FLAG_REFUSE = "-1";
	private String FLAG_ACCEPT = "1";
	private String FLAG_VERIFY = "0";
	private Observer observer;
	private int temposition;
	/**
	 * One DialogUtils per adapter shows and hides the loading dialog around authReply.
	 */
	private DialogUtils dialogUtils;
	private FriendsAuthActivity activity;

	public NewFriendsAdapter(FriendsAuthActivity activity, List<NewFriendAuth> friendsList,
			Observer observer) {
		inflater = LayoutInflater.from(activity);
		this.friendsList = friendsList;
		this.activity = activity;
		this.observer = observer;
		dialogUtils = new DialogUtils(activity);
	}

	public int getCount() {
		return friendsList.size();
	}

	public Object getItem(int position) {
		return friendsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		NewFriendAuth info = friendsList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ada_new_friend_item, null);
			holder = new ViewHolder();
			holder.icon = (CircularImage) convertView.findViewById(R.id.iv_listview_icon);
			holder.rl_icon = (RelativeLayout) convertView.findViewById(R.id.rl_listview_icon);
			holder.contact_name = (TextView) convertView.findViewById(R.id.tv_title);
			holder.contact_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.contact_dingNUm = (TextView) convertView.findViewById(R.id.tv_dingNum);
			holder.add_contacts = (TextView) convertView.findViewById(R.id.tv_add_friend);

			holder.rl_auth = (RelativeLayout) convertView.findViewById(R.id.rl_auth);
			holder.tv_accept = (TextView) convertView.findViewById(R.id.tv_accept);
			holder.tv_refuse = (TextView) convertView.findViewById(R.id.tv_refuse);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			resetViewHolder(holder);
		}
		// 动态设置名字的宽度
		ViewGroup.LayoutParams linearParams = holder.contact_name.getLayoutParams();
		// The name width comes from GlobalParameter.contactWidth in dip, converted to pixels for
		// this screen on every bind.
		linearParams.width = DensityUtil.dip2px(activity, GlobalParameter.contactWidth);
		holder.contact_name.setLayoutParams(linearParams);

		// On the sender side the request's own image, name and fid are shown; the receiver side
		// below uses the sq_ fields and inviterid instead.
		if (info.getIssq().equals("1")) {// 发送方
			String status = info.getStatus();
			String head = info.getImage(), remark = info.getRemark(), name = info.getName();
			Logger.d("   ", "发送方====head===" + head + "  name===" + name);
			ImageDisplayUtil.showIcon(activity, head, name, holder.icon,
					holder.rl_icon);
			holder.contact_dingNUm.setText(info.getFid());
			// A null or empty remark is replaced by a default line telling that the other person
			// wants to add you.
			if (remark == null || remark.equals("")) {
				holder.contact_phone.setText("对方想添加你为好友");
			} else {
				holder.contact_phone.setText(remark);
			}

			holder.contact_name.setText(info.getName());

			// A sent request only ever shows a label: "0" reads as sent, "1" as added, and any
			// other status sets no text; the label is then made white and disabled so it cannot be
			// pressed.
			if (status.equals("0")) {
				holder.add_contacts.setText("已发送");
			} else if (status.equals("1")) {
				holder.add_contacts.setText("已添加");
			}
			holder.add_contacts.setTextColor(Color.parseColor("#ffffff"));
			holder.add_contacts.setEnabled(false);
		} else {// 接受方
			String status = info.getStatus();
			String head = info.getSq_image(), remark = info.getRemark(), name = info
					.getSq_name();
			Logger.d("   ", "接受方====head===" + head + "  name===" + name);
			ImageDisplayUtil.showIcon(activity, head, name, holder.icon, holder.rl_icon);
			holder.contact_dingNUm.setText(info.getInviterid());
			if (remark == null || remark.equals("")) {
				holder.contact_phone.setText("对方想添加你为好友");
			} else {
				holder.contact_phone.setText(remark);
			}
			holder.contact_name.setText(info.getSq_name());

			// On the receiver side "-1" and "1" show a disabled label, and only pending "0" hides
			// the label and shows the accept and refuse buttons; other values change neither view.
			if (status.equals("-1")) {
				holder.rl_auth.setVisibility(View.GONE);
				holder.add_contacts.setVisibility(View.VISIBLE);
				holder.add_contacts.setText("已拒绝");
				holder.add_contacts.setEnabled(false);
			} else if (status.equals("0")) {
				holder.add_contacts.setVisibility(View.GONE);
				holder.rl_auth.setVisibility(View.VISIBLE);
			} else if (status.equals("1")) {
				holder.rl_auth.setVisibility(View.GONE);

				holder.add_contacts.setVisibility(View.VISIBLE);
				holder.add_contacts.setText("已添加");
				holder.add_contacts.setEnabled(false);
			}
		}

		// The id is captured per bind, so each row's buttons reply to the request shown now even
		// after the view has been recycled.
		final String id = friendsList.get(position).getId();
		temposition = position;

		// Both listeners are set on every row; they can only be pressed where rl_auth is visible,
		// which is the pending receiver case.
		holder.tv_accept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 同意添加朋友请求
				authReply(id, FLAG_ACCEPT);
			}
		});

		holder.tv_refuse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 不同意添加朋友请求
				authReply(id, FLAG_REFUSE);
			}
		});

		return convertView;
	}

	private void resetViewHolder(ViewHolder holder){
		holder.icon.setImageDrawable(null);
		holder.rl_icon.removeAllViews();
		holder.contact_name.setText(null);
		holder.contact_phone.setText(null);
		holder.contact_dingNUm.setText(null);
		// The label and the accept/refuse buttons go back to the layout's state, so a row that
		// showed a pending request or a sent one does not pass its look on.
		holder.add_contacts.setText(null);
		holder.add_contacts.setTextColor(Color.parseColor("#757575"));
		holder.add_contacts.setVisibility(View.VISIBLE);
		holder.rl_auth.setVisibility(View.GONE);
	}
	
	public class ViewHolder {
		CircularImage icon;
		RelativeLayout rl_icon, rl_auth;
		TextView contact_name, contact_phone, contact_dingNUm, add_contacts,
				tv_accept, tv_refuse;
	}

	/**
	 * Opens the loading dialog before sending the id, an empty remark and the status; on timeout
	 * the callback shows Constant.HttpFailReminder as a long toast and closes the dialog.
	 */
	private void authReply(String id, String status) {
		String url = URLManager.getYzFriendURL();
		Map<String, String> params = new HashMap<String, String>();
		dialogUtils.openLoadingDialog();
		params.put("id", id);
		params.put("remark", "");
		params.put("status", status);
		// The response is parsed as BasicResult and handed to the observer under the reply-auth
		// action.
		new HttpHelper<>(url, BasicResult.class, Observer.ACTION_REPLY_AUTH_FRIEND,
				observer, new OutTimeListener() {

					public void outTimeHandle(String type) {
						dialogUtils.showToast(activity, Constant.HttpFailReminder,
								Toast.LENGTH_LONG);
						dialogUtils.closeLoadingDialog();
					}
				}).execute(HttpHelper.HTTP_POST, params);
	}
}
