/*
 * Stand-in for xUtils 2's ViewUtils (com.lidroid.xutils): inject(Activity) sets the @ContentView layout,
 * then both forms fill the handler's own @ViewInject fields with findViewById (a missing view leaves
 * the field null).
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	public static void inject(Activity activity) {
		ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
		if (contentView != null) {
			activity.setContentView(contentView.value());
		}
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(Object handler, View view) {
		for (Field field : handler.getClass().getDeclaredFields()) {
			ViewInject viewInject = field.getAnnotation(ViewInject.class);
			View found = viewInject == null ? null : view.findViewById(viewInject.value());
			if (found != null) {
				try {
					field.setAccessible(true);
					field.set(handler, found);
				} catch (Exception e) {
					Log.e("ViewUtils", "inject " + field.getName(), e);
				}
			}
		}
	}
}
