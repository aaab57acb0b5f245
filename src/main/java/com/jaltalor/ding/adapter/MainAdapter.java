/*
 * Binds a list of Task objects to main-screen rows, one row per task, using the view-holder
 * pattern. getView either inflates a row and caches its child views in a ViewHolder stored as the
 * view's tag, or takes the holder from a recycled row and clears it with retSetHolder. It then
 * fills the row with the task's avatar, content, formatted creation and update times, three status
 * counts, an offline label and an unread marker. The adapter reads the caller's list directly, so
 * getCount and getView always reflect its current contents.
 */
package com.jaltalor.ding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalor.ding.R;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.StatusCount;
import com.jaltalor.ding.model.Task;
import com.jaltalor.ding.utils.ImageDisplayUtil;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.TimeUtils;
import com.jaltalor.ding.widget.CircularImage;

import java.util.List;

/**
 * 主页任务列表显示适配器
 */
public class MainAdapter extends BaseAdapter {

	private Context context;
	private PopupWindow window;
	private List<Task> taskList;
	private URLManager urlManager;
	private Observer observer;
	private LayoutInflater inflater;

	public MainAdapter(Context context, Observer observer, List<Task> taskList) {
		this.context = context;
		this.observer = observer;
		this.taskList = taskList;
		this.urlManager = URLManager.getInstance(context);
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return taskList.size();
	}
	public Object getItem(int position) {
		return taskList.get(position);
	}

	/**
	 * The row position serves as the id, so an id follows the slot and not the task.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Every value is read from the task before the view is prepared; the count lines below
		// call statusCount without a null check, so each task bound here needs a StatusCount.
		final Task task = taskList.get(position);
		
		// 头像
		String head = task.getTimage();

		final StatusCount statusCount = task.getStatusCount();
        
		final String content = task.getContent();
		String creatFormatTime = TimeUtils.getMonAddDay(task.getCreatetime());
		String updateFormatTime = TimeUtils.getStandardDate(task.getUpdatetime());

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ada_main_item, null);
			holder = new ViewHolder();
			
			// 头像
			holder.icon = (CircularImage) convertView.findViewById(R.id.main_icon);
			holder.rl_icon = (RelativeLayout)convertView.findViewById(R.id.rl_main_icon);
			// 未读的标识符
			holder.v_red_hot = convertView.findViewById(R.id.v_red_hot);
			// 标题
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_title);
			// 没有连网标识
			holder.tv_nonetwork = (TextView) convertView.findViewById(R.id.tv_nonetwork);
			// 创建时间
			holder.creatTime = (TextView) convertView
					.findViewById(R.id.tv_create_time);
			// 更新时间
			holder.updateTime = (TextView) convertView
					.findViewById(R.id.tv_update_time);
			// 已完成统计数
			holder.complete_num = (TextView) convertView
					.findViewById(R.id.tv_complete_num);
			// 已拒绝统计数
			holder.refuse_num = (TextView) convertView
					.findViewById(R.id.tv_refuse_num);
			// 已放弃统计数
			holder.give_up_num = (TextView) convertView
					.findViewById(R.id.tv_give_up_num);
			// 三点操作按钮
			holder.operation = (ImageView) convertView
					.findViewById(R.id.iv_operation);
			// 显示布局
			holder.rl_operation = (RelativeLayout) convertView.findViewById(R.id.rl_operation);
			// Storing the holder as the tag lets a recycled row skip every findViewById lookup.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Clearing the recycled row first keeps the previous task's image and text from
			// showing in the new row.
			retSetHolder(holder);
		}
		// The avatar container is emptied on every bind, fresh or recycled, before
		// ImageDisplayUtil.showIcon draws into the icon and its container.
		holder.rl_icon.removeAllViews();
		// 图片显示处理
        ImageDisplayUtil.showIcon(context, head, task.getTuname(), holder.icon, holder.rl_icon);
        // 网络状态的判断
		String isNetwork = task.getIsNetwrok();
		// Only the exact string "1" shows the offline label; null or any other value hides it with
		// GONE, so it takes no space.
		if(isNetwork!=null && isNetwork.equals("1")){
			holder.tv_nonetwork.setVisibility(View.VISIBLE);
		}else{
			holder.tv_nonetwork.setVisibility(View.GONE);
		}

		holder.title.setText(content);
		holder.creatTime.setText(creatFormatTime);
		holder.updateTime.setText(updateFormatTime);
		holder.complete_num.setText(statusCount.getCompeletsize());
		holder.refuse_num.setText(statusCount.getRefusesize());
		holder.give_up_num.setText(statusCount.getGiveupsize());
		// 是否有新消息的判断
		Logger.d("  ", "isRed========="+task.getIsRed());
		// Same rule for the unread marker: "1" shows it, anything else makes it INVISIBLE, which
		// keeps its space so the row does not shift when the marker toggles.
		if(task.getIsRed()!=null && task.getIsRed().equals("1")){
			holder.v_red_hot.setVisibility(View.VISIBLE);
		}else{
			holder.v_red_hot.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Clears the image and every text that getView sets again; the offline and unread views are
	 * left alone because getView sets their visibility on each call.
	 */
	private void retSetHolder(ViewHolder holder){
		holder.icon.setImageDrawable(null);
		holder.rl_icon.removeAllViews();
		holder.title.setText(null);
		holder.creatTime.setText(null);
		holder.updateTime.setText(null);
		holder.complete_num.setText(null);
		holder.refuse_num.setText(null);
		holder.give_up_num.setText(null);
	}

	/**
	 * Child views of one row, looked up once when the row is inflated and reused while the view is
	 * recycled.
	 */
	public class ViewHolder {
		CircularImage icon;
		RelativeLayout rl_icon, rl_operation;
		TextView title, creatTime, updateTime, complete_num, refuse_num,
				give_up_num,tv_nonetwork;
		ImageView operation;
		View v_red_hot;
	}
}
