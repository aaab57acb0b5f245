/*
 * Each launch builds StartActivity from a launcher intent, takes the activity it started and
 * builds that one too. The view tree of the screen reached is then printed as a flat list: each
 * visible TextView with its text, or its hint in parentheses when empty, and each ViewPager with
 * its page count.
 */
package com.jaltalor.ding;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltalor.ding.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as its launcher would, under Robolectric, against the task server stand-in: once with no
 * stored login, then once after a login. Prints the screen reached and what it shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends TestSupport {
	@Test
	public void start() throws Exception {
		show(launch());
		signIn(newPhone(), "新用户");
		show(launch());
	}

	private static Activity launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Robolectric.buildActivity(StartActivity.class, launcher).setup();
		Intent next = nextStarted();
		// The screen is found by name from the started intent, so either branch of StartActivity
		// is followed.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
	}

	private static void show(Activity screen) throws Exception {
		waitFor(() -> true);
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "  ");
	}

	private static void print(View v, String indent) {
		// A hidden view is skipped together with everything inside it.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof ViewPager) {
			System.out.println(indent + "pages: " + ((ViewPager) v).getAdapter().getCount());
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			System.out.println(indent + t.getClass().getSimpleName() + ": " + (t.length() > 0 ? t.getText() : "(" + t.getHint() + ")"));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Children are printed with the same indent, so the output stays flat.
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
