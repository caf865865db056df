/*
 * Static helpers that turn a millisecond count or a string of epoch seconds into display text:
 * durations, clock times shown relative to today, and "ago" labels. String inputs are read as
 * seconds and become milliseconds by appending "000" before parsing. Most string methods fall back
 * to the current time when parsing fails, so a null input ("null000") or junk input is shown as
 * now. The day comparisons use the deprecated Date getters, which read the device's default time
 * zone. Each call builds its own SimpleDateFormat, so the only shared state is the constant unit
 * fields.
 */
package com.dravitix.player.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtils {

	/**
	 * 3,600,000 ms; int is enough because the largest product used, oneHour * 6 = 21,600,000,
	 * fits.
	 */
	private static int oneHour = 1000 * 60 * 60;
	private static int oneMin = 1000 * 60;

	/**
	 * Long unit divisors used by getSendTime: second, minute, hour and day in milliseconds.
	 */
	private static long millSecond = 1000;
	private static long minute = millSecond * 60;
	private static long hour = minute  * 60;
	private static long day = hour  * 24;
	
	/**
	 * 将毫秒数格式化为时长字符串（mm:ss 或 HH:mm:ss）
	 */
	public static String getTime(long mSeconds) {
		String time = "00:00";
		// Only durations strictly between 0 and 6 hours are formatted; zero, negative or longer
		// values return "00:00". Example: 3,725,000 ms gives hour 1, min 2, second 5, so
		// "01:02:05"; 65,000 ms gives "01:05".
		if (mSeconds > 0 && mSeconds < oneHour * 6) {
			StringBuffer result = new StringBuffer();
			// This local hour hides the static hour field inside this method.
			long hour = mSeconds / oneHour;
			long min = (mSeconds - oneHour * hour) / oneMin;
			// Milliseconds below a whole second are dropped by the integer division.
			long second = (mSeconds - (oneHour * hour + oneMin * min)) / 1000;
			// The hour part is written only when it is nonzero, so anything under an hour prints
			// as mm:ss.
			if (hour > 0) {
				if (hour < 10) {
					result.append("0" + hour);
				} else {
					result.append(hour);
				}
				result.append(":");
			}
			if (min < 10) {
				result.append("0" + min);
			} else {
				result.append(min);
			}
			result.append(":");
			if (second < 10) {
				result.append("0" + second);
			} else {
				result.append(second);
			}
			time = result.toString();
		}
		return time;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null or non-numeric input; zero or
	 * negative seconds give "0". Minutes and seconds are not zero-padded, only hours are.
	 */
	public static String getSecond(String time) {
		String result = "0";
		int second = Integer.parseInt(time);
		if (second > 0) {
			StringBuffer result2 = new StringBuffer();
			int hour = second / 3600;
			int min = (second - hour * 3600) / 60;
			// Example: "3725" gives hour 1, min 2, second1 5, built as "01时2" + "'5''" = "01时2'5''".
			int second1 = second - hour * 3600 - min * 60;
			if (hour > 0) {
				if (hour < 10) {
					result2.append("0" + hour);
				} else {
					result2.append(hour);
				}
			}
			if (min > 0) {
				if (hour > 0) {
					result2.append("时" + min);
				} else {
					result2.append(min);
				}
			} else if (hour > 0) {
				// Whole hours with no minutes still get the 时 marker: 3605 gives "01时" and then
				// "5''", so "01时5''".
				result2.append("时");
			}
			if (second1 > 0) {
				result2.append((min > 0 ? "'" : "") + second1 + "''");
			} else if (min > 0) {
				// Exact minutes end with a single mark: 120 gives "2'".
				result2.append("'");
			}
			result = result2.toString();
		}
		return result;
	}

	/**
	 * 解密后的频道号为 1 或 5 时返回 true
	 */
	public static boolean isTime(String channle_id) {
		boolean flag = false;
		// decrypt64 runs once for each of the two comparisons.
		if ((XXTEA.decrypt64(channle_id).equals("1") || XXTEA.decrypt64(
				channle_id).equals("5"))) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Times from today print as HH:mm; any other day, in any year, prints as MM-dd HH:mm with no
	 * year.
	 */
	public static String getMS(long time) {
		SimpleDateFormat format = new SimpleDateFormat();
		Date date = new Date(time);
		Calendar calendar = Calendar.getInstance();
		Date sys = calendar.getTime();
		if (date.getYear() != sys.getYear() || date.getMonth() != sys.getMonth()
				|| date.getDate() != sys.getDate()) {
			format.applyPattern("MM-dd HH:mm");
		} else {
			format.applyPattern("HH:mm");
		}
		return format.format(time);
	}

	/**
	 * Picks a pattern by distance from now: another year gives the full date, another day this
	 * year gives MM-dd HH:mm, another hour today gives HH:mm, and the same hour gives minutes
	 * elapsed.
	 */
	public static String getDate(long callTime) {
		long mTime = callTime;
		SimpleDateFormat formater = null;
		Date date = new Date(mTime);
		Calendar calendar = Calendar.getInstance();
		Date sys = calendar.getTime();
		if (sys.getYear() == date.getYear()) {
			if (sys.getMonth() != date.getMonth() || sys.getDate() != date.getDate()) {// 日期不同
				formater = new SimpleDateFormat("MM-dd HH:mm");
			} else {
				if (sys.getHours() == date.getHours()) {
					// The elapsed milliseconds are passed to the formatter as if they were an
					// instant, and only its minutes field is printed.
					mTime = sys.getTime() - date.getTime();
					formater = new SimpleDateFormat("mm分钟前");
				} else {
					formater = new SimpleDateFormat("HH:mm");
				}
			}
		} else {
			formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}
		return formater.format(mTime);
	}
	
	public static String getDate(String callTime) {
		long mTime = 0;
		SimpleDateFormat formater = null;
		try {
			// Seconds to milliseconds by text: "90" becomes 90000.
			mTime = Long.parseLong(callTime+"000");
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// On a parse failure the current time is used, so the result takes the HH:mm branch.
			mTime = System.currentTimeMillis();
		}
		Date date = new Date(mTime);
		if (Calendar.getInstance().getTime().getYear() == date.getYear()) {
			if (Calendar.getInstance().getTime().getMonth() != date.getMonth()
					|| Calendar.getInstance().getTime().getDate() != date.getDate()) {// 日期不同
				formater = new SimpleDateFormat("MM.dd HH:mm");
			} else {
				formater = new SimpleDateFormat("HH:mm");
			}
		} else {
			formater = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		}
		return formater.format(mTime);
	}

	/**
	 * Relative label from the gap between now and the given seconds. A gap of zero or less, for
	 * example a future time, gives "刚刚". A gap of 90,000 ms gives 90000 / 60000 = 1, so "1分钟前".
	 * Five days or more falls back to MM.dd HH:mm.
	 */
	public static String getSendTime(String sendTime) {
		String timeString = "";
		long sendTime1;
		try {
			sendTime1 = Long.parseLong(sendTime+"000");
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// With the now fallback the gap is 0 or a few ms, so this gives "刚刚" or "0秒前".
			sendTime1 = System.currentTimeMillis();
		}
		long cha = System.currentTimeMillis() - sendTime1;
		if (cha <= 0) {
			timeString = "刚刚";
		} else {
			if (cha / millSecond < 60) {
				timeString = (cha / millSecond) + "秒前";
			} else if (cha / minute < 60) {
				timeString = (cha / minute) + "分钟前";
			} else if (cha / hour < 24) {
				timeString = (cha / hour) + "小时前";
			} else if (cha / day < 5) {
				timeString = (cha / day) + "天前";
			} else {
				SimpleDateFormat formater = new SimpleDateFormat("MM.dd HH:mm");
				timeString = formater.format(sendTime1);
			}
		}
		return timeString;
	}
		
	public static String getFormatTime(String sendTime) {
		String timeString = "";
		// Empty, "0" and the literal "null" give an empty string instead of falling back to the
		// current date.
		if(TextUtils.isEmpty(sendTime)){
			timeString = "";
		}else if("0".equals(sendTime)){
			timeString = "";
		}else if("null".equals(sendTime)){
			timeString = "";
		}else{
			long sendTime1;
			try {
				sendTime1 = Long.parseLong(sendTime+"000");
			} catch (NumberFormatException e) {
				e.printStackTrace();
				sendTime1 = System.currentTimeMillis();
			}
			SimpleDateFormat formater = new SimpleDateFormat("yyyy.MM.dd");
			timeString = formater.format(sendTime1);
		}
		return timeString;
	}
	
	/**
	 * Full date and time with seconds; a bad input is shown as the current moment.
	 */
	public static String getYYYYMMDD(String sendTime) {
		String timeString = "";
		long sendTime1;
		try {
			sendTime1 = Long.parseLong(sendTime+"000");
		} catch (NumberFormatException e) {
			e.printStackTrace();
			sendTime1 = System.currentTimeMillis();
		}
		SimpleDateFormat formater = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		timeString = formater.format(sendTime1);
		return timeString;
	}
	
	
}
