/*
 * Converts between Date or Calendar values and the text form yyyy.MM.dd-HH:mm:ss, and compares or
 * subtracts dates stored in that form. Every parse goes through deserialize, which turns a
 * ParseException into a RuntimeException. serialize sends its output through guardMidnight.
 */
package com.seltatix.androidutils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

	/**
	 * Pattern shared by serialize and deserialize; HH is the hour from 0 to 23.
	 */
	final static String dateFormat = "yyyy.MM.dd-HH:mm:ss";
	final static Locale aLocale = new Locale("pl");

	public static String serialize(Date date)
	{
        return guardMidnight(new SimpleDateFormat(dateFormat).format(date));
	}

    public static String guardMidnight(String date){
        // Characters 11 and 12 hold the hour in this format, so the input must be at least 13
        // characters long. The regex then turns the "-24:" run into "-00:".
        if(date.substring(11, 13).equals("24")) return date.replaceAll("-\\w+:", "-00:");
        return date;
    }

	public static Date deserialize(String dateString)
	{
		Date parsed;
		try {
			parsed = new SimpleDateFormat(dateFormat).parse(dateString);
		} 
		catch (ParseException e) {
			throw new RuntimeException(e);
		}
		return parsed;  
	}

	
	public static long differenceMiliseconds(String timespanStart, String timespanEnd) {
		Calendar start = deserializeToCalendar(timespanStart);
		Calendar end = deserializeToCalendar(timespanEnd);
		// Positive when the start is later than the end, because end is subtracted from start.
		return start.getTimeInMillis() - end.getTimeInMillis();
	}

	public static Calendar deserializeToCalendar(String timespan) 
	{
		// setTime replaces the moment; the calendar keeps the default zone from getInstance.
		Calendar toReturn = Calendar.getInstance();
		toReturn.setTime(DateFormatter.deserialize(timespan));
		return toReturn;
	}

	public static String currentDateFormatted()
	{
		return DateFormatter.serialize(Calendar.getInstance().getTime());
	}

	public static String eternityInTheFutureDateFormatted() {
		Calendar curr = Calendar.getInstance();
		// Only the year changes; month, day and time keep their current values.
		curr.set(Calendar.YEAR, 2200);
		return DateFormatter.serialize(curr.getTime());
	}

	public static int compareDates(String date1, String date2) {
		 Date dateOne = DateFormatter.deserialize(date1);
		 Date dateTwo = DateFormatter.deserialize(date2);
		 // Negative, zero or positive as date1 is before, equal to or after date2.
		 return dateOne.compareTo(dateTwo);
	}

	public static String eternityInThePast() 
	{
		// A fixed string in the serialized form, so deserialize can parse it.
		return "1970.01.01-00:00:00";
	}

	public static String onlyDateReversed(String date) {
		// The output keeps only day, month and year, separated by dots.
		SimpleDateFormat requiredFormat = new SimpleDateFormat("dd.MM.yyyy");
		return requiredFormat.format(DateFormatter.deserialize(date));
	}

	public static String onlyMinuteOfGoal(String timeOfGoal) 
	{
		// Drops the final colon and its digits, so "HH:mm:ss" becomes "HH:mm"; text without that
		// suffix is returned unchanged.
		return timeOfGoal.replaceAll(":\\d+$","");
	}

	public static String serialize(Calendar currentDate) {
		return serialize(currentDate.getTime());
	}

}
