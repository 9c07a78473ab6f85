/*
 * Shows one list of notifications, received, sent or scheduled, picked by the "PARAM_TYPE_VIEW"
 * argument, and loads it page by page through the injected presenter into a
 * NotificationListAdapter. onAttach requires the host to implement ScheduledCountListener,
 * onCreateView inflates the binding and attaches the presenter, and setupViews sets up the empty
 * state, requests the first page and wires scroll paging and swipe refresh. The presenter answers
 * through onNotificationsLoaded, showProgress, hideProgress and refreshAdapter. A tap on a
 * received row marks it read and may follow its deeplink. A tap on a sent or scheduled row opens
 * the detail screen with request code 101, and an OK result from it reloads the list from the
 * start.
 */
package co.valmera.app.ui.common.notifications.recieve

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.data.model.notifications.NotificationData
import co.valmera.app.data.model.notifications.NotificationResponse
import co.valmera.app.ui.common.notifications.details.NotificationDetailActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Locale
import javax.inject.Inject
import com.google.gson.Gson
import androidx.core.content.ContextCompat
import co.valmera.app.ui.base.BaseFragment
import com.google.gson.reflect.TypeToken
import notifications.NotificationPresenter
import notifications.NotificationView
import utils.AppConstants
import utils.DeeplinkNavigator
import databinding.FragmentNotificationBinding

class NotificationListFragment : BaseFragment(), NotificationView, NotificationListAdapter.NotificationListener {

    /**
     * Set in onAttach from the host, and given the scheduled count of every non-null response.
     */
    var listener: ScheduledCountListener? = null

    companion object

    /**
     * Taken from the last response that had a non-empty page; an empty page leaves the previous
     * value in place.
     */
    var unreadCount = 0

    @Inject
    lateinit var presenter: NotificationPresenter<NotificationView>

    private lateinit var binding: FragmentNotificationBinding

    /**
     * Null until setupViews reads it from the arguments; it is compared against "RECEIVED", "SENT"
     * and "SCHEDULED" throughout.
     */
    var viewType: String? = null
    private var adapter: NotificationListAdapter? = null
    /**
     * The adapter is built on this same list, and onEmptyStateClick filters it to find unread
     * rows.
     */
    private val notifications = ArrayList<NotificationData>()
    /**
     * The first help video of the notification-center type, if loadHelpVideo finds one; otherwise
     * it stays null.
     */
    private var helpVideo: HelpVideoData? = null

    /**
     * The host activity must implement this, or onAttach throws.
     */
    interface ScheduledCountListener {
        fun onScheduledCountChanged(scheduledCount: Int?)
    }

    private fun onEmptyStateClick() {
        val eventMap = HashMap<String, Any>()
        // Only acts when there are unread notifications: each unread one in the list is marked
        // read, and the list is fetched again a second later, as after a tap on a row; that fetch
        // ends the spinner.
        if (unreadCount > 0) {
            eventMap["isValidAction"] = true
            // Swaps the presenter's loading dialog for the swipe spinner while the rows are marked
            // read.
            presenter.dismissLoadingDialog()
            binding.swipeRefresh.isRefreshing = true
            notifications.filter { it.isRead == 0 }.forEach { presenter.markAsRead(it._id) }
            Handler().postDelayed({ reloadAfterDelay() }, 1000)
        }
    }

    /**
     * Passing refresh = true makes onNotificationsLoaded clear the adapter before it adds the new
     * page. The spinner is turned off at once, and showProgress can turn it back on.
     */
    private fun onRefresh() {
        presenter.fetchNotifications(true, viewType)
        binding.swipeRefresh.isRefreshing = false
    }

    private fun reloadAfterDelay() {
        presenter.fetchNotifications(true, viewType)
    }

    override fun showProgress() {
        if (binding.swipeRefresh != null) {
            if (!binding.swipeRefresh.isRefreshing) binding.swipeRefresh.isRefreshing = true
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onNotificationsLoaded(refresh: Boolean, notificationResponse: NotificationResponse?) {
        try {
            // This local list shadows the field of the same name.
            val notifications: ArrayList<NotificationData>? = notificationResponse?.notificationResponseList
            notificationResponse?.let {
                this.listener?.onScheduledCountChanged(it.scheduledCount)
            }
            // Clears the loading flag that the scroll listener checks before it asks for the next
            // page.
            presenter.setLoading(false)
            if (refresh) {
                adapter?.clearNotifications()
            }

            if (notifications != null) {
                adapter?.addNotifications(notifications)
                if (notifications.isNotEmpty()) {
                    unreadCount = notificationResponse!!.unreadCount
                    if (unreadCount > 0) {
                        if (viewType == "RECEIVED") {
                            // The plural form and the number shown both come from unreadCount; for
                            // example, 3 picks the plural form for 3 and formats it with 3.
                            binding.newCountText.text = resources.getQuantityString(R.plurals.x_new_notifications, notificationResponse.unreadCount, notificationResponse.unreadCount)
                            binding.markAllReadText.text = context?.getText(R.string.mark_all_as_read_string)
                        }
                    } else {
                        if (viewType == "RECEIVED") {
                            binding.newCountText.text = context?.getText(R.string.no_new_notifications_string)
                            binding.markAllReadText.text = context?.getText(R.string.all_read_string)
                        }
                    }
                }

                // updateEmptyState, called just below, can hide this layout again.
                if ((adapter?.itemCount ?: 0) > 0 && viewType == "RECEIVED") {
                    binding.markAllLayout.visibility = View.VISIBLE
                }
            }

            // The received list counts as empty below 1 adapter item and the other lists below 2.
            // For example, a sent list holding 1 item still shows the empty state, while a
            // received list holding 1 item does not.
            if (viewType == "RECEIVED") {
                updateEmptyState(1)
            } else {
                updateEmptyState(2)
            }
        } catch (e: Exception) {
        }
    }

    override fun setupViews(view: View?) {
        binding.emptyState.visibility = View.GONE
        // Throws if the fragment was created without arguments; newInstance supplies them.
        viewType = arguments!!.getString("PARAM_TYPE_VIEW")
        when (viewType) {
            "SCHEDULED" -> {
                binding.emptyImage.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_paper_plane))
                binding.emptyTitle.text = context?.getText(R.string.notification_empty_title_SCHEDULED)
                binding.emptyText.text = context?.getText(R.string.notification_empty_text_SCHEDULED)
            }
            "SENT" -> {
                binding.emptyImage.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_paper_plane))
                binding.emptyTitle.text = context?.getText(R.string.notification_empty_title_SENT)
                binding.emptyText.text = context?.getText(R.string.notification_empty_text_SENT)
            }
            "RECEIVED" -> {
                binding.emptyImage.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_alarm))
                binding.emptyTitle.text = context?.getText(R.string.notification_empty_title_RECEIVED)
                binding.emptyText.text = context?.getText(R.string.notification_empty_text_RECEIVED)
                binding.newCountText.text = context?.getText(R.string.no_new_notifications_string)
                // Only the received list gets the mark-all-read action.
                binding.markAllReadText.setOnClickListener { onEmptyStateClick() }
            }
        }
        loadHelpVideo()
        // The first page is requested with refresh = false, so nothing is cleared before it is
        // added.
        presenter.fetchNotifications(false, viewType!!.lowercase(Locale.getDefault()))
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The adapter gets the fragment itself as the listener for row taps.
        adapter = NotificationListAdapter(context!!, notifications, viewType, this)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                val adapter = binding.recyclerView.adapter
                // Load the next page once the last item is visible
                if (adapter != null) {
                    // For example, with 20 items the last visible position 19 gives 19 + 1 == 20,
                    // so the next page is requested, but only while no load is running and the
                    // presenter reports that more pages exist.
                    if (lastItemPosition + 1 == adapter.itemCount && !presenter.isLoading() && presenter.hasMore()) {
                        presenter.fetchNotifications(false, viewType)
                    }
                }
            }
        })
        binding.swipeRefresh.setOnRefreshListener { onRefresh() }
    }

    override fun hideProgress() {
        if (binding.swipeRefresh != null) {
            if (binding.swipeRefresh.isRefreshing) {
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    /**
     * Redraws every row and always shows the empty state, whatever the item count.
     */
    override fun refreshAdapter() {
        if (binding.recyclerView != null && binding.emptyState != null) {
            binding.recyclerView.adapter!!.notifyDataSetChanged()
            binding.emptyState.visibility = View.VISIBLE
        }
    }

    fun updateEmptyState(emptyViewItemCount: Int) {
        // Throws if it runs before setupViews has created the adapter.
        if (adapter!!.itemCount < emptyViewItemCount) {
            binding.emptyState.visibility = View.VISIBLE
            if (viewType == "RECEIVED") binding.markAllLayout.visibility = View.GONE
        } else {
            binding.emptyState.visibility = View.GONE
            if (viewType == "RECEIVED") binding.markAllLayout.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 101 is the request code used when opening NotificationDetailActivity. Only an OK result
        // reloads the list from the start.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            presenter.fetchNotifications(true, viewType)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context becomes the listener; any other host fails fast with a
        // RuntimeException.
        if (context is ScheduledCountListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentNotificationBinding.inflate(inflater, container, false)
        // Injection and attaching the presenter happen here, before the root view is returned.
        injectDependencies(binding.root)
        return binding.root
    }

    /**
     * This is an instance member, not part of the empty companion object, so it needs an existing
     * fragment to call it. It returns a new fragment that carries type under "PARAM_TYPE_VIEW".
     */
    fun newInstance(type: String): NotificationListFragment {
        val notificationListFragment = NotificationListFragment()
        val args = Bundle()
        args.putString("PARAM_TYPE_VIEW", type)
        notificationListFragment.arguments = args
        return notificationListFragment
    }

    override fun onNotificationClicked(notificatioResponse: NotificationData) {
        val eventMap = HashMap<String, Any>()

        // Both the view type and the notification id are force-unwrapped, so a null in either
        // throws here.
        eventMap["notificationType"] = viewType!!
        eventMap["notificationTitle"] = notificatioResponse.type.toString()
        eventMap["notificationId"] = notificatioResponse._id!!

        when (viewType) {
            "RECEIVED" -> {
                // Only unread rows are marked read, and the list is fetched again one second later
                // so the read state can be shown.
                if (notificatioResponse.isRead == 0) {
                    presenter.markAsRead(notificatioResponse._id)
                    Handler().postDelayed({
                        reloadAfterDelay()
                    }, 1000)
                }

                if (!TextUtils.isEmpty(notificatioResponse.deeplink)) {
                    try {
                        // The deeplink text is parsed as JSON into DeeplinkModel. Gson can return
                        // null, which the next line checks, and any parse error is recorded to
                        // Crashlytics instead of being shown to the user.
                        val deeplinkBaseModel = Gson().fromJson<DeeplinkModel>(notificatioResponse.deeplink, object: TypeToken<DeeplinkModel>(){}.type)
                        if (deeplinkBaseModel != null) {
                            eventMap["isDeeplink"] = true
                            DeeplinkNavigator.openDeeplink(requireContext(), deeplinkBaseModel, presenter.getUserId())
                        }
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            }
            "SENT" -> {
                // Sent and scheduled rows take the same path: the detail screen gets the type and
                // the tapped notification, and its result comes back to onActivityResult.
                val intent = Intent(activity, NotificationDetailActivity::class.java)
                intent.putExtra("PARAM_TYPE", viewType)
                intent.putExtra("PARAM_NOTIFICATION_DATA", notificatioResponse)
                startActivityForResult(intent, 101)
            }
            "SCHEDULED" -> {
                val intent = Intent(activity, NotificationDetailActivity::class.java)
                intent.putExtra("PARAM_TYPE", viewType)
                intent.putExtra("PARAM_NOTIFICATION_DATA", notificatioResponse)
                startActivityForResult(intent, 101)
            }
        }
    }

    fun injectDependencies(view: View?) {
        // Throws if no activity component exists. The presenter is attached after injection so
        // that its callbacks reach this fragment.
        activityComponent!!.inject(this)
        presenter.attachView(this)
    }

    fun loadHelpVideo() {
        var helpVideoList = presenter.getHelpVideos()
        // With a null list, nothing here runs: the help-video block keeps its layout visibility
        // and gets no click listener.
        if (helpVideoList != null) {
            for (helpVideoData in helpVideoList) {
                if (helpVideoData != null) {
                    if (helpVideoData.type == AppConstants.HelpVideoType.NOTIFICATION_CENTER.value) {
                        helpVideo = helpVideoData
                        break
                    }
                }
            }
            // The button is shown only when a matching video was found and the presenter also
            // reports that help videos are available.
            if (helpVideo != null && presenter.isHelpVideoAvailable()) {
                binding.helpVideoInclude.root.visibility = View.VISIBLE
                binding.helpVideoInclude.helpVideoButton.text = helpVideo?.buttonText
            } else {
                binding.helpVideoInclude.root.visibility = View.GONE
            }
            binding.helpVideoInclude.root.setOnClickListener { onHelpVideoClick() }
        }
    }

    private fun onHelpVideoClick() {
        // Does nothing when no video was found or the fragment is not attached to an activity.
        if (helpVideo != null) {
            activity?.let { activity ->
                DeeplinkNavigator.openHelpVideo(activity, helpVideo!!)
            }
        }
    }
}
