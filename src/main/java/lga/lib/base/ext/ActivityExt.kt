/*
 * Kotlin extensions for activities that hide and show the soft keyboard through the
 * InputMethodManager system service, set the window background on the decor view, and reach the
 * content container. They also read the window size in pixels, choosing the path by API level.
 */
package lga.lib.base.ext

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity

// ------------------------
//  隐藏 软键盘
// ------------------------

/**
 * 在 Activity 中隐藏键盘
 *
 * @param focusView 获取焦点的视图；为空则获取当前页面获取焦点的视图
 */
fun Activity.hideSoftKeyboard(focusView: View? = null) {
    val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    // Falls back to the view that currently holds focus; with neither, the keyboard is left as it
    // is.
    val focusV = focusView ?: currentFocus
    if (null != focusV)
        inputManager?.hideSoftInputFromWindow(focusV.windowToken, 0)
}

// ------------------------
//  显示 软键盘
// ------------------------

/**
 * 在 Activity 中显示键盘
 *
 * @param editText 输入框
 * @param delayMillis 延迟执行时间，默认 30ms
 */
@JvmOverloads
fun Activity.showSoftKeyboard(editText: EditText, delayMillis: Long = 30) {
    // The work runs on the EditText's message queue after delayMillis, and focus is requested
    // first so that the field is the one the keyboard is shown for.
    editText.postDelayed({
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        editText.requestFocus()
        inputManager?.showSoftInput(editText, 0)
    }, delayMillis)
}

// ------------------------
//  AppCompatActivity 扩展
// ------------------------

/** 设置 Window - Background - Color */
fun AppCompatActivity.setWindowBackgroundColor(@ColorInt color: Int) {
    window.decorView.setBackgroundColor(color)
}

/** 设置 Window - Background - Resource */
fun AppCompatActivity.setWindowBackgroundResource(@DrawableRes drawableRes: Int) {
    window.decorView.setBackgroundResource(drawableRes)
}

/** 设置 Window - Background - Drawable */
fun AppCompatActivity.setWindowBackground(drawable: Drawable) {
    window.decorView.background = drawable
}

/** 直接获取 Activity-ContentView，类型为 ViewGroup */
val Activity.contentView: ViewGroup
    get() = findViewById(android.R.id.content)

// ------------------------
//  Screen 扩展
// ------------------------

/** 获取屏幕宽度与高度 */
val Activity.screenSize: Size
    get() {
        // On API 30 and above the current window bounds are used; older versions fall back to the
        // display metrics of the resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = windowManager.currentWindowMetrics.bounds
            return Size(bounds.width(), bounds.height())
        } else {
            return resources.displayMetrics.run { Size(widthPixels, heightPixels) }
        }
    }

/** Activity 屏幕宽度 */
val Activity.screenWidth: Int
    get() {
        // Each read recomputes screenSize, so reading both width and height queries the window
        // twice.
        return screenSize.width
    }

/** Activity 屏幕高度 */
val Activity.screenHeight: Int
    get() {
        return screenSize.height
    }
