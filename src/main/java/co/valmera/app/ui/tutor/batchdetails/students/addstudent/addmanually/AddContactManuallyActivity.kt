/*
 * Collects one contact's name, mobile and email from a form, checks them against the
 * organization's settings, and hands them to AddContactViewModel either as a new contact for the
 * batch or as a parent contact for an existing student. onCreate must read the batch code and add
 * type from the intent before initViewModel and setupInputFields run, because the view model
 * receives the batch code and the toolbar title depends on the add type. setupInputFields sets
 * mobileRequired and emailRequired, which validateAndSave later reads. Results arrive through two
 * observed states. A success on addContactsState closes the screen and returns the saved contacts
 * as StudentBaseModel. Reported contact errors open ErrorListDialogFragment, whose callbacks
 * either resubmit the errors or open a full error list screen.
 */
package co.valmera.app.ui.tutor.batchdetails.students.addstudent.addmanually

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.data.model.student.ContactErrorModel
import co.valmera.app.data.model.student.StudentErrorModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.batchdetails.students.bau.StudentErrorListInfoActivity
import addcontact.AddContactViewModel
import errorlist.ErrorListDialogFragment
import common.Status
import utils.AppConstants
import utils.DeeplinkNavigator
import databinding.ActivityAddContactManuallyBinding
import utils.ViewUtils

class AddContactManuallyActivity : BaseActivity(), ErrorListDialogFragment.Listener {

    private lateinit var viewModel: AddContactViewModel
    private var _binding: ActivityAddContactManuallyBinding? = null
    /**
     * Throws a NullPointerException if read before onCreate assigns _binding.
     */
    private val binding get() = _binding!!
    /**
     * Stays null when the organization gives no mobileRegex, and is passed to
     * ViewUtils.isValidMobile unchanged.
     */
    private var mobileValidator: Regex? = null
    private var batchCode: String? = null
    /**
     * An add type of 5 switches the toolbar title to the add-parent text; every other value shows
     * the add-student title.
     */
    private var addType: Int = 0
    var saveInfoType = AppConstants.SaveUserInfoType.MOBILE.value
    var mobileRequired = false
    var emailRequired = false
    private var isInternational = false
    /**
     * Rebuilt on each valid save with exactly one contact, and kept so the success observer can
     * return it to the caller.
     */
    private var contacts: ArrayList<ContactModel>? = null
    /**
     * Holds the last error model shown in the dialog, so that openErrorListScreen can pass its
     * list, header and footer on.
     */
    private var errorModel: StudentErrorModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityAddContactManuallyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Both the batch code and the add type extras are required; without them the screen shows
        // an error and closes before any view model is set up.
        if (intent == null || intent.getStringExtra("PARAM_BATCH_CODE") == null || !intent.hasExtra("param_add_type")) {
            showError(getString(R.string.error))
            finish()
            return
        }

        batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        addType = intent.getIntExtra("param_add_type", 4)
        initViewModel()
        setupInputFields()
        observeViewModel()
    }

    /**
     * Wraps each contact from the last save; if nothing has been saved yet, the list is empty.
     */
    private fun buildStudentList(): ArrayList<StudentBaseModel> {
        val studentBaseModelList = ArrayList<StudentBaseModel>()
        contacts?.forEach { studentBaseModelList.add(StudentBaseModel(it)) }
        return studentBaseModelList
    }

    private fun observeViewModel() {

        // Only this state closes the screen; on ERROR the loader is hidden and the form stays open
        // so the user can edit and retry.
        viewModel.addContactsState.observe(this, { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    hideLoading()
                    val data = Intent().apply {
                        putParcelableArrayListExtra(
                            "param_added_students",
                            buildStudentList()
                        )
                    }
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
                Status.ERROR -> {
                    hideLoading()
                }
                Status.LOADING -> {
                    showLoading()
                }
                else -> {}
            }
        })

        // Only SUCCESS with non-null data opens the dialog. The activity registers itself as the
        // listener, so the dialog's callbacks reach onErrorsSubmitted and openErrorListScreen.
        viewModel.contactErrorsState.observe(this, { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    hideLoading()
                    resource.data?.run {
                        errorModel = this
                        val dialog = ErrorListDialogFragment.newInstance(
                            this,
                            batchCode
                        )
                        dialog.setListener(this@AddContactManuallyActivity)
                        dialog.show(supportFragmentManager, ErrorListDialogFragment::class.java.name)
                    }
                }
                else -> {}
            }
        })
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so each tap shows at most one
     * toast. For example, the name "Al" with mobile required and the mobile field empty shows the
     * mandatory-number toast, not the length toast. Mobile and email are read even when their
     * fields are hidden, so a field that is not required is sent with whatever text it holds.
     */
    private fun validateAndSave() {
        hideKeyboard()
        with(binding) {
            if (llEnterDetails.etName.text.isEmpty()) {
                showToast(getString(R.string.name_cannot_empty))
            } else if (mobileRequired && llEnterDetails.etMobile.text.isEmpty()) {
                showToast(getString(R.string.mandatory_number))
            } else if (emailRequired && llEnterDetails.etEmail.text.isEmpty()) {
                showToastRes(R.string.mandatory_email)
            } else if (llEnterDetails.etName.text.length < 3)
                showToastRes(R.string.name_should_be_at_least_3_char)
            else if (mobileRequired && !ViewUtils.isValidMobile(
                    llEnterDetails.etMobile.text.toString(),
                    mobileValidator
                )
            ) {
                showToast(getString(R.string.enter_valid_mobile_numer))
            } else if (emailRequired && !ViewUtils.isValidEmail(
                    llEnterDetails.etEmail.text.toString()
                )
            ) {
                showToast(getString(R.string.enter_valid_email_id))
            } else {
                contacts = ArrayList()
                ContactModel().run {
                    name = llEnterDetails.etName.text.toString()
                    mobile = llEnterDetails.etMobile.text.toString()
                    email = llEnterDetails.etEmail.text.toString()
                    contacts?.add(this)
                    // Add type 4 adds the contacts directly; other types need a student id
                    if (addType == 4)
                        contacts?.run {
                            viewModel.addContacts(this)
                        }
                    else {
                        // For add types other than 4, the save is skipped when param_student_id is
                        // absent or 0.
                        if (intent.getIntExtra("param_student_id", 0) != 0) {
                            // Inside ContactModel().run, this is the single contact, not the
                            // contacts list.
                            viewModel.addParentContact(
                                this,
                                intent.getIntExtra("param_student_id", 0)
                            )
                        }
                    }
                }
            }
        }
    }

    private fun initViewModel() {
        appComponent.inject(this)
        viewModel = ViewModelProvider(this, vmFactory)[AddContactViewModel::class.java]
        // Runs after onCreate has read batchCode, so setBatchCode receives the value from the
        // intent; organization details may be null here.
        viewModel.setCountryIso(
            viewModel.organizationDetails?.countryISO ?: ""
        )
        viewModel.setBatchCode(batchCode)
    }

    private fun setupToolbar() {
        // The layout must contain R.id.toolbar, otherwise the not-null assertion throws.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setNavigationIcon(R.drawable.ic_close_cross)

        setSupportActionBar(toolbar)
        if (addType == 5)
            supportActionBar?.setTitle(R.string.add_parent)
        else supportActionBar?.setTitle(R.string.add_student)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupInputFields() {
        // Falls back to MOBILE when organization details or their setting are missing.
        saveInfoType = viewModel.organizationDetails?.saveUserInfoType
            ?: AppConstants.SaveUserInfoType.MOBILE.value
        mobileValidator =
            viewModel.organizationDetails?.mobileRegex?.let { Regex(it) }
        isInternational =
            ViewUtils.toBoolean(viewModel.organizationDetails?.isInternational)

        setupToolbar()
        // BOTH shows and requires both fields, EMAIL shows and requires only email, and any other
        // value, including the MOBILE default, shows and requires only the mobile field.
        if (saveInfoType == AppConstants.SaveUserInfoType.BOTH.value) {
            emailRequired = true
            mobileRequired = true
            binding.llEnterDetails.llMobile.setVisibility(View.VISIBLE)
            binding.llEnterDetails.llEmail.setVisibility(View.VISIBLE)
        } else if (saveInfoType == AppConstants.SaveUserInfoType.EMAIL.value) {
            emailRequired = true
            mobileRequired = false
            binding.llEnterDetails.llEmail.setVisibility(View.VISIBLE)
            binding.llEnterDetails.llMobile.setVisibility(View.GONE)
        } else {
            emailRequired = false
            mobileRequired = true
            binding.llEnterDetails.llMobile.setVisibility(View.VISIBLE)
            binding.llEnterDetails.llEmail.setVisibility(View.GONE)
        }


    }

    /**
     * The help deeplink is only checked for presence; the navigator is given the data manager's
     * deeplink source and the current user's type.
     */
    override fun openHelpDeeplink() {
        if (viewModel.organizationDetails?.helpAndSupport?.deeplink != null) {
            val source = viewModel.dataManager.deeplinkSource
            DeeplinkNavigator.openDeeplink(
                this@AddContactManuallyActivity,
                source,
                viewModel.currentUser.type
            )
        }
    }

    /**
     * Reuses a one-item menu and retitles it Done; selecting it triggers validateAndSave through
     * onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_single_option, menu)
        val item = menu?.findItem(R.id.option_1)
        item?.setTitle(R.string.done)
        return true
    }

    /**
     * Passes the errors returned from the dialog straight to the view model.
     */
    override fun onErrorsSubmitted(errorList: ArrayList<ContactErrorModel>) {
        viewModel.submitContactErrors(errorList)
    }

    /**
     * If no error dialog has been shown yet, errorModel is null and the error list, header and
     * footer extras are all null.
     */
    override fun openErrorListScreen() {
        val intent = Intent(
            this,
            StudentErrorListInfoActivity::class.java
        ).apply {
            putParcelableArrayListExtra(
                "extra_param_error_list",
                errorModel?.errorList
            )
            putExtra("extra_param_header", errorModel?.header)
            putExtra("extra_param_footer", errorModel?.footer)
            putExtra("extra_param_batch_code", batchCode)
        }
        // Started for a result with request code 3250.
        startActivityForResult(intent, 3250)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.option_1 -> {
                validateAndSave()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
