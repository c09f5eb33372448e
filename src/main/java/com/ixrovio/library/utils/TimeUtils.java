package com.ixrovio.library.utils;

import com.ixrovio.library.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Display texts for message and moment times, and ages.
 */
public class TimeUtils {
    private static final long ONE_MINUTE = 60 * 1000;

    private TimeUtils() {
    }

    /**
     * Less than a minute ago: "Just now"; today: the time; yesterday: "Yesterday" and the time;
     * earlier: the date in the format_date pattern. The result is read as HTML by the callers.
     */
    public static String transformTimeInside(Date date) {
        Calendar now = Calendar.getInstance();
        if (now.getTimeInMillis() - date.getTime() < ONE_MINUTE) {
            return ViewUtils.getString(R.string.Message_Just_Now);
        }
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        String clock = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        if (isSameDay(now, time)) {
            return clock;
        }
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(now, time)) {
            return ViewUtils.getString(R.string.Yesterday) + " " + clock;
        }
        return new SimpleDateFormat(ViewUtils.getString(R.string.format_date), Locale.getDefault()).format(date);
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Whole years from birthday to today.
     */
    public static int getAge(Calendar birthday) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birthday.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
