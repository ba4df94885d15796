/*
 * Checks the base utility objects under Robolectric: cache sizing and clearing across the internal
 * and external cache folders, byte-size formatting, day comparison and shifting, weekday names,
 * external storage state and app folders, and MD5 hex digests. Each test sets up the environment
 * it needs before calling the utility.
 */
package lga.lib.base.util

import android.os.Environment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun cacheSizeCountsBothCacheDirsAndClearEmptiesThem() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        File(context.cacheDir, "a").writeBytes(ByteArray(1024))
        File(context.externalCacheDir, "sub").mkdirs()
        File(context.externalCacheDir, "sub/b").writeBytes(ByteArray(512))
        // The 512 bytes sit one folder down, so the total reaches 1024 + 512 = 1536 bytes, shown
        // as 1536 / 1024 = 1.50KB, only if the size walk recurses and adds both cache folders.
        assertEquals("1.50KB", CacheUtils.getCacheSize(context))
        CacheUtils.clearCache(context)
        assertEquals("0.00B", CacheUtils.getCacheSize(context))
    }

    @Test
    fun formatSizeStopsAtTheFirstUnitBelow1024() {
        assertEquals("512.00B", CacheUtils.getFormatSize(512))
        // 3 shl 19 is 1,572,864 bytes: divided by 1024 twice it gives 1.5, which is below 1024, so
        // the unit stops at MB.
        assertEquals("1.50MB", CacheUtils.getFormatSize(3L shl 19))
        assertEquals("1.00GB", CacheUtils.getFormatSize(1L shl 30))
        assertEquals("2.00TB", CacheUtils.getFormatSize(2L shl 40))
    }

    @Test
    fun dates() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"))
        try {
            // Local days at UTC+8: 07:00 and 09:00 on 2 January, then 23:00 on 2 January and 01:00 on 3 January.
            assertTrue(DateUtils.isSameDate(82_800_000, 90_000_000))
            // The values are milliseconds from the epoch. In UTC the first pair falls on either
            // side of midnight and the second pair on a single day, so both results hold only if
            // isSameDate reads the default zone.
            assertFalse(DateUtils.isSameDate(140_400_000, 147_600_000))
        } finally {
            TimeZone.setDefault(zone)
        }
        val tuesday = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 15) }.time
        assertEquals("星期二", DateUtils.getWeekday(tuesday))
        assertEquals("Tue", DateUtils.getWeekday(tuesday, listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")))
        val newYear = Calendar.getInstance().apply { time = DateUtils.getDate(1, Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 31) }.time) }
        assertEquals(listOf(2027, Calendar.JANUARY, 1), listOf(newYear.get(Calendar.YEAR), newYear.get(Calendar.MONTH), newYear.get(Calendar.DATE)))
        // Stepping back a day from the first of March lands on the 28th because the year set is
        // not a leap year.
        val back = Calendar.getInstance().apply { time = DateUtils.getDate(-1, Calendar.getInstance().apply { set(2026, Calendar.MARCH, 1) }.time) }
        assertEquals(listOf(Calendar.FEBRUARY, 28), listOf(back.get(Calendar.MONTH), back.get(Calendar.DATE)))
    }

    @Test
    fun externalStorageAndAppFolders() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        assertTrue(FileUtils.isExternalStorageEnabled())
        // With no folder name, the app's external files root comes back rather than a Pictures
        // subfolder.
        assertEquals(context.getExternalFilesDir(null), FileUtils.createExternalStoragePublicDir(context, Environment.DIRECTORY_PICTURES, null))
        val custom = FileUtils.createExternalStoragePublicDir(context, Environment.DIRECTORY_PICTURES, "shots")
        assertEquals(File(context.getExternalFilesDir(null), "shots"), custom)
        assertTrue(custom.isDirectory)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        assertFalse(FileUtils.isExternalStorageEnabled())
    }

    @Test
    fun md5() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.strToMD5("abc"))
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5Utils.strToMD5("中文"))
    }
}
