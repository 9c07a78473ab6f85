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
import co.valmera.app.ui.base.BaseActivity
import databinding.ActivitySelectRecipientBinding
import recipients.ChatRecipientView
import javax.inject.Inject

/**
 * Picks the users to message or to add to a group (extra_type: "broadcast", "update_group_chat",
 * …; extra_title; PARAM_CONVERSATION_ID for a group; extra_selected_items, the users picked before).
 * Done adds the picks to the group, or hands them back to the caller under extra_selected_items.
 */
class SelectRecipientActivity : BaseActivity(), ChatRecipientView, RecipientAdapter.SelectionListener {

    @Inject
    lateinit var presenter: SelectRecipientPresenter<ChatRecipientView>

    private lateinit var binding: ActivitySelectRecipientBinding
    private lateinit var adapter: RecipientAdapter
    private var type = ""
    private var conversationId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelectRecipientBinding.inflate(layoutInflater)
        setContentView(binding.root)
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
                if (last + 1 == adapter.itemCount && !presenter.isLoading() && presenter.hasMore()) loadUsers()
            }
        })
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = loadUsers()
        })
        binding.btnDone.setOnClickListener { onDone() }
        onSelectedCountChanged(selectedUsers().size)
        loadUsers()
    }

    private fun loadUsers() {
        val query = binding.etSearch.text.toString().trim()
        presenter.fetchUsers(type, false, query.ifEmpty { null }, isBroadcast = type == SelectRecipientPresenter.TYPE_BROADCAST)
    }

    private fun selectedUsers(): HashMap<Int, ChatUser> =
        if (type == SelectRecipientPresenter.TYPE_BROADCAST) adapter.selectedIds else adapter.selectedUsers

    private fun onDone() {
        val selected = selectedUsers()
        if (selected.isEmpty()) {
            showMessage(getString(R.string.please_select_any_subcategory))
            return
        }
        val groupId = conversationId
        if (type == TYPE_UPDATE_GROUP_CHAT && groupId != null) {
            presenter.addParticipants(groupId, selected.keys)
        } else {
            setResult(RESULT_OK, Intent().putExtra(EXTRA_SELECTED_ITEMS, HashMap(selected)))
            finish()
        }
    }

    override fun onParticipantsAdded() {
        setResult(RESULT_OK, Intent().putExtra(EXTRA_SELECTED_ITEMS, HashMap(selectedUsers())))
        finish()
    }

    override fun onUsersLoaded(reset: Boolean, users: ArrayList<ChatUser>, start: Int, count: Int, isUsersListEmpty: Boolean) {
        adapter.updateUsers(!reset, users)
        binding.tvEmpty.visibility = if (isUsersListEmpty) View.VISIBLE else View.GONE
    }

    override fun onSelectedCountChanged(selectedUsersCount: Int) {
        binding.tvSelectedCount.text = getString(R.string.selected_participants, selectedUsersCount)
    }

    override fun onSelectAllChanged(isSelected: Boolean) {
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
        presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_TYPE = "extra_type"
        const val EXTRA_SELECTED_ITEMS = "extra_selected_items"
        const val PARAM_CONVERSATION_ID = "PARAM_CONVERSATION_ID"
        const val TYPE_UPDATE_GROUP_CHAT = "update_group_chat"
    }
}
