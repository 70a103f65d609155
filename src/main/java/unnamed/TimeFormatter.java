/*
 * Static helpers that turn epoch times into Chinese display strings and build lists of hour and
 * minute labels for pickers. formatRelativeTime and formatRelativeTimeUnix use formatMonthDay for
 * older times, while formatSmartDate and formatDateWithDay switch to a full date for earlier
 * years. formatDateWithDay and formatDayAndTime name nearby days by shifting both times by the
 * zone's raw offset and counting whole days between them. getHourLabelsFromNow,
 * getQuarterMinuteLabels and getTimestampForHour share one quarter-hour rule: from minute 45 on,
 * the current hour counts as passed.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeFormatter {
	/** 多少秒每分钟 */
	private static final long SECONDS_PER_MINUTE = 60;
	/** 多少秒每小时 */
	private static final long SECONDS_PER_HOUR = 3600;

	/** 多少秒每天 */
	private static final long SECONDS_PER_DAY = 86400;

	/** 多少秒每31天 */
	private static final long SECONDS_PER_31_DAYS = 2678400;

	/** 多少秒每372天(一年多) */
	private static final long SECONDS_PER_372_DAYS = 32140800;

	/**
	 * 返回指定时间距现在的时间，精确到分钟
	 * 
	 * @param timeMillis 毫秒数
	 * @return 返回指定时间距现在的时间，精确到分钟
	 */
	public static String formatRelativeTime(long timeMillis) {
		// Examples: 90,000 s old is over a day and gives 1 day ago; 5,000 s gives 1 hour ago; 700
		// s gives 11 minutes ago. At 600 s or less, including future times, it gives just now
		// (刚刚). From 30 days on, the month-day form is used instead.
		long timeSeconds = (new Date().getTime() - timeMillis) / 1000; // 求差值
		String timeRecorder = null;
		if (timeSeconds > SECONDS_PER_DAY) { // 1天以上
			long days = timeSeconds / (SECONDS_PER_DAY);
			if (days < 30) {
				timeRecorder = "" + days + "天前";
			} else {
				timeRecorder = formatMonthDay(timeMillis);
			}

		} else if (timeSeconds > SECONDS_PER_HOUR) { // 1小时以上
			long hours = timeSeconds / SECONDS_PER_HOUR;
			timeRecorder = "" + hours + "小时前";
		} else if (timeSeconds > SECONDS_PER_MINUTE * 10) { // 10分钟以上
			long minutes = timeSeconds / SECONDS_PER_MINUTE;
			timeRecorder = "" + minutes + "分钟前";
		} else {
			timeRecorder = "刚刚";
		}
		return timeRecorder;
	}

	/**
	 * 返回指定时间距现在的时间，精确到分钟
	 * 
	 * @param unixtime 秒数
	 * @return 返回指定时间距现在的时间，精确到分钟
	 */
	public static String formatRelativeTimeUnix(long unixtime) {
		// The input is in seconds. Anything over a day goes straight to month-day, and the minute
		// form starts after 60 seconds; for example, 3,000 s ago gives 50 minutes ago.
		long timeSeconds = (new Date().getTime() / 1000) - unixtime; // 求差值
		long timeMillis = unixtime * 1000;
		String timeRecorder = null;
		if (timeSeconds > SECONDS_PER_DAY) { // 1天以上
			long days = timeSeconds / (SECONDS_PER_DAY);
			timeRecorder = formatMonthDay(timeMillis);
		} else if (timeSeconds > SECONDS_PER_HOUR) { // 1小时以上
			long hours = timeSeconds / SECONDS_PER_HOUR;
			timeRecorder = "" + hours + "小时前";
		} else if (timeSeconds > SECONDS_PER_MINUTE) { // 1分钟以上
			long minutes = timeSeconds / SECONDS_PER_MINUTE;
			timeRecorder = "" + minutes + "分钟前";
		} else {
			timeRecorder = "刚刚";
		}
		return timeRecorder;
	}

	/**
	 * 返回特定的日期，格式：今天 10：20
	 * 
	 * @param timeMillis 毫秒数
	 * @return 返回特定的日期，格式：今天 10：20
	 */
	public static String formatSmartDate(long timeMillis) {
		Date dt = null;

		// Formatting to minutes and parsing back drops the seconds from dt, so every check below
		// uses the time cut to the minute.
		String sdt = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timeMillis));
		String ret = "";
		if (sdt != null) {
			try {
				SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				dt = myFormatter.parse(sdt);
				Date curdt = new Date();
				String curyear = new SimpleDateFormat("yyyy").format(curdt);
				// Parsing the year-only and date-only strings back gives midnight on January 1 and
				// midnight today in the default zone. These are the bounds for the checks below.
				String curdate = new SimpleDateFormat("yyyy-MM-dd").format(curdt);
				// 当年第一天
				Date currentYear = new Date(new SimpleDateFormat("yyyy").parse(curyear).getTime());
				// 今天
				Date today = new Date(new SimpleDateFormat("yyyy-MM-dd").parse(curdate).getTime());
				// 昨天
				Date yestoday = new Date(today.getTime() - 24 * 60 * 60 * 1000);
				if (dt != null) {
					SimpleDateFormat minutDateF = new SimpleDateFormat("MM-dd HH:mm");
					// A time from an earlier year gets the full date. Within this year: under 10
					// minutes gives just now; under an hour gives minutes, so 45 min 30 s gives
					// 45; under a day and since midnight gives today plus HH:mm; from yesterday's
					// midnight gives yesterday plus HH:mm; anything else gives MM-dd HH:mm.
					long time = (curdt.getTime() - dt.getTime());
					if (dt.before(currentYear)) {
						ret = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(dt);
					} else {
						if (time < 10 * 60 * 1000) {
							ret = "刚刚";
						} else if (time < 60 * 60 * 1000) {
							ret = (int) Math.ceil(time / (1000 * 60)) + "分钟前";
						} else if (time < 24 * 60 * 60 * 1000 && !dt.before(today)) {
							ret = "今天 " + new SimpleDateFormat("HH:mm").format(dt);
						} else if (!dt.before(yestoday) && dt.before(today)) {
							ret = "昨天 " + new SimpleDateFormat("HH:mm").format(dt);
						} else {
							ret = minutDateF.format(dt);
						}
					}

				}
			} catch (Exception e) {
				// On any parse failure the trace is printed and the empty string is returned.
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 返回特定的日期，往年格式：yyyy-MM-dd HH:mm，其余如：今天 12：20
	 * 
	 * @param timeMillis 毫秒数
	 * @return 返回特定的日期，往年格式：yyyy-MM-dd HH:mm，其余如：今天 12：20
	 */
	public static String formatDateWithDay(long timeMillis) {
		Date dt = null;

		String sdt = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timeMillis));

		if (sdt != null) {
			try {
				SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				dt = myFormatter.parse(sdt);
				Date curdt = new Date();
				String curyear = new SimpleDateFormat("yyyy").format(curdt);
				// 当年第一天
				Date currentYear = new Date(new SimpleDateFormat("yyyy").parse(curyear).getTime());
				// A time before this year returns the full date to the minute. Otherwise, or if
				// parsing fails, the day-word form below is used.
				if (dt.before(currentYear)) {
					return sdt;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 当年
		String time = new SimpleDateFormat("HH:mm").format(new Date(timeMillis));
		String time2 = new SimpleDateFormat("MM-dd HH:mm").format(new Date(timeMillis));

		TimeZone timeZone = Calendar.getInstance().getTimeZone();
		int offset = timeZone.getRawOffset();
		// Adding the raw offset and dividing by a day's milliseconds gives local day numbers, so
		// day is the difference in calendar days. For example, at UTC+8, 23:30 yesterday against
		// 08:00 today gives -1, the yesterday label. Days from -2 to 2 get a word prefix; others
		// fall back to MM-dd HH:mm.
		long todayTime = (System.currentTimeMillis() + offset) / (86400 * 1000);
		long formatTime = (timeMillis + offset) / (86400 * 1000);
		int day = (int) (formatTime - todayTime);
		if (day == -1) {
			time = "昨天 " + time;
		} else if (day == 0) {
			time = "今天 " + time;
		} else if (day == 1) {
			time = "明天 " + time;
		} else if (day == 2) {
			time = "后天 " + time;
		} else if (day == -1) {
			time = "昨天 " + time;
		} else if (day == -2) {
			time = "前天 " + time;
		} else {
			time = time2;
		}

		return time;
	}

	/**
	 * 时间戳转 月日
	 */
	public static String formatMonthDay(long time) {
		Date dt = new Date(time);

		String ret = "";
		String sdt = new SimpleDateFormat("yyyy-MM-dd").format(dt);
		// Parsing the month drops its leading zero, while the day keeps its zero; month 03 and day
		// 05 give 3月05日.
		String[] split = sdt.split("-");
		String month = "";
		String day = "";
		if (split != null) {
			if (sdt.length() > 0) {
				month = String.valueOf(Integer.parseInt(split[1]));
				day = split[2];
			}
		}
		ret = month + "月" + day + "日";
		return ret;
	}

	/**
	 * 时间戳转 yyyy-MM-dd HH:mm
	 */
	public static String formatDateMinute(long time) {
		String ret = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
		return ret;
	}

	/**
	 * java date转字符串 yyyy-MM-dd HH:mm
	 */
	public static String formatDateTime(Date date) {
		String ret = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
		return ret;
	}

	/**
	 * 获取最近3天 月-日
	 */
	public static ArrayList<String> getRecentDateLabels() {
		ArrayList<String> date = new ArrayList<String>();
		long ts = System.currentTimeMillis();
		SimpleDateFormat dateF = new SimpleDateFormat("MM-dd");
		// Three entries: today and the next two days as MM-dd, each stepped 24 hours on from now.
		String today = dateF.format(new Date(ts));
		date.add(today);
		for (int i = 0; i < 2; i++) {
			ts = ts + 24 * 60 * 60 * 1000;
			String s = dateF.format(new Date(ts));
			date.add(s);
		}
		return date;
	}

	/**
	 * 获取从现在到次日0点的小时时间
	 */
	public static ArrayList<String> getHourLabelsFromNow() {
		ArrayList<String> dateList = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// From minute 45 the current hour is skipped. The loop runs up to 24 inclusive, so at
		// 22:50 the list is 23时 and 24时.
		if (minute >= 45)
			hour = hour + 1;
		for (int i = hour; i <= 24; i++) {
			String time = "";
			if (i < 10) {
				time = "0" + i + "时";
			} else {
				time = i + "时";
			}
			dateList.add(time);
		}
		return dateList;
	}

	/**
	 * 获取从1点到现在的整时
	 */
	public static ArrayList<String> getHourLabelsUntilNow() {
		ArrayList<String> dateList = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// At hour 0 the list is empty.
		for (int i = 1; i <= hour; i++) {
			String time = "";
			if (i < 10) {
				time = "0" + i + "时";
			} else {
				time = i + "时";
			}
			dateList.add(time);
		}
		return dateList;
	}

	/**
	 * 获取01~24时
	 */
	public static ArrayList<String> getAllHourLabels() {
		ArrayList<String> dateList = new ArrayList<String>();
		for (int i = 1; i <= 24; i++) {
			String time = "";
			if (i < 10) {
				time = "0" + i + "时";
			} else {
				time = i + "时";
			}
			dateList.add(time);
		}
		return dateList;
	}

	/**
	 * 获取1~23小时
	 */
	public static ArrayList<String> getHourLabelsOneToTwentyThree() {
		ArrayList<String> dateList = new ArrayList<String>();
		for (int i = 1; i < 24; i++) {
			String time = "";
			time = i + "小时";
			dateList.add(time);
		}
		return dateList;
	}

	/** 获取几点钟和几分钟的时间戳 */
	public static long getTimestampForHour(int hour, String time) {
		long now = System.currentTimeMillis();
		int minute = 0;
		Calendar calendar = Calendar.getInstance();
		minute = calendar.get(Calendar.MINUTE);
		// Starts from the top of the current hour, with seconds kept, adds the quarter named in
		// time, then adds hour-1 hours, or hour hours from minute 45 on. For example, at 10:50
		// with hour 2 and 30分: 10:00 + 30 min + 2 h = 12:30.
		long timestamp = now - minute * 60 * 1000;
		if (time.contains("15")) {
			timestamp += 15 * 60 * 1000;
		} else if (time.contains("30")) {
			timestamp += 30 * 60 * 1000;
		} else if (time.contains("45")) {
			timestamp += 45 * 60 * 1000;
		} else {
			timestamp += 0;
		}
		if (minute >= 45) {
			timestamp += hour * 60 * 60 * 1000;
		} else {
			timestamp += (hour - 1) * 60 * 60 * 1000;
		}

		return timestamp;
	}

	/** 获取当前时间到下个整时的分钟数 */
	public static ArrayList<String> getQuarterMinuteLabels() {
		ArrayList<String> list = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();
		int minute = calendar.get(Calendar.MINUTE);
		// Lists the quarter marks still ahead in this hour. From minute 45 none is left, so all
		// four marks of the next hour are offered, starting at 00分.
		if (minute < 15) {
			list.add("15分");
			list.add("30分");
			list.add("45分");
		} else if (minute < 30) {
			list.add("30分");
			list.add("45分");
		} else if (minute < 45) {
			list.add("45分");
		} else {
			list.add("00分");
			list.add("15分");
			list.add("30分");
			list.add("45分");
		}
		return list;
	}

	/** 获取每隔15分钟的分钟数 */
	public static ArrayList<String> getFixedQuarterLabels() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("00分");
		list.add("15分");
		list.add("30分");
		list.add("45分");
		return list;
	}

	/** 日期转换 */
	public static String formatDayAndTime(long time) {
		String time1 = new SimpleDateFormat("HH:mm").format(new Date(time));
		String time2 = new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
		// Uses the same day arithmetic as formatDateWithDay but has no earlier-year case, so times
		// outside -2..2 days get MM-dd HH:mm with no year.
		TimeZone timeZone = Calendar.getInstance().getTimeZone();
		int offset = timeZone.getRawOffset();
		long todayTime = (System.currentTimeMillis() + offset) / (86400 * 1000);
		long formatTime = (time + offset) / (86400 * 1000);
		int day = (int) (formatTime - todayTime);
		if (day == 0) {
			time1 = "今天 " + time1;
			return time1;
		}
		if (day == 1) {
			time1 = "明天 " + time1;
			return time1;
		}
		if (day == 2) {
			time1 = "后天 " + time1;
			return time1;
		}
		if (day == -1) {
			time1 = "昨天 " + time1;
			return time1;
		}
		if (day == -2) {
			time1 = "前天 " + time1;
			return time1;
		}
		return time2;
	}

	/**
	 * 获取00~23时
	 */
	public static ArrayList<String> getHourLabels0To23() {
		ArrayList<String> dateList = new ArrayList<String>();
		// 24 zero-padded entries, 00时 to 23时. getAllHourLabels runs 01时 to 24时 instead.
		for (int i = 0; i < 24; i++) {
			String time = "";
			if (i < 10) {
				time = "0" + i + "时";
			} else {
				time = i + "时";
			}
			dateList.add(time);
		}
		return dateList;
	}

}
