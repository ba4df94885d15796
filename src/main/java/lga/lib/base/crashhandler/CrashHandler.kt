/*
 * Installs itself as the process-wide default uncaught-exception handler once init has stored a
 * weak Context and an optional follow-up action. On a crash it first writes a text report into a
 * crash folder under the app's external files directory, holding app and device details, the
 * thread name and the stack trace. It then runs the follow-up action or, without one, passes the
 * crash to the handler that was installed before. The last thread and throwable are remembered so
 * that a repeated report of one crash is written only once.
 */
package lga.lib.base.crashhandler

import android.content.Context
import android.os.Build
import android.util.Log
import lga.lib.base.helper.getAppPackage
import lga.lib.base.helper.getAppVersionCode
import lga.lib.base.helper.getAppVersionName
import lga.lib.base.helper.isDebug
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.Writer
import java.lang.Thread.UncaughtExceptionHandler
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日志异常收集类
 *
 *  - CrashHandler.init(this)
 */
object CrashHandler : UncaughtExceptionHandler {

    /** Context 弱引用 */
    private var weakContext: WeakReference<Context>? = null

    /** 异常流程自定义处理 */
    private var aidAction: (() -> Unit)? = null

    /** 系统默认异常处理器（在 init 替换之前记录） */
    private val defHandler: UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    /** 最后发生异常的 线程 */
    private var lastThread: Thread? = null

    /** 最后发生异常的 实例 */
    private var lastException: Throwable? = null


    /** 获取 Context */
    private fun getContext(): Context? {
        // Before init this throws; after init it yields null once the Context has been collected,
        // and saveExceptionToFile then returns without writing.
        if (weakContext == null)
            throw IllegalArgumentException("CrashHandler 未初始化")
        return weakContext!!.get()
    }


    /**
     * 初始化
     *
     * @param context Context
     * @param aidAction 异常流程自定义处理
     */
    fun init(context: Context, aidAction: (() -> Unit)? = null) {
        // 初始化 Context 弱引用
        weakContext = WeakReference(context)
        CrashHandler.aidAction = aidAction
        // 设置默认异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * 日志异常处理
     *
     * @param t Thread
     * @param e Throwable
     */
    override fun uncaughtException(t: Thread, e: Throwable) {
        // 记录日志异常；日志写不成（如外部存储不可用）时照常执行后续处理
        try {
            // Only IOException is swallowed, so a failed write still lets the follow-up handling
            // below run.
            saveExceptionToFile(t, e)
        } catch (ignored: IOException) {
        }
        // 执行异常后续处理
        when {
            // A non-null aidAction replaces the earlier handler, which is then never called.
            // defHandler is captured when this object is first initialized, no later than the init
            // call that swaps the default, so it holds the previous handler.
            aidAction == null -> if (defHandler != null) defHandler.uncaughtException(t, e) // 默认处理
            else -> aidAction?.invoke()
        }
    }

    /**
     * 写文件 - 保存日志异常信息
     *
     * @param t Thread
     * @param e Throwable
     */
    private fun saveExceptionToFile(t: Thread, e: Throwable) {
        // 判断是否为重复异常
        if (isRepeatException(t, e)) return
        // ------------------------
        // 获取 Context
        val context = getContext() ?: return
        // 获取目标文件
        val now = SimpleDateFormat("yyyy.MM.dd_HHmmss", Locale.getDefault()).format(Date())
        // The timestamp has second precision, and the same string names the file and heads the
        // report.
        val logFile = createLogFile(context, now)
        // 写文件
        FileWriter(logFile).use {
            it.appendln(getBaseInfo(now))
            it.appendln(getExceptionInfo(t.name, e))
            it.flush()
        }
        // ------------------------
    }

    /**
     * 判断是否为重复异常
     *
     * @param t Thread
     * @param e Throwable
     */
    private fun isRepeatException(t: Thread, e: Throwable): Boolean {
        return when {
            // Thread and Throwable compare by identity, so this is true only for the exact pair
            // seen last. The same exception instance arriving twice on one thread gives one
            // report, while a new throwable on that thread is recorded and written.
            lastThread == t && lastException == e -> true
            else -> {
                if (lastThread != t)
                    lastThread = t
                if (lastException != e)
                    lastException = e
                false
            }
        }
    }

    /**
     * 创建 日志文件
     *
     * @param context Context
     * @param now 时间字符串
     */
    private fun createLogFile(context: Context, now: String): File {
        // mkdirs also creates any missing parent folders of the crash directory.
        val filesPath = "${context.getExternalFilesDir(null)}/crash/"
        val dir = File(filesPath)
        if (!dir.exists())
            dir.mkdirs()
        // ------------------------
        val fileName = "${now}.txt"
        return File(dir, fileName)
    }

    /**
     * 收集设备、应用参数
     *
     * @param now 时间字符串
     */
    private fun getBaseInfo(now: String): String {
        return StringBuilder().apply {
            appendln(now)
            appendln("")
            append("APPLICATION_ID:\t").appendln(getAppPackage())
            append("VERSION_CODE:\t").appendln("${getAppVersionCode()}")
            append("VERSION_NAME:\t").appendln(getAppVersionName())
            append("BUILD_TYPE:\t").appendln(if (isDebug()) "debug" else "release")
            appendln()
            append("MODEL:\t\t").appendln(Build.MODEL ?: "UNKNOWN")
            append("MANUFACTURER:\t").appendln(Build.MANUFACTURER ?: "UNKNOWN")
            append("RELEASE:\t").appendln(Build.VERSION.RELEASE ?: "UNKNOWN")
            append("SDK:\t\t").appendln(Build.VERSION.SDK_INT)
        }.toString()
    }

    /**
     * 获取 异常信息
     *
     * @param threadName 线程名称
     * @param throwable Throwable
     */
    private fun getExceptionInfo(threadName: String, throwable: Throwable): String {
        return StringBuilder().apply {
            appendln("Unhandled Exception occurred on Thread:$threadName")
            appendln("****************************************")
            appendln(Log.getStackTraceString(throwable))
        }.toString()
    }

    // ========================
    // 扩展
    // ========================

    /** StringBuilder 换行 */
    private fun StringBuilder.appendln(msg: Any = ""): StringBuilder {
        // With the default argument this writes only a line break; "$msg" turns non-strings such
        // as SDK_INT into text.
        return this.append("$msg").appendLine()
    }

    /** Writer 换行 */
    private fun Writer.appendln(csq: CharSequence = ""): Writer {
        return this.append(csq).apply { appendLine() }
    }
}
