/*
 * Shows the user's past feedback in a pull-to-refresh list and sends new feedback to the server.
 * On create, rows cached in the local database go into the list first, then page 1 is requested
 * from the server. Server replies arrive in update, keyed by action id, which moves list and view
 * changes onto the UI thread. The first reply after the cache load, or after a refresh, replaces
 * the list rather than appending to it. Page 1 is written back to the database. A successful
 * submit triggers a refresh so the new entry appears.
 */
package com.jaltalor.ding.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.adapter.FeedBackAdapter;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.model.BasicResult;
import com.jaltalor.ding.model.Beans;
import com.jaltalor.ding.model.FeedBack;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.DeviceInfo;
import com.jaltalor.ding.utils.DialogUtils;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.TimeUtils;
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.DzdListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity implements View.OnClickListener, Observer, DzdListView.IXListViewListener
{
	public String TAG = "FeedbackActivity";
	// 页面控件
	@ViewInject(R.id.et_feedback_contents) EditText et_contents;
	@ViewInject(R.id.feedback_listView) DzdListView feedback_listView;
	@ViewInject(R.id.iv_top_left) ImageView iv_top_left;
	@ViewInject(R.id.rl_send) RelativeLayout rl_send;
	@ViewInject(R.id.tv_num) TextView tv_num;
	// 数据
	private FeedBackAdapter adapter;
	/**
	 * The same list object is handed to the adapter, so rows are added and cleared in place and
	 * then shown through notifyDataSetChanged.
	 */
	private List<FeedBack> feedbackList = new ArrayList<FeedBack>();
	private int pageNo = 1; // 页号
	private int pageSize = 10; // 每页条目数
	/**
	 * Running character count for the counter label, kept up to date by the text watcher rather
	 * than read from the field.
	 */
	private int allCount = 0;
	// Handler 消息类型
	private final int ALLCONTACTSSHOW = 2;
	private final int NETWROK_FAILED = 3;
	private final int SHOW_FEEDBACK = 4;
	private boolean isRefresh = false; // 是否刷新
	/**
	 * Set when cached rows are loaded, so the first server page clears them instead of being
	 * appended after them.
	 */
	private boolean isCache = false; // 是否缓存
	/**
	 * Blocks a second refresh request while one is in flight; update clears it when any reply
	 * arrives.
	 */
	private boolean refreshing = false; // 是否正在刷新

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		ActivityManageUtils.getInstance(getApplicationContext()).addActivity(this);
		initView();
		initData();
		et_contents.addTextChangedListener(new TextWatcher()
		{

			@Override public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Together with beforeTextChanged this nets the change: replacing 2 characters
				// with 3 first subtracts 2, then adds 3, moving the count up by 1.
				allCount += count;
				tv_num.setText(allCount + "" + "/140");
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				allCount -= count;
				tv_num.setText(allCount + "" + "/140");
			}

			@Override public void afterTextChanged(Editable s)
			{

			}
		});
	}

	@Override
	protected void initData()
	{
		getFeedBackForDb();
		getFeedBackForServer();
	}

	@Override
	protected void initView()
	{
		if(dialogUtils==null)
		{
			dialogUtils = new DialogUtils(this);
		}
		// 初始化控件
		rl_send.setOnClickListener(this);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setOnClickListener(this);
		feedback_listView.setXListViewListener(this);
		feedback_listView.setPullLoadEnable(false);
		adapter = new FeedBackAdapter(this, feedbackList, loginResult);
		feedback_listView.setAdapter(adapter);
	}

	/** 显示数据库反馈 */
	private void getFeedBackForDb()
	{
		List<FeedBack> tempList = new ArrayList<FeedBack>();
		try
		{
			isCache = true;
			tempList = db.findAll(FeedBack.class);
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		// The adapter already wraps this list, so the cached rows show without building a new
		// adapter.
		if (tempList != null) feedbackList.addAll(tempList);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.rl_send:// 提交
			String contents = et_contents.getText().toString().trim();
			// Input is trimmed first, so text made only of spaces counts as empty, as does the
			// literal text "null".
			if (contents == null || contents.equals("") || contents.equals("null"))
			{
				Toast.makeText(FeedbackActivity.this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
			} else
			{
				sendFeedBack(contents);
			}
			break;
		case R.id.iv_top_left:
			goBack();
			break;
		default:
			break;
		}
	}

	/** 发送反馈信息 */
	private void sendFeedBack(String contents)
	{
		String url = urlManager.addFedbakURL();
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", contents);
		params.put("ip", DeviceInfo.getIp());
		dialogUtils.openLoadingDialog();
		// Send stays disabled until update or the timeout handler enables it again, which prevents
		// duplicate submissions.
		setViewEnable(rl_send, false, R.drawable.feedback_send_pressed_bg);
		new HttpHelper<BasicResult>(url, BasicResult.class, Observer.ACTION_FEEDBACK, this, new OutTimeListener()
		{

			@Override
			public void outTimeHandle(String type)
			{
				dialogUtils.closeLoadingDialog();
				setViewEnable(rl_send, true, R.drawable.feedback_send_normal_bg);
				dialogUtils.showToast(FeedbackActivity.this, Constant.HttpFailReminder, Toast.LENGTH_LONG);
			}
		}).execute(HttpHelper.HTTP_POST, params);
	}

	/** 从服务器分页获取反馈信息 */
	private void getFeedBackForServer()
	{
		String url = urlManager.listFedbakURL();
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		new HttpHelper<Beans>(url, Beans.class, Observer.ACTION_LIST_FEEDBACK, this, new OutTimeListener()
		{
			@Override
			public void outTimeHandle(String type)
			{
				dialogUtils.closeLoadingDialog();
				dialogUtils.showToast(FeedbackActivity.this, Constant.HttpFailReminder, Toast.LENGTH_LONG);
				// 加载更多失败时页号退回，下次仍取这一页
				if (pageNo > 1) pageNo--;
				// onLoad changes list-view state, so the timeout path posts it to the UI thread.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						onLoad();
					}
				});
			}
		}).execute(HttpHelper.HTTP_POST, params);
	}

	@Override
	public void update(int actionId, final Object result, String jsonString)
	{
		dialogUtils.closeLoadingDialog();
		refreshing = false;
		if (result != null)
		{
			// A result equal to the string "exit" takes priority over the action id and shuts the
			// app down through Tools.exitApp.
			if (result.equals("exit"))
			{
				Logger.d(TAG, "无法解压无法解压=exit==" + jsonString);
				Tools.exitApp(dao, db, FeedbackActivity.this, dialogUtils);
			} else if (result != null)
			{
				if (actionId == Observer.ACTION_FEEDBACK)
				{
					setViewEnable(rl_send, true, R.drawable.feedback_send_normal_bg);
					BasicResult bResult = (BasicResult) result;
					Logger.d(TAG, "反馈bResult==" + bResult.getMessage());
					// Success is detected by matching the server's message text, not a status
					// field.
					if (bResult.getMessage().equals("操作成功"))
					{
						// Reloads from page 1. If a refresh is already running, only pageNo and
						// isRefresh change and no new request is made.
						onRefresh();
						dialogUtils.showToast(FeedbackActivity.this, "谢谢支持，我们会尽快回复您", Toast.LENGTH_LONG);
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								et_contents.setText("");
							}
						});
					} else
					{
						dialogUtils.showToast(FeedbackActivity.this, "反馈提交失败", Toast.LENGTH_LONG);
					}
				} else if (actionId == Observer.ACTION_LIST_FEEDBACK)
				{
					final Beans bResult = (Beans) result;
					if (bResult.getMessage().equals("操作成功"))
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								showListFeedback(bResult);
							}
						});
						// Only page 1 is cached: the table is emptied and refilled, so the
						// database always mirrors the newest first page.
						if (pageNo == 1)
						{
							try
							{
								db.deleteAll(FeedBack.class);
								db.saveAll( bResult.getBeans());
							} catch (DbException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	/** 显示服务器反馈 */
	private void showListFeedback(Beans bResult)
	{
		List<FeedBack> tempList = new ArrayList<FeedBack>();
		tempList = bResult.getBeans();
		// Either flag means the list still holds stale rows, so it is cleared once and both flags
		// are reset before the new page is added.
		if (isRefresh || isCache)
		{
			isCache = false;
			isRefresh = false;
			feedbackList.clear();

		}
		if (tempList != null) feedbackList.addAll(tempList);
		// Load-more is turned off on the last page or when there are no results, e.g. page 3 of 3,
		// or a total count of "0".
		if (bResult.getPage().getPageNo().equals(bResult.getPage().getTotalPages()) || bResult.getPage().getTotalCount().equals("0"))
		{
			feedback_listView.setPullLoadEnable(false);
		} else
		{
			feedback_listView.setPullLoadEnable(true);
		}
		onLoad();
		// The adapter refresh goes through the handler rather than being made directly here.
		Message msg = new Message();
		msg.what = SHOW_FEEDBACK;
		handler.sendMessage(msg);
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			dialogUtils.closeLoadingDialog();
			switch (msg.what)
			{
			case NETWROK_FAILED:
				dialogUtils.showToast(FeedbackActivity.this, Constant.HttpFailReminder, Toast.LENGTH_LONG);
				refreshing = false;
				break;
			// Falls back to a new adapter only if none exists; normally it just redraws the shared
			// list.
			case SHOW_FEEDBACK:
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				} else
				{
					adapter = new FeedBackAdapter(FeedbackActivity.this, feedbackList, loginResult);
					feedback_listView.setAdapter(adapter);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 物理按键监听
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back goes through goBack so the activity leaves the activity manager and uses the
		// slide-out animation.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 回退公用方法 */
	private void goBack()
	{
		ActivityManageUtils.getInstance(getApplicationContext()).removeActivity(this);
		this.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onRefresh()
	{
		// pageNo and isRefresh are set even when the request is skipped, so the running request's
		// reply is treated as a refresh.
		pageNo = 1;
		isRefresh = true;
		if (!refreshing)
		{
			getFeedBackForServer();
			refreshing = true;
		}

	}

	@Override
	public void onLoadMore()
	{
		// Advances before requesting; the timeout handler steps back so a failed page is fetched
		// again.
		pageNo++;
		getFeedBackForServer();
	}

	private void onLoad()
	{
		// Ends both the pull-down and the pull-up indicators, whichever one started the load, and
		// stamps the header with the current time.
		feedback_listView.stopRefresh();
		feedback_listView.stopLoadMore();
		feedback_listView.setRefreshTime(TimeUtils.getCurrentTime());
		Logger.d(TAG, "currentTime==" + TimeUtils.getCurrentTime());
	}
}
