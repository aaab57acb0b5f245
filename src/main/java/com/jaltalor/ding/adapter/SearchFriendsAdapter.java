/*
 * Lists friends on a search screen, narrows them by typed text, and lets each row open a new-task
 * screen addressed to that friend. getView binds a Friend from friendsList into a recycled row
 * through ViewHolder. getFilter hands out one MyFilter. Its performFiltering copies the starting
 * list into mOriginalValues on the first run and matches every later query against that copy.
 * publishResults then swaps friendsList for the matches, so getCount, getItem and getView show
 * only those rows.
 */
package com.jaltalor.ding.adapter;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.jaltalor.ding.constant.GlobalParameter;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.Friend;
import com.jaltalor.ding.utils.DensityUtil;
import com.jaltalor.ding.utils.ImageDisplayUtil;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.StringSplitUtils;
import com.jaltalor.ding.widget.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendsAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater inflater;
	private List<Friend> friendsList;
	private Activity activity;
	private URLManager urlManager;
	private TextView view;
	private AlertDialog dialog;
	/**
	 * Created lazily in getFilter and reused, so every query goes through the same MyFilter.
	 */
	private MyFilter myFilter;//搜索过滤规则
	/**
	 * Copy of friendsList taken on the first filtering run; queries are matched against it, so
	 * replacing friendsList with results never loses rows.
	 */
	private ArrayList<Friend> mOriginalValues;
	/**
	 * Guards the copies made from mOriginalValues during filtering.
	 */
	private final Object mLock = new Object();

	public SearchFriendsAdapter(Activity activity, List<Friend> friendsList,
			URLManager urlManager) {
		inflater = LayoutInflater.from(activity);
		this.friendsList = friendsList;
		this.activity = activity;
		this.urlManager = urlManager;
	}

	@Override
	public int getCount() {
		return friendsList.size();
	}

	@Override
	public Object getItem(int position) {
		return friendsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the filter swaps the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final ViewHolder holder;
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.ada_search_contacts_listview_item, null);
			holder = new ViewHolder();
			holder.icon = (CircularImage) convertView
					.findViewById(R.id.iv_listview_icon);
			holder.rl_icon = (RelativeLayout) convertView
					.findViewById(R.id.rl_listview_icon);
			holder.contact_name = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.contact_phone = (TextView) convertView
					.findViewById(R.id.tv_phone);
			holder.contact_dingNUm = (TextView) convertView
					.findViewById(R.id.tv_dingNum);
			holder.tv_send_task = (TextView) convertView
					.findViewById(R.id.tv_send_task);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置name的宽度
		ViewGroup.LayoutParams linearParams = holder.contact_name
				.getLayoutParams();
		// The name width comes from GlobalParameter.contactWidth, converted from dp to pixels, and
		// is reapplied on every bind.
		linearParams.width = DensityUtil.dip2px(activity, GlobalParameter.contactWidth);

		holder.contact_name.setLayoutParams(linearParams);

		final Friend info = friendsList.get(position);
		final String head = info.getImage();
		final String name = info.getName();

		Logger.d(" ", "friend===head" + info.getImage());
		ImageDisplayUtil.showIcon(activity, head, name, holder.icon, holder.rl_icon);

		holder.contact_dingNUm.setText(info.getFid());

		Logger.d(" ", "friend===" + info.getName());

		holder.contact_name.setText(info.getName());

		// The phone field falls back to the login name when tel is null, empty or the literal text
		// "null".
		String tel = info.getTel();
		if (tel != null && !tel.equals("") && !tel.equals("null")) {
			holder.contact_phone.setText(info.getTel());
		} else {
			holder.contact_phone.setText(info.getLoginName());
		}

		holder.tv_send_task.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String dingNum = info.getFid();
				String dingIcon;

				// The icon extra is the image when one exists, otherwise StringSplitUtils.getLastW
				// of the name; head and name are the values captured when the row was bound.
				if (head != null && !head.equals("")) {
					dingIcon = info.getImage();
				} else {
					dingIcon = StringSplitUtils.getLastW(name);
				}

				Intent it = new Intent(activity, NewTaskActivity.class);
				it.putExtra("dingNum", dingNum);
				it.putExtra("dingIcon", dingIcon);
				// 打开方式
				it.putExtra("from", "contact");
				activity.startActivity(it);
				activity.overridePendingTransition(R.anim.bottom_down_in,
						R.anim.bottom_up_out);

			}
		});

		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (myFilter == null) {
			myFilter = new MyFilter();
		}
		return myFilter;
	}

	public class ViewHolder {
		TextView contact_name;
		TextView contact_phone;
		CircularImage icon;
		TextView contact_dingNUm;
		TextView tv_send_task;
		RelativeLayout rl_icon;
	}

	class MyFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// The copy must exist before any result is published, because publishResults replaces
			// friendsList.
			if (mOriginalValues == null) {
				synchronized (mLock) { // 同步复制一个原始备份数据
					mOriginalValues = new ArrayList<Friend>(friendsList);
				}
			}

			// A null or empty query returns a fresh copy of the full list, so the published list
			// is never mOriginalValues itself.
			if (constraint == null || constraint.length() == 0) {
				synchronized (mLock) {
					ArrayList<Friend> list = new ArrayList<Friend>(
							mOriginalValues);
					results.values = list;
					results.count = list.size();
				}
			} else {
				// The query is trimmed first, so " 138 " and "138" match the same friends.
				String prefixString = constraint.toString().trim();
				final ArrayList<Friend> values = mOriginalValues;
				final int count = values.size();

				final ArrayList<Friend> newValues = new ArrayList<Friend>(count);

				for (int i = 0; i < count; i++) {

					final Friend value = values.get(i);

					// A friend matches only if login name, fid and name are all non-null, and
					// either the login name or fid starts with the query or the name contains it
					// anywhere. For example, "Li" matches name "Wang Li" but not fid "5Li".
					if (value.getLoginName() != null && value.getFid() != null && value.getName() != null && (value.getLoginName().startsWith(prefixString) || value.getFid().startsWith(prefixString) || value.getName().contains(prefixString)) ) {

						newValues.add(value);
					}

				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;

		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The results replace the shown list; a non-empty result notifies a change, and an
			// empty one invalidates the list.
			friendsList = (List<Friend>) results.values; // 赋值给friendsList重新绘制
														// listview
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}

		}

	}

}
