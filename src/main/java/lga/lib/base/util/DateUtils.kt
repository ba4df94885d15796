package lga.lib.base.util

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * @Description: 日期时间工具类
 */
object DateUtils {

    //时间戳
    @JvmOverloads
    fun isSameDate(timestamp1: Long, timestamp2: Long = System.currentTimeMillis()): Boolean {
        // Compares local day numbers: each time is shifted by the default time zone's offset at
        // that moment, so in UTC+8, 07:00 and 09:00 local time count as the same day.
        val oneDayMills: Long = 24 * 60 * 60 * 1000
        val zone = TimeZone.getDefault()
        fun localDay(timestamp: Long) = (timestamp + zone.getOffset(timestamp)).floorDiv(oneDayMills)
        return localDay(timestamp1) == localDay(timestamp2)
    }

    @JvmOverloads
    fun getWeekday(date: Date = Date(), weekDaysName: List<String> = listOf("星期日","星期一","星期二","星期三","星期四","星期五","星期六")): String {
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = date
        // DAY_OF_WEEK is 1 for Sunday, so weekDaysName must start with Sunday and have seven
        // entries.
        val intWeek: Int = calendar.get(Calendar.DAY_OF_WEEK) - 1
        return weekDaysName[intWeek]
    }

    @JvmOverloads
    fun getDate(n: Int, date: Date = Date()): Date {
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = date
        // A negative n moves backwards. Month and year boundaries roll over.
        calendar.add(Calendar.DATE, n)
        return calendar.time
    }

}
