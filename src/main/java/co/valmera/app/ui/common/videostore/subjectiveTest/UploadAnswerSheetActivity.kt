/*
 * Lets a user collect answer-sheet files from the camera, an image picker or a document picker,
 * then uploads them for a subjective test. Every source adds an Attachment to the shared
 * `attachments` list, which is then handed to the adapter, and the count label, limit views and
 * upload-button background are refreshed from that list's size. Camera and picker actions come
 * from the bottom sheet's listener callbacks; where a permission is missing, the permission
 * results route back into the same launch methods. On upload, rows with a blank url are first
 * pushed through AttachmentUploadTask. The view model is called only once no row with status 2
 * remains.
 */
package co.valmera.app.ui.common.videostore.subjectiveTest

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.tests.subjectiveTest.SubjectiveTestMetaData
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.picker.PickerUtil
import java.io.File
import java.util.Calendar
import com.google.gson.Gson
import common.Status
import upload.AttachmentUploadTask
import utils.DateUtils
import utils.DeeplinkNavigator
import utils.ErrorLogger
import utils.FileUtils
import utils.PermissionUseCase
import databinding.ActivityUploadAnswerSheetBinding
import utils.ViewUtils
import dialogs.ConfirmDialog
import zc.UploadAnswerSheetViewModel

class UploadAnswerSheetActivity : BaseActivity(), UploadAnswersBottomSheet.Listener {

    private lateinit var viewModel: UploadAnswerSheetViewModel
    /**
     * Single source of truth for picked files; the adapter is given this same list and every
     * counter or visibility update reads its size.
     */
    private val attachments = ArrayList<Attachment>()
    private var adapter: AttachmentAdapter? = null
    /**
     * Upper bound on attachments, replaced in readIntentExtras before the bottom sheet is created
     * with it.
     */
    private var maxFiles: Int = 30
    private var binding: ActivityUploadAnswerSheetBinding? = null
    private var testMetaData: SubjectiveTestMetaData? = null
    private lateinit var pickerUtil: PickerUtil
    /**
     * Capture target kept between launchCamera and onActivityResult; imageFile is used on SDK Q
     * and below, pendingImageUri above Q.
     */
    private var imageFile: File? = null
    private var pendingImageUri: Uri? = null


    /**
     * Throws once onDestroy has cleared binding, so it must only be reached while the activity's
     * views exist.
     */
    private fun getBinding(): ActivityUploadAnswerSheetBinding {
        return binding!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUploadAnswerSheetBinding.inflate(layoutInflater)
        setContentView(getBinding().root)
        // The view model is needed before initViews, because observeDeeplinks and the permission
        // helpers call it.
        viewModel = ViewModelProvider(this, vmFactory).get(UploadAnswerSheetViewModel::class.java)
        initViews()

        // Assigned before onCreate returns, so picker requests, which arrive later through
        // bottom-sheet taps, find it set.
        pickerUtil = PickerUtil(
            this,
            maxFiles,
            this,
            onImagesSelected = { images -> addImageUris(ArrayList(images)) },
            onDocumentsSelected = { images -> addDocumentUris(ArrayList(images)) }
        )

    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    private fun setupRecyclerView() {
        getBinding().l.setHasFixedSize(true)
        getBinding().l.layoutManager = LinearLayoutManager(this)
        adapter = AttachmentAdapter(arrayListOf())
        getBinding().l.adapter = adapter
        adapter?.setListener(object : AttachmentAdapter.OnAttachmentActionListener {
            override fun onOpenRequested() {
                checkStorageAccess()
            }

            override fun onDeleteRequested(attachment: Attachment) {
                // Removing a row always drops the count below the limit, so the add control is
                // shown again and the limit notice is hidden.
                getBinding().c.visibility = View.VISIBLE
                getBinding().g.visibility = View.GONE
                if (attachments.isNotEmpty()) {
                    attachments.remove(attachment)
                    adapter?.notifyDataSetChanged()
                }
                // An emptied list brings back the empty-state view o.
                if (attachments.size == 0) {
                    getBinding().o.visibility = View.VISIBLE
                }
                getBinding().n.text = resources.getQuantityString(
                    R.plurals.x_answer_sheet, attachments.size, attachments.size
                )
                updateUploadBackground()
            }
        })
    }

    private fun checkStorageAccess() {
        // Below Q, reading shared storage needs READ_EXTERNAL_STORAGE; rows stay unselectable
        // until it is granted.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q
            && !isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            adapter?.setSelectable(false)
            requestPermissionAction(
                PermissionUseCase.MoreImagesPermissionUseCase(
                    1017,
                    viewModel.getPermissionList(Manifest.permission.READ_EXTERNAL_STORAGE)
                )
            )
        } else {
            adapter?.setSelectable(true)
        }
    }

    private fun injectDependencies() {
        activityComponent.inject(this)
    }

    private fun setupToolbar() {
        getBinding().m.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(getBinding().m)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.back_to_question_paper)
        getBinding().m.setNavigationOnClickListener { onBackPressed() }
    }

    private fun initViews() {
        // readIntentExtras must run before showImageBottomSheet so the sheet is built with the
        // intent's maxFiles rather than the default 30.
        readIntentExtras()
        injectDependencies()
        setupToolbar()
        observeDeeplinks()
        showImageBottomSheet()
        setupListeners()
    }

    private fun setupListeners() {
        setupRecyclerView()
        getBinding().c.setOnClickListener { showImageBottomSheet() }
        getBinding().n.text = resources.getQuantityString(R.plurals.x_answer_sheet, 0, 0)
        // i and h toggle each other and the list l, which collapses or expands the attachment
        // list.
        getBinding().i.setOnClickListener {
            getBinding().h.visibility = View.VISIBLE
            getBinding().i.visibility = View.GONE
            getBinding().l.visibility = View.GONE
        }
        getBinding().h.setOnClickListener {
            getBinding().h.visibility = View.GONE
            getBinding().i.visibility = View.VISIBLE
            getBinding().l.visibility = View.VISIBLE
        }
        getBinding().d.setOnClickListener { startUpload() }
        getBinding().g.setOnClickListener {
            showMessage(getString(R.string.max_x_files_can_be_added, maxFiles))
        }
    }

    private fun readIntentExtras() {
        // A missing extra keeps 30; a present but non-numeric string makes toInt throw
        // NumberFormatException.
        maxFiles = intent.getStringExtra("FILES_COUNT")?.toInt() ?: 30
        intent.getStringExtra("TEST_DETAILS")?.let {
            testMetaData = Gson().fromJson(it, SubjectiveTestMetaData::class.java)
        }
    }

    private fun showImageBottomSheet() {
        UploadAnswersBottomSheet.newInstance(maxFiles).apply {
            setListener(this@UploadAnswerSheetActivity)
            show(supportFragmentManager, "UploadImageBottomSheet")
        }
    }

    /**
     * The file name and the MediaStore display name both use the current date and time, for
     * example "SubTest <date>, <time>.png" under the pattern in comma_separated_full_date_time.
     */
    private fun launchCamera() {
        val calendar = Calendar.getInstance()
        val time = calendar.time
        val formattedTimeStamp = String.format(
            getString(R.string.comma_separated_full_date_time),
            DateUtils.format(time, DateUtils.DATE_FORMAT),
            DateUtils.format(time, DateUtils.TIME_FORMAT)
        )
        // On SDK Q and below the photo is written to a file in external storage and shared through
        // FileProvider; above Q, a MediaStore row is inserted instead, with no File kept.
        imageFile = if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.Q)
            File(Environment.getExternalStorageDirectory(), "SubTest $formattedTimeStamp.png") else null

        val authority = resources.getString(R.string.valmera_provider_authority)
        val uri = if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
            contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, formattedTimeStamp)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                }
            )
        } else {
            imageFile?.let {
                FileProvider.getUriForFile(this, authority, it)
            }
        }

        // Stored so onActivityResult can read the inserted MediaStore uri above Q, where imageFile
        // is null.
        pendingImageUri = uri
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            putExtra(MediaStore.EXTRA_OUTPUT, pendingImageUri)
        }, 1020)
    }

    private fun startUpload() {
        // Only rows not yet uploaded (blank url) need local upload; if there are none but rows
        // exist, the list goes straight to the view model.
        val localPaths = getLocalAttachmentPaths()
        if (localPaths.size > 0) {
            // Files that do not exist on disk pass this check; only existing files failing
            // ErrorLogger.isValidFile block the upload.
            if (allFilesValid(localPaths)) {
                val totalFiles = localPaths.size
                AttachmentUploadTask(
                    this,
                    localPaths,
                    viewModel.getDataManager(),
                    object : AttachmentUploadTask.UploadCallback {
                        override fun onComplete(updatedAttachments: ArrayList<Attachment>) {
                            // Counts rows that came back with status 2 and refreshes their rows;
                            // any such row stops the flow at the dialog instead of calling the
                            // view model.
                            val uploadedCount = countUploadedAttachments(updatedAttachments)
                            if (uploadedCount > 0) {
                                // The dialog flag is true only when every sent file has status 2,
                                // e.g. 3 of 3; 1 of 3 shows the count-prefixed message.
                                if (uploadedCount == totalFiles)
                                    showUploadFailureDialog(uploadedCount, true)
                                else showUploadFailureDialog(uploadedCount, false)
                            } else {
                                uploadAttachments(attachments)
                            }
                        }
                        override fun onCancelled() {
                            showMessageResource(R.string.attachment_upload_cancelled)
                        }
                    },
                    false
                ).show()
            } else {
                showMessageResource(R.string.file_should_be_1kb_40mb)
            }
        } else if (attachments.isNotEmpty()) {
            uploadAttachments(attachments)
        }
    }

    fun observeDeeplinks() {
        // LOADING shows progress, ERROR only hides it, and SUCCESS hides it and navigates using
        // the logged-in user's type.
        viewModel.deeplinkData.observe(this) {
            when (it.status) {
                Status.LOADING -> showProgress()
                Status.ERROR -> hideProgress()
                Status.SUCCESS -> {
                    hideProgress()
                    it.data?.let { data ->
                        DeeplinkNavigator.navigate(this, data, viewModel.getLoggedInUser().type)
                    }
                }
                else -> {}
            }
        }
    }

    private fun uploadAttachments(attachments: ArrayList<Attachment>) {
        // Without metadata, or with any of the three ids null, nothing is sent and no message is
        // shown.
        testMetaData?.let { metaData ->
            val testId: String? = metaData.testId
            val studentTestId: String? = metaData.studentTestId
            val contentId = metaData.contentId
            if (testId != null && studentTestId != null && contentId != null) {
                viewModel.startAttachmentUpload(
                    attachments,
                    testId,
                    studentTestId,
                    contentId
                )
            }
        }
    }

    private fun getLocalAttachmentPaths(): ArrayList<String> {
        val localPaths = ArrayList<String>()
        if (attachments.isNotEmpty()) {
            localPaths.addAll(collectLocalPaths(attachments))
        }
        return localPaths
    }

    private fun openImagePicker() {
        // The add control c and the limit notice g are mutually exclusive: with maxFiles 30 and 30
        // rows, g shows and the picker does not open.
        getBinding().c.visibility = ViewUtils.toVisibility(attachments.size < maxFiles)
        getBinding().g.visibility = ViewUtils.toVisibility(attachments.size >= maxFiles)
        if (attachments.size < maxFiles && attachments.size < maxFiles)
            pickerUtil.openPicker("photo", true)
    }

    private fun openDocumentPicker() {
        getBinding().c.visibility = ViewUtils.toVisibility(attachments.size < maxFiles)
        getBinding().g.visibility = ViewUtils.toVisibility(attachments.size >= maxFiles)
        if (attachments.size < maxFiles) {
            ArrayList<String>().addAll(FileUtils.getLocalPaths(attachments))
            pickerUtil.openPicker("document", true)
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, or a cancelled capture, skip adding but still refresh the counter,
        // limit views and background below.
        if (requestCode == 1020 && resultCode == RESULT_OK) {
            // Mirrors launchCamera's split: above Q the MediaStore uri stored earlier, otherwise a
            // file uri built from imageFile.
            val uri: Uri? = if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q)
                pendingImageUri else imageFile?.let { Uri.fromFile(it) }
            getBinding().c.visibility =
                ViewUtils.toVisibility(!ViewUtils.isWithinLimit(attachments.size, maxFiles))
            updateUploadBackground()
            attachments.add(FileUtils.createAttachment("$uri", this))
            getBinding().o.visibility = View.GONE
            adapter?.setAttachments(attachments)
        }
        // Recomputed after the add; for example, with maxFiles 30, adding the 30th photo hides c
        // and shows g.
        getBinding().n.text = resources.getQuantityString(
            R.plurals.x_answer_sheet, attachments.size, attachments.size
        )
        getBinding().g.visibility = ViewUtils.toVisibility(attachments.size >= maxFiles)
        getBinding().c.visibility = ViewUtils.toVisibility(attachments.size < maxFiles)
        updateUploadBackground()
    }

    override fun onPermissionRequestResult(requestCode: Int, isAllGranted: Boolean) {
        super.onPermissionRequestResult(requestCode, isAllGranted)
        if (isAllGranted) {
            // Only these four codes are routed here; a denial or any other code does nothing in
            // this override.
            when (requestCode) {
                1234 -> launchCamera()
                2134 -> openImagePicker()
                3124 -> openDocumentPicker()
                4123 -> adapter?.setSelectable(true)
            }
        }
    }

    /**
     * After the base handling, each use case type reopens its matching action, and any other type
     * shows the camera/storage permission error.
     */
    override fun openSettingsIfDenied(permissionUseCase: PermissionUseCase) {
        super.openSettingsIfDenied(permissionUseCase)
        when (permissionUseCase) {
            is PermissionUseCase.MoreImagesPermissionUseCase -> openImagePicker()
            is PermissionUseCase.CameraPermissionUseCase -> launchCamera()
            is PermissionUseCase.StoragePermissionUseCase -> openDocumentPicker()
            else -> showError(getString(R.string.camera_storage_permission_required))
        }
    }

    /**
     * Bottom-sheet callback that opens the image picker, asking for storage read permission first
     * below Q.
     */
    override fun onView() {
        hideKeyboard()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            && !isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            requestPermissionAction(
                PermissionUseCase.MoreImagesPermissionUseCase(
                    1017,
                    viewModel.getPermissionList(Manifest.permission.READ_EXTERNAL_STORAGE)
                )
            )
        } else {
            openImagePicker()
        }
    }

    /**
     * Bottom-sheet callback that opens the camera, requesting CAMERA permission first if it is not
     * granted.
     */
    override fun onSubmit() {
        if (isPermissionGranted(Manifest.permission.CAMERA)) {
            launchCamera()
        } else {
            requestPermissionAction(
                PermissionUseCase.CameraPermissionUseCase(
                    1020,
                    viewModel.getPermissionList(Manifest.permission.CAMERA)
                )
            )
        }
    }

    /**
     * Bottom-sheet callback for documents; only SDK Q and below needs READ_EXTERNAL_STORAGE,
     * requested with code 3124, which onPermissionRequestResult maps back to openDocumentPicker.
     */
    override fun onSkip() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                openDocumentPicker()
            } else {
                requestAppPermissions(
                    3124,
                    *viewModel.getPermissionArray(Manifest.permission.READ_EXTERNAL_STORAGE)
                )
            }
        } else {
            openDocumentPicker()
        }
    }

    private fun collectLocalPaths(attachments: ArrayList<Attachment>): ArrayList<String> {
        val localPaths = ArrayList<String>()
        for (attachment in attachments) {
            val pathValue = attachment.url
            // A url that is blank after trimming marks a row as not uploaded yet, e.g. "  " counts
            // while any non-blank url is skipped.
            if (pathValue.trim().isEmpty()) localPaths.add(attachment.localPath)
        }
        return localPaths
    }

    /**
     * The positive button retries through retryUpload; the negative button does nothing, so the
     * rows stay as they are.
     */
    private fun showUploadFailureDialog(uploadedCount: Int, isAllAttachmentsFailedToUpload: Boolean) {
        val msg = if (isAllAttachmentsFailedToUpload)
            getString(R.string.selected_files_failed_to_upload)
        else "$uploadedCount ${getString(R.string.x_files_failed_to_upload)}"

        ConfirmDialog(
            this,
            3,
            R.drawable.ic_error, getString(R.string.failed_to_upload), msg,
            getString(R.string.try_again_caps),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onPositiveClick(dialogType: Int) { retryUpload() }
                override fun onNegativeClick(dialogType: Int) {}
            },
            true,
            getString(R.string.dismiss),
            true
        ).show()
    }

    private fun countUploadedAttachments(updatedAttachments: ArrayList<Attachment>): Int {
        var uploadedCount = 0
        for (updatedAttachment in updatedAttachments) {
            // Every returned row refreshes its row in the list, whatever its status; only status 2
            // adds to the count.
            if (updatedAttachment.isUploaded == 2) uploadedCount++
            refreshAttachmentRow(updatedAttachment)
        }
        return uploadedCount
    }

    private fun addImageUris(imagePath: ArrayList<Uri>) {
        mergePickedUris(imagePath, attachments)
    }

    private fun addDocumentUris(docUris: ArrayList<Uri>) {
        mergePickedUris(docUris, attachments)
    }

    /**
     * The set removes duplicates within one pick and drops uris already attached. For example, if
     * A, B and A are picked and A is already attached, only B is added. New rows are added in set
     * iteration order, not pick order.
     */
    private fun mergePickedUris(uris: ArrayList<Uri>?, attachmentList: ArrayList<Attachment>?) {
        val pickedUris = HashSet<Uri>()
        if (uris != null) {
            for (uri in uris) {
                pickedUris.add(uri)
            }
        }
        // Skip URIs that are already attached
        if (attachmentList != null) {
            for (attachment in attachmentList) {
                // Only rows with a non-empty localPath are compared, so rows without one never
                // block a re-pick of the same uri.
                if (attachment.localPath.isNotEmpty() && pickedUris.contains(attachment.pathUri)) {
                    pickedUris.remove(attachment.pathUri)
                }
            }
        }
        for (uri in pickedUris) {
            attachmentList?.add(FileUtils.createAttachment(uri.toString(), this))
        }
        if (attachmentList != null) {
            getBinding().o.visibility = View.GONE
            adapter?.setAttachments(attachmentList)
        }
    }

    private fun refreshAttachmentRow(updatedAttachment: Attachment) {
        for (index in attachments.indices) {
            val item = attachments[index]
            // Matches by localPath, so every row sharing that path receives the same update.
            if (item.localPath == updatedAttachment.localPath) adapter?.updateAttachment(index, updatedAttachment)
        }
    }

    private fun allFilesValid(pathList: ArrayList<String>): Boolean {
        for (i in pathList.indices) {
            val file_path = pathList[i]
            val thisFile = File(file_path)
            if (thisFile.exists() && !ErrorLogger.isValidFile(thisFile)) return false
        }
        return true
    }

    private fun retryUpload() {
        // Unlike startUpload, this skips the size check, and any status-2 row shows the
        // count-based dialog again, never the all-failed message.
        val localPaths = getLocalAttachmentPaths()
        if (localPaths.size > 0) {
            AttachmentUploadTask(
                this,
                localPaths,
                viewModel.getDataManager(),
                object : AttachmentUploadTask.UploadCallback {
                    override fun onComplete(updatedAttachments: ArrayList<Attachment>) {
                        val uploadedCount = countUploadedAttachments(updatedAttachments)
                        if (uploadedCount > 0) showUploadFailureDialog(uploadedCount, false)
                        else uploadAttachments(attachments)
                    }
                    override fun onCancelled() {
                        showMessageResource(R.string.attachment_upload_cancelled)
                    }
                },
                false
            ).show()
        } else {
            uploadAttachments(attachments)
        }
    }

    private fun updateUploadBackground() {
        // The blue background marks the upload button as having something to send.
        if (attachments.isNotEmpty()) {
            getBinding().d.background = ResourcesCompat.getDrawable(
                resources, R.drawable.rounded_blue_corner_bg, null
            )
        } else {
            getBinding().d.background =
                ResourcesCompat.getDrawable(resources, R.drawable.rounded_corner_bg, null)
        }
    }

    companion object
}
