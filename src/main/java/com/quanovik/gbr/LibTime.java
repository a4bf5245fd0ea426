package com.quanovik.gbr;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class LibTime {
    public static final int TYPE_DAY_ANOTHER_DAY = -2;
    public static final int TYPE_DAY_YESTERDAY = -1;
    public static final int TYPE_DAY_TODAY = 1;
    public static final String DATE_FORMAT_HH_MM = "HH:mm";
    public static final String DATE_FORMAT_HH_MM_SS = "HH:mm:ss";
    public static final String DATE_FORMAT_FULL = "HH:mm:ss dd.MM.yyyy";
    public static final String DATE_FORMAT_YESTERDAY_1 = "вчера в HH:mm:ss";
    public static final String DATE_FORMAT_YESTERDAY_2 = "вчера\nHH:mm";
    public static final String DATE_FORMAT_TIMER_MM_SS = "+mm:ss";

    /**
     * A new formatter per call because SimpleDateFormat is not thread-safe. It uses the device's
     * default zone and locale.
     */
    public static String getFormatDate(Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_HH_MM);

        return sdf.format(date);
    }

    public static String getFormatDate(Date date, String mask) {

        SimpleDateFormat sdf = new SimpleDateFormat(mask);

        return sdf.format(date);
    }

    //определим день (сегодня, вчера, другое)
    public static int compareToday(Date dateForCompare) {
        return compareCustomDate(dateForCompare, new Date());
    }

    //определим день (сегодня, вчера, другое)
    public static int compareCustomDate(Date dateForCompare, Date dateCustom) {

        int result;
        Calendar cal = Calendar.getInstance();
        Calendar calTemp = Calendar.getInstance();
        cal.setTime(dateForCompare);
        calTemp.setTime(dateCustom);

        if (cal.get(Calendar.YEAR) == calTemp.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == calTemp.get(Calendar.DAY_OF_YEAR)) {
            result = TYPE_DAY_TODAY;
        } else {
            // Subtracting a day rolls over the month and the year, so on the 1st "yesterday" is the
            // 28th to 31st.
            calTemp.add(Calendar.DAY_OF_MONTH, -1);
            if (cal.get(Calendar.YEAR) == calTemp.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == calTemp.get(Calendar.DAY_OF_YEAR)) {
                result = TYPE_DAY_YESTERDAY;
            } else {
                result = TYPE_DAY_ANOTHER_DAY;
            }
        }
        return result;
    }

    //получим TimeZone объект
    public static TimeZone getTimeZone(int offsetMinute) {
        return TimeZone.getTimeZone(getTimeOffsetString("GMT", offsetMinute));
    }

    //строковое смещение по гриниви
    public static String getTimeOffsetString(String typeTime, int offsetMinute) {

        DecimalFormat formatter = new DecimalFormat("00");
        int hours = offsetMinute / 60;
        int minutes = offsetMinute % 60;
        StringBuilder str = new StringBuilder(typeTime);

        // The sign is taken from the whole offset, and hours and minutes are written without it,
        // so -300 gives "-5:00" and -30 gives "-0:30".
        if (offsetMinute < 0) {
            str.append("-");
        } else {
            str.append("+");
        }

        str.append(Math.abs(hours));
        str.append(":").append(formatter.format(Math.abs(minutes)));
        return str.toString();
    }

    //время за вычетом смещения часового пояса устройства
    public static long getTimeOfGrindvich(long dateTime) {
        TimeZone t = TimeZone.getDefault();
        // getRawOffset is in milliseconds and is divided by 1000, so dateTime is in seconds.
        // Daylight saving is not included; for example UTC+3 subtracts 10800.
        return dateTime - (t.getRawOffset() / 1000);
    }

}
