/*
 * Shows one notification passed in through the launching intent, with its header, type, message,
 * dates, images and recipient chips, and lets the user delete it or open it for editing. onCreate
 * inflates the binding, injects the presenter and attaches this activity as its view, then reads
 * the extras. Views are filled only when a notification arrived; otherwise the screen backs out at
 * once. Delete goes through the presenter, which answers through onDeleteSuccess or
 * showDeleteError. Edit opens the create screen, and both a successful delete and an OK edit
 * result end here with RESULT_OK and finish.
 */
package co.valmera.app.ui.common.notifications.details

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.notifications.NotificationData
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity
import javax.inject.Inject
import notifications.NotificationsPresenter
import notifications.NotificationsView
import utils.DateUtils
import utils.ImageLoader
import databinding.ActivityNotificationDetailsBinding
import recipients.RecipientChipsAdapter

class NotificationDetailActivity : BaseActivity(), RecipientChipsAdapter.RecipientsItemListener, NotificationsView {

    companion object

    @Inject
    lateinit var presenter: NotificationsPresenter<NotificationsView>

    var adapter: RecipientChipsAdapter? = null
    var notificationData: NotificationData? = null
    /**
     * Defaults to scheduled and is cleared only when PARAM_TYPE is "SENT". It decides whether the
     * edit menu item is shown and which header text and colours populateViews uses.
     */
    var isScheduled = true


    lateinit var binding: ActivityNotificationDetailsBinding

    /**
     * Registered as a property initializer so it exists before the activity starts, which
     * registerForActivityResult requires.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // An OK result from the edit screen is passed on to whoever opened this screen, and
            // the detail view closes.
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is inflated first because handleIntent may call populateViews, which writes
        // into it.
        binding = ActivityNotificationDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        injectDependencies()
        handleIntent(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_edit_delete, menu)
        // Sent notifications can still be deleted but not edited.
        if (!isScheduled) {
            menu.findItem(R.id.option_edit).isVisible = false
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.option_delete -> {
                // Without a notification id the delete tap does nothing.
                notificationData?._id?.let { presenter.deleteNotification(it) }
            }
            R.id.option_edit -> {
                notificationData?.let {
                    val intent = Intent(this, CreateNotificationsActivity::class.java).apply {
                        putExtra("PARAM_NOTIFICATION_DATA", it)
                    }
                    resultLauncher.launch(intent)
                }

            }
        }
        // The delete and edit branches do not return true; they fall through to the superclass
        // here.
        return super.onOptionsItemSelected(item)


    }

    private fun handleIntent(intent: Intent) {
        // getParcelableExtra yields null when the extra is absent, which leads to the back-out
        // branch below.
        notificationData = intent.getParcelableExtra("PARAM_NOTIFICATION_DATA")
        if (intent.hasExtra("PARAM_TYPE")) {
            // Only the exact value "SENT" marks the notification as sent; any other value, or no
            // PARAM_TYPE extra, keeps it scheduled.
            if (intent.getStringExtra("PARAM_TYPE") == "SENT") {
                isScheduled = false
            }
        }
        if (notificationData != null) {
            populateViews()
        } else {
            onBackPressed()
        }
    }

    fun injectDependencies() {
        getActivityComponent()?.inject(this)
        presenter.attachView(this)
    }

    fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.notification_text)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    @SuppressLint("SetTextI18n")
    fun populateViews() {
        setupToolbar()
        if (isScheduled) {
            binding.contentLayout.headerText.text = getString(R.string.scheduled_notifications)
            binding.contentLayout.headerText.setTextColor(ContextCompat.getColor(this, R.color.absent_red))
            binding.contentLayout.headerText.setBackgroundColor(ContextCompat.getColor(this, R.color.lightred))
            binding.contentLayout.headerText.visibility = View.VISIBLE
        } else {
            binding.contentLayout.headerText.text = getString(R.string.sent_notifications)
            binding.contentLayout.headerText.setTextColor(ContextCompat.getColor(this, R.color.present_green))
            binding.contentLayout.headerText.setBackgroundColor(ContextCompat.getColor(this, R.color.lightgreen))
            binding.contentLayout.headerText.visibility = View.VISIBLE
        }

        // The chip adapter starts empty and is filled from the recipients string at the end of
        // this method.
        adapter = RecipientChipsAdapter(this, ArrayList(), false, this)
        binding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerView.adapter = adapter


        // TextUtils.isEmpty is true for both null and "", so a missing type or message removes its
        // view from the layout.
        if (!TextUtils.isEmpty(notificationData?.type)) {
            binding.contentLayout.typeText.text = notificationData?.type
        } else {
            binding.contentLayout.typeText.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(notificationData?.message)) {
            binding.contentLayout.messageText.text = notificationData?.message
        } else {
            binding.contentLayout.messageText.visibility = View.GONE
        }


        val date = notificationData?.notificationDate
        // Unlike the other optional fields, a missing date uses INVISIBLE, so the date row keeps
        // its space.
        if (!TextUtils.isEmpty(date)) {
            // The pattern describes how the stored timestamp is parsed; the displayed form comes
            // from DateUtils.formatDate.
            binding.contentLayout.dateText.text = date?.let { DateUtils.formatDate(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") }
            binding.contentLayout.dateText.visibility = View.VISIBLE
            binding.contentLayout.dateIcon.visibility = View.VISIBLE
        } else {
            binding.contentLayout.dateText.visibility = View.INVISIBLE
            binding.contentLayout.dateIcon.visibility = View.INVISIBLE
        }

        // The icon is loaded without an emptiness check, so iconUrl may be null here; a
        // placeholder resource is supplied with it.
        ImageLoader.loadImage(binding.contentLayout.iconImage,
                notificationData?.iconUrl, R.drawable.ic_notification_read)

        if (!TextUtils.isEmpty(notificationData?.imageUrl)) {
            binding.contentLayout.imageView.visibility = View.VISIBLE
            notificationData?.imageUrl?.let {
                ImageLoader.loadImage(binding.contentLayout.imageView,
                        it, R.drawable.course_placeholder)
            }
        } else {
            binding.contentLayout.imageView.visibility = View.GONE
        }

        val tutorName = notificationData?.tutorName
        val creationTime = notificationData?.createdAt
        // Both parts are needed: a tutor name with an empty createdAt hides the line entirely.
        if (!TextUtils.isEmpty(tutorName) && !TextUtils.isEmpty(creationTime)) {
            val format = getString(R.string.created_by_at)
            binding.createdByText.text = creationTime?.let { String.format(
                format,
                tutorName,  DateUtils.formatDate(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")) }
            binding.createdByText.visibility = View.VISIBLE
        }else{
            binding.createdByText.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(notificationData?.recipients)) {
            // Recipients are stored comma-separated, so "A,B,C" becomes three chips; split does
            // not trim, so "A, B" gives "A" and " B". The !! holds because the emptiness check
            // above already ruled out null.
            val recipientsList = notificationData?.recipients?.split(",")
            adapter?.setItems(ArrayList(recipientsList!!))

        }
    }

    override fun showDeleteError() {
        showMessage(getString(R.string.cant_delete_this_notification))
    }

    /**
     * The count parameter is not used in the message; a fixed restriction message is shown.
     */
    override fun showEditRestricted(guestRemainingSearches: Int) {
        showMessageRes(R.string.you_cant_edit_this)
    }

    override fun onDeleteSuccess() {
        showMessage(getString(R.string.notification_deleted))
        // The opener receives RESULT_OK, the same as after a successful edit.
        setResult(RESULT_OK)
        finish()
    }

}
