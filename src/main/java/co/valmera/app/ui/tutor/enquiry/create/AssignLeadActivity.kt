/*
 * Shows a single-choice list of assignees for a lead, fetched through the injected presenter. It
 * either sends the choice through presenter.updateEnquiry or hands it back to the caller. onCreate
 * requires a PARAM_TYPE extra; with it, an empty list goes into SelectableListFragment, the fetch
 * starts, and any preselected item and JSON request body are read from the intent.
 * onAssigneesFetched fills the fragment when data arrives, and the fragment's selection callback
 * drives handleSelection. An optional menu item opens another screen to add an assignee, and the
 * list is fetched again after it returns OK.
 */
package co.valmera.app.ui.tutor.enquiry.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar

import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Selectable
import co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity

import javax.inject.Inject

import selectablelist.SelectableListFragment

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import mvp.AssignLeadPresenter
import mvp.AssignLeadView

class AssignLeadActivity : BaseActivity(), AssignLeadView {

    companion object

    @Inject
    lateinit var presenter: AssignLeadPresenter<AssignLeadView>

    /**
     * Set to an empty list in onCreate so the fragment has a list before the fetch returns.
     */
    private var items: ArrayList<out Selectable>? = null
    private var selectedItem: Selectable? = null
    private var listFragment: SelectableListFragment? = null
    /**
     * Holds the JSON body of the enquiry update, read from param_send_json and used only for
     * PARAM_TYPE 2.
     */
    private var requestJson: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assign_lead)
        injectDependencies()
        if (intent.hasExtra("PARAM_TYPE")) {
            items = ArrayList()
            presenter.fetchAssignees()
            // Applied to the fragment in onAssigneesFetched, after the fetched list is set.
            selectedItem = intent.getParcelableExtra("param_selected_item")
            if (intent.hasExtra("param_send_json")) {
                requestJson = intent.getStringExtra("param_send_json")
            }
        } else {
            showToast(getString(R.string.error_in_selection))
            finish()
        }

        showListFragment()
    }

    override fun onDestroy() {
        if (::presenter.isInitialized) {
            presenter.onDetach()
        }
        super.onDestroy()
    }

    private fun injectDependencies() {
        getActivityComponent().injectAssignLeadActivity(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.assign_lead)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun showListFragment() {
        setupToolbar()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        listFragment = SelectableListFragment.newInstance(true, items, false, true)
        listFragment?.setOnSelectionListener { onSelectionReady() }
        listFragment?.let {
            fragmentTransaction.replace(
                R.id.frame_layout,
                it, SelectableListFragment.TAG
            ).addToBackStack(SelectableListFragment.TAG)
        }
        fragmentTransaction.commit()
    }

    private fun onSelectionReady() {
        if (listFragment?.getSelectedItem() != null) {
            listFragment?.getSelectedItem()?.let {
                handleSelection(it)
            }
        }
    }

    private fun handleSelection(selectable: Selectable) {
        // Type 2 updates the assignment through the presenter; otherwise the pick is returned to the caller.
        if (intent.getIntExtra("PARAM_TYPE", -1) == 2) {
            // Example: a body {"id":3} becomes {"id":3,"assignedTo":<itemId>} before it is sent.
            // The screen then waits for the presenter's onSuccess to close.
            val assignedItemRequest = JsonParser().parse(requestJson) as JsonObject
            assignedItemRequest.addProperty("assignedTo", selectable.itemId)
            presenter.updateEnquiry(assignedItemRequest)
        } else {
            val intent = Intent()
            intent.putExtra("param_selected_item", selectable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The add-new option appears only once the presenter is injected and allows adding.
        // Returning true shows the menu even when it is empty.
        if (::presenter.isInitialized && presenter.canAddNew()) {
            menuInflater.inflate(R.menu.menu_single_option, menu)
            menu.findItem(R.id.option_1).setTitle(R.string.add_new)
        }
        return true
    }

    override fun onBackPressed() {
        // Back and the home arrow both report RESULT_OK with an empty intent, so the caller gets
        // OK without a selected item.
        onSuccess()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onSuccess()
                return true
            }
            R.id.option_1 -> {
                if (::presenter.isInitialized && presenter.canAddNew()) {
                    val intent = Intent(this, CownerDetailsActivity::class.java)
                    intent.putExtra(
                        "param_cowner_type",
                        84
                    )
                    // Request code 435 is matched in onActivityResult to fetch the assignees
                    // again.
                    startActivityForResult(intent,
                        435)
                }
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onAssigneesFetched(list: ArrayList<out Selectable>?) {
        this.items = list
        listFragment?.setItems(list)
        selectedItem?.let {
            // The preselected item is applied again after every fetch, but only when a list came
            // back.
            if (items != null) {
                listFragment?.setSelectedItem(it)
            }
        }
    }

    override fun onSuccess() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the add screen starts a new fetch; other results leave the list
        // as it is.
        if (requestCode == 435 && resultCode == Activity.RESULT_OK) {
            presenter.fetchAssignees()
        }
    }
}
