/*
 * Binds each refused contact of the given list to one row, in list order.
 */
package contacterror

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.student.ContactErrorModel
import databinding.ItemContactErrorBinding

/** The refused contacts: name, number (or email) and the server's reason. */
class ContactErrorAdapter(private val errors: ArrayList<ContactErrorModel>) : RecyclerView.Adapter<ContactErrorAdapter.Holder>() {

    override fun getItemCount() = errors.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemContactErrorBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val error = errors[position]
        holder.binding.tvName.text = error.name
        // A contact without a mobile shows its email instead; with neither, the field is blank.
        holder.binding.tvMobile.text = error.mobile ?: error.email
        holder.binding.tvError.text = error.error
    }

    /**
     * Keeps the inflated binding so onBindViewHolder can reach the row's views.
     */
    class Holder(val binding: ItemContactErrorBinding) : RecyclerView.ViewHolder(binding.root)
}
