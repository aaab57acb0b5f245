/*
 * Base fragment that, on creation, builds database and dialog helpers from its activity and copies
 * the first stored login record's user fields into protected fields. It follows BaseActivity, but
 * has no URL manager and no view helpers.
 */
package com.jaltalor.ding.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltalor.ding.db.DingDbUtils;
import com.jaltalor.ding.model.LoginResult;
import com.jaltalor.ding.utils.DialogUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class BaseFragment extends Fragment {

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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);

	}

	/**
	 * Relies on getActivity() returning the attached activity, which is the case during onCreate.
	 * If there is no login row or a DbException occurs, the user fields stay null.
	 */
	private void init() {
		dao = new DingDbUtils(getActivity());
		db = DbUtils.create(getActivity());
		dialogUtils = new DialogUtils(getActivity());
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
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
