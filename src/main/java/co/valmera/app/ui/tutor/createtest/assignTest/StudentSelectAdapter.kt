/*
 * Backs a RecyclerView list of students that can be searched and picked, and tells a
 * SelectionChangeListener whether every shown student is selected. allStudents keeps the full set
 * while studentList holds what is shown; filterStudents rebuilds studentList from allStudents, and
 * addStudents and replaceStudents filter again with the last query. Selection lives in two id sets
 * rather than on the rows, and isSelected reads whichever set the current mode uses. Each bind
 * paints the check circle, wires the tap toggle, bolds the matched search text and reports the
 * all-selected state again.
 */
package co.valmera.app.ui.tutor.createtest.assignTest

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.R
import co.valmera.app.data.model.base.StudentBaseModel

import utils.isTrue
import utils.toFlag

import utils.ErrorLogger

class StudentSelectAdapter(var studentList: ArrayList<StudentBaseModel>, val interactionListener: SelectionChangeListener) :
    RecyclerView.Adapter<StudentSelectAdapter.StudentViewHolder>() {

    /**
     * Starts as the very list passed in, so until a non-empty filter runs, studentList and
     * allStudents are one object and additions to one show in the other.
     */
    private var allStudents = studentList
    /**
     * When true, applySelectAll writes each shown student's id into the sets instead of switching
     * the select-all mode.
     */
    var multiSelect = false

    // With selectAll on, deselectedIds holds the exceptions; otherwise selectedIds holds the picks.
    var selectedIds = HashSet<Int>()
    var deselectedIds = HashSet<Int>()
    var selectAll = false

    /**
     * In multiSelect mode only the shown students change, so a filtered list leaves hidden
     * students as they were. Otherwise the mode flag flips, and turning it off also drops every
     * single pick. Either way, rows are redrawn and the listener gets the new state.
     */
    fun applySelectAll(button: Boolean) {
        if (multiSelect) {
            if (button)
                for (student in studentList) {
                    selectedIds.add(student.studentId)
                    deselectedIds.remove(student.studentId)
                }

            else
                for (student in studentList) {
                    selectedIds.remove(student.studentId)
                    deselectedIds.add(student.studentId)
                }
        } else {
            selectAll = button
            if (selectAll)
                deselectedIds.clear()
            else {
                selectedIds.clear()
                deselectedIds.clear()
            }
        }
        notifyDataSetChanged()
        updateSelectAllState()
    }

    private var searchQuery: String? = null

    /**
     * Keeps the sets in line with the mode: a pick is added to selectedIds and removed from the
     * exceptions, while an unpick records an exception when select-all is on, or drops the pick
     * when it is off. Example: with select-all on, unpicking id 5 adds 5 to deselectedIds, so
     * isSelected is then false for 5 only.
     */
    fun updateSelection(selected: Boolean, studentBaseModel: StudentBaseModel) {

        if (selected) {
            selectedIds.add(studentBaseModel.studentId)
            deselectedIds.remove(studentBaseModel.studentId)
        } else {

            if (selectAll)
                deselectedIds.add(studentBaseModel.studentId)
            else
                selectedIds.remove(studentBaseModel.studentId)
        }
    }


    override fun getItemCount(): Int {
        return studentList.size
    }

    /**
     * Items that are not StudentBaseModel are skipped.
     */
    fun addStudents(students: List<Any>) {
        for (item in students) {
            if (item is StudentBaseModel) {
                allStudents.add(item)
            }
        }
        filterStudents(searchQuery)
    }


    /**
     * Reports false if any shown student is unselected under the current mode; an empty shown list
     * reports true.
     */
    fun updateSelectAllState() {
        var selectedAll = true
        for (student in studentList) {
            if ((selectAll && !deselectedIds.contains(student.studentId)) || (!selectAll && selectedIds.contains(student.studentId)))
                continue
            else {
                selectedAll = false
            }
        }
        interactionListener.onAllSelectedChanged(selectedAll)
    }

    override fun onBindViewHolder(holder: StudentViewHolder, position: Int) {
        val student = studentList[position]
        val studentName = student.name
        val checked = isSelected(student)
        updateCheckIcon(holder, checked)

        // Attempted students get a disabled row with a faded filled circle, which replaces the
        // icon drawn just above.
        if (student.isAttempted.isTrue()) {
            markAttempted(holder)
        } else {
            holder.getTopLayout().setEnabled(true)
        }

        holder.getTopLayout().apply {
            // The tag holds the checked state at bind time, and the click handler reads it back to
            // pick the opposite state.
            tag = checked
            setOnClickListener {
                student.isAssigned = student.isAssigned.isTrue().toFlag()
                val selected = tag as? Boolean ?: false
                updateCheckIcon(holder, !selected)
                notifyItemChanged(position)
                updateSelection(!selected, student)
            }
        }

        val query = searchQuery?.lowercase()
        studentName.lowercase().let { nameCat ->
            if (!query.isNullOrEmpty() && nameCat.contains(query)) {
                // Only the first match is bolded. Example: name "Anita Rao" and query "rao" give
                // indexOf 6 and endIndex 9, so "Rao" gets the primary colour.
                val startIndex = nameCat.indexOf(query)
                val endIndex = startIndex + query.length
                val spannableText = SpannableString(studentName)
                val highlightColor = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.colorPrimary
                    )
                )
                spannableText.setSpan(
                    TextAppearanceSpan(null, Typeface.BOLD, -1, highlightColor, null),
                    startIndex,
                    endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                holder.getNameView()?.text = spannableText
            } else {
                holder.getNameView()?.text = studentName
            }
        }

        // Runs on every bind, so the listener's state follows scrolling and refreshes.
        updateSelectAllState()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudentViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_select_single, parent, false)
        return StudentViewHolder(itemView)
    }

    fun updateCheckIcon(holder: StudentViewHolder, toCheck: Boolean) {
        val icon = if (toCheck) R.drawable.shape_circle_filled_green
        else R.drawable.shape_circle_filled_white_gray_outline
        holder.getSelectedLayout()
            .setBackground(ErrorLogger.getDrawable(icon, holder.itemView.context))
    }

    fun isSelected(model: StudentBaseModel): Boolean {
        // Reading a student's state also writes its isAssigned flag from the select-all mode, so
        // binding a row changes the model.
        model.isAssigned = selectAll.toFlag()
        return if (selectAll)
            !deselectedIds.contains(model.studentId)
        else
            selectedIds.contains(model.studentId)
    }

    fun filterStudents(query: String?) {
        searchQuery = query
        val filteredStudents = if (!query.isNullOrEmpty()) {
            allStudents.filterTo(ArrayList()) {
                // A student passes when the name contains the query, ignoring case; a
                // null name never passes.
                it.name?.lowercase()?.contains(query.lowercase()) ?: false
            }
        } else {
            // A null or empty query restores the full list, which is the same object as the one given at
            // construction.
            allStudents
        }
        studentList = filteredStudents
        notifyDataSetChanged()
    }

    /**
     * clear empties allStudents in place; the current filter is then applied again to the new
     * full set.
     */
    fun replaceStudents(list: List<Any>) {
        allStudents.clear()
        addStudents(list)
    }

    /**
     * Looks up the row views once; the top and selection layouts must exist in item_select_single,
     * while the name view may be absent and is used null-safely.
     */
    inner class StudentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var topLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_select_item_top)!!
        fun getTopLayout() = topLayout

        private var selectedLayout: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.rl_selected)!!
        fun getSelectedLayout() = selectedLayout

        private var nameView: TextView? = itemView.findViewById(R.id.tv_name)
        fun getNameView() = nameView

    }

    interface SelectionChangeListener {
        fun onAllSelectedChanged(isAllSelected: Boolean)
    }

    private fun markAttempted(holder: StudentViewHolder) {
        holder.getTopLayout().setEnabled(false)
        val icon = R.drawable.shape_circle_filled_green
        val drawable = ErrorLogger.getDrawable(
            icon,
            holder.itemView.context
        )
        // An alpha of 153 out of 255 leaves the circle about 60% opaque.
        drawable!!.alpha = 153
        holder.getSelectedLayout().setBackground(drawable)
    }
}
