/*
 * Shows an AlertDialog with a DatePicker and a 24-hour TimePicker, both starting from initDateTime
 * or from now if it does not parse. Every date or time change rebuilds dateTime from both pickers
 * and shows it as the dialog title. Save copies dateTime into the given TextView; Remove writes an
 * empty string. The change callbacks call ad.setTitle, so ad must exist before any of them fires.
 */
package com.jaltalor.ding.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.jaltalor.ding.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 开始时间选择的dialog：日期加24小时制时间，读写格式都是"yyyy年MM月dd日 HH:mm"。
 */
public class DateTimePickDialogUtil implements OnDateChangedListener, OnTimeChangedListener {

	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog ad;
	private String dateTime;
	private String initDateTime;
	private Activity activity;
	/**
	 * The same pattern parses initDateTime and formats the result, so a value written by this
	 * dialog can be reopened by it.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 弹出选择框，标题随选择更新；保存时把时间写进inputDate，移除时清空(发送时空表示现在)。
	 */
	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		Calendar calendar = Calendar.getInstance();
		try {
			// On a parse failure the calendar keeps the current time.
			calendar.setTime(format.parse(initDateTime));
		} catch (ParseException e) {
			// 无法解析时从现在开始
		}
		// Calendar.MONTH is zero-based, as DatePicker expects: March is 2.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		// The listener is set after the hour and minute, so these initial values do not trigger
		// onTimeChanged before ad exists.
		timePicker.setOnTimeChangedListener(this);

		// The title starts as the raw initDateTime and is replaced by the formatted value right
		// after show().
		ad = new AlertDialog.Builder(activity).setTitle(initDateTime)
				.setView(dateTimeLayout)
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// dateTime is always set by the time this runs, because onDateChanged is
						// called right after show().
						inputDate.setText(dateTime);
					}
				}).setNegativeButton("移除", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						inputDate.setText("");
					}
				}).show();
		// Fills dateTime and the title from the pickers. It must come after show() has assigned
		// ad, since onDateChanged calls ad.setTitle.
		onDateChanged(null, 0, 0, 0);
		return ad;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// Ignores the callback arguments and reads both pickers, so date and time changes share
		// one path. Seconds keep their current values, but the pattern leaves them out.
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		dateTime = format.format(calendar.getTime());
		ad.setTitle(dateTime);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Delegates so dateTime and the title always reflect both pickers.
		onDateChanged(null, 0, 0, 0);
	}
}
