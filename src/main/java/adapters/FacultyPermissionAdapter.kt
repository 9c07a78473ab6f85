/*
 * Shows a fixed list of permission texts, each marked with a tick or a cross according to
 * isAllowed. The list passed in is the one displayed, and the adapter has no method that changes
 * it. The context supplies both the inflater and the spoken labels.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionTextModel
import databinding.ItemFacultyPermissionBinding

/** What a course faculty may and may not do: one row per text, marked allowed (tick) or not (cross). */
class FacultyPermissionAdapter(
    private val context: Context,
    private val permissions: ArrayList<FacultyPermissionTextModel>
) : RecyclerView.Adapter<FacultyPermissionAdapter.PermissionViewHolder>() {

    class PermissionViewHolder(val binding: ItemFacultyPermissionBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PermissionViewHolder(ItemFacultyPermissionBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
        val permission = permissions[position]
        holder.binding.tvPermission.text = permission.permissionText
        holder.binding.ivAllowed.setImageResource(if (permission.isAllowed) R.drawable.ic_done_dialog else R.drawable.ic_close_cross)
        /**
         * The content description puts the icon's meaning into words, allowed or not allowed, so
         * screen readers give the same answer the tick or cross shows.
         */
        holder.binding.ivAllowed.contentDescription =
            context.getString(if (permission.isAllowed) R.string.allowed else R.string.not_allowed)
    }

    override fun getItemCount() = permissions.size
}
