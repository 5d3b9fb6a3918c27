/*
 * Opens a date picker that starts at today and writes the chosen date into an EditText as
 * year-MM-dd. The target field is kept in the static currentView, and the listener reads it when a
 * date is set, so the text goes to the field from the latest show call. dateToSeconds and
 * getCurrentTime both return whole seconds since the epoch.
 */
package com.torraria.jiandong.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.frame.util.ParamUtil;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/***
 * 时间选择对话框工具类
 */
@SuppressLint("NewApi")
public class DatePickerDialogUtil {

	/**
	 * Shared by every show call; each call replaces it.
	 */
	public static EditText currentView = null;

	public static void show(Activity context, EditText view) {
		currentView = view;
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picker's months run from 0, so 1 is added. Months and days below 10 get a
				// leading zero: monthOfYear 2 becomes "03" and day 5 becomes "05".
				int month = monthOfYear + 1;
				String mm = "";
				if (month > 9) {
					mm = month + "";
				} else {
					mm = "0" + month;
				}
				String dd = "";
				if (dayOfMonth > 9) {
					dd = dayOfMonth + "";
				} else {
					dd = "0" + dayOfMonth;
				}
				currentView.setText(year + "-" + mm + "-" + dd);
			}
		};
		// Calendar.MONTH is also 0-based, which is what the dialog constructor expects.
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(context, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		DatePicker datePicker = dialog.getDatePicker();
		// dateToSeconds gives seconds; the picker takes milliseconds.
		datePicker.setMinDate(dateToSeconds("1970-01-01") * 1000);
		dialog.show();
	}

	/**
	 * Parses the text as yyyy-MM-dd in the device's default time zone and divides the milliseconds
	 * by 1000. An empty string after ParamUtil.parseString, or text that fails to parse, returns
	 * 0.
	 */
	public static long dateToSeconds(String time) {
		long timeStemp = 0;
		time = ParamUtil.parseString(time);
		if (!time.equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date data = null;
			try {
				data = sdf.parse(time);
				timeStemp = data.getTime() / 1000;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return timeStemp;
	}

	public static long getCurrentTime() {
		long timeStemp = 0;
		try {
			// Seconds since the epoch, same unit as dateToSeconds.
			timeStemp = System.currentTimeMillis() / 1000;
		} catch (Exception e) {
		}
		return timeStemp;
	}

}
