/*
 * Abstract base for activities. On creation it builds database and dialog helpers and loads the
 * first stored login record, copying its user fields into protected fields for subclasses. It also
 * offers helpers that change view state through runOnUiThread, so background threads can call
 * them.
 */
package com.jaltalor.ding.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jaltalor.ding.db.DingDbUtils;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.LoginResult;
import com.jaltalor.ding.utils.DialogUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public abstract class BaseActivity extends Activity {

	private String TAG = "BaseActivity";
	// 定义url类
	protected URLManager urlManager = null;
	protected DingDbUtils dao = null;
	protected LoginResult loginResult = null;
	protected DbUtils db;
	protected DialogUtils dialogUtils;
	protected String uid;
	protected String token;
	protected String image;
	protected String name;
	protected String loginName;
	protected String tel;
	protected View contentView;
	protected View loadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * If there is no login row, or a DbException is caught and printed, loginResult, the user
	 * fields and urlManager all stay null, so subclasses must check them before use.
	 */
	private void init() {
		dao = new DingDbUtils(this);
		db = DbUtils.create(this);
		dialogUtils = new DialogUtils(this);
		try {
			// 获取用户表
			loginResult = db.findFirst(LoginResult.class);
			if (null != loginResult) {
				uid = loginResult.getUid();
				token = loginResult.getToken();
				image = loginResult.getImage();
				name = loginResult.getNickName();
				loginName = loginResult.getLoginName();
				tel = loginResult.getTel();
				urlManager = URLManager.getInstance(this);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * These are only declared here; nothing in this class calls them, so each subclass decides
	 * when to run its view and data setup.
	 */
	protected abstract void initView();

	protected  abstract void initData();

	/**
	 * Posts a task to the UI thread that enables or disables the view and sets its background to
	 * the given drawable resource id.
	 */
	protected void setViewEnable(final View btn, final boolean flag,
			final int id) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				btn.setEnabled(flag);
				btn.setBackgroundResource(id);
			}
		});
	}

	/**
	 * A null view is ignored. Otherwise the visibility change is posted to the UI thread, so the
	 * view updates after this method returns.
	 */
	protected void showLoadingView(final View loadingView) {
		if(loadingView != null){
			this.runOnUiThread(new Runnable() {
				public void run() {
					loadingView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	protected void dismissLoadingView(final View loadingView) {
		if(loadingView != null){
			this.runOnUiThread(new Runnable() {
				public void run() {
					loadingView.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Unlike the loading helpers, these two set visibility directly, so they must be called on the
	 * UI thread with a non-null view.
	 */
	protected void showNoMessage(View tv_no_message){
		tv_no_message.setVisibility(View.VISIBLE);
	}
	
	protected void closeNoMessage(View tv_no_message){
		tv_no_message.setVisibility(View.GONE);
	}
}
