/*
 * Hosts the contact selection fragment and returns the picked contacts to the caller as an OK
 * result. onCreate reads the multi-select extra and adds the fragment only on first creation. The
 * fragment reports back through onContactsSelected, which cleans each mobile number before
 * finishing.
 */
package co.valmera.app.ui.common.pickcontact

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import co.valmera.app.R
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.ui.base.BaseActivity
import contacts.SelectContactsFragment

/**
 * A simple activity acting as a container for our Contact List fragment
 */
class PickContactActivity : BaseActivity(), SelectContactsFragment.ContactSelectionListener {

    /**
     * Read from the "param_is_select_multi" extra in onCreate and defaults to false.
     */
    private var isSelectMulti: Boolean = false

    /**
     * Shows the required fragment
     */
    private fun showSelectContactsFragment() {
        setupToolbar()
        supportFragmentManager.beginTransaction().apply {
            // The fragment is given the negation of isSelectMulti.
            add(R.id.frame_layout, SelectContactsFragment.newInstance(!isSelectMulti), "SelectContactsFragment")
            addToBackStack("SelectContactsFragment")
        }.commit()
    }

    override fun onBackPressed() {
        // Finishing here means the fragment's back stack entry is never popped, so one back press
        // closes the screen instead of leaving an empty frame.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_create_batch)
        isSelectMulti = intent.getBooleanExtra("param_is_select_multi", false)
        // After recreation the fragment manager restores the fragment itself, so only the toolbar
        // is rebuilt and no second copy is added.
        if (savedInstanceState == null) showSelectContactsFragment() else setupToolbar()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onContactsSelected(selectedContacts: ArrayList<ContactModel>) {
        // Removes spaces, hyphens and parentheses from each mobile in place, then trims; "(98)
        // 765-4321" becomes "987654321". A null mobile stays null.
        selectedContacts.map {
            it.mobile = it.mobile?.replace(" ".toRegex(), "")
                    ?.replace("-".toRegex(), "")
                    ?.replace("\\(".toRegex(), "")
                    ?.replace("\\)".toRegex(), "")
                    ?.trim { it <= ' ' }
        }
        val result = Intent().apply {
            putParcelableArrayListExtra("param_selected_contacts", selectedContacts)
        }
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    private fun setupToolbar() {
        val logo = findViewById<Toolbar>(R.id.toolbar)!!
        logo.setNavigationIcon(R.drawable.ic_close_cross)
        logo.setTitleTextColor(resources.getColor(R.color.white))
        setSupportActionBar(logo)
        supportActionBar!!.apply {
            setTitle(R.string.pick_contact)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    companion object
}
