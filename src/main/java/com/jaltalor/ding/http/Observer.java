/*
 * Callback contract between HttpHelper and its callers. update receives the actionId the request
 * was created with, the parsed response object, and the raw response text. The ACTION_* constants
 * are the integer codes passed as that actionId, so one implementation can switch on them to route
 * results from different requests. The codes are not contiguous: 15 and 22 are not defined.
 */
package com.jaltalor.ding.http;

public interface Observer {
	public final static int ACTION_REGISTER = 1;
	public final static int ACTION_LOGIN = 2;
	public final static int ACTION_GET_TASK_LIST = 3;
	public final static int ACTION_ADD_FRIEND = 4;
	public final static int ACTION_GET_FRIENDS = 5;
	public final static int ACTION_GET_TASK_DETAIL = 6;
	public final static int ACTION_ADD_TASK = 7;
	public final static int ACTION_SEND_DEVICE_TOKEN = 8;
	public final static int ACTION_UPDATE_TASK = 9;
	public final static int ACTION_FROM_JPUSH = 10;
	public final static int ACTION_CHANGE_PWD = 11;
	public final static int ACTION_GET_ALL_FRIENDS = 12;
	public final static int ACTION_LOGOUT = 13;
	public final static int ACTION_FEEDBACK = 14;
	public final static int ACTION_GROUP_NAME = 16;
	public final static int ACTION_ADD_GROUP_MEMBER = 17;
	public final static int ACTION_DEL_GROUP = 18;
	public final static int ACTION_DEL_FRIEND = 19;
	public final static int ACTION_CHANGE_ICON = 20;
	public final static int ACTION_NEW_GROUP = 21;
	public final static int ACTION_NEW_FRIEND = 23;
	public final static int ACTION_DEL_AUTH_FRIEND = 24;
	public final static int ACTION_REPLY_AUTH_FRIEND = 25;
	public final static int ACTION_UID_COUNT = 26;
	public final static int ACTION_GET_AUTHCODE = 27;
	public final static int ACTION_FORGET_PWD = 28;
	public final static int ACTION_LIST_FEEDBACK = 29;
	public final static int ACTION_FROM_JPUSH_NEW_FRIEND_AUTH = 30;
	public final static int ACTION_GET_VERSION = 31;
	public final static int ACTION_IS_DATA_CHANGE = 32;
	public final static int ACTION_REMIND_MESSAGE = 33;
	public final static int ACTION_DISTURB_TIME = 34;
	public final static int ACTION_DEL_MSG = 35;
	public final static int ACTION_CHANGE_NAME = 36;
	
	public final static int ACTION_FROM_LOCALJPUSH = 36;
			
    /**
     * Called on HttpHelper's worker thread. result is null exactly when resultStr is null (an
     * empty or unparseable response). Otherwise result is either an instance of the helper's cls
     * or the String exit.
     */
    public void update(int actionId, Object result, String resultStr);
}
