/*
 * Binds the given sections list into rows and, when editable, removes a section from that same
 * list when its remove icon is tapped, so the list the caller passed shrinks as well. The listener
 * is told after each removal.
 */
package sections

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.tests.TestSections
import databinding.ItemTestSectionBinding
import java.util.Locale

/**
 * A test's sections: name and marks ("scored / max" where [showScore], else the max marks). Where
 * [isEditable] a section can be removed; the listener hears each change.
 */
class SectionsAdapter(
    private val context: Context,
    private val sections: ArrayList<TestSections>,
    private val isEditable: Boolean,
    private val showScore: Boolean,
    private val listener: SectionsAdapterListener?
) : RecyclerView.Adapter<SectionsAdapter.SectionHolder>() {

    interface SectionsAdapterListener {
        fun onSectionsAction()
    }

    override fun getItemCount() = sections.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SectionHolder(ItemTestSectionBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: SectionHolder, position: Int) {
        val section = sections[position]
        holder.binding.tvSectionName.text = section.sectionName
        holder.binding.tvSectionMarks.text = if (showScore)
            String.format(Locale.getDefault(), "%s / %s", marks(section.scoredMarks), marks(section.maxMarks))
        else marks(section.maxMarks)
        holder.binding.ivRemove.visibility = if (isEditable) View.VISIBLE else View.GONE
        holder.binding.ivRemove.setOnClickListener {
            // The position is read at tap time because earlier removals shift it; a holder that is
            // being removed reports NO_POSITION, and the tap is ignored.
            val at = holder.bindingAdapterPosition
            if (at == RecyclerView.NO_POSITION) return@setOnClickListener
            sections.removeAt(at)
            notifyItemRemoved(at)
            listener?.onSectionsAction()
        }
    }

    /**
     * Null marks show as "-", and others with two decimals: 7.5 becomes "7.50", with the decimal
     * separator of the device locale.
     */
    private fun marks(value: Double?) = value?.let { String.format(Locale.getDefault(), "%.2f", it) } ?: "-"

    class SectionHolder(val binding: ItemTestSectionBinding) : RecyclerView.ViewHolder(binding.root)
}
