/*
 * Measures and clears the app's internal cache directory, plus its external cache directory when
 * external storage is mounted. Sizes are summed recursively over files and reported as a
 * two-decimal string in the largest unit whose value is at least 1. Deletion walks each tree
 * children first.
 */
package lga.lib.base.util

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * @Description: 缓存工具类
 */
object CacheUtils {

    /**
     * 获取缓存文件大小
     *
     * @return 格式化后单位
     */
    fun getCacheSize(context: Context): String {
        // 内部存储缓存文件
        var sumCacheSize = getFolderSize(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // 外部存储缓存文件
            sumCacheSize += getFolderSize(context.externalCacheDir)
        }
        return getFormatSize(sumCacheSize)
    }

    /**
     * 格式化计算
     */
    fun getFormatSize(cacheSize: Long): String {
        // Each step divides by 1024 and stops at the first unit whose next value would be below 1.
        // For example, 1536 bytes gives 1.5 KB and 0.0015 MB, so the result is 1.50KB, and 500
        // bytes gives 500.00B.
        val kiloByte = cacheSize / 1024.0
        if (kiloByte < 1) {
            return "${BigDecimal(cacheSize).setScale(2, RoundingMode.HALF_UP).toPlainString()}B"
        }
        val megaByte = kiloByte / 1024.0
        if (megaByte < 1) {
            return BigDecimal(kiloByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "KB"
        }
        val gigaByte = megaByte / 1024.0
        if (gigaByte < 1) {
            return BigDecimal(megaByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "MB"
        }
        val teraBytes = gigaByte / 1024.0
        if (teraBytes < 1) {
            return BigDecimal(gigaByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB"
        }
        return BigDecimal(teraBytes).setScale(2, RoundingMode.HALF_UP).toPlainString() + "TB"
    }

    private fun getFolderSize(dir: File?): Long {
        var size: Long = 0
        if (dir == null) return size
        // listFiles returns null for a non-directory or on an I/O error; orEmpty turns that into a
        // size of 0.
        val children = dir.listFiles()
        for (child in children.orEmpty()) {
            size += if (child.isDirectory) {
                getFolderSize(child)
            } else {
                child.length()
            }
        }
        return size
    }

    /**
     * 清除缓存
     */
    fun clearCache(context: Context) {
        // 清除内部存储缓存文件
        deleteDir(context.cacheDir)
        // 如果用户安装未安装SD卡，返回null
        // 清除外部存储缓存文件
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(context.externalCacheDir)
        }
    }

    /**
     * @return 返回是否删除成功
     */
    private fun deleteDir(directory: File?): Boolean {
        var success: Boolean
        if (directory == null) {
            return false
        }
        if (directory.isDirectory) {
            val children = directory.list()
            for (child in children.orEmpty()) {
                // Stops at the first child that cannot be deleted and returns false, leaving the
                // remaining children and this directory in place.
                success = deleteDir(File(directory, child))
                if (!success) {
                    return false
                }
            }
        }
        // Runs for plain files and for directories already emptied, so the cache directory itself
        // is removed as well.
        return directory.delete()
    }
}
