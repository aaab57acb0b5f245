/*
 * StartActivity sends a user who is not signed in to LoginActivity and a signed-in user to
 * MainActivity.
 */
package com.jaltalor.ding;

import static org.junit.Assert.assertEquals;

import com.jaltalor.ding.activity.LoginActivity;
import com.jaltalor.ding.activity.MainActivity;
import com.jaltalor.ding.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends TestSupport {
	@Test
	public void withoutLoginGoesToLogin() throws Exception {
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void withLoginGoesToMain() throws Exception {
		signIn(newPhone(), "启动");
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
