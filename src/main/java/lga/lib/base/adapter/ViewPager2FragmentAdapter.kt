/*
 * Feeds ViewPager2 from a list of ready-made Fragment instances, using either an activity's
 * support fragment manager or a fragment's child manager with its lifecycle.
 */
package lga.lib.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * ViewPager2 Fragment 的适配器
 */
class ViewPager2FragmentAdapter(
    fm: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fm, lifecycle) {
    private val mFragments = mutableListOf<Fragment>()

    constructor(fa: FragmentActivity) : this(fa.supportFragmentManager, fa.lifecycle)

    constructor(f: Fragment) : this(f.childFragmentManager, f.lifecycle)

    override fun getItemCount() = mFragments.size

    /**
     * Returns the stored instance rather than a new one, so position must be below the number of
     * fragments added.
     */
    override fun createFragment(position: Int): Fragment {
        return mFragments[position]
    }

    fun add(fragment: Fragment) = mFragments.add(fragment)
}
