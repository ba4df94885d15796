/*
 * Drives the library's adapters inside real Robolectric activities. TextAdapter applies one list
 * change at a time, idling the main looper after each, and checks the result both on currentList
 * and on the TextViews that the RecyclerView lays out. The two pager tests fill
 * ViewPager2FragmentAdapter and ViewPagerFragmentAdapter with fragments, change the page and check
 * which fragment is resumed.
 */
package lga.lib.base.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import lga.lib.base.ViewRootBinding
import lga.lib.base.ext.setCurrentItem
import lga.lib.base.ext.setNeverOverScroll
import lga.lib.base.idleMain
import lga.lib.base.ui.activity.PlainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Diffs on the calling thread, so that each change lands once the main looper idles. */
class TextAdapter(context: Context) : RecyclerViewAdapter<String, ViewRootBinding<TextView>>(
    context, config = AsyncDifferConfig.Builder(object : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    }).setBackgroundThreadExecutor(Runnable::run).build()
) {
    // Every row is a bare TextView, so its binding root is the view whose text gets set.
    override fun atItemViewBinding(parent: ViewGroup, viewType: Int) = ViewRootBinding(TextView(context))
    override fun onBindViewHolder(holder: ItemHolder<out ViewRootBinding<TextView>>, position: Int) {
        holder.binding.root.text = getItem(position)
    }
}

@RunWith(RobolectricTestRunner::class)
class AdaptersTest {
    @Test
    fun listAdapterChangesReachTheListAndTheBoundViews() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = TextAdapter(activity)
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        // Idles after each change, so every change is committed before the next one is diffed
        // against it.
        fun change(vararg changes: TextAdapter.() -> Unit) = changes.forEach { adapter.it(); idleMain() }
        // Idles 20 ms so that layout runs, then reads the attached row views in screen order.
        fun shown(): List<String> = idleMain(20).let { (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() } }
        var committed = 0

        // Trace: the set gives [a, b]; "c" is appended; the second "a" is dropped as a repeat; "z"
        // with isHead goes first; "b" with noRepeat = false is appended, giving [z, a, b, c, b].
        // Two commit callbacks count here.
        change({ setData(listOf("a", "b")) { committed++ } }, { addData("c") }, { addData("a") }, { addData("z", isHead = true) },
            { addData(listOf("b"), noRepeat = false, commitCallback = { committed++ }) })
        assertEquals(listOf("z", "a", "b", "c", "b"), shown())
        // Index 9 is past the end and leaves the list as it is; index 0 drops "z".
        change({ removeData(9) }, { removeData(0) })
        assertEquals(listOf("a", "b", "c", "b"), adapter.currentList)
        // removeData("b") drops both "b" entries, giving [a, c]; adding d and e gives [a, c, d,
        // e]; removing a and e leaves [c, d].
        change({ removeData("b") }, { addData(listOf("d", "e")) }, { removeData(listOf("a", "e")) })
        assertEquals(listOf("c", "d"), adapter.currentList)
        // "x" replaces "c", giving [x, d]; "y" is appended, giving [x, d, y]; moving index 0 to 2
        // gives [d, y, x].
        change({ replaceData("x", 0) }, { addData("y") }, { move(0, 2) })
        assertEquals(listOf("d", "y", "x"), shown())
        change({ clear { committed++ } })
        assertEquals(listOf<String>(), shown())
        // Three callbacks in all: two from the first batch and one from clear.
        assertEquals(3, committed)
    }

    @Test
    fun viewPager2PagesFragmentsAndChangesPageByFakeDrag() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pages = List(3) { PlainFragment() }
        val adapter = ViewPager2FragmentAdapter(activity).apply { pages.forEach { add(it) } }
        val pager = ViewPager2(activity).apply { this.adapter = adapter }
        activity.setContentView(pager)
        idleMain(20)
        assertTrue(pages[0].isResumed)
        // Moves two pages over 300 ms; idling 1000 ms lets the move finish before the page is
        // checked.
        pager.setCurrentItem(2, 300)
        idleMain(1000)
        assertEquals(2, pager.currentItem)
        assertTrue(pages[2].isResumed)
        pager.setNeverOverScroll()
        // ViewPager2 keeps its internal RecyclerView as child 0, which is where the over-scroll
        // mode is expected to land.
        assertEquals(View.OVER_SCROLL_NEVER, (pager.getChildAt(0) as RecyclerView).overScrollMode)
    }

    @Test
    fun viewPagerPagesTitledFragments() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pages = mutableListOf(PlainFragment(), PlainFragment())
        // The adapter gets a copy of pages, so the later add changes only the adapter, and the
        // also block keeps the local list in step.
        val adapter = ViewPagerFragmentAdapter(mutableListOf("A", "B"), pages.toMutableList(), activity.supportFragmentManager)
        adapter.add("C", PlainFragment().also { pages += it })
        val pager = ViewPager(activity).apply { id = View.generateViewId(); this.adapter = adapter }
        activity.setContentView(pager)
        idleMain(20)
        assertEquals(listOf("A", "B", "C"), (0 until adapter.count).map { adapter.getPageTitle(it) })
        assertTrue(pages[0].isResumed)
        pager.currentItem = 2
        idleMain(20)
        assertTrue(pages[2].isResumed)
    }
}
