/*
 * Shows downloaded content in a RecyclerView as two kinds of row, document rows and video rows,
 * chosen from each item's content type. The caller supplies the full set through updateItems, then
 * pushes per-item progress through updateProgress and license state through setLicenseExpiredMap,
 * and each of these redraws the whole list. items is what the rows show, while filteredItems is
 * the source the search filter reads. A search therefore narrows items, and a later update
 * restores it from the map. Taps, action clicks and the match count after a search go back to the
 * caller through OfflineContentListener.
 */
package co.valmera.app.ui.common.offline.download

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import model.ContentItem
import utils.ViewUtils
import utils.AppConstants
import utils.DateUtils2
import utils.ErrorLogger
import databinding.ItemOfflineDownloadPdfBinding
import databinding.ItemOfflineDownloadVideoBinding

/**
 * Every change here, whether a search, sort, update or license change, redraws the whole list
 * rather than notifying single rows.
 */
@SuppressLint("NotifyDataSetChanged")
class OfflineContentAdapter(
    private var items: ArrayList<ContentItem>,
    private var filteredItems: ArrayList<ContentItem>,
    private var listener: OfflineContentListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Holds the latest downloads under the keys the caller supplied; updateProgress finds an item
     * by id here and rebuilds both lists from its values.
     */
    private var offlineMap: HashMap<String, ContentItem>? = hashMapOf()
    /**
     * Only the keys are read: a row shows the license-expired overlay when its contentId is a key
     * here.
     */
    private var licenseExpiredMap: HashMap<String, String> = hashMapOf()

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Matches are taken from filteredItems, not items, so each query searches the last
             * full set rather than the result of the previous query. A null query returns results
             * with no values, which publishResults ignores, so the list stays as it was.
             */
            override fun performFiltering(searchText: CharSequence?): FilterResults {
                // This will be called on a background thread
                val filteredList = ArrayList<ContentItem>()
                if (filteredItems == null) {
                    // For the first time when search not performed yet, initialize for first time
                    filteredItems = items
                }
                searchText?.let {
                    if (filteredItems.size > 0) {
                        for (item in filteredItems) {
                            if (DateUtils2.matchesQuery(item.contentName, searchText.toString())) {
                                filteredList.add(item)
                            }
                        }
                    }
                    val results = FilterResults()
                    results.values = filteredList
                    return results
                }
                return FilterResults()
            }

            /**
             * A non-null query always yields a list here, so the count passed to the listener is
             * the number of matches, possibly zero.
             */
            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                if (results.values != null) {
                    // After filtering, replace the list with the filtered result list
                    items = results.values as ArrayList<ContentItem>
                    listener?.onCountChanged(items.size)
                    notifyDataSetChanged()
                }
            }
        }
    }

    inner class PdfViewHolder(val binding: ItemOfflineDownloadPdfBinding) : RecyclerView.ViewHolder(binding.root) {
        @SuppressLint("SetTextI18n")
        fun bind(pdfData: ContentItem) {
            binding.tvPdfName.text = pdfData.contentName

            binding.ivAction.setOnClickListener {
                listener?.onThumbnailClicked(pdfData)
            }

            itemView.setOnClickListener {
                listener?.onPdfRowClicked(pdfData)
            }
        }
    }

    inner class VideoViewHolder(val binding: ItemOfflineDownloadVideoBinding) : RecyclerView.ViewHolder(binding.root) {
        @SuppressLint("SetTextI18n")
        fun bind(videoData: ContentItem) {
            binding.tvVideoName.text = videoData.contentName

            // A duration of 0 or 1 hides the label, though its text is still set.
            binding.tvDuration.visibility = ViewUtils.toVisibility(videoData.totalDuration > 1L)
            binding.tvDuration.text = DateUtils2.formatDuration(videoData.totalDuration)

            // A video counts as exhausted only when a limit is switched on and that same limit has
            // run out. Count flag YES with 0 views left gives true, but count flag YES with 3 left
            // and duration flag NO gives false. The first check skips the second test when neither
            // limit is on.
            var isExhausted = videoData.videoCountFlag == AppConstants.YesNo.YES.value || videoData.videoDurationFlag == AppConstants.YesNo.YES.value
            if(isExhausted){
                isExhausted = (videoData.videoCountFlag == AppConstants.YesNo.YES.value && videoData.videoCountAvailable <= 0) || (videoData.videoDurationFlag == AppConstants.YesNo.YES.value && videoData.videoDurationAvailable <= 0)
            }

            binding.viewExhausted.visibility = if (isExhausted) View.VISIBLE else View.GONE
            itemView.alpha = if (isExhausted) 0.5f else 1f

            when {
                // The views-remaining label shows unless the count limit is switched off or the
                // count is -1; for example, flag YES with 5 left shows the formatted string with 5
                // and an eye icon. The else branch hides it, because a recycled row keeps its old
                // visibility.
                videoData.videoCountAvailable != null && videoData.videoCountFlag != AppConstants.YesNo.NO.value && videoData.videoCountAvailable != -1 -> {
                    binding.tvViewsRemaining.visibility = View.VISIBLE
                    binding.tvViewsRemaining.text = ValmeraApplication.context.getString(R.string.views_remaining).format(videoData.videoCountAvailable)
                    binding.tvViewsRemaining.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_remove_red_eye_secondary, 0, 0, 0)
                }
                else -> {
                    binding.tvViewsRemaining.visibility = View.GONE
                }
            }

            when {
                // Follows the same rule as the views label, using -1L for duration, and formats
                // the remaining time as text before placing it in the string.
                videoData.videoDurationAvailable != null && videoData.videoDurationFlag != AppConstants.YesNo.NO.value && videoData.videoDurationAvailable != -1L -> {
                    binding.tvDurationAvailable.visibility = View.VISIBLE
                    binding.tvDurationAvailable.text = ValmeraApplication.context.getString(R.string.duration_available).format(DateUtils2.formatDurationText(binding.root.context, videoData.videoDurationAvailable))
                }

                else -> {
                    binding.tvDurationAvailable.visibility = View.GONE
                }
            }

            val downloadedDuration = videoData.downloadedDuration
            // Progress shows only for a partial download; for example 30 of 120 gives 25. A full
            // or empty download hides the bar, which a recycled row may still show.
            if (downloadedDuration != null && downloadedDuration in 1L until videoData.totalDuration) {
                val downloadProgress = (downloadedDuration
                    .toFloat() / videoData.totalDuration.toFloat() * 100).toInt()
                binding.downloadProgressBar.visibility = View.VISIBLE
                binding.downloadProgressBar.setProgress(downloadProgress)
            } else {
                binding.downloadProgressBar.visibility = View.GONE
            }

            // Statuses 0, -1 and 2 swap the action icon for the loading indicator. Status 4 shows
            // the red cross, 3 the trash icon, and any other value the download icon. Both views
            // are set in every branch, so a recycled row never shows both.
            when (videoData.downloadStatus) {
                0, -1, 2 -> {
                    binding.ivAction.visibility = View.GONE
                    binding.loadingIndicator.visibility = View.VISIBLE
                }

                4 -> {
                    binding.ivAction.visibility = View.VISIBLE
                    binding.loadingIndicator.visibility = View.GONE
                    binding.ivAction.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_close_cross_red, itemView.context))
                }

                else -> {
                    binding.ivAction.visibility = View.VISIBLE
                    binding.loadingIndicator.visibility = View.GONE
                    binding.ivAction.setImageDrawable(
                        ErrorLogger.getDrawable(
                            if (videoData.downloadStatus == 3)
                                R.drawable.ic_trash else R.drawable.ic_offline_dowload,
                            itemView.context
                        )
                    )
                }
            }

            binding.ivAction.setOnClickListener {
                listener?.onThumbnailClicked(videoData)
            }

            // isExhausted is captured when the row binds, so a tap follows the state at that time.
            // An exhausted video ignores taps, status 3 opens the item, and any other status asks
            // for a download.
            itemView.setOnClickListener {
                if (videoData.downloadStatus == 3 && !isExhausted) {
                    listener?.onItemOpened(videoData)
                } else if (!isExhausted) {
                    listener?.onDownloadRequested(videoData)
                }
            }

            val isLicenseExpired = licenseExpiredMap.containsKey(videoData.contentId)
            binding.viewLicenseExpired.visibility = ViewUtils.toVisibility(isLicenseExpired)
        }
    }

    interface OfflineContentListener {
        fun onItemOpened(item: ContentItem)
        fun onCountChanged(size: Int)
        fun onThumbnailClicked(item: ContentItem)
        fun onDownloadRequested(item: ContentItem)
        fun onPdfRowClicked(item: ContentItem)
    }

    /**
     * The layout resource id doubles as the view type, and onCreateViewHolder maps it back to a
     * holder. Only an exact match on the document type string gives a PDF row; any other or null
     * type gets a video row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items.get(position)
        return item?.contentType?.takeIf { it == AppConstants.ContentType.DOCUMENT.value.toString() }
            ?.let { R.layout.item_offline_download_pdf }
            ?: R.layout.item_offline_download_video
    }

    override fun getItemCount(): Int = items.size

    /**
     * The cast relies on the same content-type test as getItemViewType, so the holder created for
     * this position is of the matching class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (item.contentType == AppConstants.ContentType.DOCUMENT.value.toString()) {
            val pdfViewHolder = holder as PdfViewHolder
            pdfViewHolder.bind(item)
        } else {
            val videoViewHolder = holder as VideoViewHolder
            videoViewHolder.bind(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == R.layout.item_offline_download_pdf) {
            val binding = ItemOfflineDownloadPdfBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            PdfViewHolder(binding)
        } else {
            val binding = ItemOfflineDownloadVideoBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            VideoViewHolder(binding)
        }
    }

    /**
     * Sorts items in place. After a search, items is the filtered result, so only matching rows
     * are reordered. An unknown order leaves the list as it is but still redraws it. Lists of 0 or
     * 1 item skip sorting.
     */
    fun sortItems(sortOrder: Int) {
        when (sortOrder) {
            AppConstants.SortOrder.RECENT.value -> {
                if (items.size > 1) {
                    items.sortWith(RecentFirstComparator())
                }
            }

            AppConstants.SortOrder.NAME_ASC.value -> {
                if (items.size > 1) {
                    items.sortWith(NameAscComparator())
                }
            }

            AppConstants.SortOrder.NAME_DESC.value -> {
                if (items.size > 1) {
                    items.sortWith(NameDescComparator())
                }
            }

            AppConstants.SortOrder.LENGTH.value -> {
                if (items.size > 1) {
                    items.sortWith(LengthComparator())
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Newest first: createdAt is compared with the arguments swapped, giving descending order.
     */
    class RecentFirstComparator : java.util.Comparator<ContentItem> {
        override fun compare(t1: ContentItem, t2: ContentItem): Int {
            return compareValues(t2.createdAt, t1.createdAt)
        }
    }

    /**
     * Lowercasing both names makes the order ignore case, so "apple" sorts before "Banana".
     */
    class NameAscComparator : java.util.Comparator<ContentItem> {
        override fun compare(t1: ContentItem, t2: ContentItem): Int {
            return compareValues(t1.contentName.lowercase(), t2.contentName.lowercase())
        }
    }

    /**
     * The arguments are swapped against NameAscComparator, so names run from Z to A, still
     * ignoring case.
     */
    class NameDescComparator : java.util.Comparator<ContentItem> {
        override fun compare(t1: ContentItem, t2: ContentItem): Int {
            return compareValues(t2.contentName.lowercase(), t1.contentName.lowercase())
        }
    }

    /**
     * Longest first: totalDuration is compared with the arguments swapped.
     */
    class LengthComparator : java.util.Comparator<ContentItem> {
        override fun compare(t1: ContentItem, t2: ContentItem): Int {
            return compareValues(t2.totalDuration, t1.totalDuration)
        }
    }

    /**
     * The map is the source for progress updates; items and the filter source are rebuilt from its
     * values in map order, so any earlier sort or filter is lost. The filter source is replaced,
     * not refilled, as a search may be reading the old one on its background thread.
     */
    fun updateItems(offline: HashMap<String, ContentItem>) {
        offlineMap?.clear()
        offlineMap?.putAll(offline)

        items.clear()
        items.addAll(offline.values)
        filteredItems = ArrayList(offline.values)

        notifyDataSetChanged()
    }

    /**
     * The item is changed in place inside offlineMap, then items and the filter source are rebuilt
     * from the map's values, so any sort or search in effect is dropped. An unknown id changes no
     * item but still rebuilds and redraws the list.
     */
    fun updateProgress(id: String, progress: Int) {
        val item = offlineMap?.get(id)
        item?.setDownloadProgress(progress)

        items.clear()
        offlineMap?.values?.let {
            items.addAll(it)
            filteredItems = ArrayList(it)
        }
        notifyDataSetChanged()
    }

    /**
     * Keeps a reference to the caller's map rather than a copy, then redraws so every row rechecks
     * its overlay.
     */
    fun setLicenseExpiredMap(licenseExpiredHashMap: HashMap<String, String>) {
        licenseExpiredMap = licenseExpiredHashMap
        notifyDataSetChanged()
    }
}
