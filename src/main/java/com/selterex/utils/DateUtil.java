/*
 * Converts between Date values and yyyy<sep>MM<sep>dd strings and checks whether a date falls on
 * or after the current calendar day. Each method builds its own SimpleDateFormat, so no formatter
 * is shared between calls. Parse failures are printed and swallowed rather than thrown.
 */
package com.selterex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    private DateUtil() {

    }

    /**
     * Compares by calendar day only: today is formatted and parsed back, which drops the time of
     * day. If the date cannot be parsed, dateTime stays 0 (the epoch), so the result is false.
     */
    public static boolean isEqualOrAfterToday(String date, String splitFlag) {
        // The separator goes between every field, so "/" gives the pattern yyyy/MM/dd and "-"
        // gives yyyy-MM-dd.
        SimpleDateFormat format = new SimpleDateFormat("yyyy"+splitFlag+"MM"+splitFlag+"dd");
        long dateTime=0;
        try {
            dateTime = format.parse(date).getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        long todayTime=0;
        try {
            todayTime = format.parse(format.format(new Date())).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime>=todayTime;
    }
    /**
     * Formatting the given date and parsing it back drops its time of day. So any moment earlier
     * today compares equal to today's midnight and yields true.
     */
    public static boolean isEqualOrAfterToday(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long dateTime=0;
        try {
            dateTime = format.parse(format.format(date)).getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        long todayTime=0;
        try {
            todayTime = format.parse(format.format(new Date())).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime>=todayTime;
    }

    public static String doDateToString(Date date, String splitFlag) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy"+splitFlag+"MM"+splitFlag+"dd");
        return format.format(date);
    }

    /**
     * Returns null when the text does not match the pattern, so callers must check the result.
     */
    public static Date doStringToDate(String date, String splitFlag) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy"+splitFlag+"MM"+splitFlag+"dd");
        Date parseDate=null;
        try {
            parseDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parseDate;
    }

}
