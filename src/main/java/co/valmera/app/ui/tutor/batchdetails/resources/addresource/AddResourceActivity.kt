/*
 * Lets the user add a YouTube video as a resource in two stages: a link is checked by extracting a
 * video id and asking AddResourceViewModel to fetch the item, then the fetched title, thumbnail
 * and duration or live label are shown for editing. The action button's text is the stage marker:
 * check_link while entering a URL and add_resource once details are shown, and editing the link
 * drops back to the first stage. Three LiveData streams from the view model drive loading, success
 * and error handling for the fetched video, the add result and the tag list. Tags are chosen in
 * SelectTagsActivity, and the caller receives sharing data when the add succeeds.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.addresource

import viewmodel.AddResourceViewModel
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.resources.YoutubeItem
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity
import analytics.AnalyticsTracker
import common.Status
import utils.DateUtils
import utils.ErrorLogger
import utils.ImageLoader
import utils.ViewUtils
import databinding.ActivityAddResourceBinding

class AddResourceActivity : BaseActivity() {

    lateinit var viewModel: AddResourceViewModel

    lateinit var binding: ActivityAddResourceBinding
    /**
     * A cancelled pick leaves the current selection untouched, while an OK result without the
     * PARAM_ITEMS extra replaces it with an empty list, so the label can show no tags.
     */
    private val selectTagsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val selectedTags =
                    result.data?.getParcelableArrayListExtra<NameId>("PARAM_ITEMS")
                        ?: arrayListOf()

                viewModel.setSelectedTags(selectedTags)
                binding.tagsText.text = viewModel.getSelectedTagsText()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddResourceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Initialize ViewModel
        viewModel = ViewModelProvider(this, vmFactory).get(AddResourceViewModel::class.java)
        injectDependencies()

        // PARAM_FREE_RESOURCE is required; without it the screen closes straight away and no view
        // model state is set.
        if (intent == null || !intent.hasExtra("PARAM_FREE_RESOURCE")) {
            finish()
            showMessage(getString(R.string.error_adding_resource_try_again))
            return
        }

        with(viewModel) {
            setFreeResource(intent.getBooleanExtra("PARAM_FREE_RESOURCE", false))

            // The batch model is read from the intent only when the view model has none yet, so a
            // value the view model already holds is kept.
            if (!viewModel.isBatchDetailsSet())
                setBatchModel(intent.getParcelableExtra("param_batch_details"))

            // The folder id and filter flag are applied only when present, leaving the view
            // model's own values otherwise.
            if (intent.hasExtra("PARENT_FOLDER_ID")) {
                setParentFolderId(intent.getIntExtra("PARENT_FOLDER_ID", 0))
            }

            if (intent.hasExtra("PARAM_FILTER_VISIBLE")) {
                setFilterVisible(intent.getBooleanExtra("PARAM_FILTER_VISIBLE", true))
            }
        }

        setupListeners()
        observeViewModel()
    }

    /**
     * Each stream shows the loading indicator on LOADING and hides it on SUCCESS or ERROR, and any
     * other status is ignored.
     */
    private fun observeViewModel() {
        viewModel.youtubeItemResource.observe(this) { resource ->
            when (resource.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    handleVideoFetched(resource.data)
                }

                Status.ERROR -> {
                    hideLoading()
                    onError(resource.error?.localizedMessage)
                }
                else -> Unit
            }
        }

        viewModel.sharingDataResource.observe(this) { resource ->
            when (resource.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    handleAddVideoSuccess(resource.data)
                }

                Status.ERROR -> {
                    hideLoading()
                    onError(resource.error?.localizedMessage)
                }
                else -> Unit
            }
        }

        viewModel.tagsResource.observe(this) { it ->
            when (it.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    applyTagsAndOpenPicker(it.data ?: arrayListOf())
                }

                Status.ERROR -> {
                    hideLoading()
                    onError(it.error?.localizedMessage)
                }
                else -> Unit
            }
        }
    }

    /**
     * A null item is treated as an invalid link: the error is shown and the screen returns to link
     * entry. Otherwise the title is prefilled but stays editable, the thumbnail loads over a black
     * placeholder, and setting the button to add_resource moves the screen to its second stage.
     */
    private fun handleVideoFetched(youtubeItem: YoutubeItem?) {
        hideKeyboard()
        if (youtubeItem != null) {
            binding.etEnterTitle.setText(youtubeItem.snippet.title)
            ImageLoader.loadImage(
                binding.thumbnailImage,
                youtubeItem.snippet.thumbnails.mediumVal.url,
                ColorDrawable(ContextCompat.getColor(this, R.color.black))
            )
            // A live broadcast shows the live label in place of a duration, and only non-live
            // items pass their duration to formatDuration.
            if (youtubeItem.snippet.liveBroadcastContent == YoutubeItem.LIVE_VIDEO_OPTIONS.LIVE.value) {
                binding.durationText.visibility = View.GONE
                binding.liveText.visibility = View.VISIBLE
            } else {
                binding.durationText.visibility = View.VISIBLE
                binding.liveText.visibility = View.GONE
                binding.durationText.text =
                    viewModel.formatDuration(youtubeItem.contentDetails.duration)
            }

            binding.detailsLayout.visibility = View.VISIBLE
            binding.actionButton.text = getString(R.string.add_resource)

        } else {
            showInvalidLinkError()
            resetToLinkEntry()
        }
    }

    /**
     * The analytics event is sent only when the view model has a batch model and reports a batch
     * context. The sharing data goes back under SHAREABILITY_DIALOG_DATA.
     */
    private fun handleAddVideoSuccess(appSharingData: AppSharingData?) {
        viewModel.getBatchModel()?.let {
            if (viewModel.isBatchContext())
                trackBatchEvent(it, "batch_video_added")
        }
        val resultIntent = Intent().apply {
            putExtra("SHAREABILITY_DIALOG_DATA", appSharingData)
        }
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    private fun isDetailsVisible(): Boolean = binding.detailsLayout.isVisible

    /**
     * The stage is chosen by comparing the button text with string resources, so check_link and
     * add_resource must stay different strings.
     */
    private fun handleSubmit() {

        if (binding.actionButton.text == getString(R.string.check_link)) {
            // An empty link asks for a URL first, and a link from which extractVideoId gets no id
            // asks for a valid YouTube link.
            if (binding.etEnterLink.text.isNotEmpty()) {
                val videoId = DateUtils.extractVideoId(binding.etEnterLink.text.toString())
                if (videoId != null) viewModel.fetchYoutubeItem(videoId)
                else showValidationError(getString(R.string.enter_valid_yt_video_link))
            } else showValidationError(getString(R.string.enter_url_first))

        } else if (binding.actionButton.text == getString(R.string.add_resource)) {
            // The title must be longer than 4 characters: "Intro" (5) passes and "Math" (4) fails.
            // Length is counted before trimming, so "  ab  " (6) passes although it trims to "ab".
            if (binding.etEnterTitle.text.isNotEmpty()
                && binding.etEnterTitle.text.toString().length > 4
            ) {

                // Title and link are written only when the view model holds a fetched item;
                // trimming drops leading and trailing characters up to and including the space.
                viewModel.youtubeItem?.let {
                    it.snippet?.title = binding.etEnterTitle.text.toString().trim { it <= ' ' }
                    viewModel.setResourceLink(binding.etEnterLink.text.toString().trim { it <= ' ' })
                }

            } else showValidationError(getString(R.string.title_required_min_5_char))
        }
    }

    /**
     * Fetched tags are stored as the selection before the picker opens, so the picker receives
     * them as its selectable list.
     */
    private fun applyTagsAndOpenPicker(tagList: ArrayList<NameId>) {
        viewModel.setSelectedTags(tagList)
        openTagPicker()
    }

    private fun openTagPicker() {
        selectTagsLauncher.launch(
            Intent(this, SelectTagsActivity::class.java)
                .putExtra("PARAM_SHOW_ADD_OPTION", true)
                .putParcelableArrayListExtra(
                    "param_selectable_list",
                    viewModel.selectedTags
                )
        )
    }

    /**
     * Batch fields are added only for a non-null batch. Any exception is logged and swallowed, so
     * tracking cannot stop the result from being returned.
     */
    private fun trackBatchEvent(batch: BatchBaseModel?, eventName: String) {
        try {
            val hashMap = HashMap<String, Any>()

            if (batch != null) {
                hashMap["batch_id"] = batch.batchId
                hashMap["batch_name"] = batch.name
                hashMap["tutor_id"] = viewModel.userPrefs.tutorId
            }

            AnalyticsTracker.trackEvent(eventName, hashMap, this)

        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }

    /**
     * Clears the fetched item as well as the UI, so a video from an earlier link is not kept after
     * the link changes.
     */
    private fun resetToLinkEntry() {
        binding.detailsLayout.visibility = View.GONE
        binding.actionButton.text = getString(R.string.check_link)
        viewModel.setYoutubeItem(null)
    }

    private fun showInvalidLinkError() {
        this@AddResourceActivity.showValidationError(getString(R.string.invalid_video_link_url))
    }

    private fun injectDependencies() {
        AddResourceActivity@ this.appComponent.inject(this)
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = getString(R.string.add_resource)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Tags are reset to empty on each setup, so the first tap on the tag area fetches tags, and
     * later taps open the picker with the current selection.
     */
    private fun setupListeners() {
        setupToolbar()
        viewModel.setSelectedTags(arrayListOf())
        binding.etEnterLink.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // Any edit to the link while details are shown drops the fetched video, forcing a
                // new check before adding.
                if (isDetailsVisible()) resetToLinkEntry()
            }
        })
        // Both tag controls follow shouldShowFilters, so they are shown or hidden together.
        binding.addTagsLayout.visibility = ViewUtils.getVisibility(viewModel.shouldShowFilters())
        binding.tagsLabel.visibility = ViewUtils.getVisibility(viewModel.shouldShowFilters())
        binding.addTagsLayout.setOnClickListener {
            if (viewModel.selectedTags.size > 0)
                openTagPicker()
            else
                viewModel.fetchTags()
        }
        binding.actionButton.setOnClickListener { handleSubmit() }

    }

    /**
     * The toolbar's up arrow finishes without setting a result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object
}
