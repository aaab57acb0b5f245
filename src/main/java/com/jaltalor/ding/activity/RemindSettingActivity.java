/*
 * Lets the user pick the start and end of a daily reminder window and sends that window to the
 * server when the screen is left after a change. onCreate loads the saved hours and minutes, or
 * 22:00 and 08:00 if none are saved, into four fields and shows them zero-padded. Each time-picker
 * callback saves the new value to preferences at once, updates the fields, sets the change flag
 * and posts a message so the handler refreshes the label. goBack runs on the back arrow or the
 * back key; if the flag is set, it posts the window once, and update reports the server's answer.
 */
package com.jaltalor.ding.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.model.BasicResult;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.SharePrefUtil;
import com.jaltalor.ding.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒设置
 */
@ContentView(R.layout.activity_remind_setting)
public class RemindSettingActivity extends BaseActivity implements Observer ,View.OnClickListener{

	/**
	 * Tag for Logger output only.
	 */
	private String TAG = "RemindMessageActivity";
	/**
	 * Message codes for the handler; only START_TIME and END_TIME change a label.
	 */
	private final int NETWROK_FAILED = 1;
	private final int START_TIME = 2; 
	private final int END_TIME = 3;
	@ViewInject(R.id.iv_top_left) ImageView iv_top_left;

	
	@ViewInject(R.id.tv_start_time) TextView tv_start_time;
	@ViewInject(R.id.tv_end_time) TextView tv_end_time;

	@ViewInject(R.id.logo_gm) ImageView logo_gm;
	private Calendar calendar;
	private  int startMin;
	private  int startHour;
	private  int endMin;
	private  int endHour;
	/**
	 * Set by either picker callback and cleared in goBack, so leaving without an edit sends no
	 * request.
	 */
	private boolean flag_time_change = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before the content view is set, which ViewUtils.inject
		// does from the @ContentView layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		ActivityManageUtils.getInstance(getApplicationContext()).addActivity(this);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setImageResource(R.drawable.back);	
		iv_top_left.setOnClickListener(this);
		tv_start_time.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);

		calendar = Calendar.getInstance();
	}

	@Override
	protected void initData() {
		// Stored minutes and hours fall back to a 22:00 start and an 08:00 end when nothing has
		// been saved yet.
		startMin = SharePrefUtil.getSettingTimeInt(this, Constant.STARTMIN, 0);
		startHour = SharePrefUtil.getSettingTimeInt(this, Constant.STARTHOUR, 22);
		endMin = SharePrefUtil.getSettingTimeInt(this, Constant.ENDMIN, 0);
		endHour = SharePrefUtil.getSettingTimeInt(this, Constant.ENDHOUR, 8);
		setFomatedTime(tv_start_time, startMin, startHour);
		setFomatedTime(tv_end_time, endMin, endHour);
		
	}
	
	/**
	 * 设置提醒时间段
	 * */
	private void setRemindTime() {
		// With no urlManager the change is not sent, though the picked times stay in preferences.
		if(urlManager == null){
			return;
		}
		String url = urlManager.getPushTimeURL();
		// The window is sent as "duration" inside a JSON object, which is itself posted as the
		// single form field "pushTime".
		String timeString = setTimeString();

		JSONObject pushTimeJson = new JSONObject();
		try {
			pushTimeJson.put("notify", "yes");
			pushTimeJson.put("duration", timeString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.d(TAG, "pushTimeJson======" + pushTimeJson.toString());
		Map<String, String> params = new HashMap<String, String>();
		params.put("pushTime", pushTimeJson.toString());

		new HttpHelper(url, BasicResult.class, Observer.ACTION_DISTURB_TIME, this,
				new OutTimeListener() {

					@Override
					public void outTimeHandle(String type) {
						// On timeout the user sees the failure toast and the loading dialog
						// closes; NETWROK_FAILED falls to the handler's default branch, so no
						// label changes.
						dialogUtils.showToast(RemindSettingActivity.this,
								Constant.HttpFailReminder, Toast.LENGTH_LONG);
						dialogUtils.closeLoadingDialog();
						Message msg = new Message();
						msg.what = NETWROK_FAILED;
						handler.sendMessage(msg);
					}
				}).execute(HttpHelper.HTTP_POST,params);
	}
	
	/**
	 * Puts the end time first: start 22:00 and end 08:00 give "080000_220000".
	 */
	private String setTimeString() {
		String startTimeString = setFomatedString(startMin, startHour) ;
		String endTimeString = setFomatedString(endMin, endHour) ;
		return endTimeString + "_" + startTimeString;
	}

	@Override
	public void update(int actionId, Object result, String jsonString) {
		// A null result only closes the loading dialog, and the marker string "exit" triggers a
		// full app exit through Tools.exitApp; any other result is cast to BasicResult for this
		// screen's action.
		if (result == null) {
			dialogUtils.closeLoadingDialog();
		} else if (result.equals("exit")) { // 无法解压缩
			dialogUtils.closeLoadingDialog();
			Logger.d(TAG, "无法解压无法解压=exit==" + jsonString);
			Tools.exitApp(dao, db, this, dialogUtils);
		} else { // 成功获取内容
			if (actionId == Observer.ACTION_DISTURB_TIME) {
				BasicResult bResult = (BasicResult) result;
				// A toast appears only for status "success"; other statuses show nothing.
				if (bResult.getStatus().equals("success")) {
					dialogUtils.showToast(RemindSettingActivity.this, "设置成功", Toast.LENGTH_SHORT);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_start_time:
			showStartTimeDialog();
			break;
		case R.id.tv_end_time:
			showEndTimeDialog();
			break;
		case R.id.iv_top_left:
			goBack();
			break;
		}
	}
	
	private void showEndTimeDialog(){
		// Opens in 24-hour mode, preset to the current end time; the choice is saved to
		// preferences before the label refreshes through the handler.
		TimePickerDialog dialog = new TimePickerDialog(RemindSettingActivity.this, new TimePickerDialog.OnTimeSetListener(){
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute)
			{
				Logger.d(TAG, "TimePickerDialog");
				flag_time_change = true;
				SharePrefUtil.saveSettingTimeInt(RemindSettingActivity.this, Constant.ENDHOUR, hourOfDay); 
				SharePrefUtil.saveSettingTimeInt(RemindSettingActivity.this, Constant.ENDMIN, minute); 
				endHour = hourOfDay;
				endMin = minute;
				Message msg = new Message();
				msg.what = END_TIME;
				handler.sendMessage(msg);
				
			}
			
		},endHour,endMin,true);
		dialog.show();
	}
	
	private void showStartTimeDialog(){
		// Same flow as the end-time dialog, for the start hour and minute.
		TimePickerDialog dialog = new TimePickerDialog(RemindSettingActivity.this, new TimePickerDialog.OnTimeSetListener(){
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute)
			{
				Logger.d(TAG, "TimePickerDialog");
				flag_time_change = true;
				SharePrefUtil.saveSettingTimeInt(RemindSettingActivity.this, Constant.STARTHOUR, hourOfDay); 
				SharePrefUtil.saveSettingTimeInt(RemindSettingActivity.this, Constant.STARTMIN, minute); 
				startHour = hourOfDay;
				startMin = minute;
				Message msg = new Message();
				msg.what = START_TIME;
				handler.sendMessage(msg);
			}
			
		},startHour,startMin,true);
		dialog.show();
	}
	
	
	/**
	 * Zero-pads hour and minute to two digits each, so hour 8 and minute 5 show "08:05"; the four
	 * branches cover every pair of ints.
	 */
	private void setFomatedTime(TextView v, int mMin, int mHour){
		if (mMin >=10 && mHour >= 10) {
			v.setText(mHour + ":" + mMin);
		}else if (mMin< 10 && mHour >= 10) {
			v.setText(mHour + ":" +  "0" + mMin);
		}
		else if (mMin< 10 && mHour < 10) {
			v.setText("0" +mHour + ":" + "0" + mMin);
		}else if (mMin>= 10 && mHour < 10) {
			v.setText("0" +mHour + ":" + mMin);
		}
	}
	
	/**
	 * Builds "HHmm00" with two-digit padding, so 9:30 gives "093000" and 22:00 gives "220000".
	 */
	private String setFomatedString(int mMin, int mHour){
		String fomatString = "";
		if (mMin >=10 && mHour >= 10) {
			fomatString = mHour + "" + mMin + "" + "00";
		}else if (mMin>= 10 && mHour < 10) {
			fomatString = "0" +mHour + "" + mMin + "" + "00";
		}else if (mMin< 10 && mHour >= 10) {
			fomatString = mHour + "" + "0" + mMin + "" + "00";
		}
		else if (mMin< 10 && mHour < 10) {
			fomatString = "0" + mHour + "" + "0" + mMin + "" + "00";
		}
		return fomatString;
	}

	/**
	 * Created during field initialisation on the activity's thread, so handleMessage runs there
	 * and may touch the labels.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_TIME:
				setFomatedTime(tv_start_time, startMin, startHour);
				break;
			case END_TIME:
				setFomatedTime(tv_end_time, endMin, endHour);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void goBack(){
		// The flag is cleared before the request is made, so a second goBack does not send it
		// again.
		if (flag_time_change) {
			flag_time_change = false;
			setRemindTime();
		}

		ActivityManageUtils.getInstance(getApplicationContext())
		.removeActivity(this);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// goBack runs on the back key's down event, and the event is still passed to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}

		return super.onKeyDown(keyCode, event);
	}
}
