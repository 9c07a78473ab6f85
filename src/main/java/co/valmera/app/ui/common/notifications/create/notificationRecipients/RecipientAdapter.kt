/*
 * Shows recipients as checkbox or radio rows in a RecyclerView, keeping each row's selection in
 * the model's isSelected field rather than in the views. allRecipients keeps the list passed in,
 * while recipientList is the list on screen; filter swaps in a filtered list that holds the same
 * model objects, so a selection made while searching also shows in the full list. A row click
 * toggles the model, reports it to the listener, and for radio rows clears the other shown rows
 * through selectSingle. setSelectedRecipients marks rows whose value matches and appends any
 * unmatched recipients.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.notifications.RecipientModel
import java.util.Locale

class RecipientAdapter(private val context: Context,
                       private var recipientList: ArrayList<RecipientModel>,
                       private val recipientClickedListnar: RecipientClickListener) : RecyclerView.Adapter<RecipientAdapter.RecipientViewHolder>() {

    companion object {
        /**
         * Equals the value of View.GONE.
         */
        const val VISIBILITY_GONE = 8
    }

    private var searchQuery: String? = null
    /**
     * Starts as the same ArrayList object as recipientList, not a copy, and keeps the full list
     * after filter reassigns recipientList.
     */
    private val allRecipients: ArrayList<RecipientModel> = recipientList
    /**
     * setLimited does not refresh the list, so the caller must notify after changing it.
     */
    private var limited: Boolean = true

    /**
     * With 10 rows, limited gives 6 and unlimited gives 10.
     */
    override fun getItemCount(): Int = if(limited && recipientList.size > 6) 6 else recipientList.size

    /**
     * Clears the shown rows, then marks each row whose value equals a given recipient's value.
     */
    fun setSelectedRecipients(recipients: ArrayList<RecipientModel>) {
        setAllSelected(0)

        val selected: ArrayList<RecipientModel> = ArrayList()
        val unavailableSelectedRecipients: ArrayList<RecipientModel> = ArrayList()
        for (i in recipientList.indices) {
            for (j in recipients.indices) {
                if (recipientList[i].value == recipients[j].value) {
                    recipientList[i].isSelected = true
                    selected.add(recipientList[i])
                }
            }

            // Checked after each outer row, so scanning stops once six rows are marked and later
            // matches stay unselected.
            if(selected.size == 6) {
                break
            }
        }
        // Keeps only recipients whose value is absent from recipientList and appends them with
        // their own isSelected unchanged; before any search this also grows allRecipients, since
        // both names point to one list.
        recipients.filterTo(unavailableSelectedRecipients) { r -> recipientList.none { it.value == r.value } }
        recipientList.addAll(unavailableSelectedRecipients)

        notifyDataSetChanged()
    }

    /**
     * A status of 1 selects and any other value clears; only the shown list is touched.
     */
    fun setAllSelected(status: Int) {
        for ((i, _) in recipientList.withIndex())
            recipientList[i].isSelected = status == 1
    }

    fun getRecipientList(): ArrayList<RecipientModel> = recipientList

    /**
     * Reads allRecipients, so rows hidden by a search count too; an empty list gives true.
     */
    fun areAllSelected():  Boolean {
        for (recipient in allRecipients) {
            if (!recipient.isSelected) {
                return false
            }
        }
        return true
    }

    override fun onBindViewHolder(holder: RecipientViewHolder, position: Int) {
        val recipient: RecipientModel = recipientList[position]

        // Only the type "radio" gets a radio button and every other type gets a checkbox; both
        // visibilities are set because holders are reused.
        if (recipient.type == "radio") {
            holder.getCheckBox().visibility = VISIBILITY_GONE
            holder.getRadioButton().visibility = View.VISIBLE
            holder.getRadioButton().isChecked = recipient.isSelected
        } else {
            holder.getCheckBox().visibility = View.VISIBLE
            holder.getRadioButton().visibility = VISIBILITY_GONE
            holder.getCheckBox().isChecked = recipient.isSelected
        }

        if (searchQuery == null) {
            holder.getTitle().text = recipient.name
        } else {
            // Case-insensitive first match, e.g. name "Maria" and query "ar" give start 1 and end
            // 3, so "ar" is styled.
            val startPos: Int = recipient.name?.lowercase(Locale.getDefault())
                ?.indexOf(searchQuery!!.lowercase(Locale.US))!!
            val endPos: Int = startPos + searchQuery!!.length

            if (startPos != -1) {
                val spannable: Spannable = SpannableString(recipient.name)
                val colorStateList: ColorStateList = ColorStateList(
                    arrayOf(IntArray(0)),
                    intArrayOf(context.resources.getColor(R.color.colorPrimary))
                )
                // Bold style, -1 to keep the text size, and a one-state color list that applies
                // colorPrimary in every state.
                val textAppearanceSpan = TextAppearanceSpan(null, Typeface.BOLD, -1, colorStateList, null)
                spannable.setSpan(textAppearanceSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.getTitle().text = spannable
            } else {
                holder.getTitle().text = recipient.name
            }
        }

        // position is captured at bind time and passed to selectSingle for radio rows.
        holder.getParentLayout().setOnClickListener {
            recipient.isSelected = !recipient.isSelected
            recipientClickedListnar.onRecipientClicked(recipient, false)

            if(recipient.type.equals("radio", ignoreCase = false)) {
                selectSingle(position, recipient.isSelected)
            } else {
                notifyItemChanged(position)
            }
        }

        // Checkbox and radio clicks go through the row's listener so toggling follows one path.
        holder.getCheckBox().setOnClickListener {
            holder.getParentLayout().callOnClick()
        }

        holder.getRadioButton().setOnClickListener {
            holder.getParentLayout().callOnClick()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipientViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(context)!!
        val view: View = inflater.inflate(R.layout.item_notification_recipient, parent, false)

        return RecipientViewHolder(view)
    }

    /**
     * Calls the listener with true for each recipient.
     */
    fun selectAllAndNotify(status: Int) {
        var pos = 0
        // Every recipient, also those a search hides, so the screen's select-all flag holds.
        for (model in allRecipients) {
            allRecipients[pos++].isSelected = status == 1
            recipientClickedListnar.onRecipientClicked(model, true)
        }
        notifyDataSetChanged()
    }

    fun setLimited(limited: Boolean) {
        this.limited = limited
    }

    /**
     * null restores the full list; other queries keep names containing the query, ignoring case.
     */
    fun filter(query: String?) {
        searchQuery = query;
        when {
            query == null -> {
                recipientList = allRecipients
                notifyDataSetChanged()
            }
            else -> {
                val filteredList: ArrayList<RecipientModel> = ArrayList()
                allRecipients.forEach {
                    if (it.name!!.lowercase().contains(query.lowercase(), true)) {
                        filteredList.add(it)
                    }
                }
                recipientList = filteredList
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Clears every shown row, then sets the one at position; rows hidden by a search keep their
     * state.
     */
    fun selectSingle(position: Int, selected: Boolean) {
        var pos = 0
        for (model in recipientList) {
            recipientList[pos++].isSelected = false
        }
        recipientList[position].isSelected = selected
        notifyDataSetChanged()
    }

    interface RecipientClickListener {
        fun onRecipientClicked(recipient: RecipientModel, isSelectAllOrNoneClicked: Boolean)
    }

    inner class RecipientViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each lookup requires the id in item_notification_recipient, otherwise !! throws.
         */
        private val title: TextView = itemView.findViewById<TextView>(R.id.tv_recipient_title)!!
        private val checkBox: CheckBox = itemView.findViewById<CheckBox>(R.id.cb_recipient)!!
        private val radioButton: RadioButton = itemView.findViewById<RadioButton>(R.id.rb_recipient)!!
        private val parentLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_recipient_parent)!!

        fun getTitle(): TextView = title
        fun getCheckBox(): CheckBox = checkBox
        fun getParentLayout(): LinearLayout = parentLayout
        fun getRadioButton(): RadioButton = radioButton
    }
}
