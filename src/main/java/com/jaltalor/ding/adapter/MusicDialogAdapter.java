/*
 * Shows ring tones as rows inflated from music_listview_item. The chosen entry gets a check
 * drawable at the right end of its text.
 */
package com.jaltalor.ding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltalor.ding.R;
import com.jaltalor.ding.model.MusicMode;

import java.util.List;

/**
 * 铃声列表，选中的一项右侧显示对勾
 */
public class MusicDialogAdapter extends BaseAdapter {
	private Context context;
	private List<MusicMode> list;

	public MusicDialogAdapter(Context context, List<MusicMode> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.music_listview_item, parent, false);
		}
		MusicMode music = list.get(position);
		TextView tv_music_name = (TextView) convertView.findViewById(R.id.tv_music_name);
		tv_music_name.setText(music.getTitle());
		// The drawable slots are left, top, right, bottom. Passing 0 clears the right one, which
		// matters because a recycled row may still show the previous check.
		tv_music_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, music.isIschoose() ? R.drawable.checked : 0, 0);
		return convertView;
	}
}
