/*
 * Lists reminder messages, showing each HisMsgInfoSub's nested content text and its message time,
 * and reuses rows through a ViewHolder kept in the view tag.
 */
package com.jaltalor.ding.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltalor.ding.R;
import com.jaltalor.ding.activity.RemindMessageActivity;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.model.HisMsgInfo;
import com.jaltalor.ding.utils.Logger;

import java.util.List;

public class RemindMessageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<HisMsgInfo.HisMsgInfoSub> HisMsgList;
	private Observer observer;
	private int temposition;
	private RemindMessageActivity activity;

	public RemindMessageAdapter(RemindMessageActivity activity, List<HisMsgInfo.HisMsgInfoSub> HisMsgList,
			Observer observer) {
		inflater = LayoutInflater.from(activity);
		this.HisMsgList = HisMsgList;
		this.activity = activity;
		this.observer = observer;
	}

	public int getCount() {
		return HisMsgList.size();
	}

	public Object getItem(int position) {
		return HisMsgList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are inflated once and then recycled; the holder cached in the tag spares repeated
	 * findViewById lookups.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		HisMsgInfo.HisMsgInfoSub info = HisMsgList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ada_remind_message_item, null);
			holder = new ViewHolder();
			holder.tv_remind_content = (TextView) convertView.findViewById(R.id.tv_remind_content);
			holder.tv_remind_time = (TextView) convertView.findViewById(R.id.tv_remind_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Recycled rows are cleared before new text is set, so nothing from an earlier message
			// lingers.
			retSetHolderView(holder);
		}
		// Both this log line and the content text read info.getContent().getContent(), so each
		// item bound here needs a non-null nested content.
		Logger.d("  ", "HisMsgInfoSubId========" + info.getId() + " uid===" +info.getUid()+ "  " + info.getContent().getContent());
		holder.tv_remind_content.setText(info.getContent().getContent());
		holder.tv_remind_time.setText(info.getMsgtime());
		return convertView;
	}

	/**
	 * Empties both text views; getView fills them again straight after this call.
	 */
	private void retSetHolderView(ViewHolder holder){
		holder.tv_remind_content.setText(null);
		holder.tv_remind_time.setText(null);
	}
	
	public class ViewHolder {
		TextView tv_remind_content, tv_remind_time;
	}
}
