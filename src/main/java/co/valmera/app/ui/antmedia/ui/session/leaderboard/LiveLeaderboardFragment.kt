/*
 * Shows the session view model's leaderboard as a list. onCreateView binds a RecyclerView to this
 * fragment's rows list and observes the view model's leaderboard. Each change calls refresh, which
 * copies the latest value into rows, redraws the list, toggles the empty label and clears the
 * activity's loading flag. The adapter shares the same rows list, so rows are changed in place,
 * not replaced.
 */
package co.valmera.app.ui.antmedia.ui.session.leaderboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.antmedia.LeaderboardData
import co.valmera.app.ui.antmedia.ui.session.activities.LiveSessionActivity
import databinding.FragmentLeaderboardBinding
import databinding.ItemLeaderboardBinding

/** The live session's poll leaderboard: the rows the room published (in its order), rank, name and score. */
class LiveLeaderboardFragment : Fragment() {

    private var binding: FragmentLeaderboardBinding? = null
    private val rows = ArrayList<LeaderboardData>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentLeaderboardBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.rvLeaderboard.layoutManager = LinearLayoutManager(requireContext())
        binding.rvLeaderboard.adapter = RowsAdapter(rows)
        (activity as LiveSessionActivity).mLiveSessionViewModel.leaderboard.observe(viewLifecycleOwner) { refresh() }
        return binding.root
    }

    /** Shows the view model's last leaderboard. */
    fun refresh() {
        // When the fragment is not attached to a LiveSessionActivity, refresh returns without
        // touching rows or the loading flag.
        val live = activity as? LiveSessionActivity ?: return
        rows.clear()
        // A null leaderboard counts as empty, so the list clears and the empty label shows.
        rows.addAll(live.mLiveSessionViewModel.leaderboard.value.orEmpty())
        binding?.rvLeaderboard?.adapter?.notifyDataSetChanged()
        binding?.tvEmpty?.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        live.setLeaderboardLoading(false)
    }

    override fun onDestroyView() {
        // The binding is null until the next onCreateView, so refresh still updates rows and the
        // new view shows them.
        binding = null
        super.onDestroyView()
    }

    private class RowsAdapter(private val rows: List<LeaderboardData>) : RecyclerView.Adapter<RowHolder>() {
        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RowHolder(ItemLeaderboardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            // Rank comes from the position, not the data: the third row shows 3.
            holder.binding.tvRank.text = (position + 1).toString()
            holder.binding.tvName.text = rows[position].name
            // A row with no score shows "-", while a score of 0 shows "0".
            holder.binding.tvMarks.text = rows[position].score?.toString() ?: "-"
        }
    }

    private class RowHolder(val binding: ItemLeaderboardBinding) : RecyclerView.ViewHolder(binding.root)
}
