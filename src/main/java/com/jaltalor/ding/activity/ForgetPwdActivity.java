/*
 * Resets a forgotten password in two steps: request an SMS code for a phone number, then submit
 * the number, the code and a new password. Each step checks its inputs locally first, shows a
 * loading dialog, disables its button and sends a POST whose reply comes back to update under its
 * own action id. The timeout handlers and update close the dialog and enable the buttons again so
 * the user can retry. A successful reset opens LoginActivity and finishes this screen.
 */
package com.jaltalor.ding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.BasicResult;
import com.jaltalor.ding.utils.AccountCheckUtils;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.DeviceInfo;
import com.jaltalor.ding.utils.DialogUtils;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.MD5;
import com.jaltalor.ding.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

@ContentView(R.layout.activity_forgetpwd)
public class ForgetPwdActivity extends BaseActivity implements Observer,View.OnClickListener
{
	@ViewInject(R.id.et_phone) EditText et_phone;
	@ViewInject(R.id.et_code) EditText et_code;
	@ViewInject(R.id.et_password) EditText et_password;
	@ViewInject(R.id.iv_top_left) ImageView iv_top_left;
	@ViewInject(R.id.ll_confirm) LinearLayout ll_confirm;
	@ViewInject(R.id.ll_code) LinearLayout ll_code;
	@ViewInject(R.id.tv_getcode) TextView tv_getcode;
	private String TAG = "ForgetPwdActivity";
	/**
	 * Filled from the input fields on each click, so they always hold the values of the latest
	 * attempt.
	 */
	private String phoneNum,authCode,newPwd;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		ActivityManageUtils.getInstance(getApplicationContext()).addActivity(this);
		initView();
		initData();
	}

	@Override
	protected void initData()
	{
		
	}
	@Override
	protected void initView()
	{
		if(dialogUtils==null)
		{
			dialogUtils = new DialogUtils(this);
		}
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setOnClickListener(this);
		ll_confirm.setOnClickListener(this);
		iv_top_left.setOnClickListener(this);
		ll_code.setOnClickListener(this);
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
		case R.id.ll_code://获取验证码
			getAuthCode();
			break;
		case R.id.ll_confirm://确认修改
			changePwd();
			break;
		case R.id.iv_top_left:
			goBack();
			break;
		}
	}
	/**获取验证码*/
	private void getAuthCode()
	{
		String url = URLManager.getAuthCode();
		phoneNum = et_phone.getText().toString().trim();
		// The number is trimmed first; an empty number and a badly formed one get different
		// messages.
		if(phoneNum.equals(""))
		{
			dialogUtils.showToast(ForgetPwdActivity.this, "手机号码不能为空", Toast.LENGTH_LONG);
		}else if(!AccountCheckUtils.phoneNumberCheck(phoneNum))
		{
			dialogUtils.showToast(ForgetPwdActivity.this, "您输入的手机号码格式不正确", Toast.LENGTH_LONG);
		}else
		{
			dialogUtils.openLoadingDialog();
			new DeviceInfo(this);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("tel", phoneNum);
			params.put("ip", DeviceInfo.getIp());
			// Stops repeat code requests; update or the timeout handler enables the button again.
			setViewEnable(ll_code,false);
			new HttpHelper<BasicResult>(url, BasicResult.class, Observer.ACTION_GET_AUTHCODE, this, new OutTimeListener()
			{

				@Override
				public void outTimeHandle(String type)
				{
					dialogUtils.showToast(ForgetPwdActivity.this, Constant.HttpFailReminder, Toast.LENGTH_LONG);
					dialogUtils.closeLoadingDialog();
					ll_code.setEnabled(true);
				}
			}).execute(HttpHelper.HTTP_POST, params);
		}
	}
	protected void changePwd()
	{
		phoneNum = et_phone.getText().toString().trim();
		authCode = et_code.getText().toString().trim();
		newPwd = et_password.getText().toString().trim();
		
		// Checks run in order and stop at the first failure, so only one message is shown per
		// attempt.
		if(TextUtils.isEmpty(phoneNum))
		{
			dialogUtils.showToast(ForgetPwdActivity.this, "手机号码不能为空", Toast.LENGTH_LONG);
		}else if(!AccountCheckUtils.phoneNumberCheck(phoneNum))
		{
			dialogUtils.showToast(ForgetPwdActivity.this, "您输入的手机号码格式不正确", Toast.LENGTH_LONG);
		}else if(TextUtils.isEmpty(authCode))
		{
			dialogUtils.showToast(ForgetPwdActivity.this, "验证码不能为空", Toast.LENGTH_LONG);
		}else if(TextUtils.isEmpty(newPwd))
		{
			dialogUtils.showToast(ForgetPwdActivity.this, "密码不能为空", Toast.LENGTH_LONG);
		}else if(!AccountCheckUtils.passwordLenght(newPwd))
		{
			dialogUtils.showToast(ForgetPwdActivity.this, "密码格式不正确", Toast.LENGTH_LONG);
		}else
		{
			String url = URLManager.forgetPwdURL();
			dialogUtils.openLoadingDialog();
			new DeviceInfo(this);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("tel", phoneNum);
			params.put("msgcode", authCode);
			// The new password is sent only as its MD5 hash; the plain text never goes into the
			// request.
			params.put("newpwd", MD5.getMD5(newPwd));
			params.put("ip", DeviceInfo.getIp());
			// Confirm stays disabled until a failure reply or a timeout, so one reset request is
			// in flight at a time.
			setViewEnable(ll_confirm,false);
			new HttpHelper<BasicResult>(url, BasicResult.class, Observer.ACTION_FORGET_PWD, this, new OutTimeListener()
			{

				@Override
				public void outTimeHandle(String type)
				{
					dialogUtils.showToast(ForgetPwdActivity.this, Constant.HttpFailReminder, Toast.LENGTH_LONG);
					dialogUtils.closeLoadingDialog();
					setViewEnable(ll_confirm,true);
				}
			}).execute(HttpHelper.HTTP_POST, params);
		}
	}

	@Override
	public void update(int actionId, Object result, String jsonString)
	{
		// The loading dialog is closed for every reply, including the exit case.
		dialogUtils.closeLoadingDialog();
		if(result!=null)
		{
			if (result.equals("exit"))
			{
				Logger.d(TAG, "无法解压无法解压=exit==" + jsonString);
				Tools.exitApp(dao, db, ForgetPwdActivity.this, dialogUtils);
			}else if(actionId==Observer.ACTION_FORGET_PWD)
			{
				BasicResult bResult = (BasicResult) result;
				Logger.d(TAG, "message======="+bResult.getMessage());
				// Success here is judged by the status field, and the server's own message is
				// shown either way.
				if(bResult.getStatus().equals("success"))
				{
					dialogUtils.showToast(ForgetPwdActivity.this, bResult.getMessage(), Toast.LENGTH_LONG);
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					this.finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				}else
				{
					// On failure confirm is enabled again so the user can correct the code or
					// password and resubmit.
					setViewEnable(ll_confirm,true);
					dialogUtils.showToast(ForgetPwdActivity.this, bResult.getMessage(), Toast.LENGTH_LONG);
				}
			}else if(actionId==Observer.ACTION_GET_AUTHCODE)
			{
				BasicResult bResult = (BasicResult) result;
				// After a successful send the label changes to "get again"; the button is enabled
				// again whether or not the send succeeded.
				if(bResult.getStatus().equals("success"))
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							dialogUtils.closeLoadingDialog();
							setViewEnable(ll_code, true);
							tv_getcode.setText("重新获取");
						}
					});
				}
				setViewEnable(ll_code,true);
				dialogUtils.showToast(ForgetPwdActivity.this, bResult.getMessage(), Toast.LENGTH_LONG);
			}
		}
	}
	/**回退公用方法 */
	private void goBack()
	{
		ActivityManageUtils.getInstance(getApplicationContext()).removeActivity(this);
		this.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	// 物理按键监听
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Posts the change to the UI thread so network callbacks can call it. This two-argument form
	 * is used for the LinearLayout buttons on this screen.
	 */
	public void setViewEnable(final LinearLayout ll, final boolean flag)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				ll.setEnabled(flag);
			}
		});
	}
}
