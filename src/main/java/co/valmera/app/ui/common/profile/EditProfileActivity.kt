/*
 * Lets the user view and edit profile details, plus bank details for tutors, and saves them
 * through EditProfileViewModel. onCreate builds the view model, fills the views from it, and
 * subscribes two observers. One fills the bank fields when the tutor's fetch completes, and the
 * other closes the screen once the update succeeds. Saving validates the name and uploads a newly
 * picked image first when there is one, passing its URL to updateProfile; otherwise updateProfile
 * gets a null URL. The picked path, the upload task and the main-looper handler are shared by
 * picking, uploading and onDestroy.
 */
package co.valmera.app.ui.common.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.payments.TutorBankDetailsModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.common.pdfview.PdfViewerActivity
import common.Status
import androidx.core.content.ContextCompat
import databinding.ActivityEditProfileBinding
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes
import upload.UploadCallback
import utils.FileUtils
import utils.ImageLoader
import utils.ProfileImageUploadTask
import viewmodel.EditProfileViewModel
import java.io.File

/**
 * This activity allows a user to edit their minor profile details like Name
 */
class EditProfileActivity : BaseActivity() {

    private lateinit var binding: ActivityEditProfileBinding

    lateinit var viewModel: EditProfileViewModel

    private var profileImagePath: String? = null
    private var mainHandler: Handler? = null
    private var uploadTask: ProfileImageUploadTask? = null

    /**
     * Shows loading while the bank detail fetch runs and fills the bank fields on success; an
     * error only hides the indicator.
     */
    private val bankDetailUpdateObserver = Observer<Resource<TutorBankDetailsModel.TutorBankDetails>> {
        when (it.status) {
            Status.SUCCESS -> {
                this.hideLoading()
                bindBankDetails(it.data)
            }

            Status.LOADING -> {
                this.showLoading()
            }

            Status.ERROR -> {
                this.hideLoading()
            }

            else -> {
            }
        }
    }

    // Reacts to the state of the profile update request
    private val profileDetailsUpdateObserver = Observer<Resource<BaseResponseModel>> {
        // The screen closes only after the update reports success; an error hides loading and
        // leaves the form open for another try.
        when (it.status) {
            Status.SUCCESS -> {
                this.hideLoading()
                showShortToast(R.string.profile_updated_successfully)
                finish()
            }

            Status.LOADING -> {
                this.showLoading()
            }

            Status.ERROR -> {
                this.hideLoading()
            }

            else -> {
            }
        }
    }

    /**
     * Observe the LiveData objects exposed by our ViewModel
     */
    private fun observeViewModel() {
        // Both observers are bound to this activity's lifecycle.
        viewModel.getBankDetailsLiveData().observe(this, bankDetailUpdateObserver)
        viewModel.getProfileUpdateLiveData().observe(this, profileDetailsUpdateObserver)
    }

    /**
     * Prompt user to pick an image for their profile from
     *  - storage
     *  - camera
     */
    private fun pickProfileImage() {
        // The picker opens only when both storage and camera permissions are granted; otherwise
        // they are requested with code 1, and onPermissionRequestResult calls this method again
        // once granted.
        if (isPermissionGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && isPermissionGranted(android.Manifest.permission.CAMERA)) {
            hideKeyboard()

            // Allows one photo, taken with the camera or picked from storage; the result arrives
            // in onActivityResult.
            FilePickerBuilder.getInstance()
                .setMaxCount(1)
                .setActivityTheme(R.style.FilePickerTheme)
                .enableCameraSupport(true)
                .sortDocumentsBy(SortingTypes.NAME)
                .pickPhoto(this)

        } else {
            val permissions = viewModel.buildPermissionRequests(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA
            )
            requestPermissions(1, *permissions)
        }
    }

    /**
     * Fills the bank detail fields; a field that already has a value can no longer be edited
     */
    private fun bindBankDetails(bankDetails: TutorBankDetailsModel.TutorBankDetails?) {
        // A null bankDetails counts as empty for every field, so all three stay editable and end
        // up blank.
        if (TextUtils.isEmpty(bankDetails?.beneficiaryName)) {
            binding.etBeneficiaryName.isEnabled = true
            binding.etBeneficiaryName.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
        } else {
            binding.etBeneficiaryName.isEnabled = false
            binding.etBeneficiaryName.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        }
        if (TextUtils.isEmpty(bankDetails?.accountNumber)) {
            binding.etAccount.isEnabled = true
            binding.etAccount.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
        } else {
            binding.etAccount.isEnabled = false
            binding.etAccount.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        }
        if (TextUtils.isEmpty(bankDetails?.ifscCode)) {
            binding.etCode.isEnabled = true
            binding.etCode.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
        } else {
            binding.etCode.isEnabled = false
            binding.etCode.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        }
        binding.etBeneficiaryName.setText(bankDetails?.beneficiaryName)
        binding.etAccount.setText(bankDetails?.accountNumber)
        binding.etCode.setText(bankDetails?.ifscCode)
    }

    /**
     * Method executed when the save button has been clicked by the user
     */
    private fun onSaveClicked() {
        // Only the name is required; the bank fields may be saved empty.
        if (!validateNotEmpty(binding.etName)
        ) return

        // An empty path means no new image was picked since onCreate.
        if (profileImagePath.isNullOrEmpty()) {
            updateProfile(null)
        } else {
            validateAndUploadImage()
        }
    }

    /**
     * Sets the click listener that opens the image picker
     */
    private fun setViewModelListeners() {
        binding.ivEditProfile.setOnClickListener { pickProfileImage() }
    }

    /**
     * Initialize the view model that will help us communicate between this view
     * and the data sources(s) by exposing relevant methods and properties
     */
    private fun initViewModel() {
        viewModel = ViewModelProvider(this, vmFactory).get(
            EditProfileViewModel::class.java)
        activityComponent.inject(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.edit_profile)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Fills the views with the user's details from the view model
     */
    private fun populateViews() {
        setupToolbar()
        // Only tutors get an editable name and the payment details button, and only for them is
        // the bank detail fetch started, whose result reaches bankDetailUpdateObserver.
        val isTutor = viewModel.isTutor()
        if (isTutor)
        {
            binding.btnFetchPaymentDetails.visibility = View.VISIBLE
            viewModel.fetchBankDetails()
            binding.etName.isEnabled = true
            binding.etName.setTextColor(ContextCompat.getColor(this, R.color.black))
        }
        else
        {
            binding.btnFetchPaymentDetails.visibility = View.GONE
            binding.etName.isEnabled = false
            binding.etName.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        }

        ImageLoader.setImageWithPlaceholder(
            this.binding.ivProfileAvatar,
            viewModel.getImageUrl(),
            ImageLoader.getPlaceholder(viewModel.getName())
        )
        // Tapping the avatar opens the current image URL in PdfViewerActivity and does nothing
        // when there is no URL.
        binding.ivProfileAvatar.setOnClickListener {
            if (TextUtils.isEmpty(viewModel.getImageUrl())) {
                return@setOnClickListener
            }
            startActivity(
                Intent(this, PdfViewerActivity::class.java)
                    .putExtra(
                        "PARAM_DOC_URL",
                        viewModel.getImageUrl()
                    )
            )
        }
        binding.etName.setText(viewModel.getName())
        binding.etMobile.setText(viewModel.getMobile())
        binding.etEmail.setText(viewModel.getEmail())
        // Without a stored role, the role is chosen from the flags in order: tutor, then student,
        // and parent otherwise.
        if (!TextUtils.isEmpty(viewModel.getRole())) {
            binding.etRole.setText(viewModel.getRole())
        } else {
            if (viewModel.isTutor()) {
                binding.etRole.setText(R.string.tutor)
            } else if (viewModel.isStudent()) {
                binding.etRole.setText(R.string.student)
            } else {
                binding.etRole.setText(R.string.parent)
            }
        }
        // Created here so the upload error callback can post its UI work to the main looper.
        mainHandler = Handler(Looper.getMainLooper())
        setViewModelListeners()
    }

    /**
     * Method to update Profile Details
     */
    private fun updateProfile(imageUrl: String?) {
        // Every field is sent, including the bank fields, whatever the user type.
        val name = binding.etName.text.toString()
        val role = binding.etRole.text.toString()
        val beneficiary_name = binding.etBeneficiaryName.text.toString()
        val account_number = binding.etAccount.text.toString()
        val ifsc_code = binding.etCode.text.toString()
        viewModel.updateProfile(
            name,
            role,
            imageUrl,
            beneficiary_name,
            account_number,
            ifsc_code
        )
    }

    /**
     * Uploads the selected profile image and updates the profile with its URL once done
     */
    private fun uploadProfileImage(file: File) {
        // Replaces the stored task reference; onDestroy cancels whichever task is stored.
        uploadTask = ProfileImageUploadTask(
            file,
            viewModel.getDataManager()
        ).apply {
            setUploadCallback(object : UploadCallback {
                override fun onUploadProgress(progress: Long) {
                }

                // Success hides loading directly and then starts updateProfile, whose observer
                // takes over the loading state.
                override fun onUploadSuccess(attachment: Attachment) {
                    this@EditProfileActivity.hideLoading()
                    this@EditProfileActivity.updateProfile(attachment.url)
                }

                override fun onUploadError(exception: Exception) {
                    // The error path goes through mainHandler; if the handler is null, no message
                    // is shown.
                    mainHandler?.post {
                        this@EditProfileActivity.hideLoading()
                        showToast(getString(R.string.error_uploading_profile_pic))
                    }
                }
            })
        }
        uploadTask?.execute()
    }

    /**
     * Validation is first performed to ensure that the image is of the permitted size
     */
    private fun validateAndUploadImage() {
        // Loading is shown before the size check so it covers the whole check-and-upload sequence.
        val file = profileImagePath?.let { File(it) }
        this.showLoading()
        // A file outside the permitted size gets a toast and no upload starts.
        if (!FileUtils.isValidImageSize(file)) {
            this.hideLoading()
            showToast(getString(R.string.profile_pic_should_be_1_10mb))
        } else {
            file?.let {
                uploadProfileImage(it)
            }
        }
    }

    private fun validateNotEmpty(view: EditText): Boolean {
        if (view.text.toString().isBlank()) {
            view.error = getString(R.string.err_msg_empty)
            return false
        }
        return true
    }

    /**
     * requestCode is not checked: any granted result reopens the picker, and a denial shows the
     * permission disclaimer.
     */
    override fun onPermissionRequestResult(requestCode: Int, isPermissionEnabled: Boolean) {
        if (!isPermissionEnabled) {
            showDisclaimer(R.string.camera_storage_permission_alert)
        } else {
            pickProfileImage()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 233 is handled; the first returned URI becomes a file path, kept for
        // the save step and shown in the avatar at once.
        if (requestCode == 233) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                    ?.let { mediaFiles ->
                        mediaFiles.let {
                            val imagePath = it.firstOrNull()
                            imagePath?.let { path ->
                                profileImagePath = FileUtils.getPathFromUri(this, path.toString())
                                ImageLoader.setImage(
                                    binding.ivProfileAvatar,
                                    profileImagePath
                                )
                            }
                        }
                    }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViewModel()
        populateViews()
        // Set after populateViews, so saving without picking an image skips the upload.
        profileImagePath = ""
        observeViewModel()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        menu.findItem(R.id.option_1).setTitle(R.string.done)
        return true
    }

    override fun onDestroy() {
        // Cancels the upload task and removes every pending post on mainHandler before the
        // activity goes away.
        uploadTask?.cancel(true)
        this.mainHandler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // let { true } turns the Unit result into true, marking the item as handled; the home
            // button goes through onBackPressed.
            android.R.id.home -> onBackPressed().let { true }
            // option_1 is titled Done in onCreateOptionsMenu and starts the save flow.
            R.id.option_1 -> onSaveClicked().let { true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object
}
