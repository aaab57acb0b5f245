/*
 * Shows the user's in-progress tasks as a pull-to-refresh list. Pages come from the server when a
 * connection exists and from the local task table otherwise. Every server reply comes back through
 * update(), which stores the tasks, schedules local alarms through setLocadRemind and then
 * rebuilds the list on the UI thread. Other code can set the public static flags so that onResume
 * either reloads the list or patches the row last opened. Push notices reach update() through the
 * JPushListener singleton, which holds this fragment as its observer while its view exists. On
 * creation the fragment also replays queued offline changes and fetches the unread-message count
 * shown in the header banner.
 */
package com.jaltalor.ding.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.adapter.MainAdapter;
import com.jaltalor.ding.application.DingApplication;
import com.jaltalor.ding.base.BaseFragment;
import com.jaltalor.ding.callback.IBtnCallListener;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.constant.GlobalParameter;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.HisMsgInfo;
import com.jaltalor.ding.model.LocalRemindInfo;
import com.jaltalor.ding.model.NoNetworkInfo;
import com.jaltalor.ding.model.Task;
import com.jaltalor.ding.model.TaskListResult;
import com.jaltalor.ding.model.VersionResult;
import com.jaltalor.ding.share.ShareDialog;
import com.jaltalor.ding.network.NetworkStateReceiver;
import com.jaltalor.ding.utils.DeviceInfo;
import com.jaltalor.ding.utils.GlobalUtils;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.SharePrefUtil;
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.DzdListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is the click, row-click and pull-to-refresh listener and also the Observer for
 * every HTTP and push callback, so all results funnel into update(int, Object, String).
 */
public class TaskWorkingFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, Observer,
		DzdListView.IXListViewListener {
	public static final String TAG = "TaskWorkingFragment";
	/**
	 * These flags are static so code outside this instance can set them; onResume reads and clears
	 * them, where any of the first three triggers a full reload and NONETWORK patches only the row
	 * at temposition.
	 */
	public static boolean SEND_TASK = false;
	public static boolean TASK_DETAIL_HANDLE = false;
	public static boolean REMOVE_REDHOT = false;
	public static boolean NONETWORK = false;
	@ViewInject(R.id.rl_head_message_remind)
	RelativeLayout rl_head_message_remind;
	@ViewInject(R.id.tv_head_message_remind)
	TextView tv_head_message_remind;
	@ViewInject(R.id.iv_add)
	ImageView iv_add;
	@ViewInject(R.id.listView)
	DzdListView mListView;
	@ViewInject(R.id.rl_share)
	RelativeLayout rl_share;
	@ViewInject(R.id.tv_remind)
	TextView tv_remind;
	@ViewInject(R.id.ll_hand)
	RelativeLayout ll_hand;
	private MainAdapter adapter;
	/**
	 * Consumed and reset to null in onResume when NONETWORK is set; it overwrites the isHandle
	 * value of the task at temposition.
	 */
	public static String isHandle;
	/**
	 * Index into taskList of the row last clicked: the list position minus one, since onItemClick
	 * ignores position 0.
	 */
	private int temposition;
	/**
	 * pageNo starts at 1, is reset to 1 by onRefresh, is raised by onLoadMore and is stepped back
	 * after a failed reply; pageSize 50 goes into every task-page request.
	 */
	private int pageNo = 1, pageSize = 50;
	protected URLManager urlManager = null;
	/**
	 * Push text written by JPushListener.update just before it notifies; the ACTION_FROM_JPUSH
	 * branch reads it to build the reminder.
	 */
	public static String message = "";
	/**
	 * Set once cached rows are shown, so the next server page replaces them instead of being
	 * appended after them.
	 */
	private boolean flag_cache = false;
	private final int REFRESH_ADAPTER = 1;
	private final int NEWWORK_FAILED = 2;
	/**
	 * True while a first-page load is in flight; onRefresh and the push-triggered refreshes are
	 * skipped while it is set, and the failure and timeout paths clear it.
	 */
	private boolean refreshing = false;
	/**
	 * Set by onRefresh so that showTaskList clears the old rows before adding page 1.
	 */
	private boolean isRefresh = false;
	/**
	 * The same list instance is handed to MainAdapter and is only mutated in place followed by
	 * notifyDataSetChanged, so the adapter's reference stays valid.
	 */
	private List<Task> taskList = new ArrayList<Task>();
	IBtnCallListener mbtnListener;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * the timeout fallback runs on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On a request timeout the fragment stops the list animation, falls back to cached
			// rows, schedules alarms from them and shows the failure toast.
			case NEWWORK_FAILED:
				GlobalUtils.onLoad(getActivity(), mListView);
				dialogUtils.closeLoadingDialog();
				showTaskNumber();
				getTaskListCache();
				setLocadRemind(taskList);
				if (getActivity() != null) {
					dialogUtils.showToast(getActivity(),
							Constant.HttpFailReminder, Toast.LENGTH_SHORT);
					refreshing = false;
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.working_fragment, null);
		// ViewUtils.inject fills the @ViewInject fields from the inflated view; initView and
		// initData use those fields, so injection must come first.
		ViewUtils.inject(this, view);
		// Queued offline changes are sent before the first task page is requested. Each reply
		// arrives as ACTION_UPDATE_TASK.
		syncLocalForServer(getActivity());
		initView();
		// initData depends on urlManager and the adapter, which initView sets up.
		initData();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement IBtnCallListener, otherwise this cast throws
		// ClassCastException; showTaskNumber uses it to set the tab title.
		mbtnListener = (IBtnCallListener) activity;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// initView registers again when the view is created again.
		if (JPushListener.getInstence().getObserver() == this) {
			JPushListener.getInstence().setObserver(null);
		}
	}

	private void initView() {
		// JPushListener keeps a single observer, so this registration replaces any earlier one.
		JPushListener.getInstence().setObserver(this);
		urlManager = URLManager.getInstance(getActivity());
		iv_add.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		rl_head_message_remind.setOnClickListener(this);
		rl_head_message_remind.setVisibility(View.GONE);
		// Load-more stays disabled until showTaskList sees that a further page exists.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setDivider(null);
		mListView.setDividerHeight(20);
		mListView.setOnItemClickListener(this);
		View footer = LayoutInflater.from(getActivity()).inflate(
				R.layout.footer_hislistview, mListView, false);
		// Passing false as isSelectable keeps clicks on the footer out of the normal item-click
		// handling.
		mListView.addFooterView(footer, null, false);
		adapter = new MainAdapter(getActivity(), this, taskList);
		mListView.setAdapter(adapter);
	}

	protected void initData() {
		// When online, the fragment opens the loading dialog and requests the current page; when
		// offline, it shows cached rows instead. The message count is fetched in both cases.
		taskList.clear();
		if (DeviceInfo.checkConnected(getActivity())) {
			refreshing = true;
			dialogUtils.openLoadingDialog();
			getDataForServer();
		} else {
			getTaskListCache();
		}
		getRessage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			addTask();
			break;
		case R.id.rl_share:
			appShare();
			break;
		case R.id.rl_head_message_remind:
			goInRemindMessage();
			break;
		default:
			break;
		}
	}

	private void goInRemindMessage() {
		Intent intent = new Intent(getActivity(), RemindMessageActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
		// The banner is hidden as soon as the messages screen opens; only a later message reply
		// with a positive count shows it again.
		rl_head_message_remind.setVisibility(View.GONE);
	}

	/**
	 * Reads one page of working tasks for uid from the local table. Page 1 replaces the list and
	 * later pages append to it; load-more is turned off either way. The adapter is created here if
	 * it does not exist yet.
	 */
	private void getTaskListCache() {
		refreshing = false;
		showTaskNumber();
		if (pageNo == 1) {
			taskList.clear();
		}
		if (null != dao && dao.tableExist(Constant.TASK)) {
			List<Task> dbTaskList = dao.queryWorkingTask(Constant.TASK, pageNo,
					uid);
			if (null != dbTaskList && dbTaskList.size() > 0) {
				flag_cache = true;
				taskList.addAll(dbTaskList);
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(false);
			}
		}
		if (adapter == null) {
			adapter = new MainAdapter(getActivity(), this, taskList);
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		GlobalUtils.onLoad(getActivity(), mListView);
	}

	private void showTaskNumber() {
		if (getActivity() != null) {
			String number = SharePrefUtil.getString(getActivity(),
					Constant.TASKNUM, "0");
			Logger.d(TAG, "number=====" + number);
			// The title always shows the stored count, and only the empty-state hint depends on
			// it: with TASKNUM "3" the title reads "进行中任务(3)" and tv_remind is hidden, while with
			// "0" the hint is shown.
			if (number != null && !number.equals("0")) {
				mbtnListener.taskWork("进行中任务(" + number + ")");
				tv_remind.setVisibility(View.GONE);
			} else {
				mbtnListener.taskWork("进行中任务(" + number + ")");
				tv_remind.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Posts the fixed status and flag values together with pageNo and pageSize. The reply reaches
	 * update as ACTION_GET_TASK_LIST, and a timeout posts NEWWORK_FAILED to handler.
	 */
	private void getDataForServer() {
		if (urlManager != null) {
			String url = urlManager.getTaskPageURL();
			Map<String, String> params = new HashMap<String, String>();
			// 请求参数
			params.put("status", "1");
			params.put("flag", "1");
			params.put("pageNo", pageNo + "");
			params.put("pageSize", pageSize + "");
			new HttpHelper<TaskListResult>(url, TaskListResult.class,
					Observer.ACTION_GET_TASK_LIST, this, new OutTimeListener() {

						@Override
						public void outTimeHandle(String type) {
							Message msg = new Message();
							msg.what = NEWWORK_FAILED;
							handler.sendMessage(msg);
						}
					}).execute(HttpHelper.HTTP_POST, params);
		}
	}

	/**
	 * 获取最近几条消息消息
	 */
	private void getRessage() {
		// Id of the newest message already seen, stored per uid; it defaults to "0" when nothing
		// has been stored.
		final String lastId = SharePrefUtil.getLoginNameString(getActivity(),
				Constant.MESSAGE_REMIND + uid, "0");
		// With no stored id the request sends status "100"; with a stored id it sends an empty
		// status together with that lastId.
		String status = "100";
		if (lastId != null && !lastId.equals("0")) {
			status = "";
		}
		getRessageForServer(status, lastId);
	}

	private void getRessageForServer(final String status, final String lastId) {
		if (urlManager != null) {
			String url = urlManager.getHisMsgURL();
			Map<String, String> params = new HashMap<String, String>();
			params.put("pageNo", "1");
			params.put("pageSize", "50");
			params.put("status", status);
			params.put("lastId", lastId);
			new HttpHelper<HisMsgInfo>(url, HisMsgInfo.class,
					Observer.ACTION_REMIND_MESSAGE, this, new OutTimeListener() {

						@Override
						public void outTimeHandle(String type) {
						}
					}).execute(HttpHelper.HTTP_POST, params);
		}
	}

	private void addTask() {
		Intent intent = new Intent(getActivity(), NewTaskActivity.class);
		intent.putExtra("from", "main");
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.bottom_down_in,
				R.anim.bottom_up_out);
	}

	public void onResume() {
		super.onResume();
		// All three flags are cleared before onRefresh, so a later resume does not reload again
		// unless one of them is set anew.
		if (SEND_TASK || TASK_DETAIL_HANDLE || REMOVE_REDHOT) {
			REMOVE_REDHOT = false;
			SEND_TASK = false;
			TASK_DETAIL_HANDLE = false;
			onRefresh();
		}
		if (NONETWORK) {
			NONETWORK = false;
			Logger.d(TAG, "temposition=====" + temposition);
			// Relies on temposition still pointing at the task opened from onItemClick; the
			// patched row is then written back to the task table by its id.
			taskList.get(temposition).setIsNetwrok("1");
			taskList.get(temposition).setIsRed("0");
			if (isHandle != null) {
				taskList.get(temposition).setIsHandle(isHandle);
				isHandle = null;
			}
			Task info = taskList.get(temposition);
			dao.updateTaskTable(Constant.TASK, info.getId(), info);
			adapter.notifyDataSetChanged();
		}
	}

	private void appShare() {
		ShareDialog shareDialog = new ShareDialog(getActivity());
		shareDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is ignored and the remaining positions are shifted down by one to index
		// taskList.
		if (position > 0) {
			temposition = position - 1;
			// The red mark is cleared and the task is saved before the detail screen opens, so the
			// row stays unmarked when it is reloaded from cache.
			taskList.get(temposition).setIsRed("0");
			Task task = taskList.get(temposition);
			dao.insertTask(Constant.TASK, task);
			Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
			intent.putExtra("id", task.getId());
			intent.putExtra("tuid", task.getTuid());
			intent.putExtra("title", task.getTitle());
			intent.putExtra("content", task.getContent());
			intent.putExtra("timage", task.getTimage());
			intent.putExtra("tuname", task.getTuname());
			// Only the first notifyCron entry's time is passed on as the notify time.
			intent.putExtra("notifyTime", task.getNotifyCron().get(0).getT());
			intent.putExtra("status", task.getStatus());
			intent.putExtra("tstatus", task.getTstatus());
			intent.putExtra("mtype", task.getMtype());
			intent.putExtra("from", "task_working");
			intent.putExtra("createtime", task.getCreatetime());
			intent.putExtra("updatetime", task.getUpdatetime());
			intent.putExtra("beginTime", task.getBegintime());
			intent.putExtra("complete_num", task.getCompeletsize());
			intent.putExtra("give_up_num", task.getGiveupsize());
			intent.putExtra("refuse_num", task.getRefusesize());
			intent.putExtra("isnetwork", task.getIsNetwrok());
			intent.putExtra("isHandle", task.getIsHandle());
			intent.putExtra("CanComplete", task.getBtn().getCanComplete());
			intent.putExtra("CanGiveup", task.getBtn().getCanGiveup());
			intent.putExtra("CanRefuse", task.getBtn().getCanRefuse());
			intent.putExtra("CanCancle", task.getBtn().getCanCancle());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.bottom_down_in,
					R.anim.bottom_up_out);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The actionId is the code passed to HttpHelper or JPushListener: the task page, the message
	 * history, the offline-change sync, a push notice or a local refresh request.
	 */
	@Override
	public void update(int actionId, Object result, String jsonString) {
		// A null result ends any refresh and closes the dialog, and an "exit" result logs the user
		// out through Tools.exitApp. Any other result is dispatched by actionId.
		if (result == null) {
			refreshing = false;
			dialogUtils.closeLoadingDialog();
			GlobalUtils.onLoad(getActivity(), mListView);
			Logger.d(TAG, "update===null====");
		} else if (result.equals("exit")) {
			dialogUtils.closeLoadingDialog();
			Tools.exitApp(dao, db, getActivity(), dialogUtils);
		} else {
			if (actionId == Observer.ACTION_GET_TASK_LIST && getActivity() != null) {
				dialogUtils.closeLoadingDialog();
				final TaskListResult tlResult = (TaskListResult) result;
				// The total count is stored in TASKNUM before showTaskNumber reads it. The
				// database writes run on the calling thread, while the view updates are posted
				// with runOnUiThread.
				if (tlResult != null && tlResult.getStatus().equals("success")) {
					SharePrefUtil.saveString(getActivity(), Constant.TASKNUM,
							tlResult.getPage().getTotalCount());
					saveToDb(tlResult.getTaskList());
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showTaskNumber();
								showTaskList(tlResult);
							}
						});
					}
				} else {
					if (getActivity() != null) {
						dialogUtils.showToast(getActivity(),
								tlResult.getMessage(), Toast.LENGTH_SHORT);
						refreshing = false;
						dialogUtils.closeLoadingDialog();
						GlobalUtils.onLoad(getActivity(), mListView);
						// A failed load-more asks for the same page again next time.
						if (pageNo > 1) {
							pageNo--;
						}
					}
				}
			} else if (actionId == Observer.ACTION_FROM_JPUSH) {
				// A push shows a reminder built from the pushed text and then reloads page 1,
				// unless a refresh is already running or the activity is finishing.
				if (getActivity() != null) {
					if (message != null) {
						dialogUtils.showRemind(getActivity(), "您收到" + message
								+ "任务提醒", Toast.LENGTH_SHORT);
					} else {
						dialogUtils.showRemind(getActivity(), "您收到一条任务提醒", Toast.LENGTH_SHORT);
					}
					if (getActivity() != null && !getActivity().isFinishing()
							&& !refreshing) {
						onRefresh();
					}
				}
			} else if (actionId == Observer.ACTION_GET_VERSION) {
				// Copies the client version details into static Constant fields for use elsewhere.
				if (!result.equals("")) {
					VersionResult vResult = (VersionResult) result;
					if (vResult.getStatus().equals("success")) {
						Constant.newVersionName = vResult.getClientInfo()
								.getVersionName();
						Constant.newVersionCode = vResult.getClientInfo()
								.getVersionCode();
						Logger.d(TAG,
								"newVersionCode====="
										+ Constant.newVersionCode);
						Constant.description = vResult.getClientInfo()
								.getDescription();
						Constant.downloadUrl = vResult.getClientInfo()
								.getDownloadUrl();
					}
				}

			} else if (actionId == Observer.ACTION_UPDATE_TASK) {
				NoNetworkInfo info = (NoNetworkInfo) result;
				// A queued offline change is deleted by its id only after the server reports
				// success, so failed rows are sent again on the next sync.
				if ("success".equals(info.getStatus())) {
					dao.delete(info.getId(), Constant.NO_NETWORK);
				}
			} else if (actionId == Observer.ACTION_REMIND_MESSAGE && getActivity() != null) {
				final HisMsgInfo fResult = (HisMsgInfo) result;
				if (fResult.getStatus().equals("success")) {
					saveMessageToDb(fResult.getMsgList());
					if (fResult.getMsgList() != null
							&& fResult.getMsgList().size() > 0) {
						// The first message's id becomes the lastId sent by the next getRessage
						// call.
						SharePrefUtil.saveLoginNameString(getActivity(),
								Constant.MESSAGE_REMIND + uid, fResult
										.getMsgList().get(0).getId());
					}
					final String totalCount = fResult.getPage().getTotalCount();
					Logger.d("  ", "totalCount===========" + totalCount);
					// A positive count shows the banner and any other count hides it. For example,
					// "73" shows "50+", while "12" shows "您共有12条未读消息，请点击查看".
					if (totalCount != null && Integer.parseInt(totalCount) > 0) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								rl_head_message_remind
										.setVisibility(View.VISIBLE);
								if (Integer.parseInt(totalCount) > 50) {
									tv_head_message_remind.setText("您共有50+条未读消息，请点击查看");
								} else {
									tv_head_message_remind.setText("您共有"
											+ totalCount + "条未读消息，请点击查看");
								}
							}
						});
					} else {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								rl_head_message_remind.setVisibility(View.GONE);
							}
						});
					}
				}
			} else if (actionId == Observer.ACTION_FROM_LOCALJPUSH) {
				if (getActivity() != null && !getActivity().isFinishing()
						&& !refreshing) {
					Logger.d(TAG, "ACTION_FROM_LOCALJPUSH");
					onRefresh();
				}
			}
		}
	}

	private void saveMessageToDb(List<HisMsgInfo.HisMsgInfoSub> list) {
		if (dao.tableExist(Constant.HIS_MSG_INFO)) {
			dao.insetHisMsgToTable(list);
		}
	}

	/**
	 * Alarms for the new tasks are scheduled first; each task is then updated when a row with its
	 * id exists and inserted otherwise.
	 */
	private void saveToDb(List<Task> newTaskList) {
		if (dao.tableExist(Constant.TASK)) {
			setLocadRemind(newTaskList);
			for (int i = 0; i < newTaskList.size(); i++) {
				Task info = newTaskList.get(i);
				// 数据库里已有该任务就更新,没有就插入
				if (dao.queryById(info.getId(), Constant.TASK)) {
					dao.updateTaskTable(Constant.TASK, info.getId(), info);
				} else {
					dao.insertTask(Constant.TASK, info);
				}
			}
		}
	}

	/**
	 * Inserts a reminder row only when none exists for this id, so an existing row keeps its
	 * stored notifyCron and begin time.
	 */
	private void saveToLocalTable(Task info, String notifyCron) {
		if (dao.tableExist(Constant.LOCAL_REMIND)) {
			if (!dao.queryById(info.getId(), Constant.LOCAL_REMIND)) {
				LocalRemindInfo localInfo = new LocalRemindInfo();
				localInfo.setId(info.getId());
				localInfo.setBegintime(info.getBegintime());
				localInfo.setContent(info.getContent());
				localInfo.setNotifyCron(notifyCron);
				localInfo.setRing(info.getRing());
				localInfo.setTitle(info.getTitle());
				dao.insertLocalRemind(localInfo, Constant.LOCAL_REMIND);
			}
		}
	}

	private void showTaskList(TaskListResult tlResult) {
		GlobalUtils.onLoad(getActivity(), mListView);
		dialogUtils.closeLoadingDialog();
		List<Task> newTaskList = tlResult.getTaskList();
		if (taskList != null && newTaskList != null) {
			// Any of these three flags means the page replaces the list, and all three are cleared
			// here. Otherwise the page is a load-more and is appended.
			if (isRefresh || flag_cache || refreshing) {
				isRefresh = false;
				flag_cache = false;
				refreshing = false;
				taskList.clear();
			}
			taskList.addAll(newTaskList);
			if (taskList.size() == 0) {
				ll_hand.setVisibility(View.VISIBLE);
			} else {
				ll_hand.setVisibility(View.GONE);
			}
			// 还有下一页时才允许上拉加载
			if (tlResult.getPage().getPageNo()
					.equals(tlResult.getPage().getTotalPages())
					|| tlResult.getPage().getTotalCount().equals("0")) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				if (getActivity() != null) {
					adapter = new MainAdapter(getActivity(), this, taskList);
					mListView.setAdapter(adapter);
				}
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void setLocadRemind(List<Task> newTaskList) {
		Date curDate = new Date(System.currentTimeMillis());
		// Formatting then parsing with fTime drops any precision its pattern does not carry, so
		// curTime is compared on the same scale as the parsed begin times.
		String str = GlobalParameter.fTime.format(curDate);
		Date curTime = null;
		try {
			curTime = GlobalParameter.fTime.parse(str);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		if (newTaskList != null && newTaskList.size() > 0) {
			for (int i = 0; i < newTaskList.size(); i++) {
				Task info = newTaskList.get(i);
				// A task is skipped when its isNetwrok is "1", when uid is its tuid and its mtype
				// is "1", or when dzdPendingIntentList already holds its id.
				if ((info.getIsNetwrok() == null || !info.getIsNetwrok()
						.equals("1"))
						&& !(info.getTuid().equals(uid) && info.getMtype()
								.equals("1"))
						&& !DingApplication.dzdPendingIntentList
								.containsKey(info.getId())) {
					String notifyCron = info.getNotifyCron().get(0).getT();
					Logger.d(TAG, " notifyCron===" + notifyCron);
					// A missing notify time is treated as "0", which means no repeat.
					if (notifyCron == null) {
						notifyCron = "0";
					}
					long notifyTime = Long.parseLong(notifyCron);
					saveToLocalTable(info, notifyCron);
					String beginTime = info.getBegintime();
					Date begin = null;
					try {
						begin = GlobalParameter.fTime.parse(beginTime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Logger.d(TAG, " beginTime======" + beginTime);
					// With no repeat and a past begin, the task gets no alarm. Otherwise begin
					// advances by notifyTime until it is no longer before curTime: begin 09:00,
					// now 10:30 and notifyTime 3600000 give 10:00, then 11:00.
					if (notifyTime == 0 && begin.before(curTime)) {
						continue;
					} else {
						while (begin.before(curTime)) {
							begin.setTime(begin.getTime() + notifyTime);
						}
					}
					Logger.d(TAG, " beginTime======" + begin + " curTime==="
							+ curTime + " beginTime  " + beginTime);
					// The alarm first fires at begin and then repeats every notifyTime
					// milliseconds.
					DingApplication.dzdNotificationUtils.setAlamManager(
							getActivity(), info.getId(), info.getContent(),
							"盯着点", info.getRing(), begin, notifyTime);
				}
			}
		}
		Logger.d("  ", "notificationId========"
				+ DingApplication.dzdPendingIntentList.size());
	}

	/**
	 * A lazily created process-wide singleton that holds at most one observer; both notify methods
	 * do nothing when no observer is set.
	 */
	public static class JPushListener {
		private Observer observer;
		private static JPushListener instance;

		public static JPushListener getInstence() {
			if (instance == null) {
				instance = new JPushListener();
			}
			return instance;
		}

		private JPushListener() {

		}

		public void update(String message) {
			if (observer != null) {
				Logger.d(TAG, "JPushListener======");
				// The message is stored in the static field before notifying, so update(ACTION_FROM_JPUSH) can
				// read it. The result "" is non-null and not "exit", so it reaches the actionId
				// dispatch.
				TaskWorkingFragment.message = message;
				observer.update(Observer.ACTION_FROM_JPUSH, "", null);
			}
		}

		/**
		 * Requests a reload like a push does, but without a message or a reminder.
		 */
		public void refreshList() {
			if (observer != null) {
				observer.update(Observer.ACTION_FROM_LOCALJPUSH, "", null);
			}
		}

		public Observer getObserver() {
			return observer;
		}

		public void setObserver(Observer observer) {
			this.observer = observer;
		}
	}

	/**
	 * Ignored while a load is running. Otherwise it returns to page 1 and sets isRefresh so that
	 * showTaskList replaces the rows instead of appending.
	 */
	@Override
	public void onRefresh() {
		Logger.d(TAG, "=====onRefresh=====");
		if (!refreshing) {
			pageNo = 1;
			isRefresh = true;
			refreshing = true;
			if (getActivity() != null) {
				getDataForServer();
				dialogUtils.closeLoadingDialog();
			}
		}
	}

	/**
	 * Each queued offline change is posted with its id, status and remark; the rows stay in the
	 * queue until a success reply deletes them.
	 */
	private void syncLocalForServer(Context context) {
		List<NoNetworkInfo> NoNetworkList = dao
				.queryNoNetwork(Constant.NO_NETWORK);
		if (null != NoNetworkList && NoNetworkList.size() > 0) {
			for (int i = 0; i < NoNetworkList.size(); i++) {
				NoNetworkInfo info = NoNetworkList.get(i);
				String url = URLManager.getInstance(context).updateTaskURL();
				String id = info.getId();
				String remark = info.getRemark();
				String status = info.getStatus();
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id);
				params.put("status", status);
				params.put("remark", remark);
				new HttpHelper<NoNetworkInfo>(url, NoNetworkInfo.class,
						Observer.ACTION_UPDATE_TASK, NetworkStateReceiver.forRow(id, this), new OutTimeListener() {

							@Override
							public void outTimeHandle(String type) {
							}
						}).execute(HttpHelper.HTTP_POST, params);
			}
		}
	}

	@Override
	public void onLoadMore() {
		pageNo++;
		getDataForServer();
	}
}
