/*
 * Formats one timestamp with a date pattern and a time pattern for use in templates. If the
 * millisecond text cannot be parsed or a pattern is rejected, the constructor catches the error
 * and leaves date null, and every method then returns "unavailable".
 */
package com.valtanor.bgallery.html;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VelocityDate {
	private Date date;
	private SimpleDateFormat sdfDate;
	private SimpleDateFormat sdfTime;

	public VelocityDate(long millis, String dateFormat, String timeFormat) {
		try {
			date = new Date(millis);
			sdfDate = new SimpleDateFormat(dateFormat);
			sdfTime = new SimpleDateFormat(timeFormat);
		}
		catch (Exception e) {
			date = null;
		}
	}

	public VelocityDate(String millis, String dateFormat, String timeFormat) {
		try {
			date = new Date(Long.parseLong(millis));
			sdfDate = new SimpleDateFormat(dateFormat);
			sdfTime = new SimpleDateFormat(timeFormat);
		}
		catch (Exception e) {
			date = null;
		}
	}

	@Override
	public String toString() {
		if (date == null) return "unavailable";
		// The date part and the time part are joined with a single space.
		return sdfDate.format(date) + " " + sdfTime.format(date);
	}

	public String format(String format) {
		if (date == null) return "unavailable";
		// Builds a fresh formatter for each call; an invalid pattern passed here is not caught.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	public String getTime() {
		if (date == null) return "unavailable";
		return sdfTime.format(date);
	}

	public String getDate() {
		if (date == null) return "unavailable";
		return sdfDate.format(date);
	}
}
