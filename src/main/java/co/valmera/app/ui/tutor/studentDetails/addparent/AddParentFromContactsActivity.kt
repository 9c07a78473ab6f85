/*
 * Lets the user pick a contact as a parent, in one of two modes chosen by the intent. When
 * IS_FROM_ADD_EDIT_PARENT is true, the first picked contact's name and number are returned to the
 * caller as the result. Otherwise a batch code is required, and the first contact is sent to the
 * view model's addParent with the student id. The activity then finishes with RESULT_OK once the
 * add-parent result reports success. onCreate reads the extras first, then sets up the view model,
 * adds the picker fragment and starts observing, because setup needs the batch code and the
 * selection callback and the observer both use the view model.
 */
package co.valmera.app.ui.tutor.studentDetails.addparent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import contacts.SelectContactsFragment
import co.valmera.app.R
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.ui.base.BaseActivity
import addcontact.AddContactViewModel
import common.Status
import databinding.ActivityAddHomeworkBinding

class AddParentFromContactsActivity : BaseActivity(), SelectContactsFragment.ContactSelectionListener {

    companion object IntentLauncher {

        /**
         * The student id is added only when it is non-null and non-zero, which matches the 0
         * default read in onContactsSelected. For example, createIntent(ctx, "B1", 0) gives an
         * intent without an id, so picking a contact adds nothing.
         */
        fun createIntent(ctx: Context, batchCode: String, studentId: Int?): Intent {
            return Intent(ctx, AddParentFromContactsActivity::class.java)
                .putExtra("PARAM_BATCH_CODE", batchCode)
                .apply {
                    if (studentId != null && studentId != 0) {
                        putExtra("param_student_id", studentId)
                    }
                }
        }

        /**
         * No batch code is added here, so this intent only passes onCreate's check when the flag
         * is true; with false, onCreate shows an error and finishes.
         */
        fun createEditIntent(
            ctx: Context, isFromAddEditParent: Boolean
        ): Intent {
            return Intent(ctx, AddParentFromContactsActivity::class.java).putExtra(
                "IS_FROM_ADD_EDIT_PARENT", isFromAddEditParent
            )
        }
    }


    private var isFromAddEditParent: Boolean = false
    private var batchCode: String? = null

    private lateinit var viewModel: AddContactViewModel
    private lateinit var binding: ActivityAddHomeworkBinding


    /**
     * In edit mode, batchCode is still null when it is handed to the view model. The country ISO
     * is empty when the organization details or their ISO are missing.
     */
    private fun setupViewModel() {
        appComponent.inject(this)
        val factory = ViewModelProvider(this, vmFactory).get(AddContactViewModel::class.java)
        viewModel = factory
        val code = viewModel.getOrganizationDetails()?.countryISO.orEmpty()
        viewModel.setCountryIso(code)
        viewModel.setBatchCode(batchCode)
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            setNavigationIcon(R.drawable.ic_close_cross)
            setTitleTextColor(ContextCompat.getColor(this@AddParentFromContactsActivity, R.color.white))
            setSupportActionBar(this)
        }
        supportActionBar?.apply {
            setTitle(R.string.add_parent)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun showSelectContactsFragment() {
        setupToolbar()
        // Returns early when a fragment with this tag already exists, for example one restored
        // after the activity is recreated, so the picker is not added twice.
        if (supportFragmentManager.findFragmentByTag("SelectContactsFragment") != null) return
        val selectContactsFragment =
            SelectContactsFragment.newInstance(true)

        val fragmentTransaction = supportFragmentManager.beginTransaction().add(
            R.id.frame_layout, selectContactsFragment, "SelectContactsFragment"
        ).addToBackStack("SelectContactsFragment")
        fragmentTransaction.commit()
    }

    /**
     * Back closes the activity instead of popping the fragment added to the back stack.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddHomeworkBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Edit mode takes priority: when the flag is true, the batch code is never checked or
        // read.
        if (intent.getBooleanExtra("IS_FROM_ADD_EDIT_PARENT", false)) {
            isFromAddEditParent = intent.getBooleanExtra("IS_FROM_ADD_EDIT_PARENT", false)
        } else {
            if (intent.getStringExtra("PARAM_BATCH_CODE") == null) {
                showErrorMessage(R.string.error)
                finish()
                return
            }
            batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        }
        setupViewModel()
        showSelectContactsFragment()
        observeViewModelState()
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

        // An empty selection is ignored, and in both modes only the first contact is used.
        if (selectedContacts.isEmpty()) {
            return
        }
        if (isFromAddEditParent) {
            val obj = selectedContacts[0]

            val resultIntent = Intent().apply {
                putExtra("name", obj.name)
                putExtra("number", obj.mobile)
            }
            setResult(RESULT_OK, resultIntent)
            finish()

        } else {
            // Without a non-zero student id, the selection is dropped and the activity stays open.
            if (intent.getIntExtra("param_student_id", 0) != 0)
                viewModel.addParent(selectedContacts[0], intent.getIntExtra("param_student_id", 0))
        }

    }

    private fun observeViewModelState() {
        // Success returns an empty RESULT_OK intent and closes the screen, while an error only
        // hides the progress indicator and leaves the screen open.
        viewModel.getAddParentResult().observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    hideProgress()
                    val resultIntent = Intent()
                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
                Status.ERROR -> hideProgress()
                Status.LOADING -> showProgress()
                else -> {}
            }
        }
    }

}
