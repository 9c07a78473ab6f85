package adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The tab pages of a ViewPager (home tabs, login steps, batch details, free resources): fragments with
 * their titles, in the order they are added (titles may be added first and the fragments set after them,
 * in the same order). After a recreation the FragmentManager still holds the old pages; [findFragment]
 * gives them back by slot.
 */
class HomePagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String?>()

    /** The next page; a null page (one its screen could not make) drops the title added for its slot. */
    fun addFragment(fragment: Fragment?) {
        if (fragment == null) {
            if (titles.size > fragments.size) titles.removeAt(fragments.size)
            return
        }
        fragments.add(fragment)
    }

    /** A page with its title (a tab's name); a null page is not added. */
    fun addFragment(fragment: Fragment?, title: String?) {
        fragment ?: return
        fragments.add(fragment)
        titles.add(title)
    }

    fun addTitle(title: String?) {
        titles.add(title)
    }

    /** The fragment of the next page whose title was added. */
    fun setFragment(fragment: Fragment?) = addFragment(fragment)

    override fun getItem(position: Int): Fragment = fragments[position]

    fun getFragment(position: Int): Fragment? = fragments.getOrNull(position)

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)

    /** The position of the page titled [title] (case ignored), -1 when there is none. */
    fun positionOf(title: String?): Int = titles.indexOfFirst { it != null && it.equals(title, ignoreCase = true) }

    fun getTabPosition(title: String?): Int = positionOf(title)

    fun getTitlePosition(title: String?): Int = positionOf(title)

    /** The slot of the page titled [title]; a page not added yet gets the next free slot. */
    fun getPosition(title: String?): Int = positionOf(title).takeIf { it >= 0 } ?: fragments.size

    companion object {
        /** The page FragmentPagerAdapter put in slot [position] of the pager [viewPagerId], if any. */
        @JvmStatic
        fun findFragment(fragmentManager: FragmentManager, viewPagerId: Int, position: Int): Fragment? =
            fragmentManager.findFragmentByTag("android:switcher:$viewPagerId:$position")

        @JvmStatic
        fun findFragmentByTag(fragmentManager: FragmentManager, viewPagerId: Int, position: Int): Fragment? =
            findFragment(fragmentManager, viewPagerId, position)
    }
}
