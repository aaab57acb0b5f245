/*
 * Fills the task screen in two stages. Fields passed from the task list are shown at once, then
 * getTaskDetail asks the server. Its reply arrives in update, which parses it, caches the raw JSON
 * and posts SHOW_TASK to the handler; a timeout posts DETAIL_FAILED, which falls back to the
 * cache. Action buttons open a TaskDialog, and the chosen status goes to updateTask. updateTask
 * either posts it to the server or stores it for later and sets static flags on
 * TaskWorkingFragment. The fields task, notifyTime and from are shared by showTask, goMoreInform,
 * updateTask and goBack.
 */
package com.jaltalor.ding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaltalor.ding.R;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.db.DingDbUtils;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.model.BasicResult;
import com.jaltalor.ding.model.NoNetworkInfo;
import com.jaltalor.ding.model.Receiver;
import com.jaltalor.ding.model.TaskDetail;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.DeviceInfo;
import com.jaltalor.ding.utils.FastJsonUtils;
import com.jaltalor.ding.utils.ImageDisplayUtil;
import com.jaltalor.ding.utils.TimeUtils;
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.CircularImage;
import com.jaltalor.ding.widget.TaskDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 任务详情：列表带来的字段先显示，再从服务器（无网时从缓存）取完整详情。
 * 接收者可完成、放弃、拒绝，发起者可撤销；无网时先记入no_network表，联网后再提交。
 * 详情返回 {status, message, taskDetail:{…}}，整段json按任务id缓存。
 */
@ContentView(R.layout.activity_task_detail)
public class TaskDetailActivity extends BaseActivity implements
		View.OnClickListener, Observer {
	@ViewInject(R.id.iv_top_left)
	ImageView iv_top_left;
	@ViewInject(R.id.rl_send_icon)
	RelativeLayout rl_send_icon;
	@ViewInject(R.id.iv_send_icon)
	CircularImage iv_send_icon;
	@ViewInject(R.id.tv_send_name)
	TextView tv_send_name;
	@ViewInject(R.id.tv_status)
	TextView tv_status;
	@ViewInject(R.id.tv_creat_date)
	TextView tv_creat_date;
	@ViewInject(R.id.tv_contents_detail)
	TextView tv_contents_detail;
	@ViewInject(R.id.tv_remind_detail)
	TextView tv_remind_detail;
	@ViewInject(R.id.rl_remark)
	RelativeLayout rl_remark;
	@ViewInject(R.id.tv_remark_detail)
	TextView tv_remark_detail;
	@ViewInject(R.id.rl_perform)
	RelativeLayout rl_perform;
	@ViewInject(R.id.tv_perform_title)
	TextView tv_perform_title;
	@ViewInject(R.id.tv_more)
	TextView tv_more;
	@ViewInject(R.id.complete_btn)
	Button complete_btn;
	@ViewInject(R.id.give_up_btn)
	Button give_up_btn;
	@ViewInject(R.id.refuse_btn)
	Button refuse_btn;
	@ViewInject(R.id.revoke_btn)
	Button revoke_btn;

	/**
	 * from picks the "more" screen, whether offline handling marks TaskWorkingFragment, and
	 * whether leaving relaunches the app. isnetwork "1" with isHandle describes a task already
	 * handled offline.
	 */
	private String from, id, notifyTime, isnetwork, isHandle;
	/**
	 * Stays null until the list extras, the cache or the server fill it; showTask needs it to be
	 * non-null.
	 */
	private TaskDetail task;

	/**
	 * Message codes for handler. SHOW_TASK carries the parsed TaskDetail in msg.obj.
	 */
	private final int SHOW_TASK = 1;
	private final int NEWWORK_FAILED = 2;
	private final int DETAIL_FAILED = 3;
	private final int HANDLE_DONE = 4;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_TASK:
				dialogUtils.closeLoadingDialog();
				task = (TaskDetail) msg.obj;
				showTask();
				break;
			case DETAIL_FAILED:
				// On a detail timeout, any cached copy is shown before the failure toast. It is
				// shown only if the cached JSON still parses with status "success".
				getTaskCache();
				dialogUtils.closeLoadingDialog();
				dialogUtils.showToast(TaskDetailActivity.this,
						Constant.HttpFailReminder, Toast.LENGTH_SHORT);
				break;
			case NEWWORK_FAILED:
				dialogUtils.closeLoadingDialog();
				dialogUtils.showToast(TaskDetailActivity.this,
						Constant.HttpFailReminder, Toast.LENGTH_SHORT);
				break;
			case HANDLE_DONE:
				// Sent only after the server accepted an update.
				goBack();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		ActivityManageUtils.getInstance(this).addActivity(this);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setOnClickListener(this);
		tv_more.setOnClickListener(this);
		complete_btn.setOnClickListener(this);
		give_up_btn.setOnClickListener(this);
		refuse_btn.setOnClickListener(this);
		revoke_btn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		id = intent.getStringExtra("id");
		notifyTime = intent.getStringExtra("notifyTime");
		isnetwork = intent.getStringExtra("isnetwork");
		isHandle = intent.getStringExtra("isHandle");
		// 从任务列表进入时带着任务字段，先显示；消息和通知进入时只有id
		if (intent.hasExtra("content")) {
			task = new TaskDetail();
			task.setTuname(intent.getStringExtra("tuname"));
			task.setTimage(intent.getStringExtra("timage"));
			task.setContent(intent.getStringExtra("content"));
			task.setStatus(intent.getStringExtra("status"));
			task.setMtype(intent.getStringExtra("mtype"));
			task.setCreatetime(intent.getStringExtra("createtime"));
			task.setBegintime(intent.getStringExtra("beginTime"));
			// StatusCount and Btn are inner, non-static classes, so they must be created through
			// an existing task instance.
			TaskDetail.StatusCount count = task.new StatusCount();
			count.setCompeletsize(intent.getStringExtra("complete_num"));
			count.setGiveupsize(intent.getStringExtra("give_up_num"));
			count.setRefusesize(intent.getStringExtra("refuse_num"));
			task.setStatusCount(count);
			TaskDetail.Btn btn = task.new Btn();
			btn.setCanComplete(intent.getStringExtra("CanComplete"));
			btn.setCanGiveup(intent.getStringExtra("CanGiveup"));
			btn.setCanRefuse(intent.getStringExtra("CanRefuse"));
			btn.setCanCancle(intent.getStringExtra("CanCancle"));
			task.setBtn(btn);
			// Showing the list fields now means getTaskDetail skips the loading dialog, because
			// task is no longer null.
			showTask();
		}
		// The full detail is always requested, even when list fields were already shown.
		getTaskDetail();
	}

	private void getTaskDetail() {
		// A null urlManager and no connection both go straight to the cache.
		if (urlManager != null && DeviceInfo.checkConnected(this)) {
			if (task == null) {
				dialogUtils.openLoadingDialog();
			}
			new HttpHelper<JSONObject>(urlManager.getTaskDetailURL(id),
					JSONObject.class, Observer.ACTION_GET_TASK_DETAIL, this,
					new OutTimeListener() {
						@Override
						public void outTimeHandle(String type) {
							handler.sendEmptyMessage(DETAIL_FAILED);
						}
					}).execute(HttpHelper.HTTP_GET, null);
		} else {
			getTaskCache();
		}
	}

	private void getTaskCache() {
		// The cache key is the task id under TASK_ALL_DETAIL. If nothing parseable is cached, task
		// and the screen stay as they were.
		String json = DingDbUtils.queryTaksDetailById(Constant.TASK_ALL_DETAIL, id);
		TaskDetail detail = json == null ? null : parseTask(json);
		if (detail != null) {
			task = detail;
			showTask();
		}
	}

	/**
	 * Returns null for unparseable JSON or any status other than "success". Otherwise it parses
	 * the nested taskDetail string, so cached and fresh replies go through the same check.
	 */
	private TaskDetail parseTask(String json) {
		JSONObject result = FastJsonUtils.getResult(json, JSONObject.class);
		if (result == null || !"success".equals(result.getString("status"))) {
			return null;
		}
		return FastJsonUtils.getResult(result.getString("taskDetail"), TaskDetail.class);
	}

	private void showTask() {
		// The first notifyCron entry, when present, replaces the notifyTime that came in the
		// extras.
		if (task.getNotifyCron() != null && !task.getNotifyCron().isEmpty()) {
			notifyTime = task.getNotifyCron().get(0).getT();
		}
		rl_send_icon.removeAllViews();
		ImageDisplayUtil.showIcon(this, task.getTimage(), task.getTuname(),
				iv_send_icon, rl_send_icon);
		tv_send_name.setText(task.getTuname());
		tv_creat_date.setText(task.getCreatetime());
		tv_contents_detail.setText(task.getContent());
		// 开始时间，有间隔时加上重复提醒
		String remind = task.getBegintime();
		// Both null and "0" mean there is no repeat interval, leaving only the start time.
		if (notifyTime != null && !notifyTime.equals("0")) {
			remind += "  " + TimeUtils.formatRemindTime2(notifyTime);
		}
		tv_remind_detail.setText(remind);
		tv_remark_detail.setText(task.getRemark());
		rl_remark.setVisibility(TextUtils.isEmpty(task.getRemark()) ? View.GONE
				: View.VISIBLE);
		// 无网时已处理过的任务显示记下的状态，不再给按钮
		boolean handled = "1".equals(isnetwork);
		// An offline-handled task shows the status recorded when it was handled, not the task's
		// own status.
		tv_status.setText(getStatusName(handled ? isHandle : task.getStatus()));
		// 我发出的任务(mtype 1或3)显示接收者的处理数量
		String mtype = task.getMtype();
		TaskDetail.StatusCount count = task.getStatusCount();
		// With no StatusCount the count row is hidden, even for tasks this user sent.
		if (count != null && ("1".equals(mtype) || "3".equals(mtype))) {
			rl_perform.setVisibility(View.VISIBLE);
			tv_perform_title.setText("完成" + count.getCompeletsize() + "  放弃"
					+ count.getGiveupsize() + "  拒绝" + count.getRefusesize());
		} else {
			rl_perform.setVisibility(View.GONE);
		}
		// Only a non-empty receiver list shows the "more" link. goMoreInform depends on this,
		// because it reads task.getReceiver().
		tv_more.setVisibility(task.getReceiver() != null
				&& !task.getReceiver().isEmpty() ? View.VISIBLE : View.GONE);
		// Each button is shown only when its flag is exactly "1"; a null btn, used for
		// offline-handled tasks, hides all four.
		TaskDetail.Btn btn = handled ? null : task.getBtn();
		complete_btn.setVisibility(btn != null && "1".equals(btn.getCanComplete()) ? View.VISIBLE : View.GONE);
		give_up_btn.setVisibility(btn != null && "1".equals(btn.getCanGiveup()) ? View.VISIBLE : View.GONE);
		refuse_btn.setVisibility(btn != null && "1".equals(btn.getCanRefuse()) ? View.VISIBLE : View.GONE);
		revoke_btn.setVisibility(btn != null && "1".equals(btn.getCanCancle()) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Any value not listed, including null, falls to the in-progress label.
	 */
	private String getStatusName(String status) {
		if ("0".equals(status)) {
			return "已完成";
		} else if ("-1".equals(status)) {
			return "已拒绝";
		} else if ("-2".equals(status)) {
			return "已撤销";
		} else if ("-3".equals(status)) {
			return "已放弃";
		}
		return "进行中";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_left:
			goBack();
			break;
		case R.id.tv_more:
			goMoreInform();
			break;
		case R.id.complete_btn:
			// These status codes are the ones updateTask sends: 0, -3, -1 and -2.
			showTaskDialog("完成任务", "0");
			break;
		case R.id.give_up_btn:
			showTaskDialog("放弃任务", "-3");
			break;
		case R.id.refuse_btn:
			showTaskDialog("拒绝任务", "-1");
			break;
		case R.id.revoke_btn:
			showTaskDialog("撤销任务", "-2");
			break;
		default:
			break;
		}
	}

	private void goMoreInform() {
		Intent intent = new Intent(this,
				"task_history".equals(from) ? MoreHisInformActivity.class
						: MoreInformActivity.class);
		intent.putExtra("receiver", new ArrayList<Receiver>(task.getReceiver()));
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	private void showTaskDialog(String title, final String status) {
		final TaskDialog dialog = new TaskDialog(this, R.style.RemarkDialog);
		dialog.setTitle(title);
		dialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before updateTask, which may open the loading dialog or
				// finish the screen.
				dialog.dismiss();
				updateTask(status, dialog.getRemark());
			}
		});
		dialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * status: 0完成，-1拒绝，-2撤销，-3放弃
	 */
	private void updateTask(String status, String remark) {
		if (urlManager == null || !DeviceInfo.checkConnected(this)) {
			// 无网时记下，联网后由TaskWorkingFragment或NetworkStateReceiver提交
			NoNetworkInfo info = new NoNetworkInfo();
			info.setId(id);
			info.setStatus(status);
			info.setRemark(remark);
			// The row keeps the task id, the chosen status and the remark, so the update can be
			// sent as it would have been online.
			dao.insertNoNetwork(info, Constant.NO_NETWORK);
			// 只有进行中列表记着这一行，返回时由它标记为未联网已处理
			if ("task_working".equals(from)) {
				TaskWorkingFragment.NONETWORK = true;
				TaskWorkingFragment.isHandle = status;
			}
			// Leaves at once; nothing is sent to the server here.
			goBack();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("status", status);
		params.put("remark", remark);
		// The loading dialog stays open until update or the timeout handler closes it.
		dialogUtils.openLoadingDialog();
		new HttpHelper<BasicResult>(urlManager.updateTaskURL(),
				BasicResult.class, Observer.ACTION_UPDATE_TASK, this,
				new OutTimeListener() {
					@Override
					public void outTimeHandle(String type) {
						handler.sendEmptyMessage(NEWWORK_FAILED);
					}
				}).execute(HttpHelper.HTTP_POST, params);
	}

	@Override
	public void update(int actionId, Object result, String jsonString) {
		// A null result only closes the loading dialog; no toast is shown.
		if (result == null) {
			dialogUtils.closeLoadingDialog();
		} else if (result.equals("exit")) {
			dialogUtils.closeLoadingDialog();
			// The "exit" reply closes the app through Tools.exitApp.
			Tools.exitApp(dao, db, this, dialogUtils);
		} else if (actionId == Observer.ACTION_GET_TASK_DETAIL) {
			// Parsed again from the raw string so the cached text has the exact shape getTaskCache
			// will later parse.
			TaskDetail detail = parseTask(jsonString);
			if (detail != null) {
				dao.insertTaskDeatil(Constant.TASK_ALL_DETAIL, id, jsonString);
				handler.obtainMessage(SHOW_TASK, detail).sendToTarget();
			} else {
				dialogUtils.closeLoadingDialog();
				// When the detail is rejected, the server's own message is shown and the screen
				// keeps what it had.
				dialogUtils.showToast(this, ((JSONObject) result).getString("message"),
						Toast.LENGTH_SHORT);
			}
		} else if (actionId == Observer.ACTION_UPDATE_TASK) {
			dialogUtils.closeLoadingDialog();
			BasicResult bResult = (BasicResult) result;
			dialogUtils.showToast(this, bResult.getMessage(), Toast.LENGTH_SHORT);
			// A non-success reply only shows its message and leaves the user on the screen to try
			// again.
			if ("success".equals(bResult.getStatus())) {
				// 返回进行中列表时刷新
				TaskWorkingFragment.TASK_DETAIL_HANDLE = true;
				handler.sendEmptyMessage(HANDLE_DONE);
			}
		}
	}

	private void goBack() {
		ActivityManageUtils.getInstance(this).removeActivity(this);
		// 从通知进入且应用没有别的界面时，返回后启动应用
		if (("jpush".equals(from) || "localpush".equals(from))
				&& ActivityManageUtils.getInstance(this).getCount() == 0) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(
					getPackageName());
			// The launch intent can be null, and then nothing is started.
			if (intent != null) {
				startActivity(intent);
			}
		}
		finish();
		// The 0 means no enter animation for the screen underneath.
		overridePendingTransition(0, R.anim.bottom_down_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
}
