/*
 * Shows chat users in a RecyclerView with optional checkboxes and a role badge, and tracks which
 * users are picked. Two selection schemes coexist. Non-broadcast types keep selectedUsers keyed by
 * userId. The broadcast type uses selectedIds and excludedIds with allSelected, so users not yet
 * loaded can count as picked. Each bind hands the holder a callback that sends checkbox changes to
 * the scheme for the type. A row tap either flips the checkbox or, when there are no checkboxes,
 * reports the tap. Changes go out through SelectionListener.
 */
package co.valmera.app.ui.common.chatV2.selectrecipient

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.ChatUser
import utils.AppConstants
import utils.ImageLoader

class RecipientAdapter(
    private val context: Context,
    private var selectable: Boolean,
    private val type: String
) :
    RecyclerView.Adapter<RecipientAdapter.RecipientViewHolder>() {

    private var users: ArrayList<ChatUser> = arrayListOf()
    private var listener: SelectionListener? = null
    /**
     * Holds picks for non-broadcast types. restoreSelection adds to it without clearing, and each
     * bind reads it to set the checkbox.
     */
    var selectedUsers: HashMap<Int, ChatUser> = HashMap()
    /**
     * In the broadcast scheme with allSelected false, selectedIds lists the picks; with
     * allSelected true, excludedIds lists the users left out and everyone else counts as picked.
     */
    var selectedIds: HashMap<Int, ChatUser> = HashMap()
    var excludedIds: HashMap<Int, ChatUser> = HashMap()
    /**
     * When true, selectAll writes every loaded user into selectedIds or excludedIds one by one
     * instead of changing allSelected.
     */
    var bulkSelectEnabled: Boolean = false
    var allSelected: Boolean = false

    override fun getItemCount(): Int {
        return users.size
    }

    /**
     * update true appends a page; false replaces the list. The selection maps are left untouched
     * either way.
     */
    fun updateUsers(update: Boolean, data: ArrayList<ChatUser>) {
        if (!update) {
            users.clear()
        }
        users.addAll(data)
        notifyDataSetChanged()
    }

    fun restoreSelection(selectedItems: ArrayList<ChatUser>) {
        selectedItems.forEach { user ->
            selectedUsers[user.userId] = user
        }
    }

    override fun onBindViewHolder(holder: RecipientViewHolder, position: Int) {
        // Broadcast rows use the include/exclude scheme and other rows use selectedUsers. equals
        // with ignoreCase false is an exact match, like the check in dispatchCheckChange.
        val isChecked = if (type.equals("broadcast", false)) {
            isUserSelected(users[position].userId)
        } else {
            selectedUsers.containsKey(users[position].userId)
        }
        holder.bind(users[position], isChecked, type, object : UserSelectionListener {

            override fun onUserTapped(user: ChatUser) {
                listener?.onItemTapped(user)
            }

            override fun onUserChecked(user: ChatUser, isChecked: Boolean) {
                if (isChecked) selectedUsers[user.userId] = user
                else selectedUsers.remove(user.userId)
                listener?.onSelectedCountChanged(selectedUsers.size)
            }

            override fun onUserSelectionChanged(isSelected: Boolean, user: ChatUser) {
                updateSelection(isSelected, user)
                notifySelectAllState()
            }
        })

        // The admin badge takes precedence over the userType checks. Rows with no badge hide the
        // label, so a recycled view does not keep an old one.
        val permission = users[position].permissions
        // Check if user is an admin
        if (permission?.isAdmin == AppConstants.YesNo.YES.value) {
            holder.labelView?.visibility = View.VISIBLE
            holder.labelView?.text = context.getString(R.string.admin_caps)
            holder.labelView?.setBackgroundColor(context.resources.getColor(R.color.admin_background))
            holder.labelView?.setTextColor(context.resources.getColor(R.color.admin_text))
        }
        // Check if user is a parent
        else if (users[position].userType == 2) {
            holder.labelView?.visibility = View.VISIBLE
            holder.labelView?.text = context.getString(R.string.parent_caps)
            holder.labelView?.setBackgroundColor(context.resources.getColor(R.color.parent_background))
            holder.labelView?.setTextColor(context.resources.getColor(R.color.parent_text))
        }
        // Check if user is a faculty member
        else if (users[position].userType == 3) {
            holder.labelView?.visibility = View.VISIBLE
            holder.labelView?.text = context.getString(R.string.faculty_caps)
            holder.labelView?.setBackgroundColor(context.resources.getColor(R.color.faculty_background))
            holder.labelView?.setTextColor(context.resources.getColor(R.color.faculty_text))
        } else {
            holder.labelView?.visibility = View.GONE
        }
    }

    /**
     * Example with allSelected true: unchecking user 7 puts 7 into excludedIds; checking it again
     * removes 7 from excludedIds and also adds it to selectedIds.
     */
    private fun updateSelection(isChecked: Boolean, user: ChatUser) {
        if (isChecked) {
            selectedIds[user.userId] = user
            excludedIds.remove(user.userId)
        } else {
            // User unchecked: exclude when all are selected, otherwise deselect
            if (allSelected) {
                excludedIds[user.userId] = user
            } else {
                selectedIds.remove(user.userId)
            }
        }
    }

    fun reset() {
        selectedIds.clear()
        excludedIds.clear()
        allSelected = false
        bulkSelectEnabled = false
        notifyDataSetChanged()
    }

    /**
     * Without bulk mode only the flag changes. Checking clears the exclusions so every user,
     * loaded or not, counts as picked; unchecking clears both maps so nobody is.
     */
    fun selectAll(isChecked: Boolean) {
        if (bulkSelectEnabled) {
            if (isChecked) {
                users.forEach { user ->
                    selectedIds[user.userId] = user
                    excludedIds.remove(user.userId)
                }
            } else {
                users.forEach { user ->
                    selectedIds.remove(user.userId)
                    excludedIds[user.userId] = user
                }
            }
        } else {
            allSelected = isChecked
            if (allSelected) excludedIds.clear() else {
                selectedIds.clear()
                excludedIds.clear()
            }
        }
        notifyDataSetChanged()
        notifySelectAllState()
    }

    /**
     * Reports true only if every loaded user is picked under the current scheme; an empty list
     * reports true, because all over no elements is true.
     */
    fun notifySelectAllState() {
        listener?.onSelectAllChanged(users.all { user ->
            if (!allSelected && selectedIds.containsKey(user.userId)) true
            else allSelected && !excludedIds.containsKey(user.userId)
        })
    }

    /**
     * Example: with allSelected true and excludedIds holding 4, id 4 gives false and any other id
     * gives true, including ids not in users.
     */
    fun isUserSelected(userId: Int): Boolean {
        return if (allSelected) {
            !excludedIds.containsKey(userId)
        } else {
            selectedIds.containsKey(userId)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipientViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return RecipientViewHolder(
            layoutInflater.inflate(
                R.layout.layout_item_chat_recipient,
                parent,
                false
            ),
            selectable
        )
    }

    fun setListener(listener: SelectionListener) {
        this.listener = listener
    }

    class RecipientViewHolder(v: View, private var selectable: Boolean) :
        RecyclerView.ViewHolder(v) {
        private var nameView: TextView? = null
        private var subTitleView: TextView? = null
        var labelView: TextView? = null
        private var avatarView: ImageView? = null
        private var checkBox: CheckBox? = null

        init {
            nameView = v.findViewById(R.id.tv_recipient_name)
            subTitleView = v.findViewById(R.id.tv_sub_title)
            labelView = v.findViewById(R.id.tv_label)
            avatarView = v.findViewById(R.id.iv_user_image)
            checkBox = v.findViewById(R.id.cb_selectable)
        }

        fun bind(
            user: ChatUser,
            isChecked: Boolean,
            type: String,
            userSelectionListener: UserSelectionListener
        ) {
            nameView?.text = user.name
            subTitleView?.text = user.subName
            ImageLoader.loadUserImage(avatarView, user.imageUrl, user.name)
            if (selectable) checkBox?.visibility =
                View.VISIBLE else checkBox?.visibility = View.GONE
            // The listener is removed before isChecked is set, so restoring a recycled row's state
            // does not fire a selection change.
            checkBox?.setOnCheckedChangeListener(null)
            checkBox?.isChecked = isChecked
            checkBox?.setOnCheckedChangeListener { buttonView, checked ->
                dispatchCheckChange(type, userSelectionListener, user, buttonView, checked)
            }
            itemView.setOnClickListener {
                onItemClick(userSelectionListener, user, it)
            }
        }

        private fun dispatchCheckChange(
            type: String,
            userSelectionListener: UserSelectionListener,
            user: ChatUser,
            buttonView: CompoundButton?,
            checked: Boolean
        ) {
            if (type == "broadcast") userSelectionListener.onUserSelectionChanged(checked, user)
            else userSelectionListener.onUserChecked(user, checked)
        }

        private fun onItemClick(
            userSelectionListener: UserSelectionListener,
            user: ChatUser,
            it: View?
        ) {
            // In selectable rows a tap toggles the checkbox, which then goes through the same
            // check listener as a direct tap on the box.
            if (selectable) {
                checkBox?.let {
                    it.isChecked = !it.isChecked
                }
            } else userSelectionListener.onUserTapped(user)
        }
    }

    interface UserSelectionListener {
        fun onUserChecked(user: ChatUser, isChecked: Boolean)
        fun onUserTapped(user: ChatUser)

        fun onUserSelectionChanged(isSelected: Boolean, user: ChatUser)
    }

    interface SelectionListener {
        fun onSelectedCountChanged(selectedUsersCount: Int)

        fun onSelectAllChanged(isSelected: Boolean)
        fun onItemTapped(user: ChatUser)
    }
}
