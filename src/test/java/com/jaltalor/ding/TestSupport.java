/*
 * Base class of the screen tests. Its runner takes org.apache.http from the test classpath, the
 * task server starts once per test class, and each test begins in touch mode. The helpers reach
 * the server through the app's own HTTP layer and URLManager singleton, so a call made as one user
 * also changes who the app acts as. Every wait idles the main looper so that posted replies get
 * handled. After each test, the HTTP threads finish before the app's statics are cleared.
 */
package com.jaltalor.ding;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jaltalor.ding.activity.TaskHistoryFragment;
import com.jaltalor.ding.activity.TaskWorkingFragment;
import com.jaltalor.ding.application.DingApplication;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalor.ding.db.DBOpenHelper;
import com.jaltalor.ding.db.DatabaseManager;
import com.jaltalor.ding.db.DingDbUtils;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.HttpUtils;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.LoginResult;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.MD5;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the job tests share: the task server, waiting for the app's worker threads, a signed-in user, and
 * clearing the process-wide singletons that the app keeps, which outlive one test's application.
 */
@RunWith(TestSupport.Runner.class)
public abstract class TestSupport {
	/**
	 * Robolectric's runner, with org.apache.http taken from the app's httpclient and not from android-all,
	 * whose few legacy classes of it (its SSLSocketFactory among them) don't fit httpclient's HTTPS.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> c) throws InitializationError {
			super(c);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// doNotAcquirePackage stops the sandbox class loader from loading these classes, so
			// they come from the test classpath instead.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http").build();
		}
	}

	/**
	 * Added to the timestamp so that two numbers requested in the same microsecond still differ.
	 */
	private static int phones = 0;

	@BeforeClass
	public static void startServer() {
		taskserver.TaskServer.start();
	}

	/** A user taps the screen: touch mode, as on a phone. */
	@Before
	public void touchMode() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** A phone number that no other test has used in this run. */
	protected static synchronized String newPhone() {
		// Microseconds plus the counter, cut to eight digits and zero-padded: for example, 1234567
		// gives 13901234567, always eleven digits.
		return "139" + String.format("%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
	}

	/** Runs the main looper until the condition holds; the app's replies come from its own threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 1000 rounds with a 10 ms sleep each, about ten seconds. The final assertTrue
		// checks once more, so a condition met during the last sleep still passes.
		for (int i = 0; i < 1000; i++) {
			// Runs whatever worker threads have posted to the main looper so far.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.call());
	}

	/** Waits until none of the app's HTTP threads is running. */
	protected static void awaitHttp() throws Exception {
		// The prefix match also counts HttpHelper's nested and anonymous classes, such as
		// HttpHelper$1, as running HTTP work.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> java.util.Arrays.stream(t.getStackTrace())
				.anyMatch(e -> e.getClassName().startsWith(HttpHelper.class.getName()))));
	}

	/** The next activity that the app started, waiting for it. */
	protected static Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent from the shadow's queue, so each call returns
		// the next start.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The text of the app's latest toast (its own view), waiting for it; read once. */
	protected static String toast() throws Exception {
		waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
		String text = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
		// Clearing the toasts makes the next call wait for a new toast rather than read this one
		// again.
		ShadowToast.reset();
		return text;
	}

	/** Sends kv as a form to url through the app's HTTP layer (a GET when there is none); the parsed reply. */
	protected static JSONObject call(String url, String... kv) {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		// kv alternates key and value, so its length must be even.
		for (int i = 0; i < kv.length; i += 2) {
			p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		return JSON.parseObject(p.isEmpty() ? HttpUtils.get(url, null) : HttpUtils.post(p, url, null));
	}

	/** A call to the task server as user who, e.g. call(b, URLManager::addFriendURL, "fid", uid). */
	protected static JSONObject call(LoginResult who, Function<URLManager, String> url, String... kv) {
		// The singleton stays set to who after the call, so the app's own requests also go out as
		// who until it is switched again.
		URLManager.updateInstance(who);
		return call(url.apply(URLManager.getInstance(null)), kv);
	}

	/** Registers a user on the server and stores its login as LoginActivity does. */
	protected static LoginResult signIn(String phone, String name) throws Exception {
		call(URLManager.registerURL(), "loginName", phone, "userName", phone, "name", name, "password", MD5.getMD5("abc123"));
		LoginResult login = call(URLManager.loginURL(), "loginName", phone, "password", MD5.getMD5("abc123")).toJavaObject(LoginResult.class);
		DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());
		// Only this login stays in the table, so the last signIn of a test is the stored login.
		// saveBindingId writes the generated id back into login.
		db.deleteAll(LoginResult.class);
		db.saveBindingId(login);
		URLManager.updateInstance(login);
		return login;
	}

	@After
	public void clearSingletons() throws Exception {
		// the app's HTTP threads finish first, so that no reply of this test reaches the next one
		awaitHttp();
		// These statics hold objects tied to the application being torn down; clearing them makes
		// the next test build fresh ones. The DbUtils stub would already replace its instance for
		// a new context, but clearing the field also drops the reference to the old database.
		ReflectionHelpers.setStaticField(DBOpenHelper.class, "dBOpenHelper", null);
		ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
		ReflectionHelpers.setStaticField(URLManager.class, "urlManager", null);
		ReflectionHelpers.setStaticField(DbUtils.class, "instance", null);
		ReflectionHelpers.setStaticField(ActivityManageUtils.class, "activityManageUtils", null);
		ReflectionHelpers.setStaticField(TaskHistoryFragment.class, "notstatus", "-100");
		DingDbUtils.db = null;
		TaskWorkingFragment.isHandle = null;
		DingApplication.am = null;
		DingApplication.dzdNotificationUtils = null;
		DingApplication.dzdPendingIntentList.clear();
		// The fragment's static flags go back to false so that no state carries into the next
		// test.
		TaskWorkingFragment.SEND_TASK = TaskWorkingFragment.TASK_DETAIL_HANDLE = TaskWorkingFragment.NONETWORK = false;
	}
}
