package lga.lib.base

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.viewbinding.ViewBinding
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** A binding over a view that the app builds in code. */
class ViewRootBinding<V : View>(private val view: V) : ViewBinding {
    override fun getRoot(): V = view
}

fun idleMain(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Starts an activity with the AppCompat theme that an app's manifest would give it. */
fun <A : Activity> launch(type: Class<A>): ActivityController<A> =
    Robolectric.buildActivity(type).apply { get().setTheme(R.style.Theme_AppCompat_Light) }.setup()

fun Activity.isKeyboardShown() = shadowOf(getSystemService(InputMethodManager::class.java)).isSoftInputVisible
