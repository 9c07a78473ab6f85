/*
 * Shows recommendation recipients by name in a RecyclerView, each row with a remove icon that can
 * be hidden. The receipients list is public and mutable. The owning screen reads it,
 * replaceRecipients refills it in place, and remove clicks delete from it directly, so every
 * holder of the list sees the change.
 */
package co.valmera.app.ui.common.videostore.recommendCourse

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import databinding.ItemRecipientBinding

class RecommendUsersAdapter(
    private val context: Context,
    var receipients: ArrayList<RecommendUser>,
    private val showRemove: Boolean,
    private val deleteItemListner: DeleteItemListener,
    private val inflater: LayoutInflater = LayoutInflater.from(context)
) : RecyclerView.Adapter<RecommendUsersAdapter.RecipientViewHolder>() {
    private lateinit var binding: ItemRecipientBinding

    /**
     * Copies the entries into the existing list instead of swapping the reference, then redraws
     * every row.
     */
    fun replaceRecipients(receipients: ArrayList<RecommendUser>) {
        this.receipients.clear()
        this.receipients.addAll(receipients)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipientViewHolder {
        binding = ItemRecipientBinding.inflate(inflater, parent, false)
        return RecipientViewHolder(binding)
    }

    inner class RecipientViewHolder(val binding: ItemRecipientBinding) : RecyclerView.ViewHolder(binding.root) {
        val nameView: TextView = itemView.findViewById<TextView>(R.id.tv_name)!!
        val removeView: ImageView = itemView.findViewById<ImageView>(R.id.iv_remove)!!
    }

    override fun onBindViewHolder(holder: RecipientViewHolder, position: Int) {
        holder.nameView.text = receipients[position].name
        // showRemove is fixed at construction; the activity passes true.
        if (showRemove) {
            holder.removeView.visibility = View.VISIBLE
        } else {
            holder.removeView.visibility = View.GONE
        }
        // Removal edits the shared list directly, so the next submit or picker launch gets the
        // shorter list.
        holder.removeView.setOnClickListener {
            // Does nothing when the list is already empty.
            if (receipients.size < 1) return@setOnClickListener
                receipients.remove(receipients[position])
                notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = receipients.size

    interface DeleteItemListener {
    }
}
