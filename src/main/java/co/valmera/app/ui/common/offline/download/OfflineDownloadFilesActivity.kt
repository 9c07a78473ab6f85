/*
 * Shows the offline downloads, videos and documents, for one course or for all courses in a list
 * that can be searched and sorted. onCreate sets up the toolbar, injects the presenter, sets up
 * debounced search, builds the adapter with its row callbacks and subscribes to socket events,
 * then asks the presenter for contents. The presenter answers through onContentsFetched, which
 * rebuilds contentMap, refreshes the adapter and checks on a background thread which finished DRM
 * videos lack a valid license, then offers a sync snackbar. Download changes, swipe refresh,
 * socket update events and a RESULT_OK from a started activity all lead back to fetchContents.
 */
package co.valmera.app.ui.common.offline.download

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.events.DownloadSocketEvent
import co.valmera.app.data.model.chatV2.events.DownloadUpdateSocketEvent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.offline.manager.DownloadTracker
import co.valmera.app.ui.common.offline.player.ExoPlayerActivity
import co.valmera.app.ui.common.offline.player.OfflineDrmHelper
import co.valmera.app.ui.common.pdfview.PdfViewerActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import model.ContentItem
import model.OfflineCourseItem
import databinding.ActivityOfflineDownloadFilesBinding
import databinding.BottomSheetSortBinding
import dialogs.ConfirmDialog
import dialogs.ConfirmDialogFragment
import dialoglisteners.ConfirmDialogListener
import downloads.OfflineDownloadFilesPresenter
import downloads.OfflineDownloadFilesView
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import utils.AppConstants
import utils.FileUtils
import utils.ViewUtils
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OfflineDownloadFilesActivity : BaseActivity(),
    OfflineDownloadFilesView,
    DownloadTracker.DownloadsObserver {

    /**
     * Set by initPresenter, which onCreate calls before the first presenter call.
     */
    @Inject
    lateinit var presenter: OfflineDownloadFilesPresenter<OfflineDownloadFilesView>

    /**
     * Created in onCreate after setupSearch, so search filtering and sorting use safe calls and do
     * nothing while it is null.
     */
    private var adapter: OfflineContentAdapter? = null

    companion object

    /**
     * Stays null when the intent has no PARAM_COURSE_NAME, and is then passed as null to
     * fetchContents and removeContent.
     */
    private var courseName: String? = null
    private var compositeDisposable: CompositeDisposable? = null
    private var searchDisposable: Disposable? = null
    private var searchSubject: PublishSubject<String>? = null
    private var offlineManager: DownloadTracker? = null
    /**
     * Keyed by content id and rebuilt on every fetch, so if a fetched list has two items with the
     * same id, only the last one is kept.
     */
    private val contentMap = HashMap<String, ContentItem>()
    private lateinit var binding: ActivityOfflineDownloadFilesBinding
    /**
     * Radio button id that was checked when Apply was last pressed in the sort sheet.
     */
    private var sortCheckedId = 0
    private var downloadManager: DownloadManager? = null
    /**
     * Content id mapped to content path for finished DRM videos whose license check failed; the
     * snackbar's sync action iterates it.
     */
    private val selectedPaths = HashMap<String, String>()

    override fun showLoading() {
        if (binding.swipeRefresh != null)
            binding.swipeRefresh.isRefreshing = true
    }

    override fun hideLoading() {
        if (binding.swipeRefresh != null)
            binding.swipeRefresh.isRefreshing = false
    }

    override fun onRetryClicked() {
        // Retry fetches again with the same course name.
        presenter.fetchContents(courseName)
    }

    fun initPresenter() {
        // Injection and attach must come first, because the presenter is lateinit and is used
        // right after in onCreate.
        getActivityComponent().inject(this)
        presenter.onAttach(this)

        if (intent.hasExtra("PARAM_COURSE_NAME"))
            courseName = intent.getStringExtra("PARAM_COURSE_NAME")
    }

    fun setupSearch() {
        with(binding.searchBar) {
            searchEditText.hint = getString(R.string.search_content)
            searchContainer.visibility = View.VISIBLE

            // The listener is added before searchSubject exists; the safe call drops any text
            // change that happens before the subject is created.
            searchEditText.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    searchSubject?.onNext(s.toString().trim())
                }

                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            })
        }

        searchSubject = PublishSubject.create()

        // Only the trimmed text that stands for 750 ms without a new keystroke reaches the adapter
        // filter, so typing "abc" quickly filters once, with "abc".
        searchDisposable = searchSubject
            ?.debounce(750L, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                adapter?.filter?.filter(it)
            }, {
                it.printStackTrace()
            })
    }

    fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = getString(R.string.offline_downloads)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.sortButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sort_white, 0, 0, 0)
    }

    /**
     * Documents are deleted as local files, and other types are removed through the media3
     * DownloadManager using content.path as the download id. The delete result is not checked, so
     * the presenter record is removed either way.
     */
    fun showRemoveDialog(content: ContentItem) {

        val dialog = ConfirmDialogFragment.newInstance(
            getString(R.string.cancel_caps),
            getString(R.string.yes_remove),
            getString(R.string.are_you_sure_wanna_remove_this_content_from_offline_downloads),
            null
        )

        dialog.setListener(object : ConfirmDialogListener {
            override fun onPositiveClick() {
                if (content.type == AppConstants.ContentType.DOCUMENT.value.toString()) {
                    val file = File(content.filePath)
                    file.delete()
                } else {
                    downloadManager?.removeDownload(content.path)
                }
                presenter.removeContent(content.id, courseName)
                dialog.dismiss()
            }

            override fun onNegativeClick() {
                dialog.dismiss()
            }
        })

        dialog.show(supportFragmentManager, "DD")
    }

    /**
     * sortType is applied in the dismiss listener, so every way of closing the sheet sorts. For
     * example, picking the second radio button and pressing Apply calls sortItems(2), while Cancel
     * or a tap outside calls sortItems(0).
     */
    fun showSortSheet() {
        val sortBottomSheet = BottomSheetDialog(this)
        val sheet = BottomSheetSortBinding.inflate(layoutInflater)
        var sortType = 0
        sheet.applyButton.setOnClickListener {
            sortCheckedId = sheet.sortRadioGroup.checkedRadioButtonId
            sortType = when (sortCheckedId) {
                R.id.radio_btn_one -> 1
                R.id.radio_btn_two -> 2
                R.id.radio_btn_three -> 3
                else -> 0
            }
            sortBottomSheet.dismiss()
        }

        sortBottomSheet.setOnDismissListener {
            adapter?.sortItems(sortType)
        }

        sheet.cancelButton.setOnClickListener {
            sortBottomSheet.dismiss()
        }

        sortBottomSheet.setContentView(sheet.root)
        sortBottomSheet.show()
    }

    /**
     * Information-only dialog: both listener callbacks are empty and it cannot be cancelled, so
     * the user has to press Okay.
     */
    fun showFileMissingDialog() {
        val title = getString(R.string.video_file_missing_deleted)
        val body = getString(R.string.video_file_missing_message)
        val positiveString = getString(R.string.okay)
        val listener = object : ConfirmDialog.ConfirmDialogListener {
            override fun onPositiveClick(value: Int) {
            }

            override fun onNegativeClick(value: Int) {
            }
        }

        val dialog = ConfirmDialog(
            this@OfflineDownloadFilesActivity, 1,
            R.drawable.ic_warning_orange, title, body, positiveString,
            listener, false, ""
        )

        dialog.setCancelable(false)

        if (dialog.isShowing.not())
            dialog.show()
    }

    /**
     * Every download change fetches the whole list again rather than patching single rows.
     */
    override fun onDownloadsChanged() {
        presenter.fetchContents(courseName)
    }

    /**
     * The course list, no-data and search-result callbacks are empty here; search runs locally
     * through the adapter filter.
     */
    override fun onCoursesFetched(courses: ArrayList<OfflineCourseItem>) {
    }

    override fun onNoData() {
    }

    override fun onSearchResults(list: ArrayList<ContentItem>, searchText: String) {
    }

    @SuppressLint("SetTextI18n")
    override fun onContentsFetched(contentList: ArrayList<ContentItem>) {
        // Both maps are cleared first so that entries from an earlier fetch do not survive into
        // this one.
        contentMap.clear()
        selectedPaths.clear()

        for (content in contentList)
            contentMap[content.id] = content

        // An empty result closes the screen, but the rest of the method still runs on the
        // finishing activity.
        if (contentMap.isEmpty()) {
            finish()
        }

        // The title is the course name when the screen was opened for a course; otherwise
        // my_downloads_with_size is formatted with 0.
        if (intent.hasExtra("PARAM_COURSE_NAME"))
            supportActionBar?.title = courseName
        else
            supportActionBar?.title = getString(R.string.my_downloads_with_size, 0)

        adapter?.updateItems(contentMap)
        // For example, three items show "(3)".
        binding.countText.text = "(${contentMap.size})"

        binding.searchBar.searchContainer.visibility = ViewUtils.toVisibility(contentList.size > 0)
        binding.emptyLayout.root.visibility = ViewUtils.toVisibility(contentList.size <= 0)
        binding.swipeRefresh.visibility = ViewUtils.toVisibility(contentList.size > 0)
        binding.searchBar.searchResultsView.visibility = ViewUtils.toVisibility(contentList.size > 0)

        // Collect downloaded DRM videos whose licence has to be synced again
        CoroutineScope(Dispatchers.IO).launch {
            // The results are gathered in a local map on the IO thread and handed to selectedPaths
            // only on the main thread, so the map the UI reads is changed only on the main thread.
            val expiredPaths = HashMap<String, String>()
            for (content in contentList) {
                // Only finished, non-document items with a non-empty mediaId count as expired, and
                // only if the license check fails; a null assetId is checked as "".
                if (content.status == Download.STATE_COMPLETED) {
                    if (content.type == AppConstants.ContentType.DOCUMENT.value.toString()) continue
                    if (ViewUtils.isNotEmpty(content.mediaId) && !OfflineDrmHelper.hasValidLicense(content.licenseUrl, content.assetId ?: "")) {
                        expiredPaths[content.id] = content.path
                    }
                }
            }

            withContext(Dispatchers.Main) {
                selectedPaths.clear()
                selectedPaths.putAll(expiredPaths)

                // When no video has expired, no snackbar is shown and the adapter gets no expired
                // map.
                if (selectedPaths.isEmpty()) return@withContext

                adapter?.setLicenseExpiredMap(selectedPaths)
                val snackbar = Snackbar

                    .make(
                        binding.offlineDownloadsLayout,
                        getString(R.string.drm_video_sync_required),
                        Snackbar.LENGTH_INDEFINITE
                    )
                    .setAction(getString(R.string.sync_all)) {
                        if (isNetworkConnected()) {
                            // Each expired entry sends one syncContent call with its id, its path
                            // and the total count. With two expired videos, that makes two calls,
                            // each with 2 as the count; the lambda's second name receives the
                            // path.
                            selectedPaths.forEach { (id, contentId) ->
                                presenter.syncContent(id, contentId, selectedPaths.size)
                            }
                        } else {
                            showMessage(getString(R.string.no_network_connectivity))
                        }
                    }
                snackbar.show()

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any RESULT_OK result, including one from the player
        // started with code 112, reloads the list.
        if (resultCode == RESULT_OK)
            onDownloadsChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityOfflineDownloadFilesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        initPresenter()
        setupSearch()

        // offlineManager starts downloads from thumbnail taps, and downloadManager removes
        // finished video downloads.
        offlineManager = (application as ValmeraApplication).getOfflineManager()
        downloadManager = (application as ValmeraApplication).getDownloadManager()

        compositeDisposable = CompositeDisposable()
        // The adapter starts with two empty lists and is filled by updateItems after each fetch.
        adapter = OfflineContentAdapter(arrayListOf(), arrayListOf(), object : OfflineContentAdapter.OfflineContentListener {
            override fun onCountChanged(count: Int) {
                // The filtered count decides between the empty layout and the list, so a search
                // with no matches shows the empty layout.
                binding.emptyLayout.root.visibility = ViewUtils.toVisibility(count <= 0)
                binding.swipeRefresh.visibility = ViewUtils.toVisibility(count > 0)
            }

            override fun onItemOpened(content: ContentItem) {
                presenter.onContentSelected(content)
                val organizationDetails = presenter.getOrganizationDetails()
                // Request code 112 makes the player's return go through onActivityResult.
                startActivityForResult(
                    ExoPlayerActivity.createIntent(
                        this@OfflineDownloadFilesActivity,
                        content,
                        null,
                        organizationDetails?.isWatermarkImg
                    ), 112
                )
            }

            override fun onThumbnailClicked(content: ContentItem) {
                // Queued, -1 and downloading do nothing, while failed and completed offer removal.
                // Any other status starts an HLS download action, and there the toInt calls throw
                // NumberFormatException if host, courseId or type is not numeric.
                when (content.status) {
                    Download.STATE_QUEUED,
                    -1,
                    Download.STATE_DOWNLOADING -> { }
                    Download.STATE_FAILED,
                    Download.STATE_COMPLETED -> {
                        showRemoveDialog(content)
                    }
                    else -> {
                        val offlineRenderersFactory = (application as ValmeraApplication).createRenderersFactory(true)
                        offlineManager?.handleDownloadAction(
                            supportFragmentManager,
                            content.title,
                            Uri.parse(content.path),
                            ".m3u8",
                            offlineRenderersFactory,
                            false,
                            content.host.toInt(),
                            content.id,
                            content.courseId.toInt(),
                            content.type.toInt()
                        )
                    }
                }
            }

            override fun onDownloadRequested(content: ContentItem) {
                // Called by the adapter for an item it cannot play; shows the missing-file dialog.
                println("NA VIDEO")
                showFileMissingDialog()
            }

            override fun onPdfRowClicked(content: ContentItem) {
                // When the file exists, PDFs open in the in-app viewer with the encryption flag,
                // and other formats go to FileUtils.openFile. When it is missing, the record is
                // removed and an error message is shown.
                if (File(content.filePath).exists()) {
                    if (ViewUtils.isPdfFormat(content.format)) {
                        startActivity(
                            Intent(this@OfflineDownloadFilesActivity, PdfViewerActivity::class.java)
                                .putExtra("PARAM_DOC_NAME", content.title)
                                .putExtra("PARAM_DOC_DESCRIPTION", content.description)
                                .putExtra("PARAM_DOC_FILE", content.filePath)
                                .putExtra("PARAM_IS_ENCRYPTED", content.isEncrypted)
                        )
                    } else FileUtils.openFile(this@OfflineDownloadFilesActivity, File(content.filePath))
                } else {
                    presenter.removeContent(content.id, courseName)
                    showMessage(getString(R.string.file_missing_error))
                }
            }
        })
        binding.contentList.layoutManager = LinearLayoutManager(this)
        binding.contentList.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        binding.contentList.adapter = adapter
        // A DownloadSocketEvent with a non-null id updates one row's progress, and a
        // DownloadUpdateSocketEvent reloads the list. After an error, the RxJava subscription ends
        // and receives no more events.
        compositeDisposable?.add(
            (this.applicationContext as ValmeraApplication).chatSocketBus.toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                when (it) {
                    is DownloadSocketEvent -> it.id?.let { id -> adapter?.updateProgress(id, it.status) }
                    is DownloadUpdateSocketEvent -> onDownloadsChanged()
                }
            }, {
                Log.d("sdf", it.message.toString())
            }))
        // First fetch; it comes after the adapter is attached so that onContentsFetched has an
        // adapter to fill.
        presenter.fetchContents(courseName)

        // The spinner is cleared at once, without waiting for the fetch to finish.
        binding.swipeRefresh.setOnRefreshListener {
            onDownloadsChanged()
            binding.swipeRefresh.isRefreshing = false
        }
        binding.sortButton.setOnClickListener {
            showSortSheet()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing both subscriptions stops socket and search callbacks from touching the views
        // of the destroyed activity.
        compositeDisposable?.dispose()
        searchDisposable?.dispose()
        setResult(RESULT_OK)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
