/*
 * Sets the quiet hours on the reminder settings screen through its two time pickers, leaves the
 * screen, and checks the toast, the value the server stored and the times shown on the next visit.
 * The server's value is read by reflection from its static user map.
 */
package com.jaltalor.ding;

import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.jaltalor.ding.activity.RemindSettingActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class QuietHoursTest extends TestSupport {
	@Test
	public void setTimesAndSendOnLeaving() throws Exception {
		String phone = newPhone();
		signIn(phone, "静音");
		RemindSettingActivity screen = Robolectric.buildActivity(RemindSettingActivity.class).setup().get();
		TextView start = screen.findViewById(R.id.tv_start_time), end = screen.findViewById(R.id.tv_end_time);
		// Before anything is chosen, the screen shows 22:00 to 08:00.
		assertEquals("22:00 08:00", start.getText() + " " + end.getText());
		pick(start, 23, 5);
		pick(end, 7, 30);
		waitFor(() -> end.getText().toString().equals("07:30"));
		assertEquals("23:05", start.getText().toString());
		screen.findViewById(R.id.iv_top_left).performClick();
		assertEquals("设置成功", toast());
		// The stored duration puts the end time first and then the start, each as HHmmss: an end
		// of 07:30 and a start of 23:05 give 073000_230500.
		assertEquals("073000_230500", com.alibaba.fastjson.JSON.parseObject(pushTime(phone)).getString("duration"));
		// the next visit opens on the times chosen
		screen = Robolectric.buildActivity(RemindSettingActivity.class).setup().get();
		assertEquals("23:05", ((TextView) screen.findViewById(R.id.tv_start_time)).getText().toString());
	}

	private static void pick(TextView field, int hour, int minute) {
		field.performClick();
		// Tapping the field opens a TimePickerDialog; the positive button applies the time set
		// here.
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** What the task server keeps as this user's quiet hours (its state lives in the system class loader). */
	private static String pushTime(String phone) throws Exception {
		// The class is loaded through the system class loader so that the static users map read
		// here is the one the server writes.
		Class<?> server = Class.forName("taskserver.TaskServer", true, ClassLoader.getSystemClassLoader());
		java.lang.reflect.Field users = server.getDeclaredField("users");
		users.setAccessible(true);
		for (Object u : ((Map<?, ?>) users.get(null)).values()) {
			java.lang.reflect.Field login = u.getClass().getDeclaredField("loginName"), push = u.getClass().getDeclaredField("pushTime");
			login.setAccessible(true);
			push.setAccessible(true);
			if (phone.equals(login.get(u))) {
				return (String) push.get(u);
			}
		}
		// Returns null when no user has that login name.
		return null;
	}
}
