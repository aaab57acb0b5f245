/*
 * Holds app-wide strings: share texts and links, a network failure message, intent and preference
 * keys, and the table names that DBOpenHelper creates and drops. Apart from the fields marked
 * final, all of them are public static, so any code can reassign them at runtime.
 */
package com.jaltalor.ding.constant;

public class Constant {

	
	public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
	public static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
	
	/**
	 * These have no initial value, so they read null until some code assigns them.
	 */
	public static String newVersionCode;
	public static String newVersionName;
	public static String downloadUrl;
	public static boolean DEBUG = true;
	public static String description;
	/**
	 * Key strings for the start and end hour and minute values.
	 */
	public static String STARTHOUR = "starthour";
	public static String STARTMIN = "startmin";
	public static String ENDHOUR  = "endhour";
	public static String ENDMIN = "endmin";

	/**
	 * DBNAME is the file name that DBOpenHelper passes to SQLiteOpenHelper.
	 */
	public static String DBNAME = "ding.db";
	public static String DBNAMEX = "xUtils.db";
	public static String ACTIONCODE = "jaltalor2512";// 定着点标识 
	public static String LOGINNAME = "loginName"; 
	public static String shareUrl = "http://m.taskshare.example/shareapp.jsp";
	public static String shareTitle = "盯着点—任务提醒助手";
	public static String shareDes = "怕忘事，用“盯着点”。有趣的任务社交工具，妈妈再也不用担心我丢三落四了。点击下载 http://www.taskshare.example";
	public static String shareSMSDes = "怕忘事，用“盯着点”。有趣的任务社交工具，妈妈再也不用担心我丢三落四了。点击下载.http://www.taskshare.example/shareapp.jsp";
	public static final String CLIENT_MARKET = "盯着点";
	// ----------------------------------------------------------------------------------
	// 请求返回信息
	public static String HttpFailReminder = "网络不给力，请检查您的网络";
	// ----------------------------------------------------------------------------------
	// Activity--Key--备忘录所需key
	public static String ADDFRIEND = "addfriend";// 添加好友key
	public static String AUTH_FRIEND = "auth_friend";
	public static String DETAILADDTASK = "detail_add_task";
	public static String FLAG_NEW_FRIEND = "flag_new_friend";
	public static String FLAG_NEW_FRIEND_RED_HOT = "flag_new_friend_red_hot";
	public static String FLAG_SEND_APPLY = "send_apply";
	public static String CHANGENAME = "changerName";
	public static String CHANGEICON = "changerIcon";
	public static String MESSAGE_REMIND = "message_remind";
	// ----------------------------------------------------------------------------------
	//、、fragment number--Key
	public static String TASKNUM = "taskNum";// 定着点activity 跳转到 主页fragment  搜索点击系列
	public static String TASKNUM_HIS = "taskNumHis"; // 已完成搜索点击
	// ----------------------------------------------------------------------------------
	// 、、difine something to savestatus value--Key
	public static String TASKLIST = "tasklist";
	public static String VERSION = "version";
	public static String MYCONTACT = "mycontact";
	public static String ALLCONTACT = "allcontact";
	public static String MESSAGEINFO = "dinMessageInfo";
	public static String TASKLIST_WORKING = "taskworing";
	public static String TASK = "task";
	public static String TASK_DETAIL = "task_detail";
	public static String TASKLIST_ALL_HISTORY = "AllhistoryTask";
	public static String TASKLIST_HIS_DETAIL = "task_his_detail";
	public static String TASK_ALL_DETAIL = "task_all_detail";
	// ----------------------------------------------------------------------------------
	// 、、tables name
	public static String GROUP_NAME = "groupName";
	public static String GROUP_MEMBER = "groupMember";
	public static String NEW_FRIEND_AUTH = "new_friend_auth";
	public static String HIS_MSG_INFO = "his_msg_info";
	public static String LOCAL_REMIND = "local_remind";
	public static String NO_NETWORK = "no_network";
}
