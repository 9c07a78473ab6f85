/*
 * Shows each co-owner setting of a batch as a row with a switch. It writes the switch state back
 * into the shared list as 1 or 0 and passes the changed model to a listener. The adapter keeps the
 * list it was given, so the caller sees edits to a model through that same list. A lock mode set
 * from outside rebinds every row and disables the switches when it equals 1.
 */
package co.valmera.app.ui.tutor.batchdetails.settings

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.batch.list.BatchCoownerSettingsModel

class BatchSettingsAdapter(
    private val context: Context,
    private val settingsList: ArrayList<BatchCoownerSettingsModel>,
    private val listener: BatchSettingsListener
) : RecyclerView.Adapter<BatchSettingsAdapter.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * 0 by default, so switches start enabled; only the value 1 disables them in onBindViewHolder.
     */
    private var lockMode = 0

    interface BatchSettingsListener {
        fun onSettingChanged(batchCoownerSettingsModel: BatchCoownerSettingsModel)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parentLayout: LinearLayout = itemView.findViewById(R.id.ll_batch_tabs_parent)!!
        val labelView: TextView = itemView.findViewById(R.id.tv_batch_tabs_label)!!
        val indicator: View = itemView.findViewById(R.id.v_batch_tabs_indicator)!!
        val icon: ImageView = itemView.findViewById(R.id.iv_batch_tabs_icon)!!
        val toggle: Switch = itemView.findViewById(R.id.switch_batch_tab)!!

        init {
            parentLayout.setBackgroundResource(R.drawable.shape_rectangle_elevated)
            itemView.setOnClickListener { onItemClick(it) }
        }

        private fun onItemClick(view: View) {
            adapterPosition
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val batchCoownerSettingsModel = settingsList[position]

        holder.toggle.visibility = View.VISIBLE
        holder.icon.visibility = View.GONE
        holder.labelView.text = batchCoownerSettingsModel.name
        // The old listener is removed before isChecked is set. Otherwise, setting the state on a
        // recycled row would fire the previous row's listener and report a change the user never
        // made.
        holder.toggle.setOnCheckedChangeListener(null)
        // Any value other than 1, such as 0 or 2, shows the switch as off.
        holder.toggle.isChecked = batchCoownerSettingsModel.value == 1
        holder.labelView.setTextColor(context.resources.getColor(R.color.black))

        holder.toggle.setOnCheckedChangeListener { button, isChecked ->
            onSwitchToggled(batchCoownerSettingsModel, position, button, isChecked)
        }

        // Switches are disabled while lock mode is 1
        holder.toggle.isEnabled = lockMode != 1
    }

    private fun onSwitchToggled(
        batchCoownerSettingsModel: BatchCoownerSettingsModel,
        position: Int,
        button: CompoundButton,
        isChecked: Boolean
    ) {
        // Owner access is checked only when the context is BatchSettingsActivity; any other
        // context skips the check. On refusal the model keeps its old value and the listener is
        // not called, although the switch already shows the new state.
        if (context is BatchSettingsActivity) {
            if (context.checkOwnerAccess().not()) {
                return
            }
        }

        if (isChecked) batchCoownerSettingsModel.value = 1
        else batchCoownerSettingsModel.value = 0

        listener.onSettingChanged(settingsList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.item_batch_tabs, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return settingsList.size
    }

    /**
     * notifyDataSetChanged rebinds every row, so switches already on screen get the new enabled
     * state.
     */
    fun setLockMode(lockMode: Int) {
        this.lockMode = lockMode
        notifyDataSetChanged()
    }
}
