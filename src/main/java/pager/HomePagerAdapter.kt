package pager

// The pages of a ViewPager (home tabs, login steps, batch details): fragments in the order they
// are added, each with an optional title (a tab's name or screen key) to find its position by.

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class HomePagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String?>()

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
    }

    fun addTitle(title: String?) {
        titles.add(title)
    }

    /** A page with its title (a home tab's name). */
    fun addFragment(fragment: Fragment, title: String?) {
        fragments.add(fragment)
        titles.add(title)
    }

    fun getTabPosition(title: String?): Int = positionOf(title)

    override fun getItem(position: Int): Fragment = fragments[position]

    fun getFragment(position: Int): Fragment? = fragments.getOrNull(position)

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)

    /** The position of the page titled [title] (case ignored), -1 when there is none. */
    fun positionOf(title: String?): Int = titles.indexOfFirst { it != null && it.equals(title, ignoreCase = true) }

    fun getPosition(title: String?): Int = positionOf(title)

    companion object {
        /** The page fragment the fragment manager kept for [position] of the pager [pagerId] (after a restore). */
        @JvmStatic
        fun findFragment(fragmentManager: FragmentManager, pagerId: Int, position: Int): Fragment? =
            fragmentManager.findFragmentByTag("android:switcher:$pagerId:$position")
    }
}
