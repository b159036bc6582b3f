/*
 * Returns a new Date moved by a signed number of seconds, letting Calendar carry any overflow into
 * minutes, hours and days.
 */
package app.locale.util;

import java.util.Calendar;
import java.util.Date;

final class DateUtils {
    companion object {
        fun addSeconds(date: Date, seconds: Int): Date {
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.add(Calendar.SECOND, seconds)
            return calendar.time
        }
    }
}
