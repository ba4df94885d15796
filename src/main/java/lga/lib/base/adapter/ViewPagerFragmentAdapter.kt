/*
 * Backs a classic ViewPager with two parallel lists, where the fragment and title at one position
 * form a page; add appends to both together.
 */
package lga.lib.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * ViewPager Fragment 的适配器
 */
@SuppressWarnings(value = ["deprecation", "Override"])
class ViewPagerFragmentAdapter @JvmOverloads constructor(
    private val titles: MutableList<String> = mutableListOf(),
    private val fragments: MutableList<Fragment> = mutableListOf(),
    fm: FragmentManager,
    behavior: Int = BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) : FragmentStatePagerAdapter(fm, behavior) {

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * titles and fragments share indexes, so a titles list passed in shorter than fragments makes
     * this throw for the missing positions.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    /**
     * 添加 Item
     */
    fun add(title: String, fragment: Fragment) {
        titles.add(title)
        fragments.add(fragment)
    }
}
