/*
 * Turns timestamps and date strings into display text, mostly relative Chinese labels such as
 * minutes or hours ago, yesterday, or a shortened date. The labelling methods measure gaps with
 * dayDiff, hourDiff and minuteDiff. These compare calendar fields in the default time zone rather
 * than elapsed milliseconds, and they chain: minuteDiff builds on hourDiff, which builds on
 * dayDiff. String inputs must match FORMAT_ISO_PATTERN or FORMAT_FULL_PATTERN, and parse failures
 * are caught and yield either the raw input or null rather than an exception.
 */
package com.pribedex.monster.android.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
	
	/**
	 * These patterns are public and non-final, so reassigning one changes every method here that
	 * reads it; for example, formatFriendlyTime reads FORMAT_ISO_PATTERN and reformatDate reads
	 * FORMAT_FULL_PATTERN.
	 */
	public static String FORMAT_FULL_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static String FORMAT_ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
	public static String FORMAT_DATE_PATTERN = "yyyy-MM-dd";
	public static String FORMAT_YEAR_MONTH_PATTERN = "yyyy-MM";
	public static String FORMAT_MINUTE_PATTERN = "yyyy-MM-dd HH:mm";
	public static String FORMAT_MONTH_DAY_PATTERN = "MM/dd";
	public static String FORMAT_CHINESE_MONTH_DAY_PATTERN = "MM月dd日  HH:mm";
	public static String FORMAT_TIME_SECONDS_PATTERN = "HH:mm:ss";
	public static String FORMAT_TIME_PATTERN = "HH:mm";
	
	private static final ThreadLocal<SimpleDateFormat> dateFormatThreadLocal = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};
	
	/**
	 * Subtracts only the YEAR fields, so the last second of one year and the first second of the
	 * next give 1; the result is positive when the first argument falls in the later year.
	 */
	public static int yearDiff(long timeInMillis1,long timeInMillis2){
		//得到日历
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(timeInMillis1);
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTimeInMillis(timeInMillis2);
		
		int year1 = calendar1.get(Calendar.YEAR);
		int year2 = calendar2.get(Calendar.YEAR);
		int day1 = calendar1.get(Calendar.DAY_OF_YEAR);
		int day2 = calendar2.get(Calendar.DAY_OF_YEAR);
		return year1 - year2;
	}
	
	/**
	 * Labels a millisecond time by how many calendar days before now it falls. A gap of 0 gives
	 * HH:mm, 1 prefixes 昨天 (yesterday), and 2 gives MM-dd HH:mm. Anything else, including future
	 * days and three or more days back, gives yyyy-MM-dd HH:mm.
	 */
	public static String formatSmartTime(long times){             
	     Calendar curr = Calendar.getInstance(); 
	     Calendar today = Calendar.getInstance();   
	     Date date = new Date(times);
	     today.setTime(date);    
	     curr.setTime(new Date());    
	     String res = "";
	     // Now is passed first so that past times give positive counts; swapping the arguments
	     // would make yesterday come out as -1 and fall into the full-date case.
	     int day_diff = dayDiff(curr.getTimeInMillis(), today.getTimeInMillis());
	     
	    if (day_diff == 0)    {         
	         res = new SimpleDateFormat("HH:mm").format(date);  
	     }else if (day_diff == 1)  {    
	         res = "昨天 " + new SimpleDateFormat("HH:mm").format(date);   
	     }else if (day_diff == 2)  {    
	         res = new SimpleDateFormat("MM-dd HH:mm").format(date);    
	     } 
	     else
	     {  
	         res = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);    
	     }
	     return res;
	}
	
	/**
	 * Uses the same day ladder as formatSmartTime, but for a string in FORMAT_ISO_PATTERN. If
	 * parsing fails, date stays null and the input string, which res was seeded with, is returned
	 * unchanged.
	 */
	public static String formatIsoSmartTime(String iso8601){    
	     
	     String res = iso8601;
		 SimpleDateFormat format = new SimpleDateFormat(FORMAT_ISO_PATTERN);
		 Date date = null;
		 try {
			 date = format.parse(iso8601);
		 } catch (Exception e) {
			e.printStackTrace();
		 }
		 
		 if(date!=null){
			 Calendar curr = Calendar.getInstance(); 
		     Calendar today = Calendar.getInstance();   
		     today.setTime(date);    
		     curr.setTime(new Date());    
		    
		     int day_diff = dayDiff(curr.getTimeInMillis(), today.getTimeInMillis());
		     
		    if (day_diff == 0)    {         
		         res = new SimpleDateFormat("HH:mm").format(date);  
		     }else if (day_diff == 1)  {    
		         res = "昨天 " + new SimpleDateFormat("HH:mm").format(date);   
		     }else if (day_diff == 2)  {    
		         res = new SimpleDateFormat("MM-dd HH:mm").format(date);    
		     } 
		     else
		     {  
		         res = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);    
		     }
		 }
	 
	    return res;
	}
	
	/**
	 * Parses date with FORMAT_FULL_PATTERN and prints it with targetDatePattern; with
	 * FORMAT_CHINESE_MONTH_DAY_PATTERN, a yyyy-MM-dd HH:mm:ss value becomes MM月dd日, two spaces,
	 * then HH:mm. Null or unparseable input and an invalid target pattern are all caught, so the
	 * method returns null instead of throwing.
	 */
	public static String reformatDate(String date, String targetDatePattern){
		String result = null;
		try{
			Calendar cal = new GregorianCalendar();
			SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_FULL_PATTERN);
			Date formatDate = dateFormat.parse(date);
			cal.setTime(formatDate);
			dateFormat = new SimpleDateFormat(targetDatePattern);
			result = dateFormat.format(cal.getTime());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns null when format throws, as it does for a null date. The pattern is compiled before
	 * the try, so a malformed pattern still throws IllegalArgumentException to the caller.
	 */
	public static String formatDate(Date date, String format){
		SimpleDateFormat f = new SimpleDateFormat(format);
		String result = null;
		try {
			result = f.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Counts calendar-day boundaries, positive when the first instant is later, so 23:59 and 00:01
	 * the next morning differ by 1. Across a year boundary it adds the earlier year's length: the
	 * first instant on day 3 and the second on day 364 of a 365-day previous year give 3 - 364 +
	 * 365 = 4.
	 */
	public static int dayDiff(long timeInMillis1,long timeInMillis2){  
        //得到日历  
        Calendar calendar1 = Calendar.getInstance();  
        calendar1.setTimeInMillis(timeInMillis1);  
        Calendar calendar2 = Calendar.getInstance();  
        calendar2.setTimeInMillis(timeInMillis2);  
        //现在的时间减去传入的时间，返回正数，天数   
         
        int year1 = calendar1.get(Calendar.YEAR);
    	int year2 = calendar2.get(Calendar.YEAR);
    	int day1 = calendar1.get(Calendar.DAY_OF_YEAR);
    	int day2 = calendar2.get(Calendar.DAY_OF_YEAR);
        if(year1 - year2 > 0){
        	return day1 - day2 + calendar2.getActualMaximum(Calendar.DAY_OF_YEAR);
        }else if(year1 - year2 < 0){
        	// Mirror of the case above when the first instant lies in the earlier year: that
        	// year's length is subtracted, so the result comes out negative.
        	return day1 - day2 - calendar1.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        return day1 - day2;  
        
    }
	
	/**
	 * Builds a relative label for an ISO local time. The same calendar day gives hours ago,
	 * minutes ago or 刚刚 (just now); another day of the same year gives MM月dd日  HH:mm; a different
	 * year, past or future, gives yyyy-MM-dd HH:mm. The string is first normalized to
	 * FORMAT_FULL_PATTERN so reformatDate can be reused.
	 */
	public static String formatFriendlyTime(String time){
		//把iso8601格式的时间格式化成full格式
		SimpleDateFormat isoFormat = new SimpleDateFormat(DateUtils.FORMAT_ISO_PATTERN);
		SimpleDateFormat fullFormat = new SimpleDateFormat(DateUtils.FORMAT_FULL_PATTERN);
		String fullFormatDateString = null;
		try {
			fullFormatDateString = fullFormat.format(isoFormat.parse(time));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		String result = null;
		Calendar curr = Calendar.getInstance(); 
        Calendar old = Calendar.getInstance();
		try {
			
			old.setTime(fullFormat.parse(fullFormatDateString));
			curr.setTime(new Date());
			int yd = yearDiff(curr.getTimeInMillis(),old.getTimeInMillis());
			// True only when yd is 0, that is, both times fall in the same calendar year.
			if(yd>=0 && yd<=0){
				int dd = dayDiff(curr.getTimeInMillis(),old.getTimeInMillis());
				if(dd==0){
					// Whole hours elapsed, so ten minutes across an hour boundary still reads as minutes.
					int hh = minuteDiff(curr.getTimeInMillis(),old.getTimeInMillis()) / 60;
					// A time later today gets no relative text and falls through to the date
					// format.
					if(hh>0){
						result = hh+"小时前";
						return result;
					}else if(hh==0){
						// Reached only when the gap is under an hour. For example, 12:05 against
						// 11:58 gives 5 - 58 + 60 × 1 = 7, so the label is 7分钟前.
						int mi = minuteDiff(curr.getTimeInMillis(),old.getTimeInMillis());
						if(mi>0){
							result = mi+"分钟前";
							return result;
						}else if(mi==0){
							result = "刚刚";
							return result;
						}
					}
				}
				// Other days of the same year land here; the empty check falls back to the
				// full-format string when reformatDate returns null.
				result = DateUtils.reformatDate(fullFormatDateString, DateUtils.FORMAT_CHINESE_MONTH_DAY_PATTERN);
				if(StringUtils.isEmpty(result)){
					result = fullFormatDateString;
				}
			}else{
				// A different calendar year keeps the year in the label.
				result = DateUtils.reformatDate(fullFormatDateString, DateUtils.FORMAT_MINUTE_PATTERN);
			}
		} catch (Exception e) {
			// Reached when the ISO parse failed: fullFormatDateString is then null, the parse
			// above throws, and null is returned.
			result = fullFormatDateString;
		}
		return result;
	}
	
	/**
	 * Adds the hour-of-day difference to 24 per calendar day from dayDiff, positive when the first
	 * instant is later; 01:00 against 23:00 the previous day gives 1 - 23 + 24 = 2.
	 */
	public static int hourDiff(long timeInMillis1,long timeInMillis2){  
        //得到日历  
        Calendar calendar1 = Calendar.getInstance();  
        calendar1.setTimeInMillis(timeInMillis1);  
        Calendar calendar2 = Calendar.getInstance();  
        calendar2.setTimeInMillis(timeInMillis2);  
        //现在的时间减去传入的时间，返回正数，小时   
        return calendar1.get(Calendar.HOUR_OF_DAY) - calendar2.get(Calendar.HOUR_OF_DAY) + 24*dayDiff(timeInMillis1,timeInMillis2);  
    } 
	
	/**
	 * Adds the minute-field difference to 60 per hour from hourDiff, and ignores seconds: 10:00:59
	 * against 10:00:01 gives 0, while 10:01:00 against 10:00:59 gives 1.
	 */
	public static int minuteDiff(long timeInMillis1,long timeInMillis2){  
        //得到日历  
        Calendar calendar1 = Calendar.getInstance();  
        calendar1.setTimeInMillis(timeInMillis1);  
        Calendar calendar2 = Calendar.getInstance();  
        calendar2.setTimeInMillis(timeInMillis2);  
        //现在的时间减去传入的时间，返回正数，分钟   
        return calendar1.get(Calendar.MINUTE) - calendar2.get(Calendar.MINUTE) + 60*hourDiff(timeInMillis1,timeInMillis2);  
    } 
}
