/*
 * Shows a list of sessions as rows with a title and a time text. The adapter reads the list it was
 * given by position on every bind, so a caller that changes that list must notify the adapter
 * before the rows match.
 */
package co.valmera.app.ui.common.liveClasses

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.liveClasses.OverlappingSession
import databinding.ItemOverlappingSessionBinding

/** The live classes that overlap the chosen slot, in SessionTimingDialogFragment. */
class OverlappingSessionsAdapter(private val sessions: ArrayList<OverlappingSession>) :
    RecyclerView.Adapter<OverlappingSessionsAdapter.Holder>() {

    class Holder(val binding: ItemOverlappingSessionBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches each holder's view
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemOverlappingSessionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.binding.tvSessionTitle.text = sessions[position].title
        holder.binding.tvSessionTime.text = sessions[position].timeText
    }

    /**
     * The count comes from the same list, so an empty list shows no rows.
     */
    override fun getItemCount() = sessions.size
}
