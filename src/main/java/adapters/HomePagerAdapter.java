package adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The tab pager of the screens with tabs: a title and a fragment per page, in the order they are
 * added (titles may be added first and the fragments set after them, in the same order).
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    public HomePagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /** The fragment a FragmentPagerAdapter put at that page of that pager, if the manager still holds it. */
    @Nullable
    public static Fragment findFragment(FragmentManager fm, int viewPagerId, int position) {
        return fm.findFragmentByTag("android:switcher:" + viewPagerId + ":" + position);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void addTitle(String title) {
        titles.add(title);
    }

    /** The fragment of the next page whose title was added. */
    public void setFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    /** The page with that title, or -1. */
    public int getPosition(String title) {
        return titles.indexOf(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < titles.size() ? titles.get(position) : null;
    }
}
