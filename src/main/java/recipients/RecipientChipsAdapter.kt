/*
 * Binds a list of recipient names into a RecyclerView, one TextView chip per name. The names come
 * in through the constructor, and setItems swaps them wholesale.
 */
package recipients

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R

/** The recipients of a sent or scheduled notification, one name per chip. */
class RecipientChipsAdapter(
    private val context: Context,
    private var items: ArrayList<String>,
    private val removable: Boolean,
    private val listener: RecipientsItemListener
) : RecyclerView.Adapter<RecipientChipsAdapter.RecipientViewHolder>() {

    /** What the screen showing the recipients implements. */
    interface RecipientsItemListener

    /**
     * Replaces the list reference and redraws every chip; the caller's list is kept, not copied.
     */
    fun setItems(items: ArrayList<String>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipientViewHolder =
        RecipientViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification_recipient_chip, parent, false) as TextView)

    override fun onBindViewHolder(holder: RecipientViewHolder, position: Int) {
        holder.name.text = items[position]
    }

    /**
     * The chip itself is the holder's item view.
     */
    class RecipientViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)
}
