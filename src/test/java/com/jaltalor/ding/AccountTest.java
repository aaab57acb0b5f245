/*
 * Exercises the account screens under Robolectric by driving real activities through their
 * buttons. Each test types into fields with fill, then either reads the toast a button shows with
 * check or the activity the app opens next with click. Whether a login was kept or cleared is read
 * from the LoginResult row in the app's database. The checks tests run tables of field values, one
 * row per validation rule, in order on one activity, each row ending in the exact toast text
 * expected.
 */
package com.jaltalor.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltalor.ding.activity.ForgetPwdActivity;
import com.jaltalor.ding.activity.LoginActivity;
import com.jaltalor.ding.activity.MainActivity;
import com.jaltalor.ding.activity.ModifyPwdActivity;
import com.jaltalor.ding.activity.MyInfomationActivity;
import com.jaltalor.ding.activity.RegisterActivity;
import com.jaltalor.ding.activity.SettingActivity;
import com.jaltalor.ding.application.DingApplication;
import com.jaltalor.ding.http.HttpUtils;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.LoginResult;
import com.jaltalor.ding.utils.MD5;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends TestSupport {
	@Test
	public void logInWithAccountId() throws Exception {
		// The uid returned by signIn serves as the account instead of the phone; clearing the
		// stored login first lets the later check see that this login wrote it.
		String uid = signIn(newPhone(), "登录").getUid();
		clearStoredLogin();
		Activity login = start(LoginActivity.class, null);
		// abc123 is the password these tests use with accounts from signIn.
		fill(login, R.id.login_num, uid, R.id.login_password, "abc123");
		assertEquals(MainActivity.class.getName(), click(login, R.id.login_btn));
		assertEquals(uid, stored().getUid());
		// A fresh login screen must prefill the account field with the uid just used.
		assertEquals(uid, text(start(LoginActivity.class, null), R.id.login_num));
	}

	@Test
	public void logInChecks() throws Exception {
		String phone = newPhone();
		signIn(phone, "检查");
		Activity login = start(LoginActivity.class, null);
		// Rows are account, password, expected toast; only the last row is well formed, so its
		// toast comes from the wrong password alone.
		String[][] cases = { { "", "abc123", "请输入账号" }, { "1234", "abc123", "账号格式不正确" }, { phone, "", "请输入密码" },
				{ phone, "abc", "密码格式不正确" }, { phone, "wrong123", "密码错误" } };
		for (String[] c : cases) {
			fill(login, R.id.login_num, c[0], R.id.login_password, c[1]);
			check(login, R.id.login_btn, c[2]);
		}
	}

	@Test
	public void register() throws Exception {
		String phone = newPhone();
		Activity reg = start(RegisterActivity.class, new Intent().putExtra("from", "login"));
		fill(reg, R.id.register_phone, phone, R.id.register_password, "abc123", R.id.register_confirm_password, "abc123",
				R.id.register_name, "新人");
		reg.findViewById(R.id.tv_register_lisence).performClick();
		// The agreement link opens a dialog whose message must be the protocol string.
		AlertDialog lisence = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(reg.getString(R.string.protocol), shadowOf(lisence).getMessage().toString());
		lisence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the positive button has closed the dialog before ticking the box.
		waitFor(() -> !lisence.isShowing());
		((CheckBox) reg.findViewById(R.id.cb_register_read_lisence)).setChecked(true);
		assertEquals(MainActivity.class.getName(), click(reg, R.id.register_btn));
		// Registration stores the new login, with the nickname and the phone as login name.
		assertEquals("新人", stored().getNickName());
		assertEquals(phone, stored().getLoginName());
	}

	@Test
	public void registerChecks() throws Exception {
		String phone = newPhone();
		Activity reg = start(RegisterActivity.class, new Intent().putExtra("from", "login"));
		// Rows are phone, password, confirmation, nickname, expected toast; each breaks one rule
		// while the fields before it are valid.
		String[][] cases = { { "", "abc123", "abc123", "新人", "请输入手机号码" }, { "12345", "abc123", "abc123", "新人", "手机号码格式不正确" },
				{ phone, "", "", "新人", "请输入密码" }, { phone, "ab_123", "ab_123", "新人", "密码格式不正确" },
				{ phone, "abc123", "abc124", "新人", "密码输入不一致" }, { phone, "abc123", "abc123", "", "请输入昵称" },
				{ phone, "abc123", "abc123", "新", "昵称格式不正确" } };
		for (String[] c : cases) {
			fill(reg, R.id.register_phone, c[0], R.id.register_password, c[1], R.id.register_confirm_password, c[2],
					R.id.register_name, c[3]);
			check(reg, R.id.register_btn, c[4]);
		}
		// The last row left a one-character nickname, so it is reset; performClick toggles the
		// box, and the expected toast shows it ends unchecked.
		fill(reg, R.id.register_name, "新人");
		reg.findViewById(R.id.cb_register_read_lisence).performClick();
		check(reg, R.id.register_btn, "必须接受盯着点用户协议才能注册");
	}

	@Test
	public void forgotPassword() throws Exception {
		String phone = newPhone();
		signIn(phone, "忘记");
		clearStoredLogin();
		Activity forget = start(ForgetPwdActivity.class, null);
		fill(forget, R.id.et_phone, phone);
		forget.findViewById(R.id.ll_code).performClick();
		// The code button's label changing marks the request as done; the code is then read from
		// taskserver.TaskServer for this phone.
		waitFor(() -> "重新获取".equals(text(forget, R.id.tv_getcode)));
		fill(forget, R.id.et_code, taskserver.TaskServer.smsCode(phone), R.id.et_password, "new456");
		// Confirming returns to login, and logging in with new456 shows the password was changed.
		assertEquals(LoginActivity.class.getName(), click(forget, R.id.ll_confirm));
		logIn(phone, "new456");
	}

	@Test
	public void forgotPasswordChecks() throws Exception {
		Activity forget = start(ForgetPwdActivity.class, null);
		// Each row calls newPhone again; the last row is well formed, so only the code is
		// rejected.
		String[][] cases = { { "", "", "", "手机号码不能为空" }, { "12345", "", "", "您输入的手机号码格式不正确" },
				{ newPhone(), "", "", "验证码不能为空" }, { newPhone(), "123456", "", "密码不能为空" },
				{ newPhone(), "123456", "abc", "密码格式不正确" }, { newPhone(), "123456", "abc123", "验证码错误" } };
		for (String[] c : cases) {
			fill(forget, R.id.et_phone, c[0], R.id.et_code, c[1], R.id.et_password, c[2]);
			check(forget, R.id.ll_confirm, c[3]);
		}
		// The get-code button applies the same phone checks as confirm.
		fill(forget, R.id.et_phone, "");
		check(forget, R.id.ll_code, "手机号码不能为空");
		fill(forget, R.id.et_phone, "12345");
		check(forget, R.id.ll_code, "您输入的手机号码格式不正确");
	}

	@Test
	public void changePassword() throws Exception {
		String phone = newPhone();
		signIn(phone, "改密");
		Activity info = start(MyInfomationActivity.class, null);
		info.findViewById(R.id.rl_password).performClick();
		// The intent from the info screen is passed on, so ModifyPwdActivity starts with whatever
		// extras it carries.
		Intent next = nextStarted();
		assertEquals(ModifyPwdActivity.class.getName(), next.getComponent().getClassName());
		Activity modify = start(ModifyPwdActivity.class, next);
		fill(modify, R.id.et_old_password, "abc123", R.id.et_new_password, "new789", R.id.et_confirm_password, "new789");
		assertEquals(LoginActivity.class.getName(), click(modify, R.id.ll_confirm));
		// Changing the password also removes the stored login.
		assertNull(stored());
		logIn(phone, "new789");
	}

	@Test
	public void changePasswordChecks() throws Exception {
		signIn(newPhone(), "改密");
		Activity modify = start(ModifyPwdActivity.class, null);
		// Rows are old, new, confirmation, expected toast; the last row differs only in the old
		// password.
		String[][] cases = { { "", "new789", "new789", "原始密码不能为空" }, { "abc123", "", "", "新密码不能为空" },
				{ "abc123", "new_789", "new_789", "您输入的密码格式不正确" }, { "abc123", "new789", "new788", "新密码与确认密码不能一致" },
				{ "abc124", "new789", "new789", "原密码错误" } };
		for (String[] c : cases) {
			fill(modify, R.id.et_old_password, c[0], R.id.et_new_password, c[1], R.id.et_confirm_password, c[2]);
			check(modify, R.id.ll_confirm, c[3]);
		}
	}

	@Test
	public void logOut() throws Exception {
		LoginResult me = signIn(newPhone(), "注销");
		Activity setting = start(SettingActivity.class, null);
		setting.findViewById(R.id.rl_logout).performClick();
		// Accepts the confirm dialog shown by the logout row.
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_confirm).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(stored());
		// The old session's token call must come to answer exit; it is polled, not checked once.
		waitFor(() -> "exit".equals(deviceToken(me)));
	}

	@Test
	public void sessionTakenOver() throws Exception {
		String phone = newPhone();
		LoginResult me = signIn(phone, "被挤");
		// A task for oneself gives MainActivity an alarm to schedule.
		call(me, URLManager::addTaskURL, "content", "喝水", "begintime", "2099-01-01 09:00", "notifyCron", "0",
				"receiver", me.getUid(), "ring", "");
		start(MainActivity.class, null);
		waitFor(() -> !shadowOf(DingApplication.am).getScheduledAlarms().isEmpty());
		awaitHttp();
		DingApplication.dzdPendingIntentList.clear(); // 应用重启：闹钟还在，内存里的记录没了
		// Logging in again straight over HTTP, as another phone would, replaces the session held
		// by me.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("loginName", phone));
		p.add(new BasicNameValuePair("password", MD5.getMD5("abc123")));
		HttpUtils.post(p, URLManager.loginURL(), null);
		assertEquals("exit", deviceToken(me));
		// Reopening the main screen notices the replaced session: it warns, opens login, drops the
		// stored login and cancels every alarm, even with the in-memory list emptied.
		start(MainActivity.class, null);
		assertEquals("您的账号已在其他地方登陆，请重新登录", toast());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(stored());
		assertTrue(shadowOf(DingApplication.am).getScheduledAlarms().isEmpty());
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		signIn(newPhone(), "离开");
		Activity main = start(MainActivity.class, null);
		// The first back press only warns and keeps the screen; the second finishes it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		assertTrue(!main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	private void logIn(String account, String password) throws Exception {
		Activity login = start(LoginActivity.class, null);
		fill(login, R.id.login_num, account, R.id.login_password, password);
		assertEquals(MainActivity.class.getName(), click(login, R.id.login_btn));
	}

	private static String deviceToken(LoginResult me) {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("deviceToken", "x"));
		// Posts a device token under the given session and returns the server's raw reply,
		// compared against exit.
		return HttpUtils.post(p, new URLManager(me.getUid(), me.getToken()).getSendDeviceTokenURL(), null);
	}

	private static Activity start(Class<? extends Activity> c, Intent intent) {
		// setup moves the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static void fill(Activity a, Object... idText) {
		// Arguments alternate view id and text, each id an Integer and each text a String.
		for (int i = 0; i < idText.length; i += 2) {
			((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		}
	}

	private static void check(Activity a, int button, String toast) throws Exception {
		// Clears toasts from earlier rows so only this click's toast is compared.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		assertEquals(toast, toast());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks and returns the class name of the screen that the app opens next. */
	private static String click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return nextStarted().getComponent().getClassName();
	}

	private static LoginResult stored() throws Exception {
		// Returns the first LoginResult row, or null once the login is removed.
		return DbUtils.create(RuntimeEnvironment.getApplication()).findFirst(LoginResult.class);
	}

	private static void clearStoredLogin() throws Exception {
		DbUtils.create(RuntimeEnvironment.getApplication()).deleteAll(LoginResult.class);
	}
}
