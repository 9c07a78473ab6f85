/*
 * Binds a list of ChatUser rows into item_group_info_new views, showing name, avatar, an optional
 * sub-name, a colored role label, and option and reply icons whose visibility depends on chatType,
 * allowRemove and the user's permissions. User actions flow back through UserActionListener:
 * tapping the avatar reports a selection, while tapping the row may ask for the user's removal.
 * The adapter keeps the exact list passed to its constructor, so updateList clears and appends to
 * the caller's list, then rebinds every row.
 */
package co.valmera.app.ui.common.chatV2.createGroup

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.ChatUser
import java.util.ArrayList
import utils.AppConstants
import utils.ImageLoader

class ChatUserAdapter(private var context: Context, private var users: ArrayList<ChatUser>, private val listener: UserActionListener, private val chatType: Int, private val allowRemove: Boolean) : RecyclerView.Adapter<ChatUserAdapter.UserViewHolder>()
{
    override fun getItemCount(): Int
    {
        return users.size
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int)
    {
        val user = users[position]
        val permissions = user.permissions
        holder.itemView.visibility = View.VISIBLE
        holder.imageView.setOnClickListener { listener.onUserSelected(user) }
        holder.nameView.text = user.name
        ImageLoader.loadImage(holder.imageView, user.imageUrl, user.name)


        // TextUtils.isEmpty is true for both null and "", so either one hides the description;
        // each branch sets visibility explicitly because holders are reused for other users.
        if (TextUtils.isEmpty(user.subName))
            holder.descriptionView.visibility = View.GONE
        else
            {
            holder.descriptionView.visibility = View.VISIBLE
            holder.descriptionView.text = user.subName
        }

        // Because && binds tighter than ||, this reads as (chatType is neither 1 nor 8) or
        // (chatType is 8 and allowRemove); for example, chatType 1 always takes the else branch,
        // and chatType 8 does too when allowRemove is false.
        if (chatType != 1 && chatType != 8 || chatType == 8 && allowRemove)
        {
            // INVISIBLE keeps the icon's space in the row for admins; a null permissions object
            // counts as non-admin and shows the icon.
            holder.optionsIcon.visibility = (if (permissions != null && permissions.isAdmin == AppConstants.YesNo.YES.value) View.INVISIBLE else View.VISIBLE)
            // When isAdmin is -1 the options layout is hidden; otherwise it shows only for
            // isAdmin 0, and a null permissions object hides it.
            if (!(permissions != null && permissions.isAdmin == -1)) holder.optionsLayout.visibility = (if (permissions != null && permissions.isAdmin == 0) View.VISIBLE else View.GONE) else holder.optionsLayout.visibility = View.GONE
            // The reply status icon shows only when canReply is exactly 0; null permissions, -1 or
            // any other value hide it.
            if (!(permissions != null && permissions.canReply == -1)) holder.replyStatusIcon.visibility = (if (permissions != null && permissions.canReply == 0) View.VISIBLE else View.GONE) else holder.replyStatusIcon.visibility = View.GONE
        }
        else
        {
            holder.optionsIcon.visibility = View.INVISIBLE
        }

        // Label priority is admin first, then userType 2, then userType 3; every other user hides
        // the label. Calls use ?. because permissionLabel is looked up without !!, so these lines
        // do nothing if the layout lacks that view.
        if (permissions != null && permissions.isAdmin == AppConstants.YesNo.YES.value)
        {
            holder.permissionLabel?.visibility = View.VISIBLE
            holder.permissionLabel?.text = context.getString(R.string.admin_caps)
            holder.permissionLabel?.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.admin_background))
            holder.permissionLabel?.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.admin_text))
        }
        else if (user.userType == 2)
        {
            holder.permissionLabel?.visibility = View.VISIBLE
            holder.permissionLabel?.text = user.label
            holder.permissionLabel?.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.parent_background))
            holder.permissionLabel?.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.parent_text))
        }
        else if (user.userType == 3)
        {
            holder.permissionLabel?.visibility = View.VISIBLE
            holder.permissionLabel?.text = user.label
            holder.permissionLabel?.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.faculty_background))
            holder.permissionLabel?.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.faculty_text))
        }
        else
        {
            holder.permissionLabel?.visibility = View.GONE
        }
        // For chatType 8 the row click removes only when allowRemove is true and otherwise does
        // nothing. For any other chatType it removes every non-admin.
        holder.itemView.setOnClickListener {
            if (chatType == 8 && allowRemove) {
                listener.onRemoveUser(user)
            } else if (chatType != 8) {
                // With null permissions the comparison is null == YES, which is false, so
                // shouldRemove is true and the user is removed.
                val shouldRemove = !(user.permissions?.isAdmin == AppConstants.YesNo.YES.value)
                if (shouldRemove) {
                    listener.onRemoveUser(user)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder
    {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.item_group_info_new, parent, false)
        return UserViewHolder(view)
    }

    /**
     * Looks up each view once per holder; !! throws when the inflated layout lacks one of these
     * ids, except permissionLabel, which may be absent.
     */
    inner class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        val nameView: TextView
        val imageView: ImageView
        val permissionLabel: TextView?
        val optionsLayout: LinearLayout
        val descriptionView: TextView
        val replyStatusIcon: ImageView
        val optionsIcon: ImageView

        init
        {
            nameView = itemView.findViewById<TextView>(R.id.tv_participants_name)!!
            imageView = itemView.findViewById<ImageView>(R.id.iv_user_image)!!
            permissionLabel = itemView.findViewById<TextView>(R.id.tv_permmission_label)
            optionsLayout = itemView.findViewById<LinearLayout>(R.id.ll_options)!!
            descriptionView = itemView.findViewById<TextView>(R.id.tv_description)!!
            replyStatusIcon = itemView.findViewById<ImageView>(R.id.ic_reply_status)!!
            optionsIcon = itemView.findViewById<ImageView>(R.id.ivOptions)!!
        }
    }

    /**
     * Implemented by the screen that owns the list; the adapter only reports taps and changes no
     * data itself.
     */
    interface UserActionListener
    {
        fun onRemoveUser(user: ChatUser)
        fun onUserSelected(user: ChatUser)
    }

    /**
     * newQuery true replaces the whole list and false appends to it; notifyDataSetChanged then
     * rebinds all rows instead of just the added range.
     */
    fun updateList(list: ArrayList<ChatUser>, newQuery: Boolean) {
        if (newQuery) users.clear()
        users.addAll(list)
        notifyDataSetChanged()
    }
}
