/*
 * Offers twelve built-in avatars, "head1" to "head12", in a grid, plus a default option. At most
 * one is chosen at a time. The choice is kept in headIcon: the avatar name, an empty string for
 * the default, or null for no choice. goBack returns it as the "head" extra with RESULT_OK.
 */
package com.jaltalor.ding.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.ding.R;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.model.GridViewInfo;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.DialogUtils;
import com.jaltalor.ding.widget.GeneralGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_head_image)
public class HeadImageActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.gridview)
	GeneralGridView gridView;
	@ViewInject(R.id.iv_top_left)
	ImageView iv_top_left;
	@ViewInject(R.id.default_icon) TextView default_icon;
	@ViewInject(R.id.default_choose) ImageView default_choose;
	/**下表**/
	private static int temPosition = -1;
	private String TAG = "HeadImageActivity";
	private boolean isDefault = false;//是否是默认图片
	
	String title[] = { "head1", "head2", "head3","head4", "head5", "head6","head7" , "head8" ,
			"head9", "head10","head11","head12" };
	private List<GridViewInfo> list = new ArrayList<GridViewInfo>();
	private String headIcon = null;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		ActivityManageUtils.getInstance(getApplicationContext()).addActivity(this);
		initView();
		initData();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a grid cell cancels the default choice and unchecks every other cell.
				isDefault = false;
				default_choose.setVisibility(View.GONE);
				temPosition = position;
				for (int i = 0; i < list.size(); i++) {
					if (i != temPosition) {
						list.get(i).setChoose(false);
					}
				}
				GridViewInfo info = list.get(position);
				boolean isChoose = info.isChoose();
				// The tapped cell is toggled. Tapping position 2 once sets headIcon to "head3";
				// tapping it again unchecks it and sets headIcon to null.
				list.get(position).setChoose(isChoose ? false : true);
				if (!isChoose) {//说明选中
					headIcon = list.get(position).getImageName();
				} else {
					headIcon = null;
				}
				gridView.getAdapter().notifyDataSetChanged();
			}
		});
	}
	@Override
	protected void initData() {
		// A DialogUtils is created only if none was set before this method runs.
		if (dialogUtils == null) {
			dialogUtils = new DialogUtils(this);
		}
		// One grid item is built per name in title, in the same order, so grid position i maps to
		// title[i].
		for (int i = 0;i < title.length;i++) {
			GridViewInfo info = new GridViewInfo();
			info.setImageName(title[i]);
			list.add(info);
		}
		gridView.init(list);
	}

	@Override
	protected void initView() {
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setOnClickListener(this);
		default_icon.setOnClickListener(this);
	}
	public static int getPosition() {
		return temPosition;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_left:
			goBack();
			break;
		case R.id.default_icon:
			setDefaultIcon();
			break;
		}
	}
	/**
	 * All grid cells are unchecked first. The default option is then toggled, and headIcon becomes
	 * the empty string when it is on or null when it is off.
	 */
	private void setDefaultIcon() {
		for (int i = 0;i < list.size(); i++) {
			list.get(i).setChoose(false);
		}
		gridView.getAdapter().notifyDataSetChanged();
		if (isDefault) {
			isDefault = false;
			default_choose.setVisibility(View.GONE);
			headIcon = null;
		} else {
			isDefault = true;
			default_choose.setVisibility(View.VISIBLE);
			headIcon = "";
		}
	}
	private void goBack() {
		ActivityManageUtils.getInstance(getApplicationContext()).removeActivity(this);
		Intent intent = new Intent();
		// The result is set before finish so the calling activity receives the choice, which may
		// be null.
		intent.putExtra("head", headIcon);
		setResult(RESULT_OK, intent);
    	this.finish();
    	overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			temPosition = -1;
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

}
