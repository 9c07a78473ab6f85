/*
 * Shows one page of a course, either a single item's name and description or a list of a folder's
 * entries. Which one depends on the factory arguments: a serialized item wins, and otherwise the
 * folder, course and optional subfolder ids drive a fetch through DataManager on the io scheduler,
 * delivered on the ui scheduler. The host, cast from the context in onAttach, says whether the
 * course is bought and receives the clicks. With no host, the lock and buy views act as if the
 * course is not bought, and clicks do nothing. onAttach must inject the fields before
 * onViewCreated uses them, and onDestroyView drops the pending fetch together with the binding.
 */
package content

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import data.DataManager
import databinding.FragmentContentBinding
import databinding.ItemCourseContentBinding
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.AppConstants
import javax.inject.Inject

/**
 * One page of a course's content in ContentActivity: a folder's items (newInstance; a folder opens
 * the next page, an item its own page) or one item (newInstanceForContent). While the course is not
 * bought the page offers to buy it; the screen (a [ContentHost]) runs the purchase.
 */
class ContentFragment : Fragment() {

    /**
     * Filled by the app component in onAttach and read only from onViewCreated, which runs later.
     */
    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    /**
     * Holds the content fetch. It is cleared, not disposed, in onDestroyView so that a recreated
     * view can add a new fetch to it.
     */
    private val disposables = CompositeDisposable()
    /**
     * Null when the context does not implement ContentHost. Every use goes through ?., so clicks
     * then do nothing.
     */
    private var host: ContentHost? = null
    private var binding: FragmentContentBinding? = null

    companion object {
        private const val ARG_FOLDER_ID = "ARG_FOLDER_ID"
        private const val ARG_COURSE_ID = "ARG_COURSE_ID"
        private const val ARG_SUB_FOLDER_ID = "ARG_SUB_FOLDER_ID"
        private const val ARG_CONTENT = "ARG_CONTENT"

        /**
         * Pass -1 as subFolderId for no subfolder; onViewCreated turns -1 into null for the fetch.
         */
        fun newInstance(folderId: Int, courseId: Int, subFolderId: Int) = ContentFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_FOLDER_ID, folderId)
                putInt(ARG_COURSE_ID, courseId)
                putInt(ARG_SUB_FOLDER_ID, subFolderId)
            }
        }

        /**
         * Sets no folder ids. The ARG_CONTENT entry alone makes onViewCreated show the item and
         * return before any fetch.
         */
        fun newInstanceForContent(courseId: Int, model: ContentBaseModel) = ContentFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_COURSE_ID, courseId)
                putSerializable(ARG_CONTENT, model)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // as? leaves host null instead of throwing when the screen does not implement ContentHost.
        host = context as? ContentHost
        (context.applicationContext as ValmeraApplication).getAppComponent().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = FragmentContentBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding ?: return
        // Gives -1 when the argument is missing, and that value goes to the fetch and the adapter
        // unchanged.
        val courseId = requireArguments().getInt(ARG_COURSE_ID, -1)
        // Set before the branch so both kinds of page get the same buy action.
        b.btnBuy.setOnClickListener { host?.onPaymentRequested("course_content", true) }
        @Suppress("DEPRECATION")
        val item = requireArguments().getSerializable(ARG_CONTENT) as ContentBaseModel?
        if (item != null) {
            b.rvContent.visibility = View.GONE
            b.tvTitle.visibility = View.VISIBLE
            b.tvTitle.text = item.name
            b.tvDescription.text = item.description
            // A single item shows buy only when the item itself is locked.
            showBuy(item.locked == AppConstants.YesNo.YES.value)
            return
        }
        b.rvContent.layoutManager = LinearLayoutManager(requireContext())
        // Example: subFolderId 7 is fetched as 7, while the -1 default is fetched as null.
        val subFolderId = requireArguments().getInt(ARG_SUB_FOLDER_ID, -1)
        disposables.add(
            dataManager.getCourseContent(courseId, requireArguments().getInt(ARG_FOLDER_ID, -1),
                if (subFolderId == -1) null else subFolderId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    // A missing batch or list becomes an empty list, which shows the no-content
                    // text and hides buy.
                    val items = it.batchContentModel?.contentList ?: arrayListOf()
                    // Null clears any earlier text once there are entries.
                    b.tvDescription.text = if (items.isEmpty()) getString(co.valmera.app.R.string.no_content_yet) else null
                    b.rvContent.adapter = ItemsAdapter(items, courseId)
                    // One locked entry is enough: entries marked NO, NO, YES show the button.
                    showBuy(items.any { c -> c.locked == AppConstants.YesNo.YES.value })
                }, {
                    // On failure only the text changes; the list and the button stay as they were.
                    b.tvDescription.text = getString(co.valmera.app.R.string.error_loading_try_again)
                })
        )
    }

    /** The buy button, for a course not bought whose page holds something locked. */
    private fun showBuy(locked: Boolean) {
        // isPurchased() != true counts a missing host as not bought, so locked with no host gives
        // VISIBLE.
        binding?.btnBuy?.visibility = if (locked && host?.isPurchased() != true) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        // Clearing first stops a late result from writing into the binding released on the next
        // line.
        disposables.clear()
        binding = null
        super.onDestroyView()
    }

    private inner class ItemsAdapter(val items: List<ContentBaseModel>, val courseId: Int) :
        RecyclerView.Adapter<ItemsAdapter.Holder>() {

        inner class Holder(val binding: ItemCourseContentBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemCourseContentBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.binding.tvName.text = item.name
            // A folder carries the count of what it holds.
            val isFolder = item.contentFolderResourceModel != null
            holder.binding.ivLock.visibility =
                if (item.locked == AppConstants.YesNo.YES.value && host?.isPurchased() != true) View.VISIBLE else View.GONE
            holder.binding.root.setOnClickListener {
                // A null price from the host is sent as 0.
                val amount = host?.getAmount() ?: 0L
                // Folder rows pass only the id to open the next page, while other rows pass the
                // whole item. A null name is sent as an empty title.
                if (isFolder) host?.onFolderSelected(item.id, amount, courseId, item.name ?: "")
                else host?.onContentSelected(courseId, item, amount, item.name ?: "")
            }
        }
    }
}
