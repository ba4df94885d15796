/*
 * Runs the example screen headlessly: Robolectric creates ExampleActivity inside ExampleApp and
 * drains the main looper so that the pending list commit and its title callback run. It then
 * prints the visible texts and the adapter's item count.
 */
package lga.example

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Starts the example screen under Robolectric and prints what it shows (README: run the example). */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class ExampleMain {
    /**
     * Collects, depth first, the text of each visible TextView; a hidden ViewGroup drops its whole
     * subtree.
     */
    private fun shownTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("On screen: " + shownTexts(activity.binding.root).joinToString(" | "))
        println("Items in the list: ${activity.adapter.itemCount}")
    }
}
