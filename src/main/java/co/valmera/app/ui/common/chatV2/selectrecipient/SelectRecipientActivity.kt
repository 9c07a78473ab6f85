/*
 * Drives the recipient picker. The SelectRecipientPresenter fetches pages of users and broadcast
 * filters. RecipientAdapter holds the picked users. FilterBottomSheet edits the four filter maps
 * held here. Paging is triggered by scrolling to the last row and by search text changes. The
 * presenter's isLoading/hasMore guard stops overlapping or useless requests. The count shown is
 * always the picked users plus the picked filters. Done either adds the users to the group,
 * returns them to the caller, or hands everything to CreateBroadcastActivity. When that screen is
 * started for a result, its answer comes back through onActivityResult.
 */
package co.valmera.app.ui.common.chatV2.selectrecipient

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.filters.AppDownloads
import co.valmera.app.data.model.chatV2.filters.FiltersData
import co.valmera.app.data.model.chatV2.filters.UserType
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.chat.chatwindow.FilterBottomSheet
import co.valmera.app.ui.common.chatV2.createBroadcast.CreateBroadcastActivity
import databinding.ActivitySelectRecipientBinding
import recipients.ChatRecipientView
import javax.inject.Inject

/**
 * Picks the users to message or to add to a group (extra_type: "broadcast", "update_group_chat",
 * …; extra_title; PARAM_CONVERSATION_ID for a group; extra_selected_items, the users picked before).
 * Done adds the picks to the group, or hands them back to the caller under extra_selected_items.
 * A broadcast (extra_type "broadcast") may also go to recipient types, batches, courses and
 * app-download groups picked in the filters sheet; Done then opens the broadcast's message screen.
 */
class SelectRecipientActivity : BaseActivity(), ChatRecipientView, RecipientAdapter.SelectionListener {

    @Inject
    lateinit var presenter: SelectRecipientPresenter<ChatRecipientView>

    private lateinit var binding: ActivitySelectRecipientBinding
    private lateinit var adapter: RecipientAdapter
    private var type = ""
    /**
     * Used only when type is update_group_chat: the picked users are then added to this
     * conversation on the server.
     */
    private var conversationId: String? = null

    // broadcast: the filters the server offers, and those picked (by id)
    private var filters: FiltersData? = null
    /**
     * The four picked-filter maps are keyed by id. These same map objects are handed to
     * FilterBottomSheet in showFilters, so the sheet may give them back to
     * applyRecipientSelection.
     */
    private val recipientTypes = HashMap<Int, UserType>()
    private val batches = HashMap<Int, UserType>()
    private val courses = HashMap<Int, UserType>()
    private val appDownloads = HashMap<Int, UserType>()
    /**
     * Text handed to the broadcast screen. It is replaced by whatever text that screen returns
     * when it comes back without finishing.
     */
    private var draftMessage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelectRecipientBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Injection must come before presenter.onAttach on the next line, or the lateinit
        // presenter would throw.
        getAppComponent().inject(this)
        presenter.onAttach(this)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = intent.getStringExtra(EXTRA_TITLE) ?: getString(R.string.select_receipients)

        type = intent.getStringExtra(EXTRA_TYPE) ?: ""
        conversationId = intent.getStringExtra(PARAM_CONVERSATION_ID)
        adapter = RecipientAdapter(this, true, type)
        adapter.setListener(this)
        @Suppress("UNCHECKED_CAST")
        (intent.getSerializableExtra(EXTRA_SELECTED_ITEMS) as? HashMap<Int, ChatUser>)?.let {
            adapter.restoreSelection(ArrayList(it.values))
            if (type == SelectRecipientPresenter.TYPE_BROADCAST) it.values.forEach { user -> adapter.selectedIds[user.userId] = user }
        }
        binding.rvUsers.layoutManager = LinearLayoutManager(this)
        binding.rvUsers.adapter = adapter
        binding.rvUsers.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // When the last row is visible, the next page is loaded, but only if no page is in
                // flight and the last page came back full. The query is unchanged, so the
                // presenter continues from its offset instead of starting again.
                if (last + 1 == adapter.itemCount && !presenter.isLoading() && presenter.hasMore()) loadUsers()
            }
        })
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit reloads. A changed query makes the presenter drop the running page and
            // start again from offset 0.
            override fun afterTextChanged(s: Editable?) = loadUsers()
        })
        binding.btnDone.setOnClickListener { onDone() }
        draftMessage = intent.getStringExtra(EXTRA_MESSAGE)
        if (type == SelectRecipientPresenter.TYPE_BROADCAST) {
            binding.btnFilter.visibility = View.VISIBLE
            binding.btnFilter.setOnClickListener { showFilters() }
            // Asks for the first page of every filter section. The answer arrives in
            // onFiltersLoaded.
            presenter.showPrompt(true, FILTER_TYPE_ALL, null)
        }
        // Shows the restored picks' count at once, before any page loads.
        onSelectedCountChanged(selectedUsers().size)
        loadUsers()
    }

    override fun onFiltersLoaded(reset: Boolean, data: FiltersData) {
        // Only the latest answer is kept; the reset flag is not used here.
        filters = data
    }

    private fun showFilters() {
        // Before the filters arrive, the sheet opens with empty lists and an empty AppDownloads.
        val data = filters?.data
        FilterBottomSheet(data?.userType?.userTypeList ?: emptyList(), data?.batchData?.batchesList ?: emptyList(),
            data?.courseData?.coursesList ?: emptyList(), data?.appDownloads ?: AppDownloads(),
            recipientTypes, batches, courses, appDownloads).show(supportFragmentManager, FILTER_SHEET_TAG)
    }

    /** The filters sheet's choice: the picked maps become this screen's. */
    fun applyRecipientSelection(
        recipients: List<UserType>, batches: List<UserType>, courses: List<UserType>, appDownloads: List<UserType>,
        recipientsHash: HashMap<Int, UserType>, batchesHash: HashMap<Int, UserType>,
        coursesHash: HashMap<Int, UserType>, appDownloadsHash: HashMap<Int, UserType>
    ) {
        replace(recipientTypes, recipientsHash)
        replace(this.batches, batchesHash)
        replace(this.courses, coursesHash)
        replace(this.appDownloads, appDownloadsHash)
        onSelectedCountChanged(selectedUsers().size)
    }

    private fun replace(target: HashMap<Int, UserType>, picked: HashMap<Int, UserType>) {
        // The sheet may hand back the very maps it was given. Clearing the target would then empty
        // the picks too, so the same object is left alone.
        if (target === picked) return
        target.clear()
        target.putAll(picked)
    }

    /**
     * Each picked filter counts as one recipient entry, e.g. 3 users plus 2 batches shows 5.
     */
    private fun filterCount() = recipientTypes.size + batches.size + courses.size + appDownloads.size

    /** The "see all" lists of the filters sheet were started from this screen: their answer is the sheet's. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_BROADCAST) {
            // The broadcast screen finished with RESULT_OK and extra_result_intent 1. Its intent
            // is passed on to this screen's caller, and the picker closes.
            if (resultCode == RESULT_OK && data?.getIntExtra("extra_result_intent", 0) == 1) {
                setResult(RESULT_OK, data)
                finish()
            } else {
                // Otherwise the picker stays open and keeps the draft the broadcast screen
                // returned, or the previous one when none came back.
                draftMessage = data?.getStringExtra(EXTRA_MESSAGE) ?: draftMessage
            }
            return
        }
        // Any other request came from the "see all" lists the filters sheet started, so it is
        // passed to that sheet if it is showing.
        supportFragmentManager.findFragmentByTag(FILTER_SHEET_TAG)?.onActivityResult(requestCode, resultCode, data)
    }

    private fun openBroadcast(selected: HashMap<Int, ChatUser>) {
        // When opened from a deeplink, the broadcast screen is started without waiting for an
        // answer, and the picker closes.
        val fromDeeplink = intent.hasExtra(EXTRA_BROADCAST_DEEPLINK)
        val broadcast = Intent(this, CreateBroadcastActivity::class.java)
            .putExtra("PARAM_SELECTED_LIST", ArrayList(selected.values))
            .putExtra("PARAM_UNSELECTED_LIST", ArrayList(adapter.excludedIds.values))
            .putExtra("PARAM_SELECTED_COUNT", selected.size + filterCount())
            .putIntegerArrayListExtra("PARAM_USER_IDS", ArrayList(recipientTypes.keys))
            .putIntegerArrayListExtra("PARAM_BATCH_IDS", ArrayList(batches.keys))
            .putIntegerArrayListExtra("PARAM_COURSE_IDS", ArrayList(courses.keys))
            .putIntegerArrayListExtra("PARAM_APPDOWNLOADS_IDS", ArrayList(appDownloads.keys))
        draftMessage?.let { broadcast.putExtra(EXTRA_MESSAGE, it) }
        if (fromDeeplink) {
            startActivity(broadcast.putExtra("PARAM_OPEN_DEEPLINK", true))
            finish()
        } else {
            @Suppress("DEPRECATION")
            startActivityForResult(broadcast, REQUEST_BROADCAST)
        }
    }

    private fun loadUsers() {
        val query = binding.etSearch.text.toString().trim()
        // An empty search is sent as null, so a cleared search equals the first, unfiltered load
        // in the presenter's reset check.
        presenter.fetchUsers(type, false, query.ifEmpty { null }, isBroadcast = type == SelectRecipientPresenter.TYPE_BROADCAST)
    }

    private fun selectedUsers(): HashMap<Int, ChatUser> =
        if (type == SelectRecipientPresenter.TYPE_BROADCAST) adapter.selectedIds else adapter.selectedUsers

    private fun onDone() {
        val selected = selectedUsers()
        // A broadcast may proceed with filters only and no single user picked.
        if (type == SelectRecipientPresenter.TYPE_BROADCAST && (selected.isNotEmpty() || filterCount() > 0)) {
            openBroadcast(selected)
            return
        }
        if (selected.isEmpty()) {
            // For any other type, at least one user must be picked.
            showMessage(getString(R.string.please_select_any_subcategory))
            return
        }
        val groupId = conversationId
        // Adding to a group waits for the server. The picks are returned later in
        // onParticipantsAdded, and the screen closes there.
        if (type == TYPE_UPDATE_GROUP_CHAT && groupId != null) {
            presenter.addParticipants(groupId, selected.keys)
        } else {
            // The picks go back as a new HashMap copy of the adapter's selection.
            setResult(RESULT_OK, Intent().putExtra(EXTRA_SELECTED_ITEMS, HashMap(selected)))
            finish()
        }
    }

    override fun onParticipantsAdded() {
        // Reads the selection at the time the server answers, which is the same map the request
        // was built from.
        setResult(RESULT_OK, Intent().putExtra(EXTRA_SELECTED_ITEMS, HashMap(selectedUsers())))
        finish()
    }

    override fun onUsersLoaded(reset: Boolean, users: ArrayList<ChatUser>, start: Int, count: Int, isUsersListEmpty: Boolean) {
        // reset is true only for the page starting at offset 0. It is passed negated to the
        // adapter.
        adapter.updateUsers(!reset, users)
        // The empty text shows only when the first page came back empty, not when a later page is
        // empty.
        binding.tvEmpty.visibility = if (isUsersListEmpty) View.VISIBLE else View.GONE
    }

    override fun onSelectedCountChanged(selectedUsersCount: Int) {
        // The adapter reports only user picks, so the filter count is added here.
        binding.tvSelectedCount.text = getString(R.string.selected_participants, selectedUsersCount + filterCount())
    }

    override fun onSelectAllChanged(isSelected: Boolean) {
        // Select-all is recounted from the active selection map rather than taken from the flag.
        onSelectedCountChanged(selectedUsers().size)
    }

    override fun onItemTapped(user: ChatUser) {}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Detached before super.onDestroy so that late answers find no view and are dropped.
        presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_TYPE = "extra_type"
        const val EXTRA_SELECTED_ITEMS = "extra_selected_items"
        const val PARAM_CONVERSATION_ID = "PARAM_CONVERSATION_ID"
        const val TYPE_UPDATE_GROUP_CHAT = "update_group_chat"
        const val EXTRA_MESSAGE = "extra_message"
        const val EXTRA_BROADCAST_DEEPLINK = "broadcast_deeplink"
        /** Every filter section at once (recipient types, batches, courses, app downloads). */
        const val FILTER_TYPE_ALL = "0"
        private const val FILTER_SHEET_TAG = "FilterBottomSheet"
        /**
         * Matched in onActivityResult to tell the broadcast screen's answer from the filters
         * sheet's.
         */
        private const val REQUEST_BROADCAST = 301
    }
}
