/*
 * Lets the user edit one profile section received in the launching intent, shows its sub-section
 * fields in a list, checks them when Save is tapped, and submits them through the injected
 * presenter. onCreate reads the section, attaches the presenter and adapter, and records either
 * the registered email or the original bank values. Basic edits go straight to SubmitProfileTask.
 * Bank edits, and changed emails in international organizations, first pass through email
 * verification, confirmation dialogs and OTP bottom sheets, whose callbacks (onMobileVerified,
 * onEmailVerified, onUpdateSuccess) come back into this class. sectionInfo is the shared state:
 * adapter callbacks, file pickers and validation all write into its subSections, and
 * onProfileUpdated hands it back to the caller.
 */
package co.valmera.app.ui.common.edituserprofile

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.webkit.URLUtil
import android.widget.Toast
import co.valmera.app.R
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.editProfile.VerifyEmailResponseModel
import co.valmera.app.data.model.studentprofile.info.InfoAdapterModel
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.picker.PickerUtil
import java.io.File
import java.util.regex.Pattern
import javax.inject.Inject
import analytics.AnalyticsTracker
import u9.EditProfilePresenter
import u9.EditProfileView
import u9.InfoItemAdapter
import u9.InfoItemClickListener
import u9.SubmitProfileTask
import v9.OtpVerifyBottomSheet
import v9.TermsConditionBottomSheet
import utils.AppConstants
import utils.AudioFileHelper
import utils.ColorUtil
import utils.DateUtils2
import utils.DrawableHelper
import utils.FileUtils
import databinding.ActivityEditUserProfileBinding
import wb.SpacingItemDecoration
import dialogs.ActionDialog
import dialogs.ConfirmDialog
import utils.ViewUtils.getVisibility
import utils.ViewUtils.hasLength
import utils.ViewUtils.isFalse
import utils.ViewUtils.isInternational
import utils.ViewUtils.isNotEmpty
import utils.ViewUtils.isTrue

/**
 * Acts both as the presenter's view, receiving results such as onProfileUpdated and
 * onEmailVerified, and as the list adapter's click listener for picks, removals and item updates.
 */
class EditUserProfile : BaseActivity(), EditProfileView, InfoItemClickListener {

    /**
     * Filled by activityComponent.inject in setupPresenter, which onCreate runs before any
     * presenter call.
     */
    @Inject
    lateinit var presenter: EditProfilePresenter<EditProfileView>
    lateinit var binding: ActivityEditUserProfileBinding
    /**
     * Assigned only in setupSections, and only when sectionInfo has subSections; every
     * notifyItemChanged call in this class depends on that having happened.
     */
    lateinit var infoItemAdapter: InfoItemAdapter
    lateinit var pickerUtil: PickerUtil
    /**
     * Index of the sub-section that last asked for a photo or document. It is set just before the
     * picker opens and read when the picked Uri comes back, and it is never cleared, so each
     * result lands on the most recently requested row.
     */
    var pendingPickPosition: Int? = null
    var sectionInfo: InfoAdapterModel? = null
    /**
     * Matches only a whole string of five uppercase letters, four digits and one uppercase letter:
     * "ABCDE1234F" matches, while "abcde1234f" or "ABCD1234F" do not.
     */
    val panPattern = Regex("[A-Z]{5}[0-9]{4}[A-Z]")
    /**
     * Set in onCreate only for the "Basic Information" section, from its non-empty email field;
     * Save compares the edited email against it to detect a change.
     */
    var registeredEmail: String? = ""
    /**
     * Filled by onPaymentGatewaySelected; updateSubSectionItem copies it onto the bank_name item,
     * and it stays empty until a gateway is chosen.
     */
    var paymentGatewayKey = ""
    /**
     * Holds the new email between showOtpForMobile and onMobileVerified, which passes it to
     * presenter.verifyEmail.
     */
    var pendingEmail: String? = ""
    /**
     * Snapshot of the section's key/value pairs taken in onCreate for bank sections;
     * validateBankDetails compares it with editedBankDetails.
     */
    var originalBankDetails = HashMap<String, String>()
    /**
     * Filled by copyEditableValues when Save is tapped on a bank section; the bank regex checks
     * and the OTP sheet read from this map rather than from the items.
     */
    var editedBankDetails = HashMap<String, String>()
    var mobileNumber: String? = ""
    /**
     * True only when the section name is "Bank Details". It selects updateType, the success
     * message, and whether submitChanges goes through confirmBankUpdate.
     */
    var isBankUpdate = false

    private val updateType: String
        get() = if (isBankUpdate) "bank_update" else "basic_update"

    /**
     * Wraps the edited sectionInfo in a Bundle under PARAMS_DATA_KEY and adds it to this
     * activity's own intent. This is the same nested shape onCreate reads, so the caller can
     * unpack it with getBundleExtra and then getParcelable.
     */
    override fun onProfileUpdated(baseResponseModel: BaseResponseModel) {
        val bundle = Bundle()
        bundle.putParcelable(PARAMS_DATA_KEY, sectionInfo)
        intent.putExtra(PARAMS_DATA_KEY, bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Only a bank_name item receives the chosen gateway key, and only when one has been chosen;
     * every other item has its paymentMethodKey reset to "". With notify false the list data is
     * replaced but the row is not redrawn.
     */
    override fun updateSubSectionItem(position: Int, item: InfoItemModel, notify: Boolean) {
        if (isNotEmpty(paymentGatewayKey) && item.key.equals("bank_name")) {
            item.paymentMethodKey = paymentGatewayKey
        } else {
            item.paymentMethodKey = ""
        }
        sectionInfo?.subSections?.set(position, item)
        if (notify) infoItemAdapter.notifyItemChanged(position)
    }

    /**
     * Opens the OTP sheet for the new_email_id entered in the bank form, or null if that key was
     * not among the editable values, together with the whole edited map.
     */
    override fun onOtpRequested() {
        OtpVerifyBottomSheet(
            vmFactory,
            editedBankDetails["new_email_id"],
            this, updateType, null, editedBankDetails
        ).show(supportFragmentManager, "OtpVerifyBottomSheet")
    }

    /**
     * Once the mobile OTP has passed, checks the email held since showOtpForMobile; the answer
     * comes back through onEmailVerified.
     */
    override fun onMobileVerified() {
        presenter.verifyEmail(pendingEmail)
    }

    /**
     * The bank path ends here with RESULT_OK and the intent unchanged. The basic path goes on to
     * submitChanges, which, with isBankUpdate false, shows the loader and submits the fields.
     */
    override fun onUpdateSuccess() {
        Toast.makeText(
            this,
            if (isBankUpdate) getString(R.string.bank_and_email_success) else getString(R.string.email_address_updated_successfully),
            Toast.LENGTH_SHORT
        ).show()
        if (isBankUpdate) {
            AnalyticsTracker.Analytics.trackEvent("bank_details_save_click", HashMap(), this)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            submitChanges()
        }
    }

    override fun onPaymentGatewaySelected(selectedPaymentGatewayKey: String) {
        paymentGatewayKey = selectedPaymentGatewayKey
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditUserProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The section arrives inside a nested Bundle under the same key used inside it. If it is
        // missing, sectionInfo stays null and every ?. chain below does nothing.
        sectionInfo = intent.getBundleExtra(PARAMS_DATA_KEY)?.getParcelable(PARAMS_DATA_KEY)
        binding.tvTitle.setText(String.format(getString(R.string.edit_section_name), sectionInfo?.sectionNameToShow))
        // Must run before the presenter lookups in the try block further down.
        setupPresenter()
        // getDimension returns a float in pixels, and toInt truncates it, for example 42.5 becomes
        // 42.
        binding.recyclerView.addItemDecoration(SpacingItemDecoration(resources.getDimension(R.dimen.ayp_16dp).toInt(), 1))
        setupSections()
        // Section names are compared ignoring case. Sections other than these two record neither
        // an email nor bank originals and are submitted as basic updates.
        if (sectionInfo?.sectionName.equals("Basic Information", true)) {
            sectionInfo?.subSections?.forEach {
                // If several email fields hold values, the last one wins.
                if (it.key.equals(AppConstants.FieldKey.EMAIL.value, true) && isNotEmpty(it.value)) {
                    registeredEmail = it.value
                }
            }
        } else if (sectionInfo?.sectionName.equals("Bank Details", true)) {
            isBankUpdate = true
            sectionInfo?.subSections?.forEach {
                if (isNotEmpty(it.key)) {
                    // Null values are stored as "" so that validateBankDetails compares strings
                    // with strings.
                    originalBankDetails[it.key ?: ""] = it.value ?: ""
                }
            }
        }

        // If a presenter lookup throws, the stack trace is printed and mobileNumber keeps its ""
        // default. Example: for a non-international organization, a 12-character "abc123456789"
        // becomes the nine characters "123456789".
        try {
            // only a home (not international) organization's 12-digit number drops its 3-character country code
            mobileNumber =
                if (!isTrue(presenter.getOrganizationDetails()?.isInternational) && hasLength(presenter.getMobileNumber()?.length, 12)) {
                    presenter.getMobileNumber()?.removeRange(0, 3)
                } else {
                    presenter.getMobileNumber()
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Routes picker results to applyDocumentUri and applyPhotoUri; those methods find the
        // target row through pendingPickPosition.
        pickerUtil = PickerUtil(
            this,
            1,
            this,
            onDocumentPicked = { uri -> applyDocumentUri(uri) },
            onPhotoPicked = { uri -> applyPhotoUri(uri) }
        )
    }

    /**
     * Inflates a one-item menu whose only entry, option_1, is titled Save and handled in
     * onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        menu.findItem(R.id.option_1).setTitle(getString(R.string.save))
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }

            // The Save path. Bank sections copy their editable values first, because the
            // beneficiary, IFSC and account regex checks below read editedBankDetails rather than
            // the items themselves.
            R.id.option_1 -> {
                if (isBankUpdate) {
                    copyEditableValues()
                }
                // Checked after each item, so the loop stops at the first item that sets it. Later
                // items are not validated and nothing is submitted.
                var showMessage = false
                sectionInfo?.subSections?.filter {
                    isTrue(it.isValueEditable)
                }?.forEach { model ->
                    if (model.key.equals("reason_of_change", true) && model.value.isNullOrEmpty()) {
                        model.value = infoItemAdapter.getReasonOfChange()
                    }

                    // Blank or whitespace-only values are only checked for being mandatory. An
                    // optional blank field skips the type checks entirely.
                    if (TextUtils.isEmpty(model.value?.trim())) {
                        if (isTrue(model.isMandatory)) {
                            showMessage(
                                String.format(
                                    getString(R.string.sub_section_name_mandatory),
                                    model.subSectionName
                                )
                            )
                            return true
                        }
                    } else {
                        // Dispatches on the item's type string; types not listed here pass without
                        // any checks.
                        when (model.type) {
                            AppConstants.FieldType.TEXT.value -> {
                                if (model.key.equals(
                                        AppConstants.FieldKey.AADHAR_NUMBER.value,
                                        true
                                    )
                                ) {
                                    // An Aadhaar value must be digits only and exactly 12 long.
                                    // "1234 5678 9012" fails the digit check because of its
                                    // spaces, and "12345678901" (11 digits) fails the length
                                    // check.
                                    if (!(TextUtils.isDigitsOnly(model.value))) {
                                        showMessage(
                                            String.format(
                                                getString(R.string.sub_section_name_should_contain_digit),
                                                model.subSectionName
                                            )
                                        )
                                        showMessage = true
                                    } else if (model.value?.length == 12) {
                                        showMessage = false
                                    } else {
                                        showMessage(
                                            String.format(
                                                getString(R.string.sub_section_name_should_valid_length),
                                                model.subSectionName
                                            )
                                        )
                                        showMessage = true
                                    }
                                }
                                if (model.key.equals(
                                        AppConstants.FieldKey.PAN_NUMBER.value,
                                        true
                                    )
                                ) {
                                    // A PAN must be exactly 10 characters and match panPattern;
                                    // "ABCDE1234F" passes.
                                    if (model.value?.length != 10 || !panPattern.matches(model.value.toString())) {
                                        showMessage(
                                            String.format(
                                                getString(R.string.sub_section_name_should_valid),
                                                model.subSectionName
                                            )
                                        )
                                        showMessage = true
                                    }
                                }
                                // In international organizations, an email that differs from
                                // registeredEmail, ignoring case, always stops Save. An invalid
                                // address shows a message; a valid one starts mobile OTP, and
                                // submission resumes from onUpdateSuccess after verification.
                                if (isInternational(presenter.getOrganizationDetails()?.isInternational) && model.key.equals(
                                        "email",
                                        true
                                    ) && isNotEmpty(registeredEmail) && !registeredEmail.equals(
                                        model.value,
                                        true
                                    )
                                ) {
                                    if (!DateUtils2.isValidEmail(model.value)) {
                                        showMessage(
                                            String.format(
                                                getString(R.string.sub_section_name_should_valid_email),
                                                model.value
                                            )
                                        )
                                    } else {
                                        showOtpForMobile(model.value)
                                    }
                                    showMessage = true
                                }
                                // The value matched against the item's own regular expression
                                // comes from editedBankDetails, not from the item. A missing key
                                // is matched as the text "null", because toString of null gives
                                // "null".
                                if (isInternational(presenter.getOrganizationDetails()?.isInternational) && model.key.equals(
                                        "beneficiary_name",
                                        true
                                    ) && isNotEmpty(model.regularExpression)
                                ) {
                                    if (!Pattern.compile(model.regularExpression ?: "")
                                            .matcher(editedBankDetails["beneficiary_name"].toString())
                                            .matches()) {
                                        showMessage(
                                            getString(
                                                R.string.invalid_text,
                                                model.subSectionName
                                            )
                                        )
                                        showMessage = true
                                    }
                                }
                                // model.key is compared ignoring case, but the map lookup is
                                // case-sensitive, so the value must be stored under exactly
                                // "ifsc_Code".
                                if (isInternational(presenter.getOrganizationDetails()?.isInternational) && model.key.equals(
                                        "ifsc_Code",
                                        true
                                    ) && isNotEmpty(model.regularExpression)
                                ) {
                                    if (!Pattern.compile(
                                            model.regularExpression ?: ""
                                        ).matcher(editedBankDetails["ifsc_Code"].toString())
                                            .matches()) {
                                        showMessage(
                                            getString(
                                                R.string.invalid_text,
                                                model.subSectionName
                                            )
                                        )
                                        showMessage = true
                                    }
                                }
                            }

                            // Email-typed fields are checked with DateUtils2.isValidEmail, and the
                            // message names the field rather than the value.
                            AppConstants.FieldType.EMAIL.value -> {
                                if (!DateUtils2.isValidEmail(model.value)) {
                                    showMessage(
                                        String.format(
                                            getString(R.string.sub_section_name_should_valid_email),
                                            model.subSectionName
                                        )
                                    )
                                    showMessage = true
                                }
                            }

                            // Only the international account_number field is checked, against its
                            // regular expression, using the copied bank value.
                            AppConstants.FieldType.NUMBER.value -> {
                                if (isInternational(presenter.getOrganizationDetails()?.isInternational) && model.key.equals(
                                        "account_number",
                                        true
                                    ) && isNotEmpty(model.regularExpression)
                                ) {
                                    if (!Pattern.compile(
                                            model.regularExpression ?: ""
                                        ).matcher(editedBankDetails["account_number"].toString())
                                            .matches()) {
                                        showMessage(
                                            getString(
                                                R.string.invalid_text,
                                                model.subSectionName
                                            )
                                        )
                                        showMessage = true
                                    }
                                }
                            }

                            AppConstants.FieldType.PERCENT.value -> {
                                if (!DateUtils2.isValidPercentage(model.value)) {
                                    showMessage(
                                        String.format(
                                            getString(R.string.sub_section_name_should_percentage),
                                            model.subSectionName
                                        )
                                    )
                                    showMessage = true
                                }
                            }

                            AppConstants.FieldType.MOBILE.value -> {
                                if (model.value.toString().trim().isEmpty()) {
                                    showMessage(
                                        String.format(
                                            getString(R.string.sub_section_name_should_valid_mobile),
                                            model.subSectionName
                                        )
                                    )
                                    showMessage = true
                                }
                            }

                            AppConstants.FieldType.URL_LINK.value -> {
                                if (!URLUtil.isValidUrl(model.value.toString().trim())) {
                                    showMessage(
                                        getString(
                                            R.string.please_check_your_links_are_correct,
                                            model.subSectionName
                                        )
                                    )
                                    showMessage = true
                                }
                            }
                        }
                    }
                    // Ends Save at the first item that produced a message.
                    if (showMessage) return true
                }

                // Reached only when every editable item passed its checks.
                submitChanges()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The description box is shown only when descriptionEmblem exists, and its text and background
     * colours fall back to the given defaults. The cache size equals the row count, so every row's
     * view stays cached and off-screen rows are reused without being rebound.
     */
    fun setupSections() {
        binding.tvDescription.setVisibility(getVisibility(sectionInfo?.descriptionEmblem != null))
        sectionInfo?.descriptionEmblem?.let { desc ->
            binding.tvDescription.setText(desc.text)
            ColorUtil.setTextColor(binding.tvDescription, desc.textColor, ColorUtil.getColor(this, R.color.gray66))
            val background = DrawableHelper.getDrawable(R.drawable.rounded_corner_warning_bg, this)
            ColorUtil.applyBackground(
                background,
                binding.tvDescription,
                desc.backgroundColor,
                ColorUtil.getColor(this, R.color.color_warning_message_bg)
            )
        }
        sectionInfo?.subSections?.let { subSections ->
            infoItemAdapter = InfoItemAdapter(subSections, this, this)
            binding.recyclerView.adapter = infoItemAdapter
            binding.recyclerView.setItemViewCacheSize(subSections.size)
        }
    }

    /**
     * When the server reports that the email already exists, its message is shown. Otherwise a
     * bank update needs at least one changed bank field before the terms dialog opens, and a basic
     * update asks the user to confirm the email change.
     */
    override fun onEmailVerified(email: String?, updateResult: VerifyEmailResponseModel) {
        if (isTrue(updateResult.data?.exists)) {
            showMessage(updateResult.message)
        } else {
            if (isBankUpdate) {
                if (validateBankDetails()) {
                    showTermsDialog()
                } else {
                    showMessage(getString(R.string.invalid_account_details))
                }
            } else {
                showEmailChangeDialog(email)
            }
        }
    }

    /**
     * True when beneficiary_name, ifsc_Code or account_number differs from the original, ignoring
     * case. For example, an account changed from "123" to "124" returns true, while only changing
     * letter case returns false.
     */
    private fun validateBankDetails(): Boolean {
        return isFalse(originalBankDetails["beneficiary_name"]?.equals(editedBankDetails["beneficiary_name"], true)) ||
            isFalse(originalBankDetails["ifsc_Code"]?.equals(editedBankDetails["ifsc_Code"], true)) ||
            isFalse(originalBankDetails["account_number"]?.equals(editedBankDetails["account_number"], true))
    }

    /**
     * In international organizations with a new_email_id entered, the email must be valid and
     * different from the registered one before it is sent to verifyEmail, which continues in
     * onEmailVerified. Otherwise a confirmation dialog appears whose positive button submits
     * directly.
     */
    private fun confirmBankUpdate() {
        val orgDetails = presenter.getOrganizationDetails()
        if (isInternational(orgDetails?.isInternational) && editedBankDetails.containsKey("new_email_id")
        ) {
            if (!DateUtils2.isValidEmail(editedBankDetails["new_email_id"])) {
                showMessage(
                    getString(
                        R.string.sub_section_name_should_valid_email,
                        editedBankDetails["new_email_id"]
                    )
                )
            } else if (presenter.getRegisteredEmail().equals(
                    editedBankDetails["new_email_id"]?.trim(),
                    true
                )
            ) {
                showMessage(getString(R.string.email_id_already_registered))
            } else {
                presenter.verifyEmail(editedBankDetails["new_email_id"])
            }
        } else {
            ConfirmDialog(
                this,
                3,
                R.drawable.ic_error_new,
                getString(R.string.confirm_bank_account_details),
                getString(R.string.please_cross_check_bank_account_details_added),
                getString(R.string.confirm_caps),
                object : ConfirmDialog.ConfirmDialogListener {
                    // Shows the loader before submitUpdate, just as the basic path in
                    // submitChanges does.
                    override fun onPositiveClick(mId: Int) {
                        showLoader()
                        AnalyticsTracker.Analytics.trackEvent(
                            "bank_details_save_click",
                            HashMap(),
                            this@EditUserProfile
                        )
                        submitUpdate()
                    }

                    override fun onNegativeClick(mId: Int) {

                    }
                },
                true,
                getString(R.string.cancel_caps),
                true
            ).show()

        }

    }

    /**
     * Records which row asked, so the picked result can be written back to it.
     */
    override fun onPhotoPickRequested(itemPosition: Int) {
        pendingPickPosition = itemPosition
        pickerUtil.pickFrom("photo", false)
    }

    override fun onDocumentPickRequested(itemPosition: Int) {
        pendingPickPosition = itemPosition
        pickerUtil.pickFrom("document", false)
    }

    /**
     * An empty Uri shows a message and changes nothing. Otherwise the file path from FileUtils
     * replaces the row's value, uploadFile is set, and the row is redrawn. With no pending
     * position, nothing happens.
     */
    private fun applyPhotoUri(uri: Uri) {
        if (uri.toString().isEmpty()) {
            showMessage(getString(R.string.no_document_selected))
            return
        }
        pendingPickPosition?.let { position ->
            val item = sectionInfo?.subSections?.get(position)
            item?.value = FileUtils.getPathFromUri(this, uri.toString())
            item?.uploadFile = true
            if (item != null) {
                sectionInfo?.subSections!!.set(position, item)
            }
            infoItemAdapter.notifyItemChanged(position)
            showSuccessMessage(getString(R.string.file_selected_successfully))
        }
    }

    /**
     * Does the same as applyPhotoUri, except that an empty Uri is silently ignored.
     */
    private fun applyDocumentUri(uri: Uri) {
        if (uri.toString().isNotEmpty()) {
            pendingPickPosition?.let { position ->
                val item = sectionInfo?.subSections?.get(position)
                item?.value = FileUtils.getPathFromUri(this, uri.toString())
                item?.uploadFile = true
                if (item != null) {
                    sectionInfo?.subSections!!.set(position, item)
                }
                infoItemAdapter.notifyItemChanged(position)
                showSuccessMessage(getString(R.string.file_selected_successfully))
            }
        }
    }

    /**
     * On API 29 and above, or once the storage permission is granted, the document opens at once.
     * Otherwise the permission is requested with REQUEST_CODE_STORAGE_PERMISSION and this call
     * returns without opening anything.
     */
    override fun onFileSelect(info: InfoItemModel) {
        val canOpenDirectly = Build.VERSION.SDK_INT >= 29 || isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (canOpenDirectly) {
            openDocument(info)
        } else {
            requestAppPermissions(
                REQUEST_CODE_STORAGE_PERMISSION,
                *presenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            )
        }
    }

    /**
     * The value is first tried as a local path. Otherwise it is treated as a URL whose last path
     * segment becomes the file name, so ".../files/report.pdf" gives "report.pdf". An existing
     * downloaded copy opens directly; a missing one is downloaded into the storage path and opened
     * when the download completes.
     */
    fun openDocument(document: InfoItemModel) {
        if (document.value.isNullOrEmpty()) {
            return
        }
        document.value?.let { fileUrl ->
            val localFile = File(fileUrl)
            if (localFile.exists()) {
                FileUtils.openFile(this, localFile)
                return
            }

            val storagePath =
                AudioFileHelper.getStoragePath(this)
            val fileName =
                fileUrl.substring(fileUrl.lastIndexOf("/") + 1)
            var downloadedFile = AudioFileHelper.getDownloadFile(this, fileName)
            if (downloadedFile != null && !downloadedFile.exists()) {
                showLoader()
                storagePath?.let {
                    com.downloader.PRDownloader.download(fileUrl, it, fileName).build()
                        .start(object : com.downloader.OnDownloadListener {
                            override fun onDownloadComplete() {
                                hideLoader()
                                downloadedFile =
                                    AudioFileHelper.getDownloadFile(this@EditUserProfile, fileName)
                                downloadedFile?.let {
                                    FileUtils.openFile(this@EditUserProfile, it)
                                }
                            }

                            override fun onError(error: com.downloader.Error) {
                                hideLoader()
                                Toast.makeText(
                                    this@EditUserProfile,
                                    getString(R.string.error_while_downloading_file),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        })
                }
            } else {
                // If getDownloadFile returned null, this returns without opening anything.
                FileUtils.openFile(this, downloadedFile ?: return)
            }
        }
    }

    /**
     * Clears the row's value and upload flag and redraws it; a position with no item does nothing.
     */
    override fun onCardinalityRemoved(position: Int) {
        sectionInfo?.subSections?.get(position)?.apply {
            value = ""
            uploadFile = false
            sectionInfo?.subSections?.set(position, this)
            infoItemAdapter.notifyItemChanged(position)
        }
    }

    /**
     * Bank sections go through the confirmation steps in confirmBankUpdate, while all other
     * sections submit at once.
     */
    private fun submitChanges() {
        if (isBankUpdate) {
            confirmBankUpdate()
        } else {
            showLoader()
            submitUpdate()
        }
    }

    /**
     * The user id comes from USER_ID_KEY, or -1 when the extra is absent. With no subSections no
     * task is built and nothing is submitted.
     */
    private fun submitUpdate() {
        val task = sectionInfo?.subSections?.let {
            SubmitProfileTask(
                it,
                presenter,
                intent.getIntExtra(USER_ID_KEY, -1)
            )
        }
        task?.execute()
    }

    /**
     * Injection must come before attachView, because presenter is lateinit until inject fills it.
     */
    private fun setupPresenter() {
        activityComponent.inject(this)
        presenter.attachView(this)
    }

    /**
     * The presenter's raw number decides whether OTP can be sent, but the sheet receives
     * mobileNumber as formatted in onCreate.
     */
    private fun showOtpForMobile(email: String?) {
        pendingEmail = email
        if (isNotEmpty(presenter.getMobileNumber())) {
            OtpVerifyBottomSheet(
                vmFactory,
                null,
                this, updateType, mobileNumber
            ).show(supportFragmentManager, "OtpVerifyBottomSheet")
        } else {
            showMessage(getString(R.string.enter_your_mobile_number))
        }
    }

    /**
     * Copies every editable item under its key, with null values becoming ""; items without a key
     * are skipped.
     */
    private fun copyEditableValues() {
        sectionInfo?.subSections?.filter { isTrue(it.isValueEditable) }
            ?.forEach { info ->
                info.key?.let { k ->
                    editedBankDetails[k] = info.value ?: ""
                }
            }
    }

    /**
     * A non-cancelable confirmation; only its positive button moves on, to the terms sheet, with
     * this activity as the listener. show is skipped if the dialog is already showing.
     */
    private fun showTermsDialog() {
        ConfirmDialog(
            this,
            1,
            R.drawable.icon_verified_user,
            "",
            getString(R.string.update_bank_details_msg),
            getString(R.string.yes_update),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onPositiveClick(mId: Int) {
                    TermsConditionBottomSheet(vmFactory, this@EditUserProfile).show(
                        supportFragmentManager, "TermsConditionBottomSheet"
                    )
                }

                override fun onNegativeClick(mId: Int) {

                }
            },
            true,
            getString(R.string.no_cancel)
        ).apply {
            setCancelable(false)
        }.run {
            if (!isShowing) show()
        }
    }

    /**
     * A non-cancelable confirmation for changing the email; confirming opens the OTP sheet for
     * newEmail with the current updateType.
     */
    private fun showEmailChangeDialog(newEmail: String?) {
        ActionDialog(
            this,
            1,
            R.drawable.icon_verified_user,
            getString(R.string.update_email_address),
            getString(R.string.change_email_address, newEmail),
            getString(R.string.yes_update),
            object : ActionDialog.ActionDialogListener {
                override fun onConfirm(mId: Int) {
                    OtpVerifyBottomSheet(
                        vmFactory, newEmail, this@EditUserProfile, updateType
                    ).show(supportFragmentManager, "OtpVerifyBottomSheet")
                }

                override fun onCancel(mId: Int) {

                }
            },
            true,
            getString(R.string.no_cancel),
            true,
            getString(R.string.email_will_be_used_across_all_account_info_msg)
        ).apply {
            setCancelable(false)
        }.run {
            if (!isShowing) show()
        }
    }

    /**
     * PARAMS_DATA_KEY serves both as the intent extra name and as the key inside that extra's
     * Bundle, in onCreate and onProfileUpdated alike.
     */
    companion object {
        private val REQUEST_CODE_STORAGE_PERMISSION = 2345
        // the request code the fields' pickers ask the storage permission with
        val RUNTIME_PERMISSION_REQUEST_CODE_GALLERY = 2347
        val REQUEST_CODE_PICK_FILE = 2346
        val USER_ID_KEY = "USER_ID"
        val PARAMS_DATA_KEY = "PARAMS_DATA"
        val PARAMS_POSITION_KEY = "PARAMS_POSITION"
    }
}
