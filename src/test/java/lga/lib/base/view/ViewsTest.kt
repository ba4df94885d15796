/*
 * Exercises the library's view helpers under Robolectric: dp and px conversion at a fixed density,
 * view sizing and bitmap capture, unsafeLazy, paging and scroll reporting in LGAWebView,
 * LineItemDecoration offsets, and SuperTextView attributes, modes and clicks. The touch and tap
 * helpers feed MotionEvents straight into onTouchEvent and then run the main looper.
 */
package lga.lib.base.view

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ShapeDrawable
import android.os.Looper
import android.os.Parcelable
import android.os.SystemClock
import android.util.SparseArray
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import lga.lib.base.R
import lga.lib.base.ext.bitmap
import lga.lib.base.ext.dp
import lga.lib.base.ext.px2dp
import lga.lib.base.ext.unsafeLazy
import lga.lib.base.ext.viewSize
import lga.lib.base.idleMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Robolectric's WebView has no page: this one holds 1000 CSS pixels of content at scale 2. */
@Implements(WebView::class)
class PageShadowWebView : ShadowWebView() {
    /**
     * Together with getScale this makes 1000 × 2 = 2000 pixels of content, the 2000 that the
     * paging test subtracts its page height from.
     */
    @Implementation
    fun getContentHeight() = 1000

    @Implementation
    fun getScale() = 2f
}

@RunWith(RobolectricTestRunner::class)
class ViewsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun touch(view: View, action: Int, y: Float) = SystemClock.uptimeMillis().let {
        view.onTouchEvent(MotionEvent.obtain(it, it, action, 5f, y, 0))
    }

    private fun tap(view: View, y: Float = 5f) {
        touch(view, MotionEvent.ACTION_DOWN, y)
        touch(view, MotionEvent.ACTION_UP, y)
        // Running the looper beyond the double-tap timeout lets any single-tap handling that waits
        // out that window finish before the caller checks.
        idleMain(ViewConfiguration.getDoubleTapTimeout() + 1000L)
    }

    @Test
    @Config(qualifiers = "440dpi")
    fun unitsAndViews() {
        // At 440dpi the density is 2.75. 85 × 2.75 = 233.75 becomes 233, so Int.dp drops the
        // fraction, while 233 / 2.75 ≈ 84.7 becomes 85, so px2dp rounds.
        assertEquals(233, 85.dp)
        assertEquals(4.125f, 1.5f.dp, 0f)
        assertEquals(85, 233.px2dp)

        val text = TextView(activity).apply { text = "Hi"; setBackgroundColor(Color.RED) }
        // Before layout, viewSize reports the measured size; after layout, it reports the laid-out
        // bounds.
        val measured = text.viewSize
        assertTrue(measured.width > 0 && measured.height > 0)
        assertEquals(Size(text.measuredWidth, text.measuredHeight), measured)
        text.layout(0, 0, 40, 20)
        assertEquals(Size(40, 20), text.viewSize)
        // bitmap draws the view at its 40 × 20 bounds, so a pixel inside shows the red background.
        val bitmap = text.bitmap
        assertEquals(listOf(40, 20, Color.RED), listOf(bitmap.width, bitmap.height, bitmap.getPixel(1, 1)))

        var made = 0
        val lazy = unsafeLazy { ++made }
        assertEquals(0, made)
        assertEquals(listOf(1, 1), listOf(lazy.value, lazy.value))
    }

    @Test
    @Config(shadows = [PageShadowWebView::class])
    fun webViewTurnsPagesOnTapsAndKeepsItsPosition() {
        val web = LGAWebView(activity)
        // Robolectric's WebView leaves its frame to a page engine that it lacks: give it one 400 px high.
        View::class.java.getDeclaredField("mBottom").apply { isAccessible = true }.setInt(web, 400)
        val page = web.height
        // Content of 2000 pixels minus the 400-pixel page leaves 1600 as the furthest scrollY.
        val end = 2000 - page
        // A tap three quarters of the way down the window pages forward, and a tap at y 5 pages
        // back.
        val lower = activity.windowManager.currentWindowMetrics.bounds.height() * 0.75f
        fun turn(from: Int, y: Float): Int {
            web.scrollY = from
            Thread.sleep(400) // the scroll-state timer goes idle
            idleMain()
            tap(web, y)
            return web.scrollY
        }
        // Without autoScroll a tap leaves the position alone. With it, moves clamp at both ends:
        // 1590 forward stops at 1600, and 10 back stops at 0.
        assertEquals(0, turn(0, lower))
        web.autoScroll = true
        assertEquals(page, turn(0, lower))
        assertEquals(end, turn(end - 10, lower))
        assertEquals(end - page, turn(end, 5f))
        assertEquals(0, turn(10, 5f))

        // The lock covers state callbacks arriving from a timer thread. The assertion below
        // requires both to arrive on the main thread, scrolling first and then idle.
        val states = mutableListOf<Pair<Int, Thread>>()
        val moves = mutableListOf<Int>()
        web.setOnScrollListener(object : LGAWebView.OnScrollListener {
            override fun onScrollStateChanged(view: LGAWebView, newState: Int) { synchronized(states) { states += newState to Thread.currentThread() } }
            override fun onScrolled(view: LGAWebView, dx: Int, dy: Int) { moves += dy }
        })
        web.scrollY = 120
        Thread.sleep(400)
        idleMain()
        assertEquals(listOf(120), moves)
        val main = Looper.getMainLooper().thread
        assertEquals(listOf(LGAWebView.SCROLL_STATE_SCROLLING to main, LGAWebView.SCROLL_STATE_IDLE to main), synchronized(states) { states.toList() })

        // Hierarchy state is keyed by view id, so the new view needs the same id to take back
        // scrollY 120.
        val state = SparseArray<Parcelable>()
        web.apply { id = 7 }.saveHierarchyState(state)
        val restored = LGAWebView(activity).apply { id = 7 }
        restored.restoreHierarchyState(state)
        assertEquals(120, restored.scrollY)
    }

    @Test
    fun lineDividerHasTheColourAndThickness() {
        val list = RecyclerView(activity)
        // A vertical list reserves the thickness below each item, and a horizontal one reserves it
        // to the item's right.
        val offsets = listOf(DividerItemDecoration.VERTICAL, DividerItemDecoration.HORIZONTAL).map {
            val decoration = LineItemDecoration(activity, Color.RED, 3, it)
            assertEquals(Color.RED, (decoration.drawable as ShapeDrawable).paint.color)
            Rect().also { rect -> decoration.getItemOffsets(rect, View(activity), list, RecyclerView.State()) }
        }
        assertEquals(listOf(Rect(0, 0, 0, 3), Rect(0, 0, 3, 0)), offsets)
    }

    @Test
    fun superTextViewTakesItsAttributesModesAndTouches() {
        // textColor #FF0000FF is blue and applies to the main line only. The subtext keeps grey
        // #FF888888, and 20px sets the value size in pixels.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.text, "Title").addAttribute(R.attr.subtext, "Sub").addAttribute(R.attr.valueText, "42")
            .addAttribute(R.attr.textColor, "#FF0000FF").addAttribute(R.attr.valueTextSize, "20px")
            .addAttribute(R.attr.indicator, "@drawable/abc_ic_arrow_drop_right_black_24dp").addAttribute(R.attr.mode, "sub_value")
            .build()
        val view = SuperTextView(activity, attrs)
        assertEquals(listOf("Title", "Sub", "42"), listOf(view.main, view.sub, view.value).map { it.text.toString() })
        assertEquals(listOf(Color.BLUE, Color.parseColor("#FF888888")), listOf(view.main.currentTextColor, view.sub.currentTextColor))
        assertEquals(20f, view.value.textSize, 0f)
        assertTrue(view.indicator.drawable != null)

        val parts = listOf(view.sub to "s", view.value to "v", view.indicator to "i")
        fun shown() = parts.filter { it.first.visibility == View.VISIBLE }.joinToString("") { it.second }
        assertEquals("sv", shown())
        val modes = listOf(SuperTextView.INDICATOR, SuperTextView.VALUE, SuperTextView.SUB, SuperTextView.VALUE_INDICATOR,
            SuperTextView.SUB_VALUE, SuperTextView.SUB_INDICATOR, SuperTextView.ALL)
        // Each mode shows just the parts its name lists, where s is subtext, v value and i
        // indicator, and ALL shows all three.
        assertEquals(listOf("i", "v", "s", "vi", "sv", "si", "svi"), modes.map { view.setMode(it); shown() })

        var clicks = 0
        var longClicks = 0
        view.setOnClickListener { clicks++ }
        view.setOnLongClickListener { longClicks++; true }
        tap(view)
        // A press with no release, held past the long-press timeout, fires the long click without
        // adding a click.
        touch(view, MotionEvent.ACTION_DOWN, 5f)
        idleMain(ViewConfiguration.getLongPressTimeout() + 1000L)
        assertEquals(listOf(1, 1), listOf(clicks, longClicks))
    }
}
