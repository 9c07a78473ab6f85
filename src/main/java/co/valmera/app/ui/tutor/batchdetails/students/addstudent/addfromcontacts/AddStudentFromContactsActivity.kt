/*
 * Lets the user pick phone contacts and add them as students, faculty or caretakers, then hands
 * the outcome back to the caller as an activity result. onCreate reads the launch extras to choose
 * one mode, then sets up the view model, the toolbar, the contact picker fragment and the LiveData
 * observers, in that order. The fragment reports the picked contacts through onContactsSelected,
 * which keeps them in the contacts field and calls the view model method for the chosen mode. An
 * add result that succeeds ends the screen with the added people. An error-model result opens an
 * error list dialog instead, and from there a separate screen can also end this one with
 * RESULT_OK.
 */
package co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import contacts.SelectContactsFragment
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
import utils.DateUtils
import utils.DeeplinkNavigator
import databinding.ActivityAddHomeworkBinding

class AddStudentFromContactsActivity : BaseActivity(), SelectContactsFragment.ContactSelectionListener, ErrorListDialogFragment.Listener {

    /**
     * Created in onCreate through ViewModelProvider, so it is kept across configuration changes.
     */
    lateinit var viewModel: AddContactViewModel

    private var binding: ActivityAddHomeworkBinding? = null

    /**
     * Holds the contacts from the latest selection; finishWithStudents and filterExistingContacts
     * read it and may shrink it.
     */
    var contacts: ArrayList<ContactModel>? = null
    private var isFaculty: Boolean = false
    private var errorModel: StudentErrorModel? = null
    var batchCode: String? = null
    /**
     * -1 means no batch id was passed in the launch intent.
     */
    private var batchId = -1
    private var courseId = -1
    private var isEnquiryCaretaker = false
    private var isPaymentCaretaker = false

    companion object

    /**
     * Throws if called after onDestroy has cleared binding.
     */
    fun getBinding(): ActivityAddHomeworkBinding = binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddHomeworkBinding.inflate(layoutInflater)
        setContentView(getBinding().root)
        viewModel = ViewModelProvider(this, vmFactory).get(AddContactViewModel::class.java)

        // Only the first matching branch runs, so an enquiry caretaker extra wins over a payment
        // caretaker extra, and both win over a course id.
        when {
            intent.hasExtra("PARAM_ADD_ENQUIRY_CARETAKER_FROM_CONTACTS") -> {
                isEnquiryCaretaker = true
            }
            intent.hasExtra("PARAM_ADD_PAYMENT_CARETAKER_FROM_CONTACTS") -> {
                isPaymentCaretaker = true
            }

            intent.hasExtra("param_course_id") -> {
                courseId = intent.getIntExtra("param_course_id", -1)
                if (intent.hasExtra("PARAM_ADD_FACULTY")) {
                    isFaculty = true
                }
            }
            else -> {
                // Without a batch code the batch mode cannot run, so the screen closes before any
                // observer or fragment is set up.
                if (intent.getStringExtra("PARAM_BATCH_CODE") == null) {
                    showMessage(R.string.error)
                    finish()
                    return
                }
                batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
                batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)
                if (intent.hasExtra("PARAM_ADD_FACULTY")) {
                    isFaculty = true
                }
            }
        }

        setupViewModel()
        setupFragment()
        observeState()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the binding so the destroyed view hierarchy is not kept alive by this field.
        binding = null
    }

    /**
     * With non-empty server data, the result holds the selected contacts whose numbers did not
     * match a returned student. For example, if contacts A, B and C are picked and one returned
     * student matches A, the result is B and C. With null or empty data, every picked contact is
     * returned.
     */
    private fun finishWithStudents(_data: ArrayList<StudentBaseModel>?) {
        Intent().apply {
            if (_data != null && _data.size > 0) {
                putParcelableArrayListExtra("param_added_students", filterExistingContacts(_data))
            } else {
                putParcelableArrayListExtra("param_added_students", getContactsAsStudents())
            }
            putParcelableArrayListExtra("PARAM_ADDED_NAME_ID", viewModel.getAddedStudents())
            setResult(Activity.RESULT_OK, this)
            finish()
        }
    }

    private fun getContactsAsStudents(): ArrayList<StudentBaseModel> {
        val students = arrayListOf<StudentBaseModel>()
        contacts?.forEach { contactModel ->
            students.add(StudentBaseModel(contactModel))
        }
        return students
    }

    // Drops the selected contacts whose number matches a student that was added
    private fun filterExistingContacts(_data: ArrayList<StudentBaseModel>): ArrayList<StudentBaseModel> {
        val list = arrayListOf<ContactModel>()
        // The inner return@forEach only leaves the lambda for the current student, so the loop
        // moves on to the next student for the same contact.
        contacts!!.forEach { contactModel ->
            _data.forEach { studentBaseModel ->
                val mobile = contactModel.mobile?.replace(Regex(" "), "")?.replace(Regex("-"), "")?.trim { it <= ' ' }
                // Once spaces and dashes are stripped, "98 765-43210" becomes "9876543210" and is
                // compared, while a short value such as "12345" is skipped. A null or empty number
                // is still compared.
                if (!mobile.isNullOrEmpty() && mobile.length < 10) {
                    return@forEach
                }
                // The contact number is formatted with the device country code before it is
                // compared with the student's stored mobile. A contact that matches several
                // students is added to the list once for each match.
                if (DateUtils.formatMobile(mobile, DateUtils.getCountryCode(this)) == studentBaseModel.mobile) {
                    list.add(contactModel)
                }
            }
        }
        // Changes contacts in place, so the getContactsAsStudents call below sees only the
        // contacts that were not matched.
        contacts?.removeAll(list)

        return getContactsAsStudents()
    }

    private fun setupViewModel() {
        component.inject(this)

        // If the organization details or the ISO code are missing, orEmpty passes an empty string.
        viewModel.getOrganizationDetails()?.countryISO.orEmpty().also {
            viewModel.setCountryIso(it)
        }

        // batchCode is still null in the caretaker and course modes.
        viewModel.loadBatch(batchCode)
    }

    private fun observeState() {
        viewModel.getAddStudentsResult().observe(this, Observer { it ->
            when (it.status) {
                Status.LOADING -> showLoading()
                // On an error the spinner is hidden and the screen stays open.
                Status.ERROR -> hideLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    finishWithStudents(it.data)
                }
                else -> {}
            }
        })

        viewModel.getErrorModelResult().observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    hideLoading()
                    it.data?.let { errorModel ->
                        this.errorModel = errorModel
                        ErrorListDialogFragment.create(errorModel, batchCode).apply {
                            setListener(this@AddStudentFromContactsActivity)
                        }.show(supportFragmentManager, ErrorListDialogFragment::class.java.name)
                    }
                }
                else -> {}
            }
        })
    }

    private fun setupToolbar() {
        getBinding().toolbar.apply {
            setNavigationIcon(R.drawable.ic_close_cross)
            setTitleTextColor(ContextCompat.getColor(this@AddStudentFromContactsActivity, R.color.white))
        }
        setSupportActionBar(getBinding().toolbar)
        // A caretaker mode takes the title before the faculty flag is checked.
        if (isEnquiryCaretaker || isPaymentCaretaker) {
            supportActionBar?.setTitle(R.string.add_caretaker)
        } else if (isFaculty) {
            supportActionBar?.setTitle(R.string.add_faculty)
        } else {
            supportActionBar?.setTitle(R.string.add_student)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupFragment() {
        // The toolbar must exist before the fragment is added into frame_layout.
        setupToolbar()
        supportFragmentManager.beginTransaction().apply {
            add(R.id.frame_layout, SelectContactsFragment.newInstance(false), "SelectContactsFragment")
                .addToBackStack("SelectContactsFragment")
        }.commit()
    }

    override fun onContactsSelected(selectedContacts: ArrayList<ContactModel>) {
        // Saved before the view model call so that finishWithStudents can work on the same
        // selection when the result arrives.
        contacts = selectedContacts
        when {
            isPaymentCaretaker -> {
                viewModel.addPaymentCaretakers(selectedContacts)
            }

            isEnquiryCaretaker -> {
                viewModel.addEnquiryCaretakers(selectedContacts)
            }
            isFaculty -> {
                // The course id branch sends the course id from the launch extras, and the batch
                // branch sends none.
                if (intent.hasExtra("param_course_id")) {
                    viewModel.addFacultyToCourse(selectedContacts, intent.getIntExtra("param_course_id", -1), 1)
                } else {
                    viewModel.addFaculty(selectedContacts, 1)
                }
            }
            else -> {
                viewModel.addStudents(selectedContacts, 1)
            }
        }
    }

    override fun onHelpClick() {
        // Does nothing unless the organization details, their help-and-support section and its
        // deeplink are all present.
        viewModel.getOrganizationDetails()?.let { organizationDetails ->
            organizationDetails.helpAndSupport?.let { helpAndSupport ->
                helpAndSupport.deeplink?.let {
                    DeeplinkNavigator.navigate(this, it, viewModel.getCurrentUser().type)
                }
            }
        }
    }

    override fun onErrorListReady(errorList: ArrayList<ContactErrorModel>) {
        viewModel.saveErrorList(errorList)
    }

    override fun onViewErrorsClick() {
        val intent = Intent(this, StudentErrorListInfoActivity::class.java)
        intent.putParcelableArrayListExtra("extra_param_error_list", errorModel?.errorList)
        intent.putExtra("extra_param_header", errorModel?.header)
        intent.putExtra("extra_param_footer", errorModel?.footer)
        intent.putExtra("extra_param_batch_code", batchCode)

        // 3250 ties this launch to the check in onActivityResult.
        startActivityForResult(intent, 3250)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 3250 && resultCode == Activity.RESULT_OK) {
            // Returns the intent that started this activity as the result data, not the data sent
            // back by the error screen.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            // Closes without calling setResult, so the caller gets the default cancelled result.
            finish()
            true
        }
        else -> {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // Finishes directly instead of popping the fragment back stack first.
        finish()
    }
}
