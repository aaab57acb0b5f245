/*
 * Fills a grid with the built-in avatars. Each cell is drawn from its image name through
 * Tools.setIcon, and chosen items show a check mark. The adapter reads the caller's list directly,
 * so changes to choose appear the next time the grid redraws.
 */
package com.jaltalor.ding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaltalor.ding.R;
import com.jaltalor.ding.model.GridViewInfo;
import com.jaltalor.ding.utils.Tools;

import java.util.List;

/**
 * 内置头像网格，选中的显示对勾
 */
public class GeneralGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<GridViewInfo> list;

	public GeneralGridViewAdapter(Context context, List<GridViewInfo> list) {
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
		// Recycled cells are reused. The check mark is set on every call, because a reused cell
		// may carry the previous item's state.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_head_image_item, parent, false);
		}
		GridViewInfo info = list.get(position);
		// The icon is looked up by name for each item.
		Tools.setIcon(context, (ImageView) convertView.findViewById(R.id.head_icon), info.getImageName());
		convertView.findViewById(R.id.iv_choose).setVisibility(info.isChoose() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
