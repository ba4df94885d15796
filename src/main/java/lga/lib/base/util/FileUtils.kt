/*
 * Resolves and creates a storage directory. On API 29 and higher it uses the app-specific external
 * files directory and ignores type; otherwise it uses the public directory for type. customDir is
 * appended when it is not blank.
 */
package lga.lib.base.util

import android.content.Context
import android.os.Build
import android.os.Environment
import java.io.File

object FileUtils {

    fun isExternalStorageEnabled(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    fun createExternalStoragePublicDir(context: Context, type: String, customDir: String?): File {
        val root = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.getExternalFilesDir(null)
        } else {
            Environment.getExternalStoragePublicDirectory(type)
        }
        // Throws NullPointerException when root is null.
        var file = root!!
        if (!customDir.isNullOrBlank()) {
            file = File(file, customDir)
        }
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }
}
