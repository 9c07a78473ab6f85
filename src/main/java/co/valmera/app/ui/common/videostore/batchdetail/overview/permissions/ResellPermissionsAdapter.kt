/*
 * Binds resell permissions to rows that show a name, a description and a switch, and keeps switch
 * changes on the model objects. The activity fills the adapter through setPermissions and reads it
 * back through getPermissions. When type is 1, a toggle writes 1 or 0 into the row's status. For
 * any other type, the switch goes back to the stored status and CourseResellListener is told.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview.permissions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel

class ResellPermissionsAdapter(val context: Context, private val permissionList: ArrayList<ResellPermissionModel>,
                               val courseResellListener: CourseResellListener, val type: Int = 0,
                               val inflater: LayoutInflater = LayoutInflater.from(context)) : RecyclerView.Adapter<ResellPermissionsAdapter.PermissionViewHolder>() {

    interface CourseResellListener {
        fun onPermissionChanged(permissionModel: ResellPermissionModel)
    }

    override fun getItemCount(): Int = permissionList.size

    /**
     * Copies the given items into the adapter's own list and redraws every row.
     */
    fun setPermissions(permission: ArrayList<ResellPermissionModel>) {
        permissionList.clear()
        permissionList.addAll(permission)
        notifyDataSetChanged()
    }

    fun getPermissions() = permissionList

    override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
        val permission = permissionList[position]
        holder.nameView.text = permission.label
        holder.descriptionView.text = permission.description

        // Removing the old listener first stops the isChecked change below from firing a listener
        // left by the row this recycled holder showed before.
        holder.switchView.setOnCheckedChangeListener(null)
        bindSwitchState(holder, permission.status)

        holder.switchView.setOnCheckedChangeListener { _, isChecked ->
            // Only type 1 may toggle; otherwise restore the state and notify the listener
            if (type == 1) {
                if (isChecked) {
                    permission.status = 1
                } else {
                    permission.status = 0
                }
                // Redraws from the stored status, so the switch and the model agree after the tap.
                bindSwitchState(holder, permission.status)
            } else {
                bindSwitchState(holder, permission.status)
                courseResellListener.onPermissionChanged(permission)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PermissionViewHolder(inflater.inflate(R.layout.item_course_resell_permission, parent, false))

    // Status 1 shows a checked switch, 0 an unchecked one, anything else hides it
    private fun bindSwitchState(holder: PermissionViewHolder, status: Int) {
        // For example, status 2 sets INVISIBLE, which unlike GONE keeps the switch's space in the
        // row.
        when (status) {
            1 -> {
                holder.switchView.visibility = View.VISIBLE
                holder.switchView.isChecked = true
            }
            0 -> {
                holder.switchView.visibility = View.VISIBLE
                holder.switchView.isChecked = false
            }
            else -> holder.switchView.visibility = View.INVISIBLE
        }
    }

    /**
     * Looks up the three views once per holder; the !! makes a missing id fail when the holder is
     * created.
     */
    class PermissionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById<TextView>(R.id.tv_permission_name)!!
        val descriptionView: TextView = itemView.findViewById<TextView>(R.id.tv_permission_description)!!
        val switchView: Switch = itemView.findViewById<Switch>(R.id.permission_switch)!!
    }
}
