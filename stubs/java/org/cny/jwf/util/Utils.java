// Stand-in for the outside utility library: string joining and message time display.
package org.cny.jwf.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {
    public static String join(List<String> vals, String sep) {
        StringBuilder sb = new StringBuilder();
        for (String v : vals) {
            if (sb.length() > 0) {
                sb.append(sep);
            }
            sb.append(v);
        }
        return sb.toString();
    }

    /** Time of a message: HH:mm today, MM-dd HH:mm this year, else yyyy-MM-dd HH:mm; full gives date and seconds always. */
    public static String tmsg(long time, boolean full) {
        Calendar now = Calendar.getInstance(), t = Calendar.getInstance();
        t.setTimeInMillis(time);
        String f = "yyyy-MM-dd HH:mm";
        if (full) {
            f = "yyyy-MM-dd HH:mm:ss";
        } else if (now.get(Calendar.YEAR) == t.get(Calendar.YEAR)) {
            f = now.get(Calendar.DAY_OF_YEAR) == t.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
        }
        return new SimpleDateFormat(f, Locale.CHINA).format(new Date(time));
    }
}
