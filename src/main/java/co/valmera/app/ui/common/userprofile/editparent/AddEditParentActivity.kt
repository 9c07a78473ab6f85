/*
 * Lets the user add a new parent to a student or edit an existing parent, using values passed in
 * the launching intent. onCreate reads the extras, decides between add and edit mode, fills and
 * locks fields, and sets which contact fields are required from the presenter's organization
 * details. onSaveClicked validates the input and passes it to the presenter, which calls
 * onParentSaved to return RESULT_OK and close. A contacts picker, started with request code 101,
 * can fill the fields through onActivityResult.
 */
package co.valmera.app.ui.common.userprofile.editparent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.studentDetails.addparent.AddParentFromContactsActivity
import analytics.AnalyticsTracker
import mvp.AddEditParentPresenter
import mvp.AddEditParentView
import javax.inject.Inject
import utils.AppConstants
import databinding.ActivityAddEditParentBinding
import utils.ViewUtils

class AddEditParentActivity : BaseActivity(), AddEditParentView {

    /**
     * Injected in injectDependencies, so it must not be read before that call in onCreate.
     */
    @Inject
    lateinit var presenter: AddEditParentPresenter<AddEditParentView>
    /**
     * Both flags are set in onCreate from saveUserInfoType: BOTH makes both true, and a value
     * matching none of the three types leaves both false.
     */
    var mobileRequired: Boolean = false
    var emailRequired: Boolean = false
    /**
     * Null when organization details or their mobileRegex are null; it is passed unchanged to
     * ViewUtils.isValidMobile.
     */
    private var mobileRegexPattern: Regex? = null
    private var isEditMode = false
    /**
     * Stays -1 when the extra is missing; only addParent uses studentId and only updateParent uses
     * parentId.
     */
    private var studentId = -1
    private var parentId = -1
    private var userName: String? = ""
    private var userNumber: String? = ""
    private var userEmail: String? = ""
    private var signUpType: Int = AppConstants.YesNo.NO.value
    private var saveUserInfoType: Int = AppConstants.SaveUserInfoType.MOBILE.value
    private lateinit var binding: ActivityAddEditParentBinding
    /**
     * Filled only when a number was passed in, and then used to strip that prefix from it.
     */
    private var countryIso = ""

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddEditParentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        injectDependencies()
        studentId = intent.getIntExtra("EXTRA_STUDENT_ID", -1)
        parentId = intent.getIntExtra("EXTRA_PARENT_ID", -1)
        userName = intent.getStringExtra("EXTRA_USER_NAME")
        userNumber = intent.getStringExtra("EXTRA_USER_NUMBER")
        userEmail = intent.getStringExtra("EXTRA_USER_EMAIL")
        signUpType = intent.getIntExtra("SIGNED_UP_KEY", AppConstants.YesNo.NO.value)
        // This reads the presenter, so it has to come after injectDependencies on the line above.
        mobileRegexPattern = presenter.getOrganizationDetails()?.mobileRegex?.toRegex()

        setSupportActionBar(binding.n)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        userName?.let {
            binding.e.setText(it)
        }

        // The field stays editable only when ViewUtils.isEditable accepts signUpType, and then it
        // keeps its normal background.
        userEmail?.let {
            binding.d.setText(userEmail)
            binding.d.isEnabled = ViewUtils.isEditable(signUpType)
            if (!ViewUtils.isEditable(signUpType))
                binding.d.setBackgroundResource(R.drawable.shape_rectangle_disabled)
        }

        // Edit mode depends only on number or email. A launch with just EXTRA_USER_NAME still
        // opens in add mode and calls addParent on save.
        if (!ViewUtils.isNullOrEmpty(userNumber) || !ViewUtils.isNullOrEmpty(userEmail)) {
            isEditMode = true
            supportActionBar?.title = getString(R.string.edit_parent)
        } else {
            isEditMode = false
            supportActionBar?.title = getString(R.string.add_parent)
            binding.f.setBackgroundResource(R.drawable.shape_rectangle_gray_outline_r2)
            binding.d.setBackgroundResource(R.drawable.shape_rectangle_gray_outline_r2)
            binding.j.visibility = View.VISIBLE
            binding.o.visibility = View.VISIBLE
        }

        if (!ViewUtils.isNullOrEmpty(userNumber)) {
            // Keeps digits only, so "(555) 123-4567" becomes "5551234567". If that string starts
            // with the organization's countryISO digits, the prefix is then removed.
            userNumber = userNumber?.replace("[^0-9]".toRegex(), "")?.trim { it <= ' ' }
            countryIso = presenter.getOrganizationDetails()?.countryISO ?: ""

            if (userNumber?.startsWith(countryIso) == true) userNumber =
                userNumber?.substring(countryIso.length)

            binding.f.setText(userNumber)
            binding.f.isEnabled = ViewUtils.isEditable(signUpType)
            // The background check uses isLocked, while isEnabled on the line above uses
            // isEditable.
            if (ViewUtils.isLocked(signUpType))
                binding.f.setBackgroundResource(R.drawable.shape_rectangle_disabled)
        }

        // Falls back to MOBILE when organization details or their saveUserInfoType are null.
        saveUserInfoType = presenter.getOrganizationDetails()?.saveUserInfoType
                ?: AppConstants.SaveUserInfoType.MOBILE.value

        this.mobileRequired = saveUserInfoType == AppConstants.SaveUserInfoType.MOBILE.value
                || saveUserInfoType == AppConstants.SaveUserInfoType.BOTH.value
        this.emailRequired = (saveUserInfoType == AppConstants.SaveUserInfoType.EMAIL.value
                || saveUserInfoType == AppConstants.SaveUserInfoType.BOTH.value)

        binding.m.visibility = ViewUtils.visibilityOf(mobileRequired)
        binding.k.visibility = ViewUtils.visibilityOf(emailRequired)

        binding.j.setOnClickListener { openContactsPicker(it) }
        binding.c.setOnClickListener { onSaveClicked(it) }
        binding.b.setOnClickListener { onBackClicked(it) }
    }

    fun openContactsPicker(view: View) {
        val intent = AddParentFromContactsActivity.createEditIntent(this, true)
        // The same request code 101 is checked in onActivityResult.
        startActivityForResult(intent, 101)
    }

    fun onSaveClicked(view: View) {
        hideKeyboard()

        // Checks run in this order: name empty, required mobile empty, required email empty, name
        // shorter than 3, then the format checks. Only the first failure is shown.
        if (binding.e.text.isNullOrEmpty())
            showError(getString(R.string.name_cant_be_empty))
        else if (TextUtils.isEmpty(binding.f.text) && mobileRequired)
            showError(getString(R.string.mobile_no_cant_be_empty))
        else if (TextUtils.isEmpty(binding.d.text) && emailRequired)
            showError(getString(R.string.email_id_cant_be_empty))
        else if (binding.e.text!!.length < 3)
            showError(getString(R.string.name_should_be_at_least_3_char))
        else {
            // Format checks use the same saveUserInfoType conditions as mobileRequired and
            // emailRequired, so an empty optional field skips its format check.
            if (saveUserInfoType == AppConstants.SaveUserInfoType.MOBILE.value
                || saveUserInfoType == AppConstants.SaveUserInfoType.BOTH.value) {
                if (!ViewUtils.isValidMobile("${binding.f.text}", mobileRegexPattern)) {
                    showError(getString(R.string.invalid_mobile_info))
                    return
                }
            }
            if (saveUserInfoType == AppConstants.SaveUserInfoType.EMAIL.value
                || saveUserInfoType == AppConstants.SaveUserInfoType.BOTH.value) {
                if (!ViewUtils.isValidEmail("${binding.d.text}")) {
                    showError(getString(R.string.invalid_error_info))
                    return
                }
            }

            // Edit mode updates the record by parentId with the PARENT user type, and add mode
            // attaches the parent to studentId. Each path logs its own analytics event first.
            if (isEditMode) {
                AnalyticsTracker.logEvent("Profile_Parent Edit Save", HashMap(), this)
                presenter.updateParent(binding.e.text.toString(), binding.f.text.toString(), binding.d.text.toString(),
                    parentId, AppConstants.UserType.PARENT.value)
            } else {
                AnalyticsTracker.logEvent("Profile_Parent Add Save", HashMap(), this)
                presenter.addParent(binding.e.text.toString(), binding.f.text.toString(), binding.d.text.toString(),
                    studentId)
            }
        }
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }


    /**
     * This replaces whatever the user has already typed in both fields.
     */
    override fun fillContactDetails(name: String, mobile: String) {
        binding.e.setText(name)
        binding.f.setText(mobile)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Injecting the dependencies of the activity
     */
    fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.attachView(this)
    }

    /**
     * The caller gets RESULT_OK only after a successful save. Leaving with back returns no result.
     */
    override fun onParentSaved() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun getCountryIso(): String =
            presenter.getOrganizationDetails()?.countryISO ?: ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result is ignored when the picker was cancelled or returned no intent.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK
            && data != null) {

            if (data.hasExtra("name") && data.hasExtra("number")) {
                val name = data.getStringExtra("name")
                var number = data.getStringExtra("number")?.replace("[^0-9]".toRegex(), "")?.trim { it <= ' ' }

                // Drop a leading "91" country code from 12-digit numbers
                if (number != null && number.length > 10 && number.startsWith("91") && number.length == 12) {
                    number = number.substring(2)
                }

                // Fields are filled only when both extras hold non-null strings.
                if (name != null && number != null)
                    fillContactDetails(name, number)
            }

        }
    }
}
