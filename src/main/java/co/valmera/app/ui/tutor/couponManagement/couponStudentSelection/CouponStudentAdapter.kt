package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection

import studentmodels.BaseUser
import studentmodels.UserProfile
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import utils.ImageLoader
import databinding.CouponStudentItemBinding

/**
 * Adapter for Student List Selection to show list of students with checkbox support
 *
 * @param fragmentInteraction - Interface to communicate with activity/fragment
 */
class CouponStudentAdapter(private val fragmentInteraction: SelectionListener, private val callback : (Unit) -> Unit) :
    RecyclerView.Adapter<CouponStudentAdapter.StudentViewHolder>() {

    private val items = ArrayList<BaseUser>()
    /**
     * Keyed by profile id, which may be null; every item without an id shares a single entry.
     */
    private val selectionMap = hashMapOf<String?, Boolean>()
    var showCheckboxes: Boolean = true  // Checkbox visibility flag
    private var allSelected = false  // "Select All" option flag
    /**
     * Counts only single checkbox clicks; selectAll and deselectAll leave it unchanged.
     */
    var selectedCount: Int = 0  // Number of selected items
    private var selectedName = ""
    private val selectedCourseIds : ArrayList<String> = ArrayList()
    private val selectedBatchIds : ArrayList<String> = ArrayList()

    /**
     * Interface for communication between adapter and its host (Activity/Fragment)
     */
    interface SelectionListener {
        fun onSelectionChanged(selectedCount: Int)  // When selection changes
        fun onStudentSelected(id: String)           // When student is selected
        fun onStudentUnselected(id: String)         // When student is unselected
    }

    /**
     * Adds items to the list (not replacing existing ones)
     */
    fun addItems(newItems: List<BaseUser>?) {
        newItems?.let { items.addAll(it) }
        // While select-all is on, newly loaded pages arrive already checked.
        if (allSelected) {
            newItems?.forEach { item ->
                selectionMap[item.profile?.id] = true
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Deselects all items
     */
    fun deselectAll() {
        items.forEach { item ->
            selectionMap[item.profile?.id] = false
        }
        // Entries are set to false rather than removed, so bound rows show unchecked.
        allSelected = false
        notifyDataSetChanged()
    }

    /**
     * Creates new ViewHolder for RecyclerView item
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudentViewHolder {
        val binding = CouponStudentItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return StudentViewHolder(binding)
    }

    /**
     * Returns total number of items in the list
     */
    override fun getItemCount(): Int = items.size

    /**
     * Replaces all items in the list with new ones
     */
    fun setItems(newItems: List<BaseUser>?) {
        items.clear()
        newItems?.let { items.addAll(it) }
        // The selection map is not cleared, so ids seen before keep their checked state after a
        // replace.
        allSelected = false
        notifyDataSetChanged()
    }

    /**
     * Selects all items
     */
    fun selectAll() {
        items.forEach { item ->
            selectionMap[item.profile?.id] = true
        }
        allSelected = true
        notifyDataSetChanged()
    }

    /**
     * Returns selected course IDs
     */
    fun getSelectedCourseIds(): ArrayList<String> {
        return selectedCourseIds
    }

    /**
     * Returns selected batch IDs
     */
    fun getSelectedBatchIds(): ArrayList<String> {
        return selectedBatchIds
    }

    /**
     * Returns the name of the currently selected student
     */
    fun getSelectedName(): String {
        return selectedName
    }

    /**
     * Binds data to the ViewHolder at given position
     */
    override fun onBindViewHolder(holder: StudentViewHolder, position: Int) {
        val item = items[position]
        holder.getNameView().text = item.profile?.name
        holder.getNumberView().text = item.profile?.mobile
        ImageLoader.loadProfileImage(holder.getPhotoView(), item.profile?.imageUrl, item.profile?.name)

        // Show or hide the checkbox based on the flag
        if (showCheckboxes) {
            holder.getCheckBox().visibility = View.VISIBLE
        } else {
            holder.getCheckBox().visibility = View.GONE
        }

        // Set checkbox state based on selection
        if (selectionMap.containsKey(item.profile?.id)) {
            // Rebinding resets the checkbox from the map, so recycled views never keep another
            // row's state.
            holder.getCheckBox().isChecked = selectionMap[item.profile?.id] ?: false
        } else {
            holder.getCheckBox().isChecked = false
        }

        // Handle checkbox click
        holder.getCheckBox().setOnClickListener {
            onCheckboxClicked(holder, item.profile, it)
        }

        // Handle "Details" button click
        holder.getAboutView().setOnClickListener {
            onDetailsClicked(item.profile, item, it)
        }
    }

    /**
     * ViewHolder class holding  references to the item binding views
     *
     * @param view - Binding for the item view
     */
    class StudentViewHolder(val view: CouponStudentItemBinding) :
        RecyclerView.ViewHolder(view.root) {

        private val nameView: TextView = view.tvName
        private val numberView: TextView = view.tvNumber
        private val photoView: ImageView = view.ivPhoto
        private val checkBox: CheckBox = view.chkSelected
        private val aboutView : ImageView = view.aboutStudent

        fun getAboutView(): ImageView = aboutView

        fun getCheckBox(): CheckBox = checkBox

        fun getPhotoView(): ImageView = photoView

        fun getNameView(): TextView = nameView

        fun getNumberView(): TextView = numberView

    }

    /**
     * Handles checkbox selection/unselection
     */
    private fun onCheckboxClicked(holder: StudentViewHolder, profile: UserProfile?, view: View) {
        val checkBox = holder.getCheckBox()

        // By the time the click listener runs the checkbox has already toggled, so isChecked is
        // the new state.
        if (checkBox.isChecked) {
            selectionMap[profile?.id] = true
            selectedCount++
            fragmentInteraction.onStudentSelected(profile?.id.toString())
        } else {
            selectionMap[profile?.id] = false
            selectedCount--
            fragmentInteraction.onStudentUnselected(profile?.id.toString())
        }
        fragmentInteraction.onSelectionChanged(selectedCount)
    }

    /**
     * Handles "Details" button click
     */
    private fun onDetailsClicked(profile: UserProfile?, baseUser: BaseUser, view: View) {
        // The details fields are overwritten on every click and hold only the last student opened.
        selectedName = profile?.name.orEmpty()
        // Each list is cleared first so ids from the previous student do not remain.
        selectedCourseIds.clear()
        baseUser?.courses?.forEach {
            selectedCourseIds.add(it.id)
        }
        Log.d("STUDENTCOURSES", "studentC : " + selectedCourseIds)
        Log.d("STUDENTCOURSES", "baseuser batches : " + baseUser.batches)
        Log.d("STUDENTCOURSES", "baseuser courses : " + baseUser.courses)
        selectedBatchIds.clear()
        baseUser?.batches?.forEach {
            selectedBatchIds.add(it.id)
        }
        // The callback carries no data; the host reads the name and id lists through the getters.
        callback(Unit)
    }

}
