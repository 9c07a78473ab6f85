package u9

import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.ui.common.edituserprofile.EditUserProfile
import co.valmera.app.ui.common.edituserprofile.ProfileFieldViewHolder
import utils.AppConstants
import utils.ImageLoader
import utils.ViewUtils

/**
 * The fields of a profile section, each shown by its kind: a text input (by type: text, e-mail,
 * number, percent, mobile, link), a choice (options with "value"s), options (options with
 * "label"s), a date (keys ending "date" or "dob"), or a document (upload, open, re-upload, remove).
 * Edits go back to the screen (updateSubSectionItem).
 */
class InfoItemAdapter(
    private val items: ArrayList<InfoItemModel>,
    private val activity: EditUserProfile,
    private val clickListener: InfoItemClickListener
) : RecyclerView.Adapter<ProfileFieldViewHolder>() {

    /** The free text given with the "others" reason of change. */
    private var reasonOfChange = ""

    fun getReasonOfChange() = reasonOfChange

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileFieldViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_profile_field, parent, false)
        return ProfileFieldViewHolder(root, activity, activity) { position, value, isDate, isOther ->
            if (position == RecyclerView.NO_POSITION) return@ProfileFieldViewHolder
            val item = items[position]
            if (isOther) reasonOfChange = value else item.value = value
            activity.updateSubSectionItem(position, item, isDate)
        }
    }

    override fun onBindViewHolder(holder: ProfileFieldViewHolder, position: Int) {
        val item = items[position]
        val editable = ViewUtils.isTrue(item.isValueEditable)
        holder.titleView.text = item.subSectionName
        holder.mandatoryTitleView.visibility = ViewUtils.toVisibility(ViewUtils.isTrue(item.isMandatory))
        holder.listIcon.visibility = ViewUtils.toVisibility(!item.iconUrl.isNullOrEmpty())
        if (!item.iconUrl.isNullOrEmpty()) ImageLoader.loadImage(holder.listIcon, item.iconUrl)
        holder.showInputForType(item.type)

        if (item.type == AppConstants.FieldType.DOCUMENT_UPLOAD.value) {
            bindDocument(holder, item, editable)
            return
        }
        val options = item.options
        val isDate = item.key?.let { it.endsWith("date", true) || it.equals("dob", true) } == true
        holder.valueInput.visibility = View.GONE
        holder.spinner.visibility = View.GONE
        holder.radioLayout.visibility = View.GONE
        holder.datePickerView.visibility = View.GONE
        when {
            !options.isNullOrEmpty() && options.contains("\"label\"") -> {
                holder.radioLayout.visibility = View.VISIBLE
                holder.populateRadioOptions(options, item.value)
            }
            !options.isNullOrEmpty() -> {
                holder.spinner.visibility = View.VISIBLE
                holder.spinner.isEnabled = editable
                holder.populateSpinner(options, item.value, item.key, item.placeHolder ?: "")
            }
            isDate -> {
                holder.datePickerView.visibility = View.VISIBLE
                holder.datePickerView.isEnabled = editable
                holder.datePickerView.text = item.value
            }
            else -> {
                holder.valueInput.visibility = View.VISIBLE
                holder.valueInput.isEnabled = editable
                holder.valueInput.hint = item.placeHolder
                // The text goes in first: setting the input type re-sets the shown text, which the
                // holder's watcher reports as the item's value.
                if (holder.valueInput.text.toString() != (item.value ?: "")) holder.valueInput.setText(item.value)
                holder.valueInput.inputType = inputTypeOf(item.type)
            }
        }
    }

    private fun bindDocument(holder: ProfileFieldViewHolder, item: InfoItemModel, editable: Boolean) {
        val hasFile = !item.value.isNullOrEmpty()
        holder.documentUploadButton.text = if (hasFile) item.value?.substringAfterLast('/') else activity.getString(R.string.upload)
        holder.documentUploadButton.setOnClickListener {
            if (hasFile) clickListener.onFileSelect(item) else if (editable) holder.pickDocument()
        }
        holder.reuploadView.visibility = ViewUtils.toVisibility(hasFile && editable)
        holder.deleteView.visibility = ViewUtils.toVisibility(hasFile && editable)
    }

    private fun inputTypeOf(type: String?) = when (type) {
        AppConstants.FieldType.EMAIL.value -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        AppConstants.FieldType.NUMBER.value -> InputType.TYPE_CLASS_NUMBER
        AppConstants.FieldType.PERCENT.value -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        AppConstants.FieldType.MOBILE.value -> InputType.TYPE_CLASS_PHONE
        AppConstants.FieldType.URL_LINK.value -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
        else -> InputType.TYPE_CLASS_TEXT
    }
}
