package Tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Both formats use the default time zone, day-month-year with a 24-hour clock.
 */
public class TimeConverter {
    /**
     * For display, for example "31-12-2018 23:59:59".
     */
    public static String GetDateTimeStringFromTimeMillis(long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        return sdf.format(new Date(timeMillis));
    }

    /**
     * The server's dateFrom/dateTo, for example "31122018235959".
     */
    public static String GetDateTimeFormat_ddMMyyyyHHmmss(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
        return sdf.format(calendar.getTime());
    }
}
