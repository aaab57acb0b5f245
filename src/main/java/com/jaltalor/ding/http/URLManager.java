/*
 * Builds the server request URLs for the logged-in user and keeps that user's uid and token in
 * static fields. Most builders append uid as a path segment and the URL-encoded token as the token
 * query parameter. Each one picks one of three hosts according to its endpoint group. The
 * register, login, forget-password, SMS-code and version URLs need no login and are static.
 * getInstance restores uid and token from the first LoginResult row stored through xUtils DbUtils,
 * while updateInstance and setInstance replace the shared instance. Because uid and token are
 * static, any constructor call overwrites them for every existing instance.
 */
package com.jaltalor.ding.http;

import android.content.Context;

import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.model.LoginResult;
import com.jaltalor.ding.utils.Logger;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLManager {
	public static final String TAG = "URLManager";
	private static URLManager urlManager = null;
	/**
	 * SERVER_URLT serves task endpoints, SERVER_URLU auth and contact endpoints, and SERVER_URLM
	 * support endpoints. Each ends in a slash, so paths are appended directly.
	 */
	private static final String SERVER_URLT = "https://t.taskserver.example/";
	private static final String SERVER_URLU = "https://u.taskserver.example/";
	public static final String SERVER_URLUFORIMG = "https://u.taskserver.example/imgs";
	private static final String SERVER_URLM = "https://m.taskserver.example/";
	
	/**
	 * These are shared by all instances and read directly by the static builders below.
	 */
	public static String uid;
	public static String token;
	private static DbUtils db;
    /**
     * Set only by the two-argument constructor. The builders below encode token again rather than
     * reading this field.
     */
    public static String encoderToken;
	public URLManager(String uid,String token ){
		super();
		URLManager.uid = uid;
		URLManager.token = token;
		try {
			// token must not be null, because URLEncoder.encode throws NullPointerException on
			// null and only UnsupportedEncodingException is caught here.
			encoderToken = URLEncoder.encode(token, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Leaves the static state untouched, so the new instance builds URLs from whatever uid and
	 * token were stored last.
	 */
	public URLManager(){
		
	}
	public static URLManager getInstance(Context context){
		// Returns null as long as no LoginResult row exists. It queries the database again on
		// every call until one is found, then keeps that instance.
		if(urlManager == null){
			
			db = DbUtils.create(context);
			LoginResult loginResult;
			try {
					loginResult = db.findFirst(LoginResult.class);
					if(loginResult!=null){
						token = loginResult.getToken();
						uid = loginResult.getUid();
						urlManager = new URLManager(uid, token);
					}
			} catch (DbException e) {
				e.printStackTrace();
			}
			
		}
		return urlManager;
	}
	public static void setInstance(URLManager uManager){
		urlManager = uManager;
	}
	/**
	 * A null loginResult clears the shared instance, so the next getInstance reloads it from the
	 * database. The static uid and token keep their previous values until a constructor replaces
	 * them.
	 */
	public static void updateInstance(LoginResult loginResult){
		URLManager uManager = null;
		if(loginResult!=null){
			uManager = new URLManager(loginResult.getUid(), loginResult.getToken());
		}
		urlManager = uManager;
		
	}
	public String getUid() {
		return uid;
	}
	public String getToken() {
		return token;
	}
	public String addTaskURL(){
		String url = "";
		try {
			// Example: with uid 42 and token a+b this yields SERVER_URLT +
			// "mobile/task/addTask/42/?token=a%2Bb". The catch below cannot fire in practice,
			// because every Java platform must support UTF-8.
			url = SERVER_URLT+ "mobile/task/addTask/" + uid + "/" + "?token="+ URLEncoder.encode(token,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	public String updateTaskURL(){
	    String url = "";
		try {
			url = SERVER_URLT+ "mobile/task/updateTask/" + uid + "/" + "?token=" + URLEncoder.encode(token,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	
	public String getTaskListURL(){
		String url = "";
		try {
			url = SERVER_URLT + "mobile/task/taskList/" + uid+"/"+"?token=" + URLEncoder.encode(token,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	public String getTaskPageURL(){
		String url = "";
		try {
			url = SERVER_URLT + "mobile/task/taskPage/" + uid+"/"+"?token=" + URLEncoder.encode(token,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	public String getUidCountURL(){
		String url = "";
		try {
			url = SERVER_URLT + "mobile/task/getUidCount/" + uid+"/"+"?token=" + URLEncoder.encode(token,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
	public String getSendDeviceTokenURL(){
		String url = "";
		try {
			url = SERVER_URLU + "mobile/auth/devicetoken/" + uid+"/"+"?token=" + URLEncoder.encode(token,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	public String getTaskDetailURL(String tid){
		String url = "";
		try {
			// tid is inserted between uid and the query string without encoding, so it must
			// already be safe as a path segment.
			url = SERVER_URLT + "mobile/task/taskDetail/" + uid + "/"+ tid +"/"+"?token=" + URLEncoder.encode(token,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
	public String getFriendsURL(){
		String url = "";
		try {
			url = SERVER_URLU + "mobile/contact/findFriends/" + uid + "/"+"?token=" + URLEncoder.encode(token,"utf-8");;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	public String getAllFriendsURL(){
		String url = "";
		try {
			url = SERVER_URLU + "mobile/contact/searchFriends/" + uid + "/"+"?token=" + URLEncoder.encode(token,"utf-8");;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	public String addFriendURL(){
		String url = "";
		try {
			url = SERVER_URLU + "mobile/contact/addFriend/" + uid + "/"+"?token=" + URLEncoder.encode(token,"utf-8");;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
	

    /**
     * These endpoints take no uid or token, which is why they are static and usable before login.
     */
    public static String registerURL(){
    	return SERVER_URLU + "mobile/auth/register";
    }
    
    public static String loginURL(){
    	return SERVER_URLU + "mobile/auth/login";
    }
    
     
     public String modifyPwdURL(){
    	 String url = "";
    	 try {
    		 url = SERVER_URLU + "mobile/auth/modifypwd/" + uid + "/"+"?token=" + URLEncoder.encode(token,"utf-8");
    		 Logger.i(TAG, "url=="+url);
    	    // The token is printed only when Constant.DEBUG is set.
    	    if (Constant.DEBUG) {
				System.out.println("token=========" + token);
			}
		 } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		 }
    	 return url;
     }
     
     public static String forgetPwdURL(){
    	// Unlike loginURL, this path ends in a slash.
    	return SERVER_URLU +"mobile/auth/modifypwd2/";
     }
     
     public static String getAuthCode(){
     	return SERVER_URLU + "mobile/auth/sendsms";
     }
     
     public String logoutURL(){
    	 String url = "";
    	 try {
    	   // A fixed android segment sits between uid and the query string.
    	   url = SERVER_URLU + "mobile/auth/logout/" + uid + "/android/"+"?token=" + URLEncoder.encode(token,"utf-8");;
		 } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		 }
    	 return url;
     }
     
     public String addFedbakURL(){
     	String url = "";
     	try {
     	   url = SERVER_URLM + "mobile/support/addFedbak/" + uid + "/"+"?token=" + URLEncoder.encode(token,"utf-8");;
 		 } catch (UnsupportedEncodingException e) {
 			e.printStackTrace();
 		 }
     	return url;
     }

     public String listFedbakURL(){
      	String url = "";
      	try {
      	   url = SERVER_URLM + "mobile/support/listFedbak/" + uid + "/"+"?token=" + URLEncoder.encode(token,"utf-8");;
  		 } catch (UnsupportedEncodingException e) {
  			e.printStackTrace();
  		 }
      	return url;
     }

     public String changerUserURL(){
       	String url = "";
       	try {
       	   url = SERVER_URLU + "mobile/auth/modifyuser/" + uid + "/"+"?token=" + URLEncoder.encode(token,"utf-8");;
  		 } catch (UnsupportedEncodingException e) {
  			e.printStackTrace();
  		 }
       	return url;
     }
     
     public String addGroupURL(){
       	String url = "";
       	try {
       	   url = SERVER_URLU + "mobile/contact/addGroup/" + uid + "/"+"?token=" + URLEncoder.encode(token,"utf-8");;
  		 } catch (UnsupportedEncodingException e) {
  			e.printStackTrace();
  		 }
       	return url;
     }
     
     public String addUser2GroupURL(){
        	String url = "";
        	try {
        	   url = SERVER_URLU + "mobile/contact/addUser2Group/" + uid + "/"+"?token=" + URLEncoder.encode(token,"utf-8");;
   		 } catch (UnsupportedEncodingException e) {
   			e.printStackTrace();
   		 }
        	return url;
     }
     
     public String getGroupByUidURL(){
         String url = "";
         try {
        	   url = SERVER_URLU + "mobile/contact/getGroupByUid/" + uid + "/"+"?token=" + URLEncoder.encode(token,"utf-8");;
         } catch (UnsupportedEncodingException e) {
      			e.printStackTrace();
      	 }
         return url;
     }
     
     public String DelGroupByGidURL(String gid){
         String url = "";
         try {
        	   url = SERVER_URLU + "mobile/contact/delGroup/" + uid + "/"+"?token=" + URLEncoder.encode(token,"utf-8");;
      		 } catch (UnsupportedEncodingException e) {
      			e.printStackTrace();
      		 }
        return url;
     }
     /**
      * Static builders read the static uid and token directly. They can be called without an
      * instance, but they reflect whatever was stored last and fail if token is still null.
      */
     public static String DelFriendURL(){
         String url = "";
         try {
        	   url = SERVER_URLU + "mobile/contact/delFriend/" + uid + "/"+"?token=" + URLEncoder.encode(token,"utf-8");;
      		 } catch (UnsupportedEncodingException e) {
      			e.printStackTrace();
      		 }
        return url;
     }
     
     public static String getListSqURL(String status){
         String url = "";
         try {
        	 //获取好友请求列表
        	   url = SERVER_URLU + "mobile/contact/listSq/" + uid + "/"+status + "/"+ "?token=" + URLEncoder.encode(token,"utf-8");
      		 } catch (UnsupportedEncodingException e) {
      			e.printStackTrace();
      		 }
        return url;
     }
     
     public static String getDelSqURL(){
         String url = "";
         try {
        	   url = SERVER_URLU + "mobile/contact/delSq/" + uid + "/"+"?token=" + URLEncoder.encode(token,"utf-8");;
      		 } catch (UnsupportedEncodingException e) {
      			e.printStackTrace();
      		 }
        return url;
     }
     
     public static String getYzFriendURL(){
         String url = "";
         try {
        	   url = SERVER_URLU + "mobile/contact/yzFriend/" + uid + "/"+"?token=" + URLEncoder.encode(token,"utf-8");;
      		 } catch (UnsupportedEncodingException e) {
      			e.printStackTrace();
      		 }
        return url;
     }
     
     public static String getVersionURL(){
    	 // The client platform is fixed as the last path segment, and no login is needed.
    	 return SERVER_URLM + "mobile/support/getLastClientInfo/android";
     }
     
     public static String getIsDataChangeURL(){
         String url = "";
         try {
        	   url = SERVER_URLU + "mobile/contact/isDataChange/" + uid + "/"+"?token=" + URLEncoder.encode(token,"utf-8");;
      		 } catch (UnsupportedEncodingException e) {
      			e.printStackTrace();
      		 }
        return url;
     }
     
     public String getHisMsgURL(){
         String url = "";
         try {
        	   // From here the builders write "/?token=" as one literal, which gives the same
        	   // string as "/" + "?token=" above.
        	   url = SERVER_URLU + "mobile/auth/hismsg/" + uid + "/?token=" + URLEncoder.encode(token,"utf-8");
      		 } catch (UnsupportedEncodingException e) {
      			e.printStackTrace();
      		 }
        return url;
     }
     
     public String getPushTimeURL(){
         String url = "";
         try {
        	   url = SERVER_URLU + "mobile/auth/pushTime/" + uid + "/?token=" + URLEncoder.encode(token,"utf-8");
      		 } catch (UnsupportedEncodingException e) {
      			e.printStackTrace();
      		 }
        return url;
     }
     
     public String getDelMsgURL(){
         String url = "";
         try {
        	   url = SERVER_URLU + "mobile/auth/delmsg/" + uid + "/?token=" + URLEncoder.encode(token,"utf-8");
      		 } catch (UnsupportedEncodingException e) {
      			e.printStackTrace();
      		 }
        return url;
     }
     
     public String getModifyImageURL(){
         String url = "";
         try {
        	   url = SERVER_URLU + "mobile/auth/modifyImage/" + uid + "/?token=" + URLEncoder.encode(token,"utf-8");
      		 } catch (UnsupportedEncodingException e) {
      			e.printStackTrace();
      		 }
        return url;
     }

}
