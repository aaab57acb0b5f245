/*
 * Checks the settings screen's version row, red dot, update dialog and download, the About screen,
 * and the replies given when the installed version is already the latest or the device is offline.
 * open() first makes the main screen fetch the server's latest version into
 * Constant.newVersionCode, so the settings screen always compares against a value that is known to
 * be loaded.
 */
package com.jaltalor.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltalor.ding.activity.AboutActivity;
import com.jaltalor.ding.activity.MainActivity;
import com.jaltalor.ding.activity.SettingActivity;
import com.jaltalor.ding.constant.Constant;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingTest extends TestSupport {
	@Test
	public void versionUpdateAndAbout() throws Exception {
		SettingActivity screen = open();
		assertEquals("1.0", text(screen.findViewById(R.id.tv_num)));
		// The dot shows because the installed version code is below the server's 2.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.v_red_hot).getVisibility());

		screen.findViewById(R.id.rl_update).performClick();
		// Tapping the update row hides the dot before the dialog opens.
		assertEquals(View.GONE, screen.findViewById(R.id.v_red_hot).getVisibility());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("版本更新", text(d.findViewById(R.id.dialog_title)));
		assertEquals("1.新增消息记录\n2.修复若干问题", text(d.findViewById(R.id.dialog_des)));
		d.findViewById(R.id.tv_dialog_confirm).performClick();
		// the whole file arrives, and the app's signature check refuses the unsigned archive the server holds
		assertEquals("下载失败了", toast());
		// The progress text and the bar both reach 100 even though the download is then refused.
		assertEquals("下载进度:100%", text(d.findViewById(R.id.dialog_des)));
		assertEquals(100, ((ProgressBar) d.findViewById(R.id.pb_update)).getProgress());
		// The refused archive is not left in external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "dingzhedian.apk").exists());

		screen.findViewById(R.id.rl_about).performClick();
		Intent about = nextStarted();
		AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("版本 1.0", text(aboutScreen.findViewById(R.id.tv_num)));
	}

	/** Installed as the server's latest (2): no dot, and checking says so, as for a version without a code; offline it says that first. */
	@Test
	public void sameVersionIsLatest() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The installed version code is set to the server's latest, 2, before any screen is built.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		SettingActivity screen = open();
		assertEquals(View.GONE, screen.findViewById(R.id.v_red_hot).getVisibility());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the update check stops at the offline toast; the saved info is
		// put back right after.
		shadowOf(cm).setActiveNetworkInfo(null);
		screen.findViewById(R.id.rl_update).performClick();
		assertEquals("网络已断开，请检查网络", toast());
		shadowOf(cm).setActiveNetworkInfo(online);
		screen.findViewById(R.id.rl_update).performClick();
		assertEquals("已是最新版本", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_remind)));
		Constant.newVersionCode = ""; // a version reply without a code
		screen.findViewById(R.id.rl_update).performClick();
		assertEquals("已是最新版本", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_remind)));
	}

	/** Signs in, starts the main screen, which asks the server for its latest version, then opens settings. */
	private static SettingActivity open() throws Exception {
		signIn(newPhone(), "设置");
		// Clearing the value first means the wait below ends only when the main screen has stored
		// a fresh reply.
		Constant.newVersionCode = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> Constant.newVersionCode != null);
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
