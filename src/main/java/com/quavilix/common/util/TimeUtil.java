/*
 * Converts between epoch milliseconds, calendar fields and formatted date strings, and measures
 * elapsed time from a shared start mark. The static updateTime mark is taken at class
 * initialization and can be replaced through setTimeUpdate; getUpdateMinute and getUpdateHour read
 * it. Most string results pass through getDateTime(long, String). The getLongDate overloads form a
 * chain that fills missing fields with their smallest values when isFirst is true, or their
 * largest when false, and ends in DateUtil.getTimestamp. Calendar-based methods use the JVM
 * default time zone, while getSystemSec and getSystemHour work on raw epoch seconds.
 */
package com.quavilix.common.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeUtil {
	
	/**
	 * Start mark in epoch milliseconds for the elapsed-time readers. It is shared by every caller
	 * in the JVM, so setTimeUpdate from one caller changes what all others measure.
	 */
	private static long updateTime = 0;
	
	static {
		// Set at class initialization, so elapsed readings count from first use of this class
		// unless setTimeUpdate replaces the mark.
		updateTime = System.currentTimeMillis();
	}

	/**
	 * Seconds within the current minute, 0 to 59, taken from raw epoch seconds and so independent
	 * of the default time zone. For 90061 epoch seconds: 90061 % 86400 = 3661, then 3661 % 3600 =
	 * 61, then 61 % 60 = 1.
	 */
	public static long getSystemSec()
	{
		long uts = (System.currentTimeMillis() / 1000);
		long days = uts / 86400;
		
		if (days > 0)
			uts %= 86400;
		
		uts %= 3600;
		uts %= 60;

		return uts;
	}
	
	/**
	 * Hour of the current day in UTC, 0 to 23, because epoch seconds carry no zone offset. For
	 * 90061 seconds, 90061 % 86400 = 3661 and 3661 / 3600 = 1.
	 */
	public static long getSystemHour()
	{
		long uts = (System.currentTimeMillis() / 1000);
		long days = uts / 86400;
		
		if (days > 0)
			uts %= 86400;	
		
		return uts / 3600;
	}
	
	/**
	 * Minute part, 0 to 59, of the time elapsed since updateTime; whole days and whole hours are
	 * discarded rather than added in. An elapsed 90061 seconds leaves 3661 after the day step and
	 * 61 after the hour step, and returns 61 / 60 = 1, not the 1501 total minutes. If updateTime
	 * lies in the future, the remainders keep a negative sign.
	 */
	public static long getUpdateMinute()
	{
		long uts = ((System.currentTimeMillis() - updateTime) / 1000);
		long Days = uts / 86400; 				
		if(Days > 0) {
			uts %= 86400; 
		}

		long Hours = uts / 3600;
		uts %= 3600;

		long Min = uts / 60;
		uts %= 60;
		return Min;
	}
	
	/**
	 * Hour part, 0 to 23, of the time elapsed since updateTime; full days are dropped, so an
	 * elapsed 90061 seconds returns 1.
	 */
	public static long getUpdateHour()
	{
		long uts = ((System.currentTimeMillis() - updateTime) / 1000);
		
		long Days = uts / 86400; 				
		if(Days > 0) {
			uts %= 86400; 
		}

		long Hours = uts / 3600;
		return Hours;
	}
	
	/**
	 * Rounds the time since startTime down to a single unit: minutes below 60, hours below 24,
	 * otherwise days. A start 90 minutes ago gives upTimeMin 90 and upTimeHours 1, so the result
	 * is "1 hours"; a start 30 hours ago gives "1 days". The values -1 and 0 act as markers, not
	 * instants.
	 */
	public static String getDurationFormat(long startTime)
	{
		String durationFormat = "0 days";
		int upTimeMin = 0;
		int upTimeHours = 0;
		int upTimeDays = 0;
		
		// -1 marks an unknown start and yields the fixed unknown-day text.
		if(startTime == -1) {
			return "Unkown Day";
		}
		// 0 marks no start and is reported like the fallback in the catch block.
		if(startTime == 0) {
			return "0 days";
		}
		try {
			// Elapsed minutes are cast to int. A startTime later than now gives a negative count,
			// which lands in the minutes branch.
			upTimeMin = (int)((System.currentTimeMillis() - startTime) / 1000 / 60);
			
			upTimeHours = upTimeMin / 60;
			upTimeDays = upTimeHours / 24;
			
			if(upTimeMin < 60) {
				durationFormat = upTimeMin + " mins";
			}else if(upTimeHours < 24) {
				durationFormat = upTimeHours + " hours";
			}else {
				durationFormat = upTimeDays + " days";
			}
		}catch(Throwable e) {
			// Any failure is printed to standard output and reported as zero days.
			System.out.println(e);
			durationFormat = "0 days";
		}
		
		return durationFormat;
	}
	
	/**
	 * Replaces the shared start mark. The elapsed readers compare it against
	 * System.currentTimeMillis, so it must be in epoch milliseconds.
	 */
	public static void setTimeUpdate(long inTime)
	{
		updateTime = inTime;
	}
	
	public static String getDateTime(String inFormat) {
		// Formats the current instant in the default zone. DateTimeFormatter.ofPattern throws
		// IllegalArgumentException for an invalid pattern.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern(inFormat);
		return formatter.format(ZonedDateTime.now());
	}	
	
	/**
	 * Shared formatter for the string-returning methods of this class. A GregorianCalendar in the
	 * default zone carries the epoch milliseconds into a ZonedDateTime, so date, time and zone
	 * letters in the pattern can all be filled.
	 */
	public static String getDateTime(long inTime, String inFormat) {
		
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern(inFormat);
		
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(inTime);
		
		return formatter.format(calendar.toZonedDateTime());
	}
	
	/**
	 * Same epoch-to-ZonedDateTime conversion as getDateTime(long, String), returned unformatted in
	 * the default zone.
	 */
	public static ZonedDateTime getZoneDateTime(long inTime) {
		
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(inTime);
		
		return calendar.toZonedDateTime();
	}	

    /**
     * 日付（文字列）に対して、開始および終了時間ミリ秒を取得します。
     * 不足する日付情報は自動的に補完します。
     * （年のみの場合、開始時間：<code>1/1 00:00:00</code>、終了時間：<code>12/31 23:59:59</code>）
     * @param dateString
     *        日付文字列。
     *        指定可能なパターンは以下の通りです。
     *        <ul><li> <code>yyyyMMddHHmmss</code> </li>
     *                <li> <code>yyyyMMddHHmm</code> </li>
     *                <li> <code>yyyyMMddHH</code> </li>
     *                <li> <code>yyyyMMdd</code> </li>
     *                <li> <code>yyyyMM</code> </li>
     *                <li> <code>yyyy</code> </li>
     *          </ul>
     * @param bFromTime
     *        <code>true</code> の場合、開始時間のミリ秒。<br>
     *        <code>false</code> の場合、終了時間のミリ秒。 <br>
     *        不足する日付情報を以下のように補完します。<br>
     *        <ul><li> <code>true</code> の場合、最小値（1月、1日、0時など）で補完します </li>
     *                <li> <code>false</code> の場合、最大値（12月、23時など）で補完します。 </li>
     *        </ul>
     * @return
     *        指定日付に対して、開始または終了まで時間のミリ秒。<br>
     *        dateStringが空、または長さが4未満の時には、0を返します。
     */
    public static long convertDateStringToTime(String dateString,
                                               boolean bFromTime) {
        // Null, empty and strings shorter than four characters all map to 0, the epoch.
        if (dateString == null || dateString.equals("")) return 0;
        int dateLength = dateString.length();
        if (dateLength < 4) return 0;

        int year = 0;
        int month = -1;
        int day = -1;
        int hour = -1;
        int min = -1;
        int sec = -1;

        // The cases fall through on purpose: a 14-character string parses seconds and then every
        // field before it, down to the year. Lengths other than 4, 6, 8, 10, 12 or 14 match no
        // case, so year stays 0 and every other field takes its default. Non-digit text throws
        // NumberFormatException.
        switch (dateLength) {
        case 14:
            sec = Integer.parseInt(dateString.substring(12, 14));
        case 12:
            min = Integer.parseInt(dateString.substring(10, 12));
        case 10:
            hour = Integer.parseInt(dateString.substring(8, 10));
        case 8:
            day = Integer.parseInt(dateString.substring(6, 8));
        case 6:
            month = Integer.parseInt(dateString.substring(4, 6));
        case 4:
            year = Integer.parseInt(dateString.substring(0, 4));
            break;
        }

        // -1 marks a field missing from the input. For a six-character string in month 02 of a
        // non-leap year with bFromTime false, day becomes getLastDay(year, 2) = 28 and the time
        // becomes 23:59:59.999.
        if (bFromTime) {
            if (month == -1) {
                month = 1;
            }
            if (day == -1) {
                day = 1;
            }
            if (hour == -1) {
                hour = 0;
            }
            if (min == -1) {
                min = 0;
            }
            if (sec == -1) {
                sec = 0;
            }
        } else {
            if (month == -1) {
                month = 12;
            }
            if (day == -1) {
                // Relies on year and month being settled already; the fall-through parses the year
                // last in every matched case.
                day = getLastDay(year, month);
            }
            if (hour == -1) {
                hour = 23;
            }
            if (min == -1) {
                min = 59;
            }
            if (sec == -1) {
                sec = 59;
            }
        }

        Calendar cal = new GregorianCalendar();
        // Calendar months are zero-based, hence month - 1.
        cal.set(year, (month - 1), day, hour, min, sec);
        // set(year, month, ...) leaves the millisecond field from the calendar's creation time in
        // place, so it is pinned here: 0 for a start, 999 for an end.
        cal.set(Calendar.MILLISECOND, bFromTime ? 0 : 999);
        return cal.getTime().getTime();
    }
    
    /**
     * 現在の月から指定月数を加算した年月を取得する。
     * @param prevDay
     *        加算する月数
     * @return
     *        年月を "yyyyMM" で返します。
     */
    public static String getDateMonth(int prevDay) {
        int agoDay = prevDay;
        Calendar cal = GregorianCalendar.getInstance();
        // prevDay counts months despite its name and may be negative. Calendar.add carries into
        // the year, so -2 applied in a January yields the November of the year before.
        cal.add(Calendar.MONTH, agoDay);
        return getDateTime(cal.getTime().getTime(), "yyyyMM");
    }

    /**
     * 指定日付から、過去prevDay日前の日付（文字列）を取得する。
     * @param fromTm
     *        指定日付。
     *        形式：<i>yyyyMMdd</i>。
     * @param prevDay
     *        指定した日付から、何日前か（減算）を表す
     *        符号に関係なく過去の日付になります。
     * @return
     *        前日付を "yyyyMMdd" で返します。
     */
    public static String getDayAgoDate(String fromTm, int prevDay) {
        int agoDay = prevDay;
        Calendar cal = Calendar.getInstance();

        // Positive counts are negated and negative ones kept, so both signs move back by their
        // magnitude; 0 returns the same date.
        if (agoDay > 0) {
            agoDay *= -1;
        }
        // String to Time ==> long to Millisecond.
        cal.setTimeInMillis(convertDateStringToTime(fromTm, true));
        // The base is 00:00:00.000 of fromTm in the default zone, so March 1 of a non-leap year
        // with prevDay 1 gives February 28. A null, empty or too-short fromTm converts to 0, and
        // the count then runs back from the epoch date.
        cal.add(Calendar.DAY_OF_MONTH, agoDay);
        return getDateTime(cal.getTime().getTime(), "yyyyMMdd");
    }
    
    /**
     * 現在日付から、何日前か（減算）をレポート用日付フォーマットで取得する。
     * @param day
     *        現在日付から、何日前か（減算）を表す
     * @return
     *        レポート用日付文字列。形式：<i>yyyyMMdd</i>
     */
    public static String getDayAgoDate(int day) {
        int agoDay = day;
        Calendar cal = GregorianCalendar.getInstance();
        // Same sign rule as the string overload, counted from now in the default zone, so -3 and 3
        // both give the date three days ago.
        if (agoDay > 0) {
            agoDay *= -1;
        }
        cal.add(Calendar.DATE, agoDay);
        return getDateTime(cal.getTime().getTime(), "yyyyMMdd");
    }
    
    /**
     * 現在から指定日数前の時間ミリ秒を取得する。
     */
    public static long getDayAgo(int day) {
    	int agoDay = day;
        Calendar cal = GregorianCalendar.getInstance();
        // The current time of day is kept; only the date moves back by the magnitude of day.
        if (agoDay > 0) {
            agoDay *= -1;
        }
        cal.add(Calendar.DATE, agoDay);
        long ret = cal.getTime().getTime();
        return ret;
    }
    
    /**
     * 現在日付から、何日前か（減算）を取得する。
     * @param day 現在日付から、何日前か（減算）を表す
     * @param format (例) yyyyMMdd
     * @return
     */
    public static String getDayAgoDate(int day, String format) {
        int agoDay = day;
        Calendar cal = GregorianCalendar.getInstance();
        // Same backward shift from now, formatted with the caller's pattern instead of yyyyMMdd.
        if (agoDay > 0) {
            agoDay *= -1;
        }
        cal.add(Calendar.DATE, agoDay);
        return getDateTime(cal.getTime().getTime(), format);
    }    
    
    /**
     * 指定した日付から、何日前か（減算）を取得する。
     * @param baseTime 基準日付
     * @param day 指定した日付から、何日前か（減算）を表す
     * @param format (例) yyyyMMdd
     * @return 
     */
    public static String getDayAgoDate(long baseTime, int day, String format) {
        int agoDay = day;
        Calendar cal = GregorianCalendar.getInstance();
        if (agoDay > 0) {
            agoDay *= -1;
        }
        // Setting baseTime before the shift makes it count from baseTime rather than from now; the
        // base's time of day is kept.
        cal.setTimeInMillis(baseTime);
        cal.add(Calendar.DATE, agoDay);
        return getDateTime(cal.getTime().getTime(), format);
    }
    
    /**
     * 現時間を取得する。
     * @return 現時間
     */
    public static long getCurrentTime() {
        Calendar cal = GregorianCalendar.getInstance();
        // Reads the fresh calendar's time, which is the current instant in epoch milliseconds.
        return cal.getTime().getTime();
    }
    
    /**
     * 指定した時間は、標準時間と現時間の間かどうかを判定する。
     * @param prevTime 指定した時間
     * @param standardTime 標準時間
     * @param currTime 現時間
     * @return
     *        true：間、false：間以外
     */
    public static boolean isCompareTime(long prevTime, long standardTime, long currTime) {
        // Both bounds are inclusive: prevTime 5 with standardTime 5 and currTime 10 gives true. If
        // standardTime is later than currTime, no prevTime can pass both tests.
        boolean isPre = prevTime >= standardTime ? true : false;
        boolean isNext = prevTime <= currTime ? true : false;
        if (isNext && isPre) {
            return true;
        }
        return false;
    }

    /**
     * 日付情報より時間を取得します。
     * 年、月、日、時、分、秒を指定します。
     * @param yyyy
     *        年
     * @param mm
     *        月
     * @param dd
     *        日
     * @param hh
     *        時
     * @param min
     *        分
     * @param sec
     *        秒
     * @return
     *        指定日付の時間ミリ秒
     */
    public static long getLongDate(int yyyy, int mm, int dd, int hh, int min, int sec) {
        long date = 0;
        StringBuffer sb = new StringBuffer();
        sb.append(yyyy);
        sb.append("/");
        // Builds "yyyy/MM/dd HH:mm:ss" text for DateUtil.getTimestamp. Only values below 10 get
        // one leading zero and the year is appended as given, so month 3, day 5, hour 9, minute 0
        // and second 7 give "yyyy/03/05 09:00:07".
        if (mm < 10) { sb.append("0"); }
        sb.append(mm);
        sb.append("/");
        if (dd < 10) { sb.append("0"); }
        sb.append(dd);
        sb.append(" ");
        if (hh < 10) { sb.append("0"); }
        sb.append(hh);
        sb.append(":");
        if (min < 10) { sb.append("0"); }
        sb.append(min);
        sb.append(":");
        if (sec < 10) { sb.append("0"); }
        sb.append(sec);

        return DateUtil.getTimestamp(sb.toString());
    }

    /**
     * 日付文字列を基本にして、時間を取得します。
     * 日付は、年、月、日、時、分を部分取得します。
     * @param isFirst
     *          <code>true</code> の場合、開始時間のミリ秒。<br>
     *          <code>false</code> の場合、終了時間のミリ秒。 <br>
     * @param dateString
     *          日付文字列。
     * @param delimeter
     *          文字列分離子。
     * @return
     *          指定日付の時間ミリ秒。 <br>
     *          要素が5個を超える場合、-1を返します。
     */
    public static long getLongDate(boolean isFirst,
                                   String dateString,
                                   String delimeter) {
        int pos = 0;
        String[] strArr = null;
        int yyyy = 0;
        int mm = 0;
        int dd = 0;
        int hh = 0;
        int min = 0;

        // split treats delimeter as a regular expression, so characters such as . or | must be
        // escaped by the caller. At least two parts are required: a single part fails with
        // ArrayIndexOutOfBoundsException, and non-numeric parts fail with NumberFormatException.
        strArr = dateString.split(delimeter);
        yyyy = Integer.parseInt(strArr[pos++]);
        mm = Integer.parseInt(strArr[pos++]);
        // The part count picks the overload; a year-03-05 string split on "-" has three parts and
        // resolves to getLongDate(isFirst, year, 3, 5).
        if (strArr.length == 2) {
            return getLongDate(isFirst, yyyy, mm);
        }
        dd = Integer.parseInt(strArr[pos++]);
        if (strArr.length == 3) {
            return getLongDate(isFirst, yyyy, mm, dd);
        }
        hh = Integer.parseInt(strArr[pos++]);
        if (strArr.length == 4) {
            return getLongDate(isFirst, yyyy, mm, dd, hh);
        }
        min = Integer.parseInt(strArr[pos++]);
        if (strArr.length == 5) {
            return getLongDate(isFirst, yyyy, mm, dd, hh, min);
        }
        // Six or more parts reach this point after the first five are parsed, and return -1.
        return -1;
    }

    /**
     * 日付情報より時間を取得します。
     * 年、月、日、時、分を指定します。
     * @param isFirst
     *        <code>true</code> が指定された場合、開始ミリ秒を取得します。 <br>
     *        <code>false</code> が指定された場合、終了ミリ秒を取得します。
     * @param yyyy
     *        年
     * @param mm
     *        月
     * @param dd
     *        日
     * @param hh
     *        時
     * @param min
     *        分
     * @return
     */
    public static long getLongDate(boolean isFirst, int yyyy, int mm, int dd, int hh, int min) {
        int sec = 0;
        // End times take second 59 and start times second 0; no millisecond is chosen here.
        if (isFirst) {
            sec = 0;
        } else {
            sec = 59;
        }
        return getLongDate(yyyy, mm, dd, hh, min, sec);
    }

    /**
     * 日付情報より時間を取得します。
     * 年、月、日、時を指定します。
     * @param isFirst
     *        <code>true</code> が指定された場合、開始ミリ秒を取得します。 <br>
     *        <code>false</code> が指定された場合、終了ミリ秒を取得します。
     * @param yyyy
     *        年
     * @param mm
     *        月
     * @param dd
     *        日
     * @param hh
     *        時
     * @return
     *        指定日付の時間ミリ秒を返します。<br>
     *        指定日付が不足する場合は以下の通り補填します。<br>
     *        <ul><li> <code>isFirst</code> が <code>true</code> の場合、00分00秒が補填されます。 </li>
     *                <li> <code>isFirst</code> が <code>false</code> の場合、最大値（59分59秒が）が補填されます。 </li>
     *        </uL>
     */
    public static long getLongDate(boolean isFirst, int yyyy, int mm, int dd, int hh) {

        int min = 0;
        // The minute is filled here and the second by the next overload, so an end hour covers
        // HH:59:59.
        if (isFirst) {
            min = 0;
        } else {
            min = 59;
        }

        return getLongDate(isFirst, yyyy, mm, dd, hh, min);
    }

    /**
     * 日付情報より時間を取得します。
     * 年、月、日を指定します。
     * @param isFirst
     *        <code>true</code> が指定された場合、開始ミリ秒を取得します。 <br>
     *        <code>false</code> が指定された場合、終了ミリ秒を取得します。
     * @param yyyy
     *        年
     * @param mm
     *        月
     * @param dd
     *        日
     * @return
     *        指定日付の時間ミリ秒を返します。<br>
     *        指定日付が不足する場合は以下の通り補填します。<br>
     *        <ul><li> <code>isFirst</code> が <code>true</code> の場合、00時が補填されます。 </li>
     *                <li> <code>isFirst</code> が <code>false</code> の場合、最大値(23時)が補填されます。 </li>
     *        </ul>
     */
    public static long getLongDate(boolean isFirst, int yyyy, int mm, int dd) {

        int hh = 0;
        // An end day is padded to hour 23, then to 59:59 further down the chain.
        if (isFirst) {
            hh = 0;
        } else {
            hh = 23;
        }

        return getLongDate(isFirst, yyyy, mm, dd, hh);
    }

    /**
     * 日付情報より時間を取得します。
     * 年、月を指定します。
     * @param isFirst
     *        <code>true</code> が指定された場合、開始ミリ秒を取得します。 <br>
     *        <code>false</code> が指定された場合、終了ミリ秒を取得します。
     * @param yyyy
     *        年
     * @param mm
     *        月
     * @return
     *        指定日付の時間ミリ秒を返します。<br>
     *        指定日付が不足する場合は以下の通り補填します。<br>
     *        <ul><li> <code>isFirst</code> が <code>true</code> の場合、1日を補填します。 </li>
     *                <li> <code>isFirst</code> が <code>false</code> の場合、該当月の最終日を補填します。 </li>
     *        </ul>
     */
    public static long getLongDate(boolean isFirst, int yyyy, int mm) {

        int dd = 0;
        if (isFirst) {
            dd = 1;
        } else {
            // The end of a month comes from getLastDay, so month 2 of 2000 ends on day 29; a month
            // outside 1 to 12 gives day -1.
            dd = getLastDay(yyyy, mm);
        }

        return getLongDate(isFirst, yyyy, mm, dd);
    }

    /**
     * 日付情報より時間を取得します。<br>
     * 年を指定します。
     * @param isFirst
     *        <code>true</code> が指定された場合、開始ミリ秒を取得します。 <br>
     *        <code>false</code> が指定された場合、終了ミリ秒を取得します。
     * @param yyyy
     *        年
     * @return
     *        指定日付の時間ミリ秒を返します。<br>
     *        指定日付が不足する場合は以下の通り補填します。<br>
     *        <ul><li> <code>isFirst</code> が <code>true</code> の場合、1月が補填されます。 </li>
     *                <li> <code>isFirst</code> が <code>false</code> の場合、12月が補填されます。 </li>
     *        </ul>
     */
    public static long getLongDate(boolean isFirst, int yyyy) {


        int mm = 0;
        // Year-only end times resolve to month 12, then day 31, then 23:59:59.
        if (isFirst) {
            mm = 1;
        } else {
            mm = 12;
        }

        return getLongDate(isFirst, yyyy, mm);

    }

    /**
     * 日付情報より該当月の最大日付を取得します。
     * 年、月を指定します。
     * @param yyyy
     *        年
     * @param mm
     *        月
     * @return
     *        該当月の最終日を返します。<br>
     *        月が不正な場合、-1を返します。
     */
    public static int getLastDay(int yyyy, int mm) {
        int lastDay = -1;

        try {
            // Months are 1-based here; any value outside 1 to 12 leaves lastDay at -1.
            switch (mm) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                lastDay = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                lastDay = 30;
                break;
                //閏年
            case 2:
                // Gregorian leap rule: divisible by 4 and either not by 100 or by 400, so 1900
                // gives 28 and 2000 gives 29.
                if ((yyyy % 4 == 0) &&
                    ((yyyy % 100 != 0) || (yyyy % 400 == 0))) {
                    lastDay = 29;
                } else {
                    lastDay = 28;
                }
                break;
            }
        } catch (Exception ex) {
        }
        return lastDay;
    }

    /**
     * long型の時間を文字列の日付に変更します。
     * @param time
     *         指定日付のミリ秒
     * @param format
     *         文字列形式
     *         指定可能表記：
     *         <ul><li>y : 年 </li>
     *                 <li>M : 月 </li>
     *                 <li>d : 日 </li>
     *                 <li>h(h)/H(H) : 時間 </li>
     *                 <li>m : 分 </li>
     *                 <li>s : 秒</li>
     *                 <li>S : ミリ秒</li>
     *         </ul>
     * @return
     *         指定形式に変更した日付を返します。
     */
    public static String convertDateTimeToString(long time, String format) {
        // Alias of getDateTime(long, String), formatted in the default zone.
        return getDateTime(time, format);
    }

    /**
     * 日付文字列を基本にして、その日の開始時間ミリ秒を取得します。
     * @return
     */
    public static long StringDateToLong(String in_date, String in_format) {
        DateTimeFormatter fm = DateTimeFormatter.ofPattern(in_format);

        // The pattern must let a LocalDate be built from in_date, and the result is 00:00 of that
        // day in the default zone. A mismatch throws DateTimeParseException.
        return LocalDate.parse(in_date, fm).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public static String convertDate(String in_date, String in_format, String out_Fromat) {
        String result = "";

        // Null or empty input returns an empty string instead of being parsed.
        if (in_date == null || in_date.equals("")) {
            return result;
        }
        
        // Any time of day is lost in the round trip. A yyyyMMdd input written as yyyy/MM/dd keeps
        // the same day, and time letters in out_Fromat print as midnight.
        return getDateTime(StringDateToLong(in_date, in_format), out_Fromat);
    }

    public static String convertDateTime(String in_date, String in_format, String out_Fromat) {
        String result = "";

        if (in_date == null || in_date.equals("")) {
            return result;
        }

        // Unlike convertDate, in_format must include time fields, because StringTimeToLong parses
        // a LocalDateTime.
        return getDateTime(StringTimeToLong(in_date, in_format), out_Fromat);
    }
    
    public static long StringTimeToLong(String in_date, String in_format) {
        DateTimeFormatter fm = DateTimeFormatter.ofPattern(in_format);

        // The wall-clock value is read in the default zone; atZone applies that zone's own rule to
        // times that fall in a daylight-saving gap or overlap.
        return LocalDateTime.parse(in_date, fm).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public static int getCurrentHour() {
        Calendar cal = GregorianCalendar.getInstance();
        // Hour 0 to 23 in the default zone, unlike getSystemHour, which works in UTC.
        return cal.get(Calendar.HOUR_OF_DAY);
    }
    
    public static int getCurrentMin() {
        Calendar calendar = GregorianCalendar.getInstance();
        return calendar.get(Calendar.MINUTE);
    }
    
    public static int getCurrentDay() {
        Calendar calendar = GregorianCalendar.getInstance();
        // Calendar.DATE is the day of the month, 1 to 31.
        return calendar.get(Calendar.DATE);
    }
    
    public static long getDayStartTime(long time) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        int ms = calendar.get(Calendar.MILLISECOND);
        // Subtracts the local hour, minute, second and millisecond from time. The largest int
        // product, 23 * 3600000 = 82800000, stays within int range.
        return (time - (hour * 3600000) - (min * 60000) - (sec * 1000) - ms);
    }
    
    public static long getMonthStartTime(long time) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH ); 
        // Calendar.MONTH is zero-based, hence month + 1; the getLongDate chain then fills
        // 00:00:00.
        return TimeUtil.getLongDate(true, year, month + 1, 1);
    }    

    public static long getMonthEndTime(long time) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH ); 
        // Resolves to the last day of the month at 23:59:59 through getLastDay and the getLongDate
        // chain.
        return TimeUtil.getLongDate(false, year, month + 1);
    }    
    
    public static long getHourStartTime(long time) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(time);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        int ms = calendar.get(Calendar.MILLISECOND);
        return (time  - (min * 60000) - (sec * 1000) - ms);
    }
    
    public static long getHourEndTime(long time) {
        // Adds 3599999 ms, the last millisecond of the same hour.
        return TimeUtil.getHourStartTime(time) + 1000 * 60 * 60 - 1;
    }    

    public static long getDayEndTime(long time) {
        // Adds 86399999 ms, the last millisecond of a 24-hour span counted from getDayStartTime.
        return TimeUtil.getDayStartTime(time) + 1000 * 60 * 60 * 24 - 1;
    }    
    
    public static long getMinStartTime(long time) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(time);
        int sec = calendar.get(Calendar.SECOND);
        int ms = calendar.get(Calendar.MILLISECOND);
        return (time  - (sec * 1000) - ms);
    }
    
    public static long getMinEndTime(long time) {
        // Adds 59999 ms, the last millisecond of the same minute.
        return TimeUtil.getMinStartTime(time) + 1000 * 60 - 1;
    }    

    public static long getSecStartTime(long time) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(time);
        int ms = calendar.get(Calendar.MILLISECOND);
        return (time  -  ms);
    }
    
    public static long getSecEndTime(long time) {
        // Adds 999 ms, the last millisecond of the same second.
        return TimeUtil.getSecStartTime(time) + 1000 - 1;
    }
    
    public static String getYYYYmmddHHmmss(long time) {
        return TimeUtil.getDateTime(time, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getYYYYmmddHHmm(long time) {
        return TimeUtil.getDateTime(time, "yyyy-MM-dd HH:mm");
    }
    
    /**
     * Timeメイン関数。
     */
    public static void main(String[] args) {
        //テストデータ。
        String dateStr = "2017-05-17T10:00:54.669754+09:00";
        
        // 上のデータにマッチする ISO_OFFSET_DATE_TIME で解析する。
        TemporalAccessor creationAccessor =
                DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(dateStr);
        // Parses an ISO offset date-time string to an Instant, prints its epoch milliseconds, and
        // prints the same instant in the default zone. toEpochMilli drops the fraction beyond
        // milliseconds.
        Instant instant = Instant.from(creationAccessor);
        long millisSinceEpoch = instant.toEpochMilli();

        ZonedDateTime zdt =
                ZonedDateTime.ofInstant(
                        instant,
                        GregorianCalendar.getInstance().getTimeZone().toZoneId()
                );
        
        System.out.println("dateStr: " + dateStr);
        System.out.println("instant: " + instant);
        System.out.println(" millis: " + millisSinceEpoch);
        System.out.println("    zdt: " + zdt);
    }
}
