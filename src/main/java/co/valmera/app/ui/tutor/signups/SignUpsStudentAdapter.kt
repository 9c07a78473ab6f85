/*
 * Shows student sign-ups in a RecyclerView and tracks selection as a select-all flag plus two
 * exception maps keyed by user id. A row's checkbox change goes through updateSelection, which
 * edits the maps and then calls refreshSelectAllState to report the combined state to the
 * listener. selectAllUsers either resets the flag and maps or, in bulk mode, feeds every user
 * through updateSelection. bind derives each checkbox from the same flag and maps, so changes to
 * them only show after a notify call.
 */
package co.valmera.app.ui.tutor.signups

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.data.model.signups.SignUpsStudentModel
import utils.isOne
import utils.DateUtils3
import utils.ImageLoader
import databinding.ItemStudentBinding

class SignUpsStudentAdapter @SuppressLint("UseSparseArrays") constructor(
    private val users: ArrayList<SignUpsStudentModel>?,
    private val listener: SelectionListener?,
    private var gridMode: Boolean
) : RecyclerView.Adapter<SignUpsStudentAdapter.StudentViewHolder>() {

    /**
     * Baseline selection: when true a user counts as selected unless listed in deselectedContacts;
     * when false only users in selectedContacts count.
     */
    private var selectAll: Boolean = false
    private var bulkMode: Boolean = false
    // Users picked while select-all is off, and users excluded while select-all is on
    private val selectedContacts: MutableMap<Int, ContactModel> = HashMap()
    private val deselectedContacts: MutableMap<Int, ContactModel> = HashMap()

    interface SelectionListener {
        fun onUserClick(model: SignUpsStudentModel)
        fun onDotsClick(view: View, model: SignUpsStudentModel)
        fun onSelectAllChanged(selectAll: Boolean)
    }

    fun setBulkMode(bulkMode: Boolean) {
        this.bulkMode = bulkMode
        notifyDataSetChanged()
    }

    fun refreshSelectAllState() {
        // With both maps empty every user takes the flag's value; otherwise each must be picked
        // and not excluded. Example: flag false, users 1 and 2, selectedContacts {1} gives false.
        // A null or empty list gives true.
        val newSelectAll =
            users?.all { model ->
                if (selectedContacts.isEmpty() && deselectedContacts.isEmpty()) {
                    selectAll
                } else {
                    selectedContacts.containsKey(model.id) && !deselectedContacts.containsKey(model.id)
                }
            } ?: true
        listener?.onSelectAllChanged(newSelectAll)
    }

    override fun getItemCount(): Int = users?.size ?: 0

    fun updateSelection(model: SignUpsStudentModel, isChecked: Boolean) {
        // A checked user is stored only when select-all is off, since the flag otherwise covers
        // it, and any exclusion is dropped; unchecking mirrors this. The containsKey checks keep
        // the first ContactModel stored for an id.
        if (isChecked) {
            if (!selectAll && !selectedContacts.containsKey(model.id))
                selectedContacts[model.id] = ContactModel( model.name, model.mobile)
            deselectedContacts.remove(model.id)
        } else {
            if (selectAll && !deselectedContacts.containsKey(model.id))
                deselectedContacts[model.id] = ContactModel( model.name, model.mobile)
            selectedContacts.remove(model.id)
        }
        refreshSelectAllState()
    }

    fun addUsers(users: ArrayList<SignUpsStudentModel>) {
        this.users?.addAll(users)
        // Recomputed because new users are in neither map, which can turn a true state false when
        // the maps hold entries.
        refreshSelectAllState()
        notifyDataSetChanged()
    }

    fun clearUsers() {
        this.users?.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own map, so changes the caller makes alter the adapter's selection.
     */
    fun getSelectedContacts() = selectedContacts

    fun getDeselectedContacts() = deselectedContacts

    override fun onBindViewHolder(holder: StudentViewHolder, position: Int) {
        users?.let{
            val user = it[position]
            holder.bind(user)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudentViewHolder {
        val binding = ItemStudentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return StudentViewHolder(binding)
    }

    inner class StudentViewHolder(private val binding: ItemStudentBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Listeners are set once per holder and look the user up by the current position when
         * fired, so a recycled holder acts on the row it now shows.
         */
        init {
            binding.ivUserImage?.setOnClickListener {
                // Same NO_POSITION check here as in the other two listeners.
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener?.onUserClick(users!![absoluteAdapterPosition])
            }

            // Also fires when bind sets isChecked and the value changes. With no listener, the
            // model and maps are left unchanged.
            binding.cbSelect.setOnCheckedChangeListener { _, isChecked ->
                if (listener == null || absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnCheckedChangeListener
                users!![absoluteAdapterPosition].isSelected = isChecked
                val user = users[absoluteAdapterPosition]
                updateSelection(user, isChecked)
            }

            binding.ivDots.setOnClickListener {
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val list = users ?: return@setOnClickListener
                listener?.onDotsClick(binding.ivDots, list[absoluteAdapterPosition])
            }
        }

        fun bind(user: SignUpsStudentModel) {
            ImageLoader.loadImage(binding.ivUserImage, user.imageUrl, user.name)
            binding.tvName.text = user.name
            if (user.isNew.isOne())
                binding.tvNew.visibility = View.VISIBLE
            else
                binding.tvNew.visibility = View.GONE

            if (user.createdDate == null) {
                binding.tvDate.visibility = View.GONE
            } else {
                binding.tvDate.visibility = View.VISIBLE
                binding.tvDate.text = DateUtils3.formatDate(user.createdDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils3.OUTPUT_FORMAT)
            }

            try {
                binding.tvMobile.text = user.mobile
            } catch (e: Exception) {
                binding.tvMobile.text = user.mobile
                e.printStackTrace()
            }

            // Grid mode shows the checkbox and hides the dots menu; list mode does the reverse.
            if (gridMode) {
                binding.layoutCheckbox.visibility = View.VISIBLE
                binding.ivDots.visibility = View.GONE
            } else {
                binding.layoutCheckbox.visibility = View.GONE
                binding.ivDots.visibility = View.VISIBLE
            }
            // Example: flag true with deselectedContacts {5} checks every row but user 5; flag
            // false with selectedContacts {3} checks only user 3.
            binding.cbSelect.isChecked =
                (selectAll && !deselectedContacts.containsKey(user.id)) || selectedContacts.containsKey(user.id)
            if(user.descriptionText != null) {
                binding.tvDescription.visibility = View.VISIBLE
                binding.tvDescription.text = user.descriptionText
            }
            else{
                binding.tvDescription.visibility = View.GONE
            }
        }
    }

    fun setGridMode(gridMode: Boolean) {
        this.gridMode = gridMode
        notifyDataSetChanged()
    }

    fun selectAllUsers(selectAll: Boolean) {
        // Outside bulk mode the flag becomes the new baseline and all exceptions are cleared;
        // refreshSelectAllState is not called on this path.
        if (!bulkMode) {
            this.selectAll = selectAll
            selectedContacts.clear()
            deselectedContacts.clear()
        }
        // In bulk mode the flag stays as it is and each user goes through updateSelection, so the
        // listener gets onSelectAllChanged once per user.
        if (bulkMode) users!!.forEach {
            updateSelection(it, selectAll)
        }
        notifyDataSetChanged()
    }
}
