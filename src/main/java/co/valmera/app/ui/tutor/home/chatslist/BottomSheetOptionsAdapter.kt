/*
 * Lists bottom-sheet options as rows, each with a title and an icon loaded through Glide. A tapped
 * row reports its option's deeplink, which may be null, to the supplied listener. The options list
 * is read by position and never changed here.
 */
package co.valmera.app.ui.tutor.home.chatslist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.chatV2.BottomSheetOption
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.bumptech.glide.Glide
import databinding.ItemBottomSheetOptionBinding

class BottomSheetOptionsAdapter(private val options: ArrayList<BottomSheetOption>,
                                private val interaction: OptionClickListener) : RecyclerView.Adapter<BottomSheetOptionsAdapter.OptionViewHolder>() {

    interface OptionClickListener {
        fun onOptionSelected(deeplink: DeeplinkModel?)
    }

    override fun getItemCount(): Int {
        return options.size
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.bind(options[position])

        // The click listener is replaced on every bind. It looks up options[position] when tapped,
        // using the position this holder was last bound for.
        holder.itemView.setOnClickListener { interaction?.onOptionSelected(options[position].deeplink) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val binding = ItemBottomSheetOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return OptionViewHolder(binding)
    }

    /**
     * Looks up the title and icon views from the binding once per holder, so bind only has to set
     * their content.
     */
    class OptionViewHolder(val view: ItemBottomSheetOptionBinding) : RecyclerView.ViewHolder(view.root) {
        private var title : TextView = view.tvOptionTitle
        private var icon : ImageView = view.ivOptionIcon

        fun bind(bottomSheetOption: BottomSheetOption) {
            title.text = bottomSheetOption.text

            // Glide loads the icon asynchronously into the ImageView, with the request tied to the
            // item view's context.
            Glide.with(itemView.context).load(bottomSheetOption.icon).into(icon)
        }
    }
}
