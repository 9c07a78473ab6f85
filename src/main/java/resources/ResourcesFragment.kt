/*
 * A videos page built on FreeResourcesPage. It loads videos only when opened as a free resource,
 * keeps the last list it received, and shows each video as a title and duration row. A row tap
 * builds a video deeplink from the stored list at that position, so the rows and the stored list
 * must stay in the same order. The batch host can update the co-owner settings held in the
 * arguments and open the add-resource screen with the batch and the free flag.
 */
package resources

import android.os.Bundle
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.resources.ResourceItem
import co.valmera.app.ui.common.freeresources.FreeResourcesPage
import utils.DeeplinkNavigator

/**
 * The videos page: in the free resources hub (isFreeResource) the org's free videos, filtered by the
 * hub's selected tags; a tap opens the video's player.
 */
class ResourcesFragment : FreeResourcesPage() {

    /** What the host screen answers for its videos page. */
    interface ResourcesFragmentListener : co.valmera.app.ui.common.freeresources.FreeResourcesPage.PageListener

    /**
     * Replaced on each result and read by onRowClicked by position.
     */
    private var videos: List<ResourceItem> = emptyList()

    override fun setupViews(view: android.view.View) {
        super.setupViews(view)
        viewModel.getVideosLiveData().observe(viewLifecycleOwner) { result ->
            show(result) { response ->
                videos = response.freeResource?.resourceItems ?: emptyList()
                // The rows handed to the page are (title, duration) pairs, in the same order as
                // videos.
                videos.map { it.title to it.duration }
            }
        }
    }

    override fun fetch() {
        // Outside the free hub nothing is loaded here.
        if (arguments?.getBoolean(PARAM_IS_FREE_RESOURCE) == true) viewModel.loadVideos()
    }

    /** The batch screen passes on its co-owner's permissions. */
    fun updateCoownerSettings(settings: BatchCoownerSettings?) {
        // Writes into the existing arguments; when there are none, nothing is stored.
        arguments?.putParcelable(PARAM_COOWNER_SETTINGS, settings)
    }

    /** The batch screen's add button on this page: a YouTube video for the batch (AddResourceActivity). */
    fun openAddResource() {
        startActivity(android.content.Intent(requireContext(),
            co.valmera.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity::class.java)
            .putExtra("PARAM_FREE_RESOURCE", arguments?.getBoolean(PARAM_IS_FREE_RESOURCE) ?: false)
            .putExtra("param_batch_details", arguments?.getParcelable<BatchList>(PARAM_BATCH)))
    }

    override fun onRowClicked(position: Int) {
        // A stale or out-of-range position is ignored.
        val video = videos.getOrNull(position) ?: return
        DeeplinkNavigator.navigate(requireContext(), DeeplinkModel().apply {
            screen = "UTIL_VIDEO"
            paramOne = video.key
            paramTwo = video.type
            // The speed-control flag travels as a string: 1 gives "true", and any other value
            // gives "false".
            paramThree = (video.speedControl == 1).toString()
            paramFour = video.id.toString()
            paramSource = if (arguments?.getBoolean(PARAM_IS_FREE_RESOURCE) == true) "FREE_RESOURCE" else "BATCH"
        })
    }

    companion object {
        const val PARAM_BATCH = "PARAM_BATCH"
        const val PARAM_COOWNER_SETTINGS = "PARAM_COOWNER_SETTINGS"
        const val PARAM_IS_FREE_RESOURCE = "PARAM_IS_FREE_RESOURCE"
        const val PARAM_POSITION = "PARAM_POSITION"
        const val PARAM_FILTER_ENABLED = "PARAM_FILTER_ENABLED"

        @JvmStatic
        @JvmOverloads
        fun newInstance(batch: BatchList?, coownerSettings: BatchCoownerSettings?, isFreeResource: Boolean, position: Int,
                        isFilterEnabled: Boolean = false) = ResourcesFragment().apply {
            arguments = Bundle().apply {
                putParcelable(PARAM_BATCH, batch)
                putParcelable(PARAM_COOWNER_SETTINGS, coownerSettings)
                putBoolean(PARAM_IS_FREE_RESOURCE, isFreeResource)
                putInt(PARAM_POSITION, position)
                putBoolean(PARAM_FILTER_ENABLED, isFilterEnabled)
            }
        }
    }
}
