/*
 * Shows the user's history tasks as a paged list filtered by status, loading pages from the server
 * when a connection exists and from the local database otherwise. Filter buttons set the static
 * notstatus value, then onRefresh restarts at page 1 and initButton highlights the chosen button.
 * Server pages arrive through update, which saves them to the database, records the total count in
 * shared preferences and posts the list update to the UI thread, while timeouts go through handler
 * and fall back to the cache. pageNo, isRefresh and flag_cache together decide whether a new page
 * replaces or extends hisTaskList. The nested JPushListenerHistory lets a push event reach a
 * registered observer and trigger a refresh.
 */
package com.jaltalor.ding.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.jaltalor.ding.application.DingApplication;
import com.jaltalor.ding.base.BaseFragment;
import com.jaltalor.ding.callback.IBtnCallListener;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.Task;
import com.jaltalor.ding.model.TaskListResult;
import com.jaltalor.ding.utils.DeviceInfo;
import com.jaltalor.ding.utils.DialogUtils;
import com.jaltalor.ding.utils.GlobalUtils;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.SharePrefUtil;
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.DzdListView;
import com.jaltalor.ding.widget.HistoryTaskListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the observer for its own HTTP requests and as the listener for pull-to-refresh and
 * load-more on the list view.
 */
public class TaskHistoryFragment extends BaseFragment implements
        View.OnClickListener, Observer, DzdListView.IXListViewListener {
    public String TAG = "TaskHistoryFragment";
    private URLManager urlManager;
    /**
     * Rows backing the list view; getTaskListCache and showTaskList clear and refill it in place,
     * and onItemClick indexes it with the list position minus one.
     */
    private List<Task> hisTaskList = new ArrayList<Task>();
    /**
     * Page currently requested, starting at 1; onRefresh resets it, onLoadMore increments it and a
     * failed server load-more steps it back.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    private boolean isRefresh = false;
    /**
     * Set when the shown rows came from the database, so the next server result replaces them
     * instead of being appended, even on a page after the first.
     */
    private boolean flag_cache = false;
    private boolean flag_change = false;
    /**
     * Sent unchanged as the flag request parameter.
     */
    private String flag = "-1";
    /**
     * Message code the timeout callback sends to handler.
     */
    private final int NETWROK_FAILED = 3;

    @ViewInject(R.id.tv_all)
    TextView tv_all;

    @ViewInject(R.id.tv_revoke)
    TextView tv_revoke;

    @ViewInject(R.id.tv_complete)
    TextView tv_complete;

    @ViewInject(R.id.tv_refuse)
    TextView tv_refuse;

    @ViewInject(R.id.tv_giveup)
    TextView tv_giveup;

    @ViewInject(R.id.tv_remind)
    TextView tv_remind;

    @ViewInject(R.id.rl_all)
    RelativeLayout rl_all;

    @ViewInject(R.id.rl_revoke)
    RelativeLayout rl_revoke;

    @ViewInject(R.id.rl_complete)
    RelativeLayout rl_complete;

    @ViewInject(R.id.rl_refuse)
    RelativeLayout rl_refuse;

    @ViewInject(R.id.rl_giveup)
    RelativeLayout rl_giveup;

    @ViewInject(R.id.iv_all)
    ImageView iv_all;

    @ViewInject(R.id.iv_revoke)
    ImageView iv_revoke;

    @ViewInject(R.id.iv_complete)
    ImageView iv_complete;

    @ViewInject(R.id.iv_refuse)
    ImageView iv_refuse;

    @ViewInject(R.id.iv_giveup)
    ImageView iv_giveup;

    @ViewInject(R.id.listView)
    HistoryTaskListView hisListView;

    IBtnCallListener mbtnListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.history_fragment, null);
        // Fills the @ViewInject fields from the inflated view; every later step reads them, so
        // this must run first.
        ViewUtils.inject(this, view);
        // initView sets urlManager and binds the list, which both the fetch and the cache load in
        // initData need.
        initView();
        initData();
        initButton();
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "======onResume====");

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(TAG, "======onStart====");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IBtnCallListener or this cast throws
        // ClassCastException; showHisTaskNumber uses it to set the history title.
        mbtnListener = (IBtnCallListener) activity;
    }

    /**
     * 页面可见时回到顶部并刷新列表
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d(TAG, "======setUserVisibleHint===1111=" + isVisibleToUser
                + "   " + notstatus);

        // The visibility hint can arrive before onCreateView has injected the list, so the null
        // check skips the refresh until the view exists.
        if (isVisibleToUser && hisListView != null) {
            hisListView.setSelection(0);
            onRefresh();
        }
    }

    /**
     * Status filter sent as notstatus and used by the cache query; being static, it is shared by
     * every instance and keeps the last chosen filter when the fragment is recreated, so
     * initButton restores that highlight. onClick sets "-100" for the all filter.
     */
    private static String notstatus = "-100";

    private void initButton() {
        // Resets all five buttons first so that only one is ever shown as selected.
        setAllEnable();
        if (notstatus.equals("0")) {
            rl_complete.setEnabled(false);
            rl_complete.setBackgroundColor(Color.parseColor("#dd000000"));
            iv_complete.setImageResource(R.drawable.his_task_complete_selecter);
            tv_complete.setTextColor(getResources().getColor(
                    R.color.his_task_btn_complete_text_color_selecter));
        } else if (notstatus.equals("-1")) {
            rl_refuse.setEnabled(false);
            rl_refuse.setBackgroundColor(Color.parseColor("#dd000000"));
            iv_refuse.setImageResource(R.drawable.his_task_refuse_selecter);
            tv_refuse.setTextColor(getResources().getColor(
                    R.color.his_task_btn_refuse_text_color_selecter));
        } else if (notstatus.equals("-2")) {
            rl_revoke.setEnabled(false);
            rl_revoke.setBackgroundColor(Color.parseColor("#dd000000"));
            iv_revoke.setImageResource(R.drawable.his_task_revoke_selecter);
            tv_revoke.setTextColor(getResources().getColor(
                    R.color.his_task_btn_revoke_text_color_selecter));
        } else if (notstatus.equals("-3")) {
            rl_giveup.setEnabled(false);
            rl_giveup.setBackgroundColor(Color.parseColor("#dd000000"));
            iv_giveup.setImageResource(R.drawable.his_task_giveup_selecter);
            tv_giveup.setTextColor(getResources().getColor(
                    R.color.his_task_btn_giveup_text_color_selecter));
        } else {
            rl_all.setEnabled(false);
            rl_all.setBackgroundColor(Color.parseColor("#dd000000"));
            iv_all.setImageResource(R.drawable.his_task_all_selecter);
            tv_all.setTextColor(getResources().getColor(
                    R.color.his_task_btn_all_text_color_selecter));
        }
    }

    /**
     * 所有筛选按钮恢复为可点击的默认样式
     */
    private void setAllEnable() {
        rl_all.setEnabled(true);
        rl_all.setBackgroundColor(Color.parseColor("#00ffffff"));
        iv_all.setImageResource(R.drawable.his_task_all);
        tv_all.setTextColor(getResources().getColor(
                R.color.his_task_btn_text_color));
        rl_complete.setEnabled(true);
        rl_complete.setBackgroundColor(Color.parseColor("#00ffffff"));
        iv_complete.setImageResource(R.drawable.his_task_complete);
        tv_complete.setTextColor(getResources().getColor(
                R.color.his_task_btn_text_color));
        rl_giveup.setEnabled(true);
        rl_giveup.setBackgroundColor(Color.parseColor("#00ffffff"));
        iv_giveup.setImageResource(R.drawable.his_task_giveup);
        tv_giveup.setTextColor(getResources().getColor(
                R.color.his_task_btn_text_color));
        rl_revoke.setEnabled(true);
        rl_revoke.setBackgroundColor(Color.parseColor("#00ffffff"));
        iv_revoke.setImageResource(R.drawable.his_task_revoke);
        tv_revoke.setTextColor(getResources().getColor(
                R.color.his_task_btn_text_color));
        rl_refuse.setEnabled(true);
        rl_refuse.setBackgroundColor(Color.parseColor("#00ffffff"));
        iv_refuse.setImageResource(R.drawable.his_task_refuse);
        tv_refuse.setTextColor(getResources().getColor(
                R.color.his_task_btn_text_color));
    }

    private void initData() {
        // Offline, the first page comes from the database instead.
        if (DeviceInfo.checkConnected(getActivity())) {
            getTaskListFromServer();

        } else {
            // 从缓存中取出数据
            getTaskListCache();
        }
        hisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is skipped and later positions are shifted by one, so tapping
                // position 3 opens hisTaskList.get(2).
                if (position > 0) {
                    int temposition = position - 1;
                    Task task = hisTaskList.get(temposition);
                    Intent intent = new Intent(getActivity(),
                            TaskDetailActivity.class);
                    intent.putExtra("from", "task_history");// 标识从哪里进入任务详情页面
                    intent.putExtra("id", task.getId());

                    // Only the first notifyCron entry is passed, and the extra is omitted when
                    // that list is null or empty.
                    if (task.getNotifyCron() != null && !task.getNotifyCron().isEmpty()) {
                        intent.putExtra("notifyTime", task.getNotifyCron().get(0).getT());// 提醒时间
                    }
                    intent.putExtra("tuid", task.getTuid());// 提醒人id

                    intent.putExtra("title", task.getTitle());
                    intent.putExtra("content", task.getContent());
                    intent.putExtra("timage", task.getTimage());
                    intent.putExtra("createtime", task.getCreatetime());
                    intent.putExtra("updatetime", task.getUpdatetime());
                    intent.putExtra("beginTime", task.getBegintime());
                    intent.putExtra("tuname", task.getTuname());// 提醒人
                    intent.putExtra("status", task.getStatus());// 100待办任务，0完成，-1拒绝 -2撤销，-3放弃
                    intent.putExtra("tstatus", task.getTstatus());
                    intent.putExtra("mtype", task.getMtype());
                    // getStatusCount() and getBtn() are dereferenced without checks, so every task
                    // must carry both.
                    intent.putExtra("complete_num", task.getStatusCount()
                            .getCompeletsize());
                    intent.putExtra("give_up_num", task.getStatusCount()
                            .getGiveupsize());
                    intent.putExtra("refuse_num", task.getStatusCount()
                            .getRefusesize());
                    intent.putExtra("CanCancle", task.getBtn().getCanCancle());
                    intent.putExtra("CanComplete", task.getBtn()
                            .getCanComplete());
                    intent.putExtra("CanGiveup", task.getBtn().getCanGiveup());
                    intent.putExtra("CanRefuse", task.getBtn().getCanRefuse());
                    startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.bottom_down_in, R.anim.bottom_up_out);
                }
            }
        });

    }

    /**
     * 获取缓存中的任务
     */
    private void getTaskListCache() {
        showHisTaskNumber();
        // Marks the rows as cached so showTaskList clears them when server data next arrives.
        flag_cache = true;
        // Later cache pages append to the rows already shown.
        if (pageNo == 1) {// 当前是第一页才 清空
            hisTaskList.clear();// 在获取数据之前清空
        }
        List<Task> dbTaskList = null;
        // If dao is null or the TASK table does not exist, the list stays cleared and load-more
        // keeps its previous state.
        if (dao != null) {
            if (dao.tableExist(Constant.TASK)) {
                // 从数据库中取
                dbTaskList = dao.queryHisTask(Constant.TASK, pageNo, uid,
                        notstatus);

                // 如果有数据
                if (dbTaskList != null && dbTaskList.size() > 0) {
                    hisTaskList.addAll(dbTaskList);
                    // Load-more stays enabled while a page returns any rows; an empty page turns
                    // it off.
                    hisListView.setPullLoadEnable(true);
                } else {
                    hisListView.setPullLoadEnable(false);
                }
            }
        }
        hisListView.getHistoryTaskAdapter().notifyDataSetChanged();
        GlobalUtils.onLoad(getActivity(), hisListView);
        // Closes the loading dialog that onClick opens before a filter change.
        dialogUtils.closeLoadingDialog();
    }

    private void initView() {
        urlManager = URLManager.getInstance(getActivity());
        rl_all.setOnClickListener(this);
        rl_revoke.setOnClickListener(this);
        rl_complete.setOnClickListener(this);
        rl_giveup.setOnClickListener(this);
        rl_refuse.setOnClickListener(this);

        // The footer is added with isSelectable false, and load-more starts disabled until a
        // result shows there is more to load.
        View footer = LayoutInflater.from(getActivity()).inflate(
                R.layout.footer_hislistview, hisListView, false);
        hisListView.addFooterView(footer, null, false);
        hisListView.setPullLoadEnable(false);
        hisListView.setXListViewListener(this);
        // Later code mutates hisTaskList in place and calls notifyDataSetChanged on the adapter
        // instead of rebinding a new list.
        hisListView.init(hisTaskList, this);
    }

    private void showHisTaskNumber() {
        // Count saved by update from the server's totalCount; "0" is the default before any
        // successful load.
        String number = SharePrefUtil.getString(getActivity(),
                Constant.TASKNUM_HIS, "0");
        // Both branches send the same title, e.g. a saved "12" gives 历史任务(12); they differ only in
        // showing tv_remind when the count is "0".
        if (number.equals("0")) {
            mbtnListener.taskHistory("历史任务" + "(" + number + ")");
            tv_remind.setVisibility(View.VISIBLE);
        } else {
            mbtnListener.taskHistory("历史任务" + "(" + number + ")");
            tv_remind.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A new DialogUtils replaces dialogUtils on each click, and the close calls in handler,
        // update and getTaskListCache act on that instance.
        dialogUtils = new DialogUtils(getActivity());
        hisListView.smoothScrollToPosition(0);
        switch (v.getId()) {
            case R.id.rl_revoke:// 已撤销任务
                dialogUtils.openLoadingDialog();
                notstatus = "-2";
                break;
            case R.id.rl_complete:// 已完成任务
                dialogUtils.openLoadingDialog();
                notstatus = "0";
                break;
            case R.id.rl_refuse:// 已拒绝任务
                dialogUtils.openLoadingDialog();
                notstatus = "-1";
                break;
            case R.id.rl_all:// 全部任务
                dialogUtils.openLoadingDialog();
                notstatus = "-100";
                break;
            case R.id.rl_giveup:// 已放弃任务
                dialogUtils.openLoadingDialog();
                notstatus = "-3";
                break;
        }
        // onRefresh resets to page 1 and reloads with the new notstatus, then initButton moves the
        // highlight to the chosen button.
        onRefresh();
        initButton();
    }

    private void getTaskListFromServer() {
        // Does nothing until initView has set urlManager.
        if (urlManager != null) {
            Logger.d(TAG, "notstatus====ddddd=" + notstatus);
            String url = urlManager.getTaskPageURL();
            Map<String, String> params = new HashMap<String, String>();
            // Every request sends status "100" together with the notstatus filter and the current
            // pageNo and pageSize.
            params.put("status", "100");

            params.put("flag", flag);
            params.put("pageNo", pageNo + "");
            params.put("pageSize", pageSize + "");
            params.put("notstatus", notstatus);
            Logger.d(TAG, "notstatus=====" + notstatus);

            // The parsed TaskListResult is delivered to update with ACTION_GET_TASK_LIST because
            // this fragment is passed as the observer; a timeout goes through outTimeHandle
            // instead.
            new HttpHelper<TaskListResult>(url, TaskListResult.class,
                    Observer.ACTION_GET_TASK_LIST, this, new OutTimeListener() {
                @Override
                public void outTimeHandle(String type) {
                    // The timeout becomes a handler message so the cache fallback runs in
                    // handleMessage on the handler's thread rather than inside the callback.
                    Message msg = new Message();
                    msg.what = NETWROK_FAILED;
                    handler.sendMessage(msg);
                }
            }).execute(HttpHelper.HTTP_POST, params);
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closes the loading dialog for every message, before the switch.
            dialogUtils.closeLoadingDialog();
            switch (msg.what) {
                case NETWROK_FAILED:// 请求超时，改为显示缓存数据
                    GlobalUtils.onLoad(getActivity(), hisListView);
                    dialogUtils.closeLoadingDialog();
                    showHisTaskNumber();
                    // Falls back to the database page for the current pageNo; for a timed-out
                    // load-more that is the already incremented page, which is appended.
                    getTaskListCache();
                    dialogUtils.showToast(getActivity(), Constant.HttpFailReminder, Toast.LENGTH_LONG);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

@Override
public void update(int actionId, Object result, String jsonString) {
    // A null result only stops the dialog and the refresh indicator; the list keeps its rows.
    if (result == null) {
        dialogUtils.closeLoadingDialog();
        GlobalUtils.onLoad(getActivity(), hisListView);
    } else if (result.equals("exit")) {
        dialogUtils.closeLoadingDialog();
        Logger.d(TAG, "无法解压无法解压=exit==" + jsonString);
        Tools.exitApp(dao, db, getActivity(), dialogUtils);
    } else if (actionId == Observer.ACTION_GET_TASK_LIST && getActivity() != null) {
        dialogUtils.closeLoadingDialog();
        final TaskListResult tlResult = (TaskListResult) result;
        if (tlResult.getStatus().equals("success")) {
            // Stores the server's totalCount as a string for showHisTaskNumber.
            SharePrefUtil.saveString(getActivity(),
                    Constant.TASKNUM_HIS, tlResult.getPage()
                            .getTotalCount());
            // 保存数据库
            saveToDb(tlResult.getTaskList());

            if (getActivity() != null) {
                // Posting with runOnUiThread makes the view work in showHisTaskNumber and
                // showTaskList run on the UI thread whatever thread calls update.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showHisTaskNumber();
                        showTaskList(tlResult);
                    }
                });
            }

        } else {
            dialogUtils.closeLoadingDialog();
            dialogUtils.showToast(getActivity(), tlResult.getMessage(), Toast.LENGTH_LONG);
            GlobalUtils.onLoad(getActivity(), hisListView);
            // A failed load-more asks for the same page again next time.
            if (pageNo > 1) {
                pageNo--;
            }
        }
    } else if (actionId == Observer.ACTION_FROM_JPUSH) {
        //保证正在后台的时候不刷新
        if(getActivity()!=null){
            // A push event restarts from page 1 with the current filter.
            onRefresh();
        }
    }
}

	/*
     * 数据放到缓存中
	 */
private void saveToDb(List<Task> newTaskList) {
    // For each task, a scheduled local notification is cancelled and its LOCAL_REMIND row deleted,
    // then the task row is updated if its id exists or inserted otherwise; nothing is saved when
    // the TASK table does not exist.
    Task info;
    // 检查消息数据库是否已经创建
    if (dao.tableExist(Constant.TASK)) {
        for (int i = 0; i < newTaskList.size(); i++) {
            info = newTaskList.get(i);
            // Only ids present in dzdPendingIntentList have a local reminder to cancel.
            if (DingApplication.dzdPendingIntentList.containsKey(info
                    .getId())) {
                DingApplication.dzdNotificationUtils
                        .removeLocalNotificationById(info.getId());
                if (dao.queryById(info.getId(),
                        Constant.LOCAL_REMIND)) {
                    dao.delete(info.getId(),
                            Constant.LOCAL_REMIND);
                }
            }
            // Updating by id when a row exists means this method never inserts a second row for a
            // task id it already finds.
            if (dao.queryById(info.getId(), Constant.TASK)) {
                dao.updateTaskTable(Constant.TASK, info.getId(),
                        info);
            } else {
                dao.insertTask(
                        Constant.TASK, info);
            }
        }
    }
}

private void showTaskList(TaskListResult tlResult) {	//得到的任务列表
    List<Task> newTaskList = tlResult.getTaskList();
    // After onRefresh, or when cached or changed rows are shown, the list is replaced; the flags
    // are reset so the following load-more appends.
    if (isRefresh || flag_cache || flag_change) {// 如果在头部刷新或者见到的是缓存或者改变，数据就要被清空
        flag_cache = false;
        isRefresh = false;
        flag_change = false;
        hisTaskList.clear();
    }
    // Example: onLoadMore with pageNo 2 and all flags false skips both clears and appends the new
    // rows after the first page's.
    if (pageNo == 1) {// 如果是第一页，数据清空
        hisTaskList.clear();
    }
    hisTaskList.addAll(newTaskList);

    GlobalUtils.onLoad(getActivity(), hisListView);
    // pageNo and totalPages are compared as strings, e.g. "3" equals "3" on the last page, and a
    // totalCount of "0" also disables load-more.
    if (tlResult.getPage().getPageNo()
            .equals(tlResult.getPage().getTotalPages())
            || tlResult.getPage().getTotalCount().equals("0")) {
        //已到最后一页或任务列表为空，listview的脚部的加载更多不显示
        hisListView.setPullLoadEnable(false);
    } else {
        hisListView.setPullLoadEnable(true);
    }
    dialogUtils.closeLoadingDialog();
    hisListView.getHistoryTaskAdapter().notifyDataSetChanged();
}

@Override
public void onRefresh() {
    // Resets to the first page; isRefresh makes showTaskList clear the current rows.
    pageNo = 1;
    isRefresh = true;
    hisListView.smoothScrollToPosition(0);
    if (DeviceInfo.checkConnected(getActivity())) {
        getTaskListFromServer();
    } else {
        // Offline, the pull indicator is stopped before the cache page for page 1 is loaded.
        GlobalUtils.onLoad(getActivity(), hisListView);
        getTaskListCache();
    }
}

@Override
public void onLoadMore() {// 不清空
    // No connectivity check here: the server is asked for the next page, and update steps pageNo
    // back if the server reports failure, e.g. 2 goes to 3 and back to 2.
    pageNo++;
    getTaskListFromServer();
}

/**
 * Holds a single observer. update() forwards a push event to it as ACTION_FROM_JPUSH.
 */
public static class JPushListenerHistory {
    // 单例模式
    private static JPushListenerHistory instance = null;
    private Observer observer;

    /**
     * Lazily creates the shared instance on the first call and returns the same one afterwards.
     */
    public static JPushListenerHistory getInstence() {
        if (null == instance) {
            instance = new JPushListenerHistory();
        }
        return instance;
    }

    private JPushListenerHistory() {
    }

    public void update() {
        // With no observer registered the push event is dropped.
        if (observer != null) {
            // The result "" is neither null nor "exit", so update() falls through to the
            // ACTION_FROM_JPUSH branch and refreshes page 1.
            observer.update(Observer.ACTION_FROM_JPUSH, "", null);
        }
    }

    public Observer getObserver() {
        return observer;
    }

    /**
     * The observer registered here receives every later update(); setting null stops forwarding.
     */
    public void setObserver(Observer observer) {
        this.observer = observer;
    }
}
}
