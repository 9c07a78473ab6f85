/*
 * Shows a batch's weekly class timings as seven day tabs in a ViewPager linked to a TabLayout,
 * with one BatchClassesFragment per weekday. onCreate reads the batch details from the launching
 * intent and finishes early if required extras are missing. It then calls setupDayTabs, which
 * builds the pager, reuses any fragments the fragment manager already holds and selects today's
 * tab. Each fragment loads its timings only when its page is shown and its isDataLoaded is false.
 * When a fragment starts a class-creation screen through onCreateClassIntent, the result names the
 * affected days; their fragments are reloaded and the first of those days is selected.
 */
package co.valmera.app.ui.tutor.batchTimings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.viewpager.widget.ViewPager
import co.valmera.app.R
import co.valmera.app.data.model.days.DayV2
import co.valmera.app.ui.base.BaseActivity
import com.google.android.material.tabs.TabLayout
import co.valmera.app.ui.base.BaseFragment
import adapters.HomePagerAdapter
import utils.AppConstants
import databinding.ActivityBatchTimingBinding
import java.util.Calendar

class BatchTimingActivity : BaseActivity(), BatchClassesFragment.OnClassActionListener {

    /**
     * Lazy because getString needs the activity's resources. The Monday-to-Sunday order fixes tab
     * positions 0 to 6, which the weekday-to-tab mapping in setupDayTabs depends on.
     */
    private val days by lazy {
        arrayListOf(
            DayV2(getString(R.string.monday), AppConstants.WeekDay.MONDAY.dayNumber),
            DayV2(getString(R.string.tuesday), AppConstants.WeekDay.TUESDAY.dayNumber),
            DayV2(getString(R.string.wednesday), AppConstants.WeekDay.WEDNESDAY.dayNumber),
            DayV2(getString(R.string.thursday), AppConstants.WeekDay.THURSDAY.dayNumber),
            DayV2(getString(R.string.friday), AppConstants.WeekDay.FRIDAY.dayNumber),
            DayV2(getString(R.string.saturday), AppConstants.WeekDay.SATURDAY.dayNumber),
            DayV2(getString(R.string.sunday), AppConstants.WeekDay.SUNDAY.dayNumber)
        )
    }
    private var dayAdapter: HomePagerAdapter? = null

    private lateinit var binding: ActivityBatchTimingBinding

    /**
     * A value of -1 means the extra was absent. onCreate rejects a missing batch id for everyone,
     * and a missing owner id for non-students.
     */
    private var batchId: Int = -1
    private lateinit var batchCode: String
    private lateinit var batchName: String
    private var batchOwnerId: Int = -1
    private var batchOwnerUid: Int = -1
    private var courseId: Int = -1
    private var batchOwnerName: String = ""
    private var isStudent: Boolean = false
    /**
     * Becomes true only when PARAM_HAS_EDIT_PERM equals 1. Students keep false because their
     * branch never reads it.
     */
    private var hasEditPermission = false

    private fun injectDependencies() {
        appComponent.inject(this)
    }

    override fun onCreateClassIntent(i: Intent) {
        // 9434 must match the request code checked in onActivityResult, or the returned days are
        // ignored.
        startActivityForResult(i, 9434)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9434 && resultCode == Activity.RESULT_OK) {
            // The returned days are matched to tabs by their dayText through getPosition.
            val selectedList = (data?.getSerializableExtra("PARAM_DAYS")) as ArrayList<DayV2>
            // For each day, both the fragment the adapter holds and the one the fragment manager
            // finds for that page position are asked to reload.
            for (day in selectedList) {
                (dayAdapter?.getItem(dayAdapter!!.getPosition(day.dayText)) as BatchClassesFragment).loadTimings()
                (HomePagerAdapter.findFragment(supportFragmentManager, binding.viewPager.id,
                        dayAdapter!!.getPosition(day.dayText)) as BatchClassesFragment?)?.loadTimings()
            }
            // Only the first returned day's tab is selected. The selection is posted so it runs
            // after pending layout work.
            val tab = binding.tabLayout.getTabAt(dayAdapter!!.getPosition(selectedList[0].dayText))
            tab?.let { selectTab -> binding.tabLayout.post { selectFirstDayTab(selectTab) } }
        }
    }

    private fun setupDayTabs() {
        dayAdapter = HomePagerAdapter(supportFragmentManager)
        for (day in days) {
            // If the fragment manager already holds a fragment for this page, it is reused, so the
            // adapter and the displayed page point to the same instance.
            var existingFragment = HomePagerAdapter.findFragment(supportFragmentManager, binding.viewPager.id,
                    dayAdapter!!.getPosition(day.dayText)) as BatchClassesFragment?

            if (existingFragment == null) {
                existingFragment = BatchClassesFragment.newInstance(day.dayNumber, batchId, courseId, batchCode, batchName, batchOwnerId, hasEditPermission, batchOwnerName, batchOwnerUid)
            }
            dayAdapter!!.addFragment(existingFragment, day.dayText)
        }

        binding.viewPager.adapter = dayAdapter
        // Keeps all seven pages in memory, so swiping never destroys a fragment or discards its
        // loaded timings.
        binding.viewPager.offscreenPageLimit = dayAdapter?.count ?: 1
        binding.tabLayout.setupWithViewPager(binding.viewPager)

        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // The comparison with false holds only for a non-null fragment that has not loaded
                // yet. A null fragment or one that is already loaded is skipped.
                val currentFragment = dayAdapter?.getItem(position) as BatchClassesFragment?
                if (currentFragment?.isDataLoaded == false) {
                    currentFragment.loadTimings()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // Refresh current Page
        binding.viewPager.post { refreshCurrentPage() }

        // Select Today's Tab
        val calendarDay = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
        // Calendar numbers the week from Sunday, so each day is mapped explicitly. For example,
        // Sunday (1) maps to tab 6 and Monday (2) to tab 0, matching the order of days.
        val tabNumber = when (calendarDay) {
            Calendar.MONDAY -> 0
            Calendar.TUESDAY -> 1
            Calendar.WEDNESDAY -> 2
            Calendar.THURSDAY -> 3
            Calendar.FRIDAY -> 4
            Calendar.SATURDAY -> 5
            Calendar.SUNDAY -> 6
            else -> 0
        }
        val tab = binding.tabLayout.getTabAt(tabNumber)
        // Posted so the tab is selected after setupWithViewPager has created the tabs.
        tab?.let { selectTab -> binding.tabLayout.post { selectTodayTab(selectTab) } }
    }

    /**
     * Loads the page shown first, because onPageSelected does not fire for the page that is
     * initially displayed.
     */
    private fun refreshCurrentPage() {
        dayAdapter?.let {
            if (it.count > 0) {
                val currentPos = binding.viewPager.currentItem
                val currentFragment = it.getItem(currentPos) as BatchClassesFragment?
                if (currentFragment?.isDataLoaded == false) {
                    currentFragment.loadTimings()
                }
            }
        }
    }

    companion object {
        const val MAX_TABS: Int = 8

        fun selectTodayTab(selectTab: TabLayout.Tab) {
            selectTab.select()
        }

        fun selectFirstDayTab(selectedTab: TabLayout.Tab) {
            selectedTab.select()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBatchTimingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        injectDependencies()

        // Students skip the owner checks, so their owner fields, course id and edit permission
        // keep their defaults.
        if (intent.getBooleanExtra("PARAM_IS_STUDENT", false))
            isStudent = true

        // A batch code and a batch id other than -1 are both required. Without them, the activity
        // shows an error and closes before any tabs are built.
        if (intent != null && intent.getStringExtra("PARAM_BATCH_CODE") != null && intent.getIntExtra("PARAM_BATCH_ID", -1) != -1) {
            batchCode = intent.getStringExtra("PARAM_BATCH_CODE").orEmpty()
            batchName = intent.getStringExtra("PARAM_BATCH_NAME").orEmpty()
            batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)
            if (!isStudent) {
                if (intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1) == -1) {
                    showMessage(getString(R.string.error_in_displaying_timings))
                    finish()
                    return
                }
                batchOwnerId = intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1)
                batchOwnerUid = intent.getIntExtra("PARAM_BATCH_OWNER_UID", -1)
                batchOwnerName = intent.getStringExtra("PARAM_BATCH_OWNER_NAME").orEmpty()
                courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
                hasEditPermission = (intent.getIntExtra("PARAM_HAS_EDIT_PERM", -1) == 1)
            }
            setupDayTabs()
        } else {
            showMessage(R.string.error_in_displaying_timings)
            finish()
            return
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
