/*
 * Static helpers that map DateType values to SimpleDateFormat patterns and convert between Date
 * and String with them. Each conversion builds its own SimpleDateFormat, in the default time zone
 * except in the UTC helper, so no formatter state is shared between calls. Parse failures are
 * either printed and returned as null (stringDateToDate) or rethrown as a plain Exception
 * (ConvertStringToDate).
 */
package rallalin.com.amyx_android_falcon_sale.customtools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CustomDate
{
	public static enum DateType
	{
		SqlDate,
		yyyyMMdd,
		OrderNumberFormat,
		LongSqlDateTime,
		LongUrlDateTimeRequest,
		LongUrlUniversalDateTimeRequest,
		LongUrlDateTimeResponse,
		Datetime,
		DatetimeAMPM,
		Date,
		Time
	}

	/**
	 * Default pattern, also used by stringDateToDate and the UTC helpers whatever DateType the
	 * caller works with.
	 */
	final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Several DateType values resolve to DATE_FORMAT, so strings made with them are
	 * interchangeable; OrderNumberFormat keeps only the time of day, e.g. 14:05:09 gives 140509.
	 */
	public static String GetDateFormat(DateType dateType)
	{
		String dateFormat = DATE_FORMAT;
		switch (dateType)
		{
			case Datetime:
				dateFormat = "dd/MM/yyyy HH:mm:ss";
				break;
			case DatetimeAMPM:
				dateFormat = "dd/MM/yyyy hh:mm:ss a";
				break;
			case Date:
				dateFormat = "dd/MM/yyyy";
				break;
			case Time:
				dateFormat = "HH:mm:ss";
				break;
			case SqlDate:
				dateFormat = "yyyy-MM-dd";
				break;
			case LongSqlDateTime:
				dateFormat = DATE_FORMAT;
				break;
			case LongUrlDateTimeRequest:
				dateFormat = DATE_FORMAT;
				break;
			case LongUrlDateTimeResponse:
				dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
				break;
			case LongUrlUniversalDateTimeRequest:
				dateFormat = "yyyy-MM-dd HH:mm:ss z";
				break;
			case yyyyMMdd:
				dateFormat = "yyyyMMdd";
				break;
			case OrderNumberFormat:
				dateFormat = "HHmmss";
				break;
			default:
				dateFormat = "";
				break;
		}
		return dateFormat;
	}
	/**
	 * Adds calendar days in the default time zone; a negative dias moves backwards, and month and
	 * year boundaries roll over.
	 */
	public static Date addDays(Date fecha, int dias)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(fecha);
		cal.add(Calendar.DATE, dias);
		return cal.getTime();
	}
	public static String ConvertDateToString(Date date, DateType dateType)
	{
		Date dNow = new Date();
		String dateFormat = GetDateFormat(dateType);
		SimpleDateFormat ft = new SimpleDateFormat(dateFormat);
		return ft.format(date);
	}
	public static String ConvertDateToEntityParamString(Date date, DateType dateType)
	{
		Date dNow = new Date();
		String dateFormat = GetDateFormat(dateType);
		SimpleDateFormat ft = new SimpleDateFormat(dateFormat);
		return ft.format(date);
	}
	/**
	 * Escapes only slash, colon and space, so the Datetime pattern dd/MM/yyyy HH:mm:ss comes out
	 * as dd%2FMM%2Fyyyy%20HH%3Amm%3Ass; every other character passes through unchanged.
	 */
	public static String ConvertDateToUrlString(Date date, DateType dateType)
	{
		Date dNow = new Date();
		String dateFormat = GetDateFormat(dateType);
		SimpleDateFormat ft = new SimpleDateFormat(dateFormat);
		String strDate = ft.format(date);
		strDate = strDate.replace("/","%2F");
		strDate = strDate.replace(":","%3A");
		strDate = strDate.replace(" ","%20");
		return strDate;
	}
	public static String getUTCdatetimeAsString(Date myCalendar) {
		final String utcTime;
		final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		utcTime = sdf.format(myCalendar);

		return utcTime;
	}
	/**
	 * Formats in UTC but parses back in the default zone, so the UTC wall-clock time is read as
	 * local: at UTC-5, 10:00 local becomes a Date for 15:00 local.
	 */
	public static Date getUTCdatetimeAsDate(Date myCalendar) {
		String utcStringDate = getUTCdatetimeAsString(myCalendar);
		return stringDateToDate(utcStringDate);
	}
	public static Date stringDateToDate(String StrDate) {
		Date dateToReturn = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
		try {
			dateToReturn = (Date)dateFormat.parse(StrDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateToReturn;
	}
	/**
	 * The error message names the input text and the DateType, not the pattern that was tried.
	 */
	public static Date ConvertStringToDate(String strDate, DateType dateType) throws Exception
	{
		String dateFormat = GetDateFormat(dateType);
		SimpleDateFormat ft = new SimpleDateFormat(dateFormat);
		Date date;
		try
		{
			date = ft.parse(strDate);
		}
		catch (ParseException ex)
		{
			throw new Exception("No se pudo convertir la fecha " + strDate + " al formato: " + dateType.toString());
		}
		return date;
	}
}
