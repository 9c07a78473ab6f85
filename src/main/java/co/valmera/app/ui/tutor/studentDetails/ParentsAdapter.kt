/*
 * Displays a list of parent users, each row showing the name, the mobile number without its first
 * two characters, an invite label for parents who have not signed up, and call, edit and remove
 * buttons. The adapter keeps the list it was given, and replaceItems empties and refills that same
 * list. Each holder reads showActions and listener when it binds, so a change to showActions only
 * appears after the rows are bound again. A call tap opens the dialer directly, while edit and
 * remove taps are passed to the listener.
 */
package co.valmera.app.ui.tutor.studentDetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.UserBaseModel
import utils.AppConstants.YesNo
import utils.ErrorLogger
import databinding.ParentItemBinding

class ParentsAdapter(
    private val parentsList: ArrayList<UserBaseModel>,
) : RecyclerView.Adapter<ParentsAdapter.ParentViewHolder>() {

    var showActions: Boolean = false
    var listener: ParentActionListener? = null

    override fun getItemCount(): Int = parentsList.size

    /**
     * The held list is cleared before copying, so a null argument leaves the adapter empty, and
     * every row is redrawn.
     */
    fun replaceItems(list: ArrayList<UserBaseModel>?) {
        parentsList.clear()
        list?.let {
            parentsList.addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ParentViewHolder, position: Int) {
        val parent = parentsList[position]
        holder.bind(parent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentViewHolder {
        val binding = ParentItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ParentViewHolder(binding)
    }

    inner class ParentViewHolder(val binding: ParentItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(parent: UserBaseModel) {
            binding.tvName.text = parent.name
            try {
                // Shown without its first two digits; falls back to the full number
                val mobileNumber = parent.mobile.substring(2)
                binding.tvMobile.text = mobileNumber
            } catch (e: Exception) {
                binding.tvMobile.text = parent.mobile
            }
            // The invite label is hidden only when signedUp equals YES's value; any other value
            // shows it.
            binding.tvInvite.visibility = if (parent.signedUp == YesNo.YES.value) View.GONE else View.VISIBLE
            // One visibility value controls the mobile text and all three buttons, so hiding the
            // actions also hides the number.
            val actionsVisibility = if (showActions) View.VISIBLE else View.GONE
            binding.tvMobile.visibility = actionsVisibility
            binding.btnCall.visibility = actionsVisibility
            binding.btnRemove.visibility = actionsVisibility
            binding.btnEdit.visibility = actionsVisibility

            // Click listeners are set again on every bind, so a recycled holder acts on the parent
            // it now shows.
            binding.btnCall.setOnClickListener { onCallClick(parent, it) }
            binding.btnEdit.setOnClickListener { onEditClick(parent, it) }
            binding.btnRemove.setOnClickListener { onRemoveClick(parent, it) }
        }

        private fun onCallClick(parent: UserBaseModel, view: View) {
            // The stored number is used whole with a "+" added, so the dialed number keeps the
            // leading digits that the row leaves out.
            ErrorLogger.dialNumber(itemView.context, "+${parent.mobile}")
        }

        private fun onEditClick(parent: UserBaseModel, view: View) {
            // When no listener is set, edit and remove taps do nothing.
            listener?.onEditParent(parent)
        }

        private fun onRemoveClick(parent: UserBaseModel, view: View) {
            listener?.onRemoveParent(parent)
        }
    }

    interface ParentActionListener {
        fun onRemoveParent(parent: UserBaseModel)
        fun onEditParent(parent: UserBaseModel)
    }

}
