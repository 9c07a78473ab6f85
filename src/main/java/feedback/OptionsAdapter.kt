/*
 * Shows one feedback question's options as chip-styled rows whose look follows each Option's
 * isSelected flag. It also keeps a set of the selected options beside those flags. A tap updates
 * both, redraws every row and calls back with a copy of the set. setOptions swaps in a new
 * question's options and resets both.
 */
package feedback

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.feedback.Option
import databinding.ItemFeedbackOptionBinding

/**
 * The answers of one feedback question as chips. With [multiselect] a tap toggles the option,
 * otherwise it replaces the selection; every tap reports the selected set and the tapped position.
 */
class OptionsAdapter(
    private var options: ArrayList<Option>,
    private val multiselect: Boolean,
    private val onSelectionChanged: (HashSet<Option>, Int) -> Unit
) : RecyclerView.Adapter<OptionsAdapter.OptionViewHolder>() {

    /**
     * Kept in step with the isSelected flags by the click handler and by setOptions.
     */
    private val selected = HashSet<Option>()

    class OptionViewHolder(val binding: ItemFeedbackOptionBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OptionViewHolder(ItemFeedbackOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = options.size

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val option = options[position]
        val context = holder.binding.root.context
        holder.binding.tvOption.text = option.name
        // A selected option gets white text on the filled shape. An unselected one gets
        // primary-coloured text on the outline shape.
        holder.binding.tvOption.setTextColor(ContextCompat.getColor(context, if (option.isSelected) R.color.white else R.color.colorPrimary))
        holder.binding.tvOption.setBackgroundResource(
            if (option.isSelected) R.drawable.shape_rectangle_filled_dark_blue_solid_r4
            else R.drawable.shape_rectangle_filled_dark_blue_outline_r4
        )
        holder.binding.tvOption.setOnClickListener {
            // The position is read when the tap happens, not captured at bind time, so a row that
            // moved since binding acts on the option it now shows. NO_POSITION means the row has
            // no place in the adapter, and the tap is ignored.
            val index = holder.bindingAdapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            val tapped = options[index]
            if (multiselect) {
                tapped.isSelected = !tapped.isSelected
                if (tapped.isSelected) selected.add(tapped) else selected.remove(tapped)
            } else {
                // For single choice, every flag and the set are cleared first. Tapping the option
                // that is already selected therefore leaves it selected instead of turning it off.
                options.forEach { it.isSelected = false }
                selected.clear()
                tapped.isSelected = true
                selected.add(tapped)
            }
            notifyDataSetChanged()
            // A copy is passed, so the set the listener holds does not change on later taps.
            onSelectionChanged(HashSet(selected), index)
        }
    }

    /** A new question: its options, nothing selected. */
    fun setOptions(options: ArrayList<Option>) {
        this.options = options
        options.forEach { it.isSelected = false }
        selected.clear()
        notifyDataSetChanged()
    }
}
