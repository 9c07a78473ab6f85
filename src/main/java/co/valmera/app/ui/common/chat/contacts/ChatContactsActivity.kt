/*
 * Screen for picking a contact to start a chat with, backed by a ChatContactsPresenter that loads
 * contacts and a ChatContactsAdapter that lists and filters them. onCreate inflates the layout,
 * injects and attaches the presenter, then builds the toolbar, search and list before asking the
 * presenter to load. Results come back through onContactsLoaded. Tapping a contact opens
 * ChatWindowActivity only once camera permission is held; otherwise the permission is requested.
 * The search field filters the adapter as its text changes and is reset and collapsed whenever the
 * screen pauses.
 */
package co.valmera.app.ui.common.chat.contacts

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import chatcontacts.ChatContactsPresenter
import chatcontacts.ChatContactsView
import co.valmera.app.R
import co.valmera.app.data.model.chat.ChatContact
import co.valmera.app.data.model.chat.DbParticipant
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity
import databinding.ChatContactsBinding
import javax.inject.Inject

class ChatContactsActivity : BaseActivity(), ChatContactsView {
    @Inject
    lateinit var presenter: ChatContactsPresenter<ChatContactsView>

    private lateinit var binding: ChatContactsBinding
    private var contactsAdapter: ChatContactsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ChatContactsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must run before setupList, which calls presenter.loadContacts on the lateinit presenter;
        // the reverse order would read it before injection sets it.
        injectDependencies()
        setupList()
    }

    fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.attachView(this)
    }

    private fun setupList() {
        setupToolbar()
        setupSearch()
        // Starts with an empty list; the data arrives later through onContactsLoaded.
        contactsAdapter = ChatContactsAdapter(this, ArrayList<ChatContact>())
        binding.rvContacts.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@ChatContactsActivity)
            adapter = contactsAdapter
        }
        contactsAdapter?.setContactClickListener(object: ChatContactsAdapter.ContactClickListener {
            override fun onContactClicked(contact: ChatContact) {
                // After a grant nothing opens by itself, so the user has to tap the contact again.
                if (isPermissionGranted(Manifest.permission.CAMERA)) {
                    val intent = Intent(this@ChatContactsActivity, ChatWindowActivity::class.java)
                    val participant = DbParticipant()
                    participant.name = contact.name
                    participant.userId = contact.userId
                    participant.imageUrl = contact.imageUrl
                    // The chat window receives a DbParticipant built only from the contact's name,
                    // user id and image URL.
                    intent.putExtra("Participant_Parcel", participant)
                    startActivity(intent)
                    finish()
                } else {
                    // Request code 1 is the one checked in onPermissionRequestResult.
                    requestAppPermissions(1, *presenter.getPermissions(Manifest.permission.CAMERA))
                }
            }

        })
        presenter.loadContacts()
        setupBackButton()
    }

    override fun onPermissionRequestResult(requestCode: Int, result: Boolean) {
        // Only a denial of request 1 is handled, with a toast; a grant needs no action here.
        if (requestCode == 1 && !result) {
            showToast(getString(R.string.camera_permission_is_required))
        }
    }

    private fun setupSearch() {
        val searchPlate: View? = binding.searchToolbar.searchView.findViewById(R.id.search_plate)
        searchPlate?.setBackgroundColor(resources.getColor(R.color.white))
        binding.searchToolbar.searchView.setOnSearchClickListener { view -> onSearchOpened(view) }
        binding.searchToolbar.searchView.setOnCloseListener { onSearchClosed() }
        binding.searchToolbar.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Empty text still goes through the filter with an empty query rather than
                // bypassing it.
                if(TextUtils.isEmpty(newText)){
                    contactsAdapter?.filter?.filter("")
                }
                else{
                    contactsAdapter?.filter?.filter(newText)
                }
                // Returning true marks the text change as handled by this listener.
                return true
            }
        })
    }

    private fun onSearchOpened(view: View) {
        binding.searchToolbar.titleView.visibility = View.GONE
    }

    private fun onSearchClosed(): Boolean {
        binding.searchToolbar.titleView.visibility = View.VISIBLE
        // Returning false lets SearchView carry on with its default close behaviour after the
        // title is shown again.
        return false
    }

    private fun onBackClicked(view: View) {
        toggleSearch()
    }


    private fun setupBackButton() {
        binding.searchToolbar.searchButton.setOnClickListener { onBackClicked(it) }
    }

    // Expands the search view if it is collapsed
    private fun toggleSearch() {
        // Only expands: tapping the button while the search is already open does nothing.
        if (binding.searchToolbar.searchView.isIconified) {
            binding.searchToolbar.titleView.visibility = View.GONE
            binding.searchToolbar.searchView.isIconified = false
        }
    }

    private fun setupToolbar() {
        // Throws if the inflated layout has no view with the toolbar id.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.new_conversation)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onContactsLoaded(contacts: ArrayList<ChatContact>?) {
        contactsAdapter?.updateContacts(contacts)
        // A missing adapter counts as zero items, which shows the empty view.
        if ((contactsAdapter?.itemCount ?: 0) > 0) binding.emptyView.visibility = View.GONE else binding.emptyView.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // Paired with attachView in injectDependencies and done before super.onDestroy.
        presenter.detachView()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        resetSearch()
    }

    private fun resetSearch() {
        // Clears the text without submitting, then drops focus and collapses the field so the next
        // visit starts with a closed search.
        binding.searchToolbar.searchView.setQuery("", false)
        binding.searchToolbar.searchView.clearFocus()
        binding.searchToolbar.searchView.isIconified = true
    }
}
