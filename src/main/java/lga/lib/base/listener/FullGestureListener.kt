/*
 * Adds an overridable onUp hook, returning false by default, to the simple gesture listener.
 */
package lga.lib.base.listener

import android.view.GestureDetector
import android.view.MotionEvent

open class FullGestureListener : GestureDetector.SimpleOnGestureListener() {
    open fun onUp(e: MotionEvent) = false
}
