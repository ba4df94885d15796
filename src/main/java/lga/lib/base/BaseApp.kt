/*
 * Keeps the application instance in a static lateinit context at onCreate; reading it before
 * onCreate runs throws UninitializedPropertyAccessException.
 */
package lga.lib.base

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import androidx.annotation.CallSuper

/**
 * 将 [onCreate] 中的 context 赋值放在这里
 */
open class BaseApp : Application() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
    }

    @CallSuper
    override fun onCreate() {
        super.onCreate()
        context = this
    }
}
