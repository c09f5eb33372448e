package com.ixrovio.library.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text conversions.
 */
public class DateUtils {
    private static final String DAY_FORMAT = "yyyy-MM-dd";

    private DateUtils() {
    }

    /**
     * Epoch milliseconds as text, formatted with format; "" when millis is empty.
     */
    public static String timeStamp2Date(String millis, String format) {
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(Long.parseLong(millis)));
    }

    /**
     * The time from startDate to endDate, both "yyyy-MM-dd", as {whole years, months, days}.
     * For example 1990-05-20 to 2024-05-19 gives {33, 11, 29}. Dates that don't parse give zeros.
     */
    public static int[] getTimeDiff(String startDate, String endDate) {
        SimpleDateFormat format = new SimpleDateFormat(DAY_FORMAT, Locale.getDefault());
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        try {
            start.setTime(format.parse(startDate));
            end.setTime(format.parse(endDate));
        } catch (ParseException e) {
            return new int[]{0, 0, 0};
        }
        int years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
        int months = end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
        int days = end.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH);
        if (days < 0) {
            months--;
            Calendar previousMonth = (Calendar) end.clone();
            previousMonth.add(Calendar.MONTH, -1);
            days += previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        if (months < 0) {
            years--;
            months += 12;
        }
        return new int[]{years, months, days};
    }
}
