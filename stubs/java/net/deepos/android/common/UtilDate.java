/* Replacement for the deepos library's date helpers (the library can't be had). */
package net.deepos.android.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilDate {
    public static String getCurrentDate(String format) {
        return getStringByFormat(new Date(), format);
    }

    public static String getStringByFormat(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }
}
