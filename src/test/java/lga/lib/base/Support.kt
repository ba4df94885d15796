/*
 * Provides shared Robolectric helpers: a binding over a view built in code, a step for running the
 * main looper's queued and delayed work, and a soft-keyboard check.
 */
package lga.lib.base

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.viewbinding.ViewBinding
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A binding over a view that the app builds in code. */
class ViewRootBinding<V : View>(private val view: V) : ViewBinding {
    override fun getRoot(): V = view
}

/**
 * Advances the paused main looper by millis and runs every task due by then; 0 runs only the tasks
 * already due.
 */
fun idleMain(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun Activity.isKeyboardShown() = shadowOf(getSystemService(InputMethodManager::class.java)).isSoftInputVisible
