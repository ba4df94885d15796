/*
 * Helpers that start an activity whose class comes from the reified type argument, using the
 * fragment's context. An optional lambda can fill in the Intent, and optional custom enter and
 * exit animations are passed as an options bundle. Keyboard hiding is handed to the hosting
 * activity. Fragment transactions are wrapped so a lambda builds the transaction and one of four
 * commit modes runs it.
 */
package lga.lib.base.ext

import android.app.Activity
import android.content.Intent
import androidx.annotation.AnimRes
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * The function must be inline for T to be reified. requireContext throws IllegalStateException
 * when the fragment is not attached.
 */
inline fun <reified T: Activity> Fragment.startActivity() {
    startActivity(Intent(requireContext(), T::class.java))
}

inline fun <reified T: Activity> Fragment.startActivity(intentBody: Intent.() -> Unit) {
    startActivity(Intent(requireContext(), T::class.java).apply(intentBody))
}

/**
 * JvmOverloads lets Java callers leave out the animation ids. The default of 0 is passed unchanged
 * to makeCustomAnimation.
 */
@JvmOverloads
inline fun <reified T: Activity> Fragment.startActivityWithAnim(
    @AnimRes enterResId: Int = 0, @AnimRes exitResId: Int = 0
) {
    requireContext().run {
        ContextCompat.startActivity(
            this,
            Intent(this, T::class.java),
            ActivityOptionsCompat
                .makeCustomAnimation(this, enterResId, exitResId)
                .toBundle()
        )
    }
}

@JvmOverloads
inline fun <reified T: Activity> Fragment.startActivityWithAnim(
    @AnimRes enterResId: Int = 0, @AnimRes exitResId: Int = 0,
    intentBody: Intent.() -> Unit,
) {
    // The one context is used for the Intent, the animation options and the start call.
    requireContext().run {
        ContextCompat.startActivity(
            this,
            Intent(this, T::class.java).apply(intentBody),
            ActivityOptionsCompat
                .makeCustomAnimation(this, enterResId, exitResId)
                .toBundle()
        )
    }
}

fun Fragment.hideSoftKeyboard() {
    activity?.hideSoftKeyboard()
}

fun DialogFragment.hideSoftKeyboard() {
    // In a dialog fragment focus sits in the dialog's window, so its focused view is passed. When
    // there is no dialog, null is passed.
    activity?.hideSoftKeyboard(dialog?.currentFocus)
}

inline fun FragmentManager.transact(action: FragmentTransaction.() -> Unit) {
    this.beginTransaction().apply(action).commit()
}

inline fun FragmentManager.transactNow(action: FragmentTransaction.() -> Unit) {
    // commitNow runs the transaction at once instead of scheduling it, and FragmentManager rejects
    // it when the transaction calls addToBackStack.
    this.beginTransaction().apply(action).commitNow()
}

inline fun FragmentManager.transactAllowingStateLoss(action: FragmentTransaction.() -> Unit) {
    this.beginTransaction().apply(action).commitAllowingStateLoss()
}

inline fun FragmentManager.transactNowAllowingStateLoss(action: FragmentTransaction.() -> Unit) {
    this.beginTransaction().apply(action).commitNowAllowingStateLoss()
}
