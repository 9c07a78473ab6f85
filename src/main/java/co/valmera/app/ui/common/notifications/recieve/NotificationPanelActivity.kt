/*
 * Shows notifications in tabs and, for tutors allowed to send them, a create button. onCreate
 * inflates the binding, injects and attaches the presenter, and only then builds the views,
 * because every setup step queries the presenter. The received tab always exists; the sent and
 * scheduled tabs, the tab strip and the button depend on one shared tutor-and-sending check. List
 * fragments report the scheduled count back through onScheduledCountChanged, which renames the
 * third tab.
 */
package co.valmera.app.ui.common.notifications.recieve

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.viewpager.widget.ViewPager

import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity

import java.util.Locale

import javax.inject.Inject

import co.valmera.app.ui.base.BasePresenter
import mvp.BaseView

import databinding.ActivityNotificationPanelBinding

import adapters.HomePagerAdapter

import utils.AppConstants
import utils.DeeplinkNavigator

import analytics.AnalyticsTracker

import dialogs.DeeplinkDialog

class NotificationPanelActivity : BaseActivity(), NotificationListFragment.ScheduledCountListener {

    lateinit var binding: ActivityNotificationPanelBinding

    @Inject
    lateinit var presenter: BasePresenter<BaseView>

    /**
     * First help video of the notification-bottom type, or null when none matches; a null value
     * makes the help click do nothing.
     */
    private var helpVideo: HelpVideoData? = null

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNotificationPanelBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupPresenter()
        setupViews()
    }

    override fun onBackPressed() {
        finish()
    }

    private fun setupPresenter() {
        appComponent.inject(this)
        presenter.onAttach(this)
    }

    private fun setupViews() {
        setupToolbar()
        val viewPager = binding.viewPagerNotifications
        setupViewPager(viewPager)
        setupCreateButton()
        setupHelpVideo()
    }

    private fun setupHelpVideo() {
        val helpVideoList = presenter.getHelpVideos()

        // When getHelpVideos returns null the whole block is skipped: the help layout keeps its
        // layout visibility and gets no click listener.
        helpVideoList?.let {
            // Entries may be null, hence the safe call; the first matching entry wins because the
            // loop breaks.
            for (helpVideoData in it) {
                if (helpVideoData?.type == AppConstants.HelpVideoType.NOTIFICATION_BOTTOM.value) {
                    helpVideo = helpVideoData
                    break
                }
            }

            if (helpVideo != null && presenter.isTutor()) {
                binding.helpLayout.root.visibility = View.VISIBLE
                binding.helpLayout.helpVideoButton.text = helpVideo?.buttonText
            } else
                binding.helpLayout.root.visibility = View.GONE

            // The listener is set even when the layout is hidden; onHelpClicked ignores clicks
            // while helpVideo is null.
            binding.helpLayout.root.setOnClickListener { onHelpClicked(this) }
        }
    }

    private fun onHelpClicked(view: NotificationPanelActivity) {
        helpVideo?.let {
            DeeplinkNavigator.openHelpVideo(view, it)
        }
    }

    private fun setupCreateButton() {
        // Same condition as in setupViewPager, so the tab strip is shown only when the sent and
        // scheduled tabs exist alongside received.
        if (presenter.isTutor() && presenter.isSendNotificationsEnabled()) {
            binding.tabLayout.visibility = View.VISIBLE
            binding.fab.show()
            binding.fab.setOnClickListener { onCreateNotificationClicked(this) }
        } else {
            binding.tabLayout.visibility = View.GONE
            binding.fab.hide()
        }
    }

    private fun onCreateNotificationClicked(view: NotificationPanelActivity) {
        val eventParams = HashMap<String, Any>()
        eventParams["screen_name"] = "notification"
        eventParams["tutor_id"] = presenter.getDataManager().getTutorId()

        // The event is sent on every click, before the permission check, so refused attempts are
        // tracked too.
        AnalyticsTracker.trackEvent("create_notification_click", eventParams, view)

        // Without permission the user gets a dialog carrying a help-chat deeplink whose first
        // parameter is the support chat id.
        if (!canCreateNotifications()) {
            val universalDeeplinkData = DeeplinkModel().apply {
                screen = "SCREEN_HELP_CHAT"
                paramOne = presenter.getDataManager().getSupportChatId()
                paramTwo = ""
            }
            DeeplinkDialog(view, universalDeeplinkData).show()
        } else {
            startActivity(Intent(view, CreateNotificationsActivity::class.java))
        }
    }

    private fun canCreateNotifications() =
        presenter.getCreateNotificationsPermission() == AppConstants.YesNo.YES.value

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = HomePagerAdapter(supportFragmentManager)

        // Tab order is received at index 0, sent at 1 and scheduled at 2; onScheduledCountChanged
        // depends on scheduled being at index 2.
        adapter.addFragment(NotificationListFragment().newInstance("RECEIVED"), getString(R.string.received_notifications))

        if (presenter.isTutor() && presenter.isSendNotificationsEnabled()) {
            adapter.addFragment(NotificationListFragment().newInstance("SENT"), getString(R.string.sent_notifications))
            adapter.addFragment(NotificationListFragment().newInstance("SCHEDULED"), getString(R.string.scheduled_notifications))
        }
        viewPager.adapter = adapter
        // Builds the tabs from the adapter's page titles, so it must run after the adapter is
        // assigned.
        binding.tabLayout.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(PageChangeListener())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar up arrow takes the same path as back, which finishes the activity.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.materialToolbar)
        // setSupportActionBar runs first so that supportActionBar is set here.
        supportActionBar!!.setTitle(R.string.notification_text)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onScheduledCountChanged(count: Int?) {
        if (presenter.isTutor() && presenter.isSendNotificationsEnabled()) {
            val tabLayout = binding.tabLayout
            val scheduleTab = tabLayout.getTabAt(2)
            // For example, count 3 gives the scheduled title followed by "(3)", while 0 or null
            // leaves the plain title.
            val text = if ((count ?: 0) > 0) String.format(Locale.getDefault(), "(%d)", count) else ""
            scheduleTab?.setText(getString(R.string.scheduled_notifications) + text)
        }
    }
}
