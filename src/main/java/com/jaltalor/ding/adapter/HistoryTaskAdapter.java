/*
 * Shows past tasks as rows with the recipient icon, content, date and either a single status icon
 * or a panel of counts. Each row's layout is chosen from the task's mtype and status codes.
 * Recycled rows are first wiped by retSetHolder and then bound again, because several fields are
 * only set in some cases.
 */
package com.jaltalor.ding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalor.ding.R;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.model.StatusCount;
import com.jaltalor.ding.model.Task;
import com.jaltalor.ding.utils.ImageDisplayUtil;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.TimeUtils;
import com.jaltalor.ding.widget.CircularImage;

import java.util.List;

public class HistoryTaskAdapter extends BaseAdapter{
	private Context context ;
	private List<Task> hisTaskList ;
	private LayoutInflater inflater ;
	private static final String STATUS_NORMAL = "1"  ; 
	private static final String STATUS_END = "-4" ;
	/**
	 * Status codes compared with task.getStatus() to choose the row's status image.
	 */
	private static final String HANDLE_COMPLETE = "0" ; //0 完成
	private static final String HANDLE_REPEAL = "-2" ; //-2撤销 
	private static final String HANDLE_REFUSE = "-1" ; //-1 拒绝
	private static final String HANDLE_GIVE_UP = "-3" ;//-3 放弃
	private Observer observer ;
	public HistoryTaskAdapter(Context context ,Observer observer,  List<Task> hisTaskList){
		this.context =context ;
		this.observer = observer;
		this.hisTaskList = hisTaskList ;
		this.inflater = LayoutInflater.from(context) ;
		  
	}
	@Override
	public int getCount() {
		return hisTaskList.size();
	}

	@Override
	public Object getItem(int position) {
		return hisTaskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHolder{
		
		CircularImage icon;
		RelativeLayout rl_icon;
		TextView title;
		ImageView status;
		TextView date;
		LinearLayout ll_status;
		TextView tv_complete_num ;
		TextView tv_give_up_num ;
		TextView tv_refuse_num ;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//get the contents, time ,send_head , to_head status
		
		Task task = hisTaskList.get(position) ;
		
		String head = task.getTimage() ;
		String content = task.getContent() ;
		String status = task.getStatus() ;
		String tstatus = task.getTstatus() ;
		final ViewHolder holder ;
		String mtype = task.getMtype();
		// Inflates and caches the views only when there is no recycled row. A reused row is
		// cleared before it is bound again.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.ada_his_task_item, null) ;
			holder = new ViewHolder();
			holder.icon = (CircularImage) convertView.findViewById(R.id.his_task_icon);
			holder.rl_icon = (RelativeLayout) convertView.findViewById(R.id.rl_icon);
			holder.title= (TextView) convertView.findViewById(R.id.tv_title);
			holder.status = (ImageView) convertView.findViewById(R.id.iv_status_icon);
			holder.ll_status = (LinearLayout) convertView.findViewById(R.id.ll_status);
			
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_complete_num = (TextView) convertView.findViewById(R.id.tv_complete_num);
			holder.tv_give_up_num = (TextView) convertView.findViewById(R.id.tv_give_up_num);
			holder.tv_refuse_num = (TextView) convertView.findViewById(R.id.tv_refuse_num);
			
			
			convertView.setTag(holder) ;
		}else{
			holder= (ViewHolder) convertView.getTag() ;
			retSetHolder(holder);
		}
		
		
		// The icon comes from the recipient image address and recipient name.
		ImageDisplayUtil.showIcon(context, head, task.getTuname(), holder.icon, holder.rl_icon);
		
		holder.title.setText(content);
		// The date shown is derived from the task's update time.
		String date = TimeUtils.getHisDate(task.getUpdatetime()) ;
		holder.date.setText(date);
		
		//根据各个条件设置不同的图标样式
		//and show the people number
		Logger.d("   ", "status====tstatus==content=mtype===="+status+"  "+tstatus+"   "+content+"  "+mtype);
		// Types "1" and "3" show the count panel unless the task was revoked. For example, mtype
		// "3" with status "0" shows counts, while mtype "3" with status "-2" shows the revoke
		// image.
		if(mtype!=null&&(mtype.equals("1")||mtype.equals("3"))&&(!status.equals(HANDLE_REPEAL))){
			holder.status.setVisibility(View.GONE);
			holder.ll_status.setVisibility(View.VISIBLE);
			StatusCount statusCount = task.getStatusCount();
			
			// A count is written only when present and non-empty. Otherwise the field keeps the
			// null set by the reset, or stays empty on a new row.
			if(statusCount.getCompeletsize()!=null&&!statusCount.getCompeletsize().equals("")){
				holder.tv_complete_num.setText(statusCount.getCompeletsize());
			}
			
			if(statusCount.getGiveupsize()!=null&&!statusCount.getGiveupsize().equals("")){
				holder.tv_give_up_num.setText(statusCount.getGiveupsize());
			}
			
			if(statusCount.getRefusesize()!=null&&!statusCount.getRefusesize().equals("")){
				holder.tv_refuse_num.setText(statusCount.getRefusesize());
			}
			
			
		}else{
			holder.ll_status.setVisibility(View.GONE);
			holder.status.setVisibility(View.VISIBLE);
			// A status outside these four codes sets no image, so the view stays blank.
			if(status.equals(HANDLE_REPEAL)){
				holder.status.setImageResource(R.drawable.revoke_item);
			}else if (status.equals(HANDLE_COMPLETE)){
				holder.status.setImageResource(R.drawable.complete_item);
			}else if(status.equals(HANDLE_GIVE_UP)){
				holder.status.setImageResource(R.drawable.give_up_item);
			}else if( status.equals(HANDLE_REFUSE)){
				holder.status.setImageResource(R.drawable.refuse_item);
			}
		}
		return convertView;
	}
	/**
	 * Clears every bound value of a recycled row, because the binding code leaves some fields
	 * untouched in some cases, such as an empty count or an unlisted status. Without this, those
	 * fields would still show the previous task's data.
	 */
	private void retSetHolder(ViewHolder holder) {
		holder.icon.setImageDrawable(null);;
		// Removes any child views the previous row left in the icon container before the new icon
		// is shown.
		holder.rl_icon.removeAllViews();
		holder.title.setText(null);
		holder.date.setText(null);
		holder.status.setImageDrawable(null);
		holder.rl_icon.removeAllViews();
		holder.tv_complete_num.setText(null);;
		holder.tv_give_up_num.setText(null);;
		holder.tv_refuse_num.setText(null);;
	}
}
