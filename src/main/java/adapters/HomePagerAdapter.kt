package adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The tab pages of a ViewPager: fragments with their titles, in the order they are added. After a
 * recreation the FragmentManager still holds the old pages; [findFragment] gives them back by slot.
 */
class HomePagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String?>()

    /** A null page is not added. */
    fun addFragment(fragment: Fragment?, title: String?) {
        fragment ?: return
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)

    /** The slot of the page titled [name]; a page not added yet gets the next free slot. */
    fun getPosition(name: String?): Int = titles.indexOf(name).takeIf { it >= 0 } ?: fragments.size

    companion object {
        /** The page FragmentPagerAdapter put in slot [position] of the pager [viewPagerId], if any. */
        @JvmStatic
        fun findFragment(fragmentManager: FragmentManager, viewPagerId: Int, position: Int): Fragment? =
            fragmentManager.findFragmentByTag("android:switcher:$viewPagerId:$position")
    }
}
