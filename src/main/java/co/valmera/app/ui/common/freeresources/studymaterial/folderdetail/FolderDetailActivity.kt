/*
 * Shows one study-material folder with its name, its tags and its attachments, split into a photo
 * list and a document list, and lets a tutor with edit permission add attachments, remove them or
 * delete the folder. onCreate reads the folder id, name and tags from the launching intent, then
 * injects and attaches the presenter, builds the views and asks the presenter for the folder. The
 * presenter answers through onFolderDetailLoaded, onReloadFolder and onFolderActionDone. Adding a
 * file runs through the bottom sheet, a permission check, the file picker, an upload task and then
 * presenter.addAttachment, with a two-step progress dialog along the way.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.folderdetail

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import dialoglisteners.ConfirmDialogListener
import callbacks.UploadCallback
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.freeresources.FolderDetailModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.composemessage.AttachmentAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import databinding.ActivityFolderDetailBinding
import dialogs.ConfirmDialogFragment
import droidninja.filepicker.FilePickerBuilder
import java.io.File
import javax.inject.Inject
import mvp.FolderDetailView
import mvp.FolderDetailPresenter
import droidninja.filepicker.models.sort.SortingTypes
import utils.DateUtils2
import utils.ErrorLogger
import utils.FileUtils
import utils.ProfileImageUploadTask
import androidx.core.view.ViewCompat

class FolderDetailActivity : BaseActivity(), FolderDetailView {

    companion object

    /**
     * Filled from the intent in onCreate. The same id is passed to every fetch, add, remove and
     * delete call.
     */
    private var folderId = 0
    private var folderName: String? = null
    private var folderTags: ArrayList<NameId>? = null

    /**
     * Created in onCreate, so it is tied to the main thread. Upload failures post their dialog and
     * toast work through it, and onDestroy clears whatever is still pending.
     */
    private var handler: Handler? = null

    private var attachSheet: BottomSheetDialog? = null
    private var docsAdapter: AttachmentAdapter? = null
    private var photosAdapter: AttachmentAdapter? = null
    /**
     * Handed to the adapters in setupLists. onFolderDetailLoaded refills this list in place before
     * notifying the adapters.
     */
    private var documents = ArrayList<Attachment>()
    private var photos = ArrayList<Attachment>()
    /**
     * The cap covers documents and photos together. For example, 60 photos plus 40 documents makes
     * 100, so a toast is shown instead of the sheet or the picker.
     */
    private val maxAttachments = 100
    private var uploadTask: ProfileImageUploadTask? = null

    private var deleteDialog: ConfirmDialogFragment? = null

    @Inject
    lateinit var presenter: FolderDetailPresenter<FolderDetailView>

    private lateinit var binding: ActivityFolderDetailBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFolderDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // All three extras are required. If any is missing, an error is shown and the activity
        // finishes without injecting, which is why onDestroy checks whether presenter is
        // initialized.
        if (intent.hasExtra("PARAM_ID") && intent.hasExtra("PARAM_FOLDER_NAME") && intent.hasExtra("PARAM_FOLDER_TAGS")) {
            folderId = intent.getIntExtra("PARAM_ID", -1)
            folderName = intent.getStringExtra("PARAM_FOLDER_NAME")
            folderTags = intent.getParcelableArrayListExtra("PARAM_FOLDER_TAGS")
            // Injection and attach must come before setupViews, because setupViews and setupLists
            // call presenter.isTutor and hasEditPermission and pass the presenter to both
            // adapters.
            injectDependencies()
            setupViews()
            presenter.initFolder(folderId)
            presenter.fetchFolderDetail(folderId)
            handler = Handler()
        } else {
            showError(R.string.error_loading)
            finish()
        }
    }


    /**
     * The sheet is built once and only shown later by showAttachSheet. Each of its three options
     * dismisses it before doing anything else.
     */
    private fun setupAttachSheet() {
        attachSheet = BottomSheetDialog(this@FolderDetailActivity)
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_attach, null)
        val tvAttachDoc = view.findViewById<TextView>(R.id.tv_attach_doc)!!
        val tvAttachImg = view.findViewById<TextView>(R.id.tv_attach_image)!!
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)!!
        // set compound start drawables
        tvAttachDoc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_black, 0, 0, 0)
        tvAttachImg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_black, 0, 0, 0)
        // set click listeners
        tvAttachDoc.setOnClickListener { onAttachDocClicked(it) }
        tvAttachImg.setOnClickListener { onAttachImageClicked(it) }
        tvCancel.setOnClickListener { onCancelAttachClicked(it) }
        attachSheet?.setContentView(view)
    }

    private fun onAttachDocClicked(it: View?) {
        attachSheet?.dismiss()
        requestDocPermissions()
    }

    private fun onAttachImageClicked(it: View?) {
        attachSheet?.dismiss()
        requestCameraPermissions()
    }

    private fun onCancelAttachClicked(it: View?) {
        attachSheet?.dismiss()
    }

    /**
     * Tapping a document and tapping a photo both lead to the same confirm-and-remove flow.
     */
    private fun onDocAttachmentClicked(pair: Attachment) {
        showRemoveAttachmentDialog(pair)
    }

    private fun onPhotoAttachmentClicked(pair: Attachment) {
        showRemoveAttachmentDialog(pair)
    }

    private fun onAttachButtonClicked(it: View) {
        showAttachSheet()
    }

    /**
     * If storage permission is already granted, the picker opens at once. Otherwise the presenter
     * builds the permission array and the request goes out under a code separate from the photo
     * path's code.
     */
    private fun requestDocPermissions() {
        hideKeyboard()
        if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pickDocuments()
        } else {
            val permissions = presenter.buildPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            requestAppPermissions(345, *permissions)
        }
    }

    private fun requestCameraPermissions() {
        hideKeyboard()
        // Photos need both storage and camera permission. If either one is missing, both are
        // requested together.
        if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) && isPermissionGranted(Manifest.permission.CAMERA)) {
            pickPhotos()
        } else {
            val permissions = presenter.buildPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            requestAppPermissions(346, *permissions)
        }
    }

    private fun pickDocuments() {
        // This is the same cap that showAttachSheet applies, checked again right before the picker
        // opens.
        if (documents.size + photos.size >= maxAttachments) {
            showToast(getString(R.string.cant_send_more_than_attachments, maxAttachments))
        } else {
            val selectedDocPaths = ArrayList<Uri>()
            // The picker allows one file and starts with an empty selection. Its result returns to
            // onActivityResult, where only the first URI is uploaded.
            var builder = FilePickerBuilder.getInstance()
                    .setMaxCount(1)
                    .setSelectedFiles(selectedDocPaths)
                    .enableDocSupport(true)
                    .sortDocumentsBy(SortingTypes.NAME)
                    .setActivityTheme(R.style.FilePickerTheme)
            builder.pickFile(this)
        }
    }

    private fun pickPhotos() {
        if (documents.size + photos.size >= maxAttachments) {
            showToast(getString(R.string.cant_send_more_than_attachments, maxAttachments))
        } else {
            val selectedPhotoPaths = ArrayList<Uri>()
            var builder = FilePickerBuilder.getInstance()
                    .setMaxCount(1)
                    .setSelectedFiles(selectedPhotoPaths)
                    .enableDocSupport(true)
                    .sortDocumentsBy(SortingTypes.NAME)
                    .setActivityTheme(R.style.FilePickerTheme)
            builder.pickPhoto(this@FolderDetailActivity)
        }
    }


    /**
     * Also called after an edit result, so the action bar title picks up the new folderName.
     */
    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            title = folderName
            setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupViews() {
        setupToolbar()
        setupAttachSheet()
        setupDeleteDialog()
        setupLists()
        setupAttachButton()

        binding.tvFolderName.text = folderName
        binding.tvTags.text = DateUtils2.joinNames(folderTags)
        ViewCompat.setNestedScrollingEnabled(binding.rvPhotos, false)
        ViewCompat.setNestedScrollingEnabled(binding.rvDocuments, false)
        // The same tutor-and-permission test also decides whether the edit/delete menu is inflated
        // and sets the last adapter argument. Users without edit rights see none of these
        // controls.
        if (presenter.isTutor() && presenter.hasEditPermission()) {
            binding.btnAddAttachment.visibility = View.VISIBLE
        } else {
            binding.btnAddAttachment.visibility = View.GONE
        }
    }

    private fun setupAttachButton() {
        binding.btnAddAttachment.setOnClickListener { onAttachButtonClicked(it) }
    }

    private fun setupLists() {
        binding.rvDocuments.apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(this@FolderDetailActivity)
            docsAdapter = AttachmentAdapter(
                this@FolderDetailActivity,
                documents,
                presenter,
                true,
                presenter.isTutor() && presenter.hasEditPermission()
            )
                adapter = docsAdapter
            docsAdapter?.setListener {
                onDocAttachmentClicked(it)
            }
        }
        binding.rvPhotos.apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(this@FolderDetailActivity)
            photosAdapter = AttachmentAdapter(
                this@FolderDetailActivity,
                photos,
                presenter,
                true,
                presenter.isTutor() && presenter.hasEditPermission()
            )
                adapter = photosAdapter
            photosAdapter?.setListener {
                onPhotoAttachmentClicked(it)
            }
        }
    }

    /**
     * A missing adapter counts as zero items. For example, 0 photos and 2 documents give 2, so the
     * block stays visible; only a total of 0 hides it.
     */
    private fun updateAttachmentsVisibility() {
        val photosSize = photosAdapter?.itemCount ?: 0
        val docsSize = docsAdapter?.itemCount ?: 0
        binding.llAttachments.visibility = if (photosSize + docsSize < 1)
            View.GONE
        else
            View.VISIBLE
    }

    private fun showAttachSheet() {
        // Does nothing if the sheet has not been built yet. Otherwise the cap is checked before
        // the sheet is shown.
        if ((attachSheet != null)) {
            if (documents.size + photos.size >= maxAttachments) {
                showToast(getString(R.string.cant_send_more_than_attachments, maxAttachments))
            } else {
                attachSheet?.show()
            }
        }
    }



    /**
     * Built once and reused for every delete attempt. The positive choice asks the presenter to
     * delete this folder, and either choice dismisses the dialog.
     */
    private fun setupDeleteDialog() {
        deleteDialog = ConfirmDialogFragment.newInstance(
                getString(R.string.cancel),
                getString(R.string.delete),
                getString(R.string.delete_folder),
                null
        )
        deleteDialog?.setListener(object : ConfirmDialogListener {
            override fun onPositiveClick() {
                presenter.deleteFolder(folderId)
                deleteDialog?.dismiss()
            }

            override fun onNegativeClick() {
                deleteDialog?.dismiss()
            }
        })
    }


    private fun injectDependencies() {
        getAppComponent().inject(this)
        presenter.onAttach(this)
    }


    /**
     * Step 1 uploads the file through the task. On success, step 2 shows a new progress message
     * and asks the presenter to add the returned attachment to this folder. The task is kept in a
     * field so onDestroy can cancel it.
     */
    private fun uploadFile(file: File) {
        uploadTask = ProfileImageUploadTask(file, presenter.getDataManager())
        uploadTask?.setCallback(object : UploadCallback {
            override fun onProgress(progress: Long) {
            }

            override fun onSuccess(attachment: Attachment) {
                showProgressDialog(getString(R.string.step_2_of_2), getString(R.string.updating_folder))
                presenter.addAttachment(folderId, attachment)
            }

            override fun onFailure(e: Exception) {
                // Posted through the main-thread handler so the dialog is hidden and the toast
                // shown on that thread.
                handler?.post {
                    hideProgressDialog()
                    showToast(getString(R.string.error_uploading_attachments_try_again))
                }
            }
        })
        uploadTask?.execute()
    }


    /**
     * A new dialog is made for each removal, and its listener carries the attachment to remove.
     */
    private fun showRemoveAttachmentDialog(attachment: Attachment) {
        val removeDialog = ConfirmDialogFragment.newInstance(
                getString(R.string.cancel),
                getString(R.string.remove),
                getString(R.string.remove_attachment),
                null
        )
        removeDialog.setListener(RemoveAttachmentListener(removeDialog, this, attachment))
        removeDialog.show(supportFragmentManager, ConfirmDialogFragment.TAG)
    }


    override fun showProgressDialog(title: String, message: String) {
        // ErrorLogger takes the message before the title, so the order is swapped here.
        ErrorLogger.showProgressDialog(this, message, title)
    }

    override fun hideProgressDialog() {
        ErrorLogger.hideProgressDialog()
    }



    /**
     * Each picker branch needs an OK result and a non-empty URI list. It then turns the first URI
     * into a file path through FileUtils and starts the upload under the step 1 progress message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // documents picked
            234 -> {
                var paths =
                        data?.getParcelableArrayListExtra<Uri>("SELECTED_DOCS")
                if (resultCode == RESULT_OK && data != null && paths != null && paths.size > 0) {
                    paths = data.getParcelableArrayListExtra<Uri>("SELECTED_DOCS")
                    showProgressDialog(getString(R.string.step_1_of_2), getString(R.string.uploading_file))
                    uploadFile(File(FileUtils.getPathFromUri(this, paths?.get(0).toString())))
                }
            }

            // photos picked
            233 -> {
                var paths =
                        data?.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                if (resultCode == RESULT_OK && data != null && paths != null && paths.size > 0) {
                    paths = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                    showProgressDialog(getString(R.string.step_1_of_2), getString(R.string.uploading_file))
                    uploadFile(File(FileUtils.getPathFromUri(this, paths?.get(0).toString())))
                }
            }

            // folder edited
            123 -> {
                // The edit result carries the new name and tags. Both the tag text and the tag
                // icon are hidden when the list is null or empty; for example, 0 tags hides both,
                // while 1 tag shows both.
                if (resultCode == RESULT_OK) {
                    folderName = data?.getStringExtra("PARAM_FOLDER_NAME")
                    folderTags = data?.getParcelableArrayListExtra("PARAM_FOLDER_TAGS")
                    // update title & tags
                    binding.tvFolderName.text = folderName
                    binding.tvTags.text = DateUtils2.joinNames(folderTags)
                    if ((folderTags?.size ?: 0) < 1) {
                        binding.tvTags.visibility = View.GONE
                        binding.ivTags.visibility = View.GONE
                    } else {
                        binding.tvTags.visibility = View.VISIBLE
                        binding.ivTags.visibility = View.VISIBLE
                    }
                    setupToolbar()
                }
            }
        }
    }


    /**
     * Both lists are cleared first, so a reload replaces the contents instead of appending to
     * them. Attachments whose format FileUtils.isImage accepts go to photos and all others go to
     * documents. Both adapters are then refreshed and the block's visibility is updated.
     */
    override fun onFolderDetailLoaded(folderDetail: FolderDetailModel.FolderDetail) {
        photos.clear()
        documents.clear()
        folderDetail.attachments.forEach {
            if (FileUtils.isImage(it.format)) {
                photos.add(it)
            } else {
                documents.add(it)
            }
        }
        docsAdapter?.notifyDataSetChanged()
        photosAdapter?.notifyDataSetChanged()
        updateAttachmentsVisibility()
    }

    /**
     * A reload and a retry both simply fetch the same folder again.
     */
    override fun onReloadFolder() {
        presenter.fetchFolderDetail(folderId)
    }

    override fun onRetry() {
        presenter.fetchFolderDetail(folderId)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The edit/delete menu is inflated only for tutors with edit permission. The method
        // returns true either way, which leaves the menu empty for everyone else.
        if (presenter.isTutor() && presenter.hasEditPermission())
            menuInflater.inflate(R.menu.menu_edit_delete, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> onBackPressed()
            // Shows the confirm dialog built in setupDeleteDialog; the folder is deleted only
            // after the positive choice.
            R.id.option_delete -> deleteDialog?.show(supportFragmentManager, ConfirmDialogFragment.TAG)
            R.id.option_edit -> {}
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onFolderActionDone() {
        // Reports RESULT_OK with an empty intent to the caller, then closes this screen.
        setResult(RESULT_OK, Intent())
        finish()
    }

    override fun onDestroy() {
        // Cancels any upload still running. The presenter is detached only if injection happened,
        // since the missing-extras path skips it. Pending handler posts are dropped so failure UI
        // does not run after destroy.
        uploadTask?.cancel(true)
        if (::presenter.isInitialized) presenter.onDetach()
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Each instance ties one removal dialog to one attachment. Because it is a nested class, it
     * can read the activity's private presenter and folderId when the user confirms.
     */
    class RemoveAttachmentListener(
            private val dialog: ConfirmDialogFragment,
            private val activity: FolderDetailActivity,
            private val attachment: Attachment
    ) : ConfirmDialogListener {

        override fun onPositiveClick() {
            activity.presenter.removeAttachment(activity.folderId, attachment)
            dialog.dismiss()
        }

        override fun onNegativeClick() {
            dialog.dismiss()
        }

    }
}
