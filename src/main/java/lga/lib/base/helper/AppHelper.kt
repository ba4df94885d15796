/*
 * Reads facts about the running app from its context: package name, label, version name and code,
 * the debuggable flag and manifest meta-data. Every function goes through the private context
 * getter, so BaseApp.context must be usable before any of them is called.
 */
package lga.lib.base.helper

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import lga.lib.base.BaseApp

/**
 * Any exception from reading BaseApp.context is replaced by one with a fixed message.
 */
private val context: Context get() {
    return try {
        BaseApp.context
    }catch (e:Exception){
        throw Exception("Application must extend BaseApp")
    }
}

fun isDebug(): Boolean {
    // Stays true when the package lookup fails, so a failed check reports a debug build.
    var debug = true
    try {
        val packageName = context.packageName
        val info = context.packageManager.getApplicationInfo(packageName, 0)
        debug = info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return debug
}

fun getAppPackage() : String{
    return context.packageName
}
fun getAppName() :  String{
    return context.applicationInfo.loadLabel(context.packageManager).toString()
}

fun getAppVersionName() : String{
   return  context.packageManager.getPackageInfo(getAppPackage(), 0).versionName
}

fun getAppVersionCode() : Long{
   // From API 28 the long version code is read; older levels widen the int code.
   return  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        context.packageManager.getPackageInfo(getAppPackage(), 0).longVersionCode
    } else {
        context.packageManager.getPackageInfo(getAppPackage(), 0).versionCode.toLong()
    }
}
fun getAppMetaData(key: String) : String?{
    var ai: ApplicationInfo? = null
    try {
        ai = context.packageManager.getApplicationInfo(getAppPackage(), PackageManager.GET_META_DATA)
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    // Empty string only when the application info could not be read
    return if (ai == null) "" else ai.metaData?.getString(key)

}
