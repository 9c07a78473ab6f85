/*
 * Shows leaderboards for a test or course as LeaderboardFilterFragment pages in a ViewPager, with
 * a share button whose look and target depend on a saved preference. onCreate reads the type and
 * ids from the intent, then setupViews builds the toolbar, the pager and the share button.
 * setupViewPager picks pages by type: batch and institute tabs for TYPE_BOTH, one course page for
 * TYPE_SUBJECTIVE, or one batch page for TYPE_BATCH_ONLY. Fragments report through onStateChanged
 * whether the button should show, and a click asks the current fragment for its share content.
 */
package co.valmera.app.ui.common.leaderboard

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import androidx.core.content.ContextCompat
import adapters.HomePagerAdapter
import utils.ShareHelper
import utils.ErrorLogger
import databinding.ActivityLeaderBoardBinding
import utils.ViewUtils

class LeaderBoardActivity : BaseActivity(), LeaderboardFilterFragment.LeaderboardCallback {

    private lateinit var binding: ActivityLeaderBoardBinding

    /**
     * -1 marks an id or limit not supplied by the intent. testId and batchTestId are read only for
     * the two batch types.
     */
    private var testId = -1
    private var batchTestId = -1
    private var limit = -1
    private var courseId = -1
    /**
     * Null means PARAM_CONTENT_ID was absent. In that case the subjective branch adds no page and
     * reports no error, unlike an explicit -1.
     */
    private var contentId: Int? = null
    /**
     * Any other string, including an empty one from a null PARAM_TYPE extra, matches no branch in
     * setupViewPager and leaves the pager without pages.
     */
    private var testType: String = "TYPE_BOTH"
    private var isSubjectiveTest = false

    companion object {
        /**
         * Acts only when the visible page is a LeaderboardFilterFragment. The generic route shares
         * the content's bitmap and text through any app, while the other route passes the whole
         * content to the WhatsApp share.
         */
        fun onShareClick(activity: LeaderBoardActivity, view: View) {
            val currentFragment = activity.getCurrentFragment()
            if (currentFragment != null && currentFragment is LeaderboardFilterFragment) {
                if (activity.isGenericShare()) {
                    val content = currentFragment.buildWhatsAppContent()
                    ShareHelper.shareGeneric(content.bitmap, activity, content.shareText)
                } else
                    ShareHelper.shareOnWhatsapp(activity, currentFragment.buildWhatsAppContent())
            }
        }
    }

    private fun getCurrentFragment(): Fragment? {
        // The adapter is null until setupViewPager assigns it, and this method then returns null.
        val adapter = (binding.viewPagerLeaderboard.adapter as FragmentPagerAdapter?)
        return if (adapter != null) {
            val index = binding.viewPagerLeaderboard.currentItem
            adapter.getItem(index)
        } else {
            null
        }
    }

    override fun onStateChanged(visible: Boolean, checkPage: Boolean) {
        // With checkPage, a change applies only while the first page is shown, so checkPage true
        // on page 1 leaves the button as it was. Without checkPage, the change always applies.
        if (checkPage) {
            if (binding.viewPagerLeaderboard.currentItem == 0) {
                setShareButtonVisible(visible)
            }
        } else {
            setShareButtonVisible(visible)
        }

    }

    private fun setShareButtonVisible(visible: Boolean) {
        if (visible) {
            ViewUtils.visible(binding.clShareWhatsappButton.root)
        } else ViewUtils.gone(binding.clShareWhatsappButton.root)
    }

    private fun isGenericShare(): Boolean {
        // The flag is stored as an int and converted by ViewUtils.toBoolean, with 0 read when the
        // key was never written.
        return ViewUtils.toBoolean(getSharedPreferences("valmera_pref_app", Context.MODE_PRIVATE).getInt(
            "PREF_KEY_IS_GENERIC_SHARE",0))
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            this.setTitle(getString(R.string.leaderboard))
            this.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupViews() {
        setupToolbar()
        val viewPager = binding.viewPagerLeaderboard
        setupViewPager(viewPager)

        // This same preference also picks the share route in onShareClick, so the button's look
        // and its action both follow one stored value.
        if (isGenericShare()) {
            binding.clShareWhatsappButton.shareButton.background = ContextCompat.getDrawable(this, R.drawable.bg_btn_primary)
            binding.clShareWhatsappButton.ivShareIcon.setImageResource(R.drawable.ic_share_white)
            binding.clShareWhatsappButton.tvShareText.text = getString(R.string.share)
        } else {
            binding.clShareWhatsappButton.shareButton.background = ContextCompat.getDrawable(this, R.drawable.bg_btn_share_whatsapp)
            binding.clShareWhatsappButton.ivShareIcon.setImageResource(R.drawable.ic_whatsapp_outline_iv)
            binding.clShareWhatsappButton.tvShareText.text = getString(R.string.share_on_whatsapp)
        }

        binding.clShareWhatsappButton.shareButton.setOnClickListener {
            onShareClick(this@LeaderBoardActivity, it)
        }

    }

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = HomePagerAdapter(supportFragmentManager)
        // limit is read for every type but passed only to the course page and the batch-only page.
        limit = intent.getIntExtra("PARAM_LIMIT", -1)

        when (testType) {
            "TYPE_BOTH" -> {
                binding.tabLayout.visibility = View.VISIBLE
                testId = intent.getIntExtra("PARAM_TEST_ID", -1)
                batchTestId = intent.getIntExtra("PARAM_BATCH_TEST_ID", -1)
                adapter.addFragment(LeaderboardFilterFragment().newTestInstanceForBatch("BATCH", testId, batchTestId), "BATCH")
                adapter.addFragment(LeaderboardFilterFragment().newTestInstance("INSTITUTE", testId), "INSTITUTE")
            }
            "TYPE_SUBJECTIVE" -> {
                binding.tabLayout.visibility = View.GONE
                // let skips the branch when contentId is null, and an explicit -1 is reported
                // through onError(null).
                contentId?.let { id ->
                    if (id != -1) {
                        adapter.addFragment(LeaderboardFilterFragment().newCourseInstance(limit, id, courseId, "COURSE"), "COURSE")
                    } else {
                        onError(null)
                    }
                }
            }
            "TYPE_BATCH_ONLY" -> {
                binding.tabLayout.visibility = View.GONE
                testId = intent.getIntExtra("PARAM_TEST_ID", -1)
                batchTestId = intent.getIntExtra("PARAM_BATCH_TEST_ID", -1)
                adapter.addFragment(LeaderboardFilterFragment().newBatchTestInstance(limit, "BATCH", testId, batchTestId), "BATCH")
            }
        }
        viewPager.adapter = adapter
        // Tabs are built from the adapter's page titles. For the single-page types the tab layout
        // is hidden but still wired to the pager.
        binding.tabLayout.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageSelected(position: Int) {
                // Position 1 exists only for TYPE_BOTH, where it is the institute page, and that
                // fragment is told updateShareState(false). An exception there is logged rather
                // than interrupting the page change.
                if (position == 1) {
                    try {
                        val fragment = getCurrentFragment()
                        if (fragment != null && fragment is LeaderboardFilterFragment) {
                            fragment.updateShareState(false)
                        }
                    } catch (e: Exception) {
                        ErrorLogger.log(e)
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLeaderBoardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A present but null PARAM_TYPE becomes an empty string, and only an absent extra falls
        // back to TYPE_BOTH.
        testType = if (intent.hasExtra("PARAM_TYPE")) {
            intent.getStringExtra("PARAM_TYPE") ?: ""
        } else {
            "TYPE_BOTH"
        }

        if (intent.hasExtra("IS_SUBJECTIVE_TEST")) {
            isSubjectiveTest = intent.getBooleanExtra("IS_SUBJECTIVE_TEST", isSubjectiveTest)
        }

        // The hasExtra checks keep the field defaults for absent extras, which for contentId means
        // null rather than -1.
        if (intent.hasExtra("PARAM_COURSE_ID")) {
            courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
        }
        if (intent.hasExtra("PARAM_CONTENT_ID")) {
            contentId = intent.getIntExtra("PARAM_CONTENT_ID", -1)
        }

        // This call must come after the extras are read, because setupViewPager branches on
        // testType and uses courseId and contentId.
        setupViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow is handled exactly like the system back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
