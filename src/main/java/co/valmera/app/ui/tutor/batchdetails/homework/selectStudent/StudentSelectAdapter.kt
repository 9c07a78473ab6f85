/*
 * Shows a checkbox list of students and keeps the selection as sets of student ids, not as per-row
 * state, so it survives recycling and reloads. With selectAll on, every student counts as selected
 * except ids in deselectedIds. With it off, only ids in selectedIds count. Checkbox changes go
 * through updateSelection and then dispatchAllSelected, which tells the listener whether every
 * loaded student is now selected. selectAllStudents rewrites both sets for the loaded students
 * when multiSelect is set, and otherwise switches the selectAll mode.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.selectStudent

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.R
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.homework.AssignmentStudentInfoModel

import java.util.HashSet

import utils.ImageLoader

import databinding.StudentItemBinding

class StudentSelectAdapter(
    data: ArrayList<StudentBaseModel>
) : RecyclerView.Adapter<StudentSelectAdapter.StudentViewHolder>() {

    private var multiSelect: Boolean = false
    private var selectAll: Boolean = false
    private var students: ArrayList<StudentBaseModel> = data

    /**
     * Inclusions, used to decide selection only while selectAll is off.
     */
    private var selectedIds: HashSet<Int> = HashSet()
    /**
     * Exclusions, used to decide selection only while selectAll is on.
     */
    private var deselectedIds: HashSet<Int> = HashSet()

    private var selectionListener: OnSelectionChangedListener? = null

    override fun getItemCount(): Int {
        return students.size
    }

    fun addStudents(list: ArrayList<*>) {
        // Entries that are not StudentBaseModel are skipped without notice.
        list.forEach { if (it is StudentBaseModel) students.add(it) }
        notifyDataSetChanged()
    }

    fun dispatchAllSelected(){
        // all() is true on an empty list, so an adapter with no students reports that all are
        // selected.
        val isAllSelected = students.all { student ->
            (selectAll && !deselectedIds.contains(student.studentId)) ||
                    (!selectAll && selectedIds.contains(student.studentId))
        }
        selectionListener?.onAllSelectedChanged(isAllSelected)
    }

    fun getSelectedIds() = selectedIds

    fun getDeselectedIds() = deselectedIds

    fun isMultiSelect() = multiSelect

    override fun onBindViewHolder(holder: StudentViewHolder, position: Int) {
        val model = students[position]

        // The old listener is removed first, so that restoring the checked state on a reused
        // holder does not run updateSelection for this student.
        holder.getCheckBox().setOnCheckedChangeListener(null)
        holder.getCheckBox().isChecked = isSelected(model.studentId)
        holder.getCheckBox().setOnCheckedChangeListener { _, isChecked ->
            updateSelection(isChecked, model)
            dispatchAllSelected()
        }
        holder.itemView.setOnClickListener {
            // Toggling the checkbox fires its change listener, so a row tap goes through the same
            // selection path.
            holder.getCheckBox().isChecked = !holder.getCheckBox().isChecked
        }

        holder.bind(model)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudentViewHolder {
        val binding = StudentItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return StudentViewHolder(binding)
    }

    /**
     * The id sets are left as they are, so earlier choices still apply to reloaded students with
     * the same ids.
     */
    fun replaceStudents(list: ArrayList<*>) {
        students.clear()
        list.forEach { if (it is StudentBaseModel) students.add(it) }
        notifyDataSetChanged()
    }

    fun setSelectAll(status: Boolean) {
        this.selectAll = status
    }

    fun setMultiSelect(status: Boolean) {
        this.multiSelect = status
    }

    fun setSelectionListener(listener: OnSelectionChangedListener) {
        this.selectionListener = listener
    }

    // With select-all on, only exclusions are tracked; otherwise only inclusions.
    fun isSelected(id: Int): Boolean {
        return if (selectAll) !deselectedIds.contains(id)
        else selectedIds.contains(id)
    }

    /**
     * Checking adds the id to selectedIds in both modes. Unchecking with selectAll on adds an
     * exclusion instead: after unchecking id 5, deselectedIds holds 5 and isSelected(5) is false.
     */
    fun updateSelection(isChecked: Boolean, model: StudentBaseModel) {
        if (isChecked) {
            selectedIds.add(model.studentId)
            deselectedIds.remove(model.studentId)
        }
        else if (selectAll) {
            deselectedIds.add(model.studentId)
        }
        else {
            selectedIds.remove(model.studentId)
        }
    }

    fun selectAllStudents(isChecked: Boolean) {
        // This branch changes ids only for students loaded now and leaves the selectAll mode
        // unchanged.
        if(multiSelect) {
            if(isChecked) {
                students.forEach {
                    selectedIds.add(it.studentId)
                    deselectedIds.remove(it.studentId)
                }
            } else {
                students.forEach {
                    selectedIds.remove(it.studentId)
                    deselectedIds.add(it.studentId)
                }
            }
        } else {
            // This branch switches modes: turning it on clears the exclusions, and turning it off
            // clears both sets, so nothing stays selected.
            selectAll = isChecked
            if(selectAll) {
                deselectedIds.clear()
            } else {
                selectedIds.clear()
                deselectedIds.clear()
            }
        }

        notifyDataSetChanged()
        // The dispatch runs after the rebind so the listener sees the state the checkboxes now
        // show.
        dispatchAllSelected()
    }

    class StudentViewHolder(view: StudentItemBinding) : RecyclerView.ViewHolder(view.root) {
        private val binding = view
        private val checkBox: CheckBox = view.cbSelection
        private val nameView: TextView = view.tvName
        private val photoView: ImageView = view.ivPhoto
        private val answersView: TextView = view.tvAnswers

        fun getCheckBox() = checkBox


        @SuppressLint("SetTextI18n")
        fun bind(student: StudentBaseModel) {
            nameView.text = student.itemName
            ImageLoader.loadProfileImage(photoView, null, student.name)
            // Only assignment student rows show an answer count; other rows hide that view so a
            // reused holder does not keep an old count.
            if(student is AssignmentStudentInfoModel) {
                answersView.visibility = View.VISIBLE
                answersView.text = itemView.context.getString(R.string.answers_counts, student.attachments)
            } else {
                answersView.visibility = View.GONE
            }
        }


    }

    interface OnSelectionChangedListener {
        fun onAllSelectedChanged(areAllSelected: Boolean)
    }
}
