/*
 * Shows one leaderboard page. The host builds the fragment with one of the newXxx methods, which
 * store the page's filter in the arguments. onCreateView then loads through the fragment's own
 * LeaderboardViewModel and observes the result. Each answer, whether loaded or failed, replaces
 * the shared ranks list that the adapter reads and toggles the empty message. If this page is
 * resumed, it also tells a LeaderboardCallback host whether there is anything to share, and
 * buildWhatsAppContent turns the same list and the drawn page into a share payload.
 */
package co.valmera.app.ui.common.leaderboard

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.leaderboard.Leaderboard
import co.valmera.app.data.model.leaderboard.WhatsAppSharingContent
import co.valmera.app.ui.base.BaseFragment
import common.Status
import databinding.FragmentLeaderboardBinding
import databinding.ItemLeaderboardBinding
import java.util.Locale

/**
 * One page of LeaderBoardActivity: the ranks of a test in a batch or in the institute, or of a course
 * test, best rank first (students without a rank last). The host hears whether there is something
 * to share.
 */
class LeaderboardFilterFragment : BaseFragment() {

    /** The host's share button follows the page: shown while it has ranks. */
    interface LeaderboardCallback {
        /**
         * visible is true while the page holds at least one rank; the fragment's own calls always
         * pass checkPage false.
         */
        fun onStateChanged(visible: Boolean, checkPage: Boolean)
    }

    private lateinit var binding: FragmentLeaderboardBinding
    private lateinit var viewModel: LeaderboardViewModel
    /**
     * RanksAdapter holds this same list instance, so showRanks refills it in place and only needs
     * notifyDataSetChanged.
     */
    private val ranks = ArrayList<Leaderboard>()
    private val adapter = RanksAdapter(ranks)

    /**
     * Each factory sets this instance's arguments and returns it. -1 marks an id or limit that
     * does not apply, and LeaderboardViewModel turns it into null for the batch test id and the
     * limit.
     */
    fun newTestInstanceForBatch(type: String, testId: Int, batchTestId: Int) = withArgs(type, testId, batchTestId, -1, -1, -1)

    fun newTestInstance(type: String, testId: Int) = withArgs(type, testId, -1, -1, -1, -1)

    /**
     * Only a type of "COURSE" sends load to the course call; with any other type these arguments
     * go to the test call with test id -1.
     */
    fun newCourseInstance(limit: Int, contentId: Int, courseId: Int, type: String) = withArgs(type, -1, -1, courseId, contentId, limit)

    fun newBatchTestInstance(limit: Int, type: String, testId: Int, batchTestId: Int) = withArgs(type, testId, batchTestId, -1, -1, limit)

    private fun withArgs(type: String, testId: Int, batchTestId: Int, courseId: Int, contentId: Int, limit: Int) = apply {
        arguments = Bundle().apply {
            putString(PARAM_TYPE, type)
            putInt(PARAM_TEST_ID, testId)
            putInt(PARAM_BATCH_TEST_ID, batchTestId)
            putInt(PARAM_COURSE_ID, courseId)
            putInt(PARAM_CONTENT_ID, contentId)
            putInt(PARAM_LIMIT, limit)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentLeaderboardBinding.inflate(inflater, container, false)
        binding.rvLeaderboard.layoutManager = LinearLayoutManager(requireContext())
        binding.rvLeaderboard.adapter = adapter
        // Scoped to this fragment, so each page of the host keeps its own view model and request.
        viewModel = ViewModelProvider(this, vmFactory).get(LeaderboardViewModel::class.java)
        // Observed with the view's lifecycle, so showRanks only runs while binding belongs to the
        // current view.
        viewModel.leaderboard.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> showLoading()
                Status.ERROR -> {
                    hideLoading()
                    // A failed load shows as an empty page, which also reports nothing to share.
                    showRanks(emptyList())
                }
                Status.SUCCESS -> {
                    hideLoading()
                    showRanks(it.data?.stats?.leaderboardList.orEmpty())
                }
            }
        }
        load()
        return binding.root
    }

    private fun load() {
        val args = arguments ?: return
        // Without a type, the page loads a test leaderboard of type BATCH.
        val type = args.getString(PARAM_TYPE) ?: "BATCH"
        if (type == "COURSE") {
            viewModel.fetchCourseLeaderboard(args.getInt(PARAM_COURSE_ID), args.getInt(PARAM_CONTENT_ID), args.getInt(PARAM_LIMIT))
        } else {
            viewModel.fetchTestLeaderboard(args.getInt(PARAM_TEST_ID), type, args.getInt(PARAM_BATCH_TEST_ID), args.getInt(PARAM_LIMIT))
        }
    }

    private fun showRanks(list: List<Leaderboard>) {
        ranks.clear()
        // Rows with rank 0 or below sort as Int.MAX_VALUE, so ranks 3, 0, 1 become 1, 3, 0.
        // sortedBy is stable, so unranked rows keep their server order.
        ranks.addAll(list.sortedBy { if (it.rank > 0) it.rank else Int.MAX_VALUE })
        adapter.notifyDataSetChanged()
        binding.tvEmpty.visibility = if (ranks.isEmpty()) View.VISIBLE else View.GONE
        // Only the page on screen (the one resumed) sets the host's share button.
        if (isResumed) updateShareState(false)
    }

    override fun onResume() {
        super.onResume()
        // A page coming on screen re-reports its own share state, replacing what the previously
        // shown page reported.
        updateShareState(false)
    }

    /** Tells the host whether to show its share button; with [checkPage] only while the first page is on screen. */
    fun updateShareState(checkPage: Boolean) {
        (activity as? LeaderboardCallback)?.onStateChanged(ranks.isNotEmpty(), checkPage)
    }

    /** The ranks as a picture of the page and as text, best first. */
    fun buildWhatsAppContent(): WhatsAppSharingContent {
        // Needs onCreateView to have run, since pageBitmap reads the lateinit binding. The text is
        // the leaderboard title followed by the first SHARED_RANKS rows in sorted order.
        val text = StringBuilder(getString(R.string.leaderboard))
        ranks.take(SHARED_RANKS).forEach { text.append('\n').append(rowText(it)) }
        return WhatsAppSharingContent(pageBitmap(), text.toString())
    }

    private fun pageBitmap(): Bitmap? {
        val view = binding.root
        // A view that is not yet laid out has zero size, and Bitmap.createBitmap rejects that, so
        // no picture is shared then.
        if (view.width <= 0 || view.height <= 0) return null
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    private class RanksAdapter(private val ranks: List<Leaderboard>) : RecyclerView.Adapter<RankHolder>() {
        override fun getItemCount() = ranks.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RankHolder(ItemLeaderboardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: RankHolder, position: Int) {
            val row = ranks[position]
            holder.binding.tvRank.text = if (row.rank > 0) row.rank.toString() else "-"
            holder.binding.tvName.text = row.name
            holder.binding.tvMarks.text = marks(row)
        }
    }

    private class RankHolder(val binding: ItemLeaderboardBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private const val PARAM_TYPE = "PARAM_TYPE"
        private const val PARAM_TEST_ID = "PARAM_TEST_ID"
        private const val PARAM_BATCH_TEST_ID = "PARAM_BATCH_TEST_ID"
        private const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        private const val PARAM_CONTENT_ID = "PARAM_CONTENT_ID"
        private const val PARAM_LIMIT = "PARAM_LIMIT"
        private const val SHARED_RANKS = 3

        /**
         * Two decimals in the device locale: 45.5 of 60 reads "45.50 / 60.00". A missing maximum
         * prints as 0.00, and missing scored marks as a single dash.
         */
        private fun marks(row: Leaderboard): String =
            if (row.scoredMarks == null) "-"
            else String.format(Locale.getDefault(), "%.2f / %.2f", row.scoredMarks, row.maxMarks ?: 0.0)

        /**
         * For rank 2 this gives "2. name 45.50 / 60.00"; a null name leaves two spaces in a row.
         */
        private fun rowText(row: Leaderboard) = "${if (row.rank > 0) row.rank else "-"}. ${row.name ?: ""} ${marks(row)}"
    }
}
