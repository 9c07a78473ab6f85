/*
 * Lists offline courses with each course's name and item count, and narrows them with a text
 * search. courseList holds the rows on screen and courseListSearch the full set the filter reads.
 * setCourses refills both, while a search replaces courseList with its matches and reports their
 * number. A course with no name shows, and is searched as, the "others" string resource. Taps go
 * back through OnCourseActionListener.
 */
package co.valmera.app.ui.common.offline.download

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import model.OfflineCourseItem
import utils.DateUtils2
import databinding.ItemOfflineCourseBinding

@SuppressLint("NotifyDataSetChanged")
class OfflineCourseAdapter(
    private val context: Context,
    private var courseList: ArrayList<OfflineCourseItem>,
    private var courseListSearch: ArrayList<OfflineCourseItem>,
    private var listener: OnCourseActionListener?
) : RecyclerView.Adapter<OfflineCourseAdapter.CourseViewHolder>(), Filterable {

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Every query runs against the full courseListSearch, so matches never stack from one
             * search to the next. A null query leaves results.values unset, and publishResults
             * then changes nothing.
             */
            override fun performFiltering(searchText: CharSequence?): FilterResults {
                val results = FilterResults()
                val filteredList = arrayListOf<OfflineCourseItem>()
                if (courseListSearch == null) {
                    //For first time when search not performed yet, initialise for first time
                    courseListSearch = courseList
                }

                searchText?.let {
                    if (courseListSearch.size > 0) {
                        for (data in courseListSearch) {
                            // Falling back to the same label the row shows lets a user find an
                            // unnamed course by typing what they see.
                            val name = data.courseName?: context.getString(R.string.others)
                            if (DateUtils2.matchesQuery(name, searchText.toString())) {
                                filteredList.add(data)
                            }
                        }
                    }
                    results.values = filteredList
                }
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                //After Filtering, replace the list with the filtered result list
                if (results.values != null) {
                    // From here on courseList points to the match list, so later binds, counts and
                    // setCourses work on it rather than on the list passed in.
                    courseList = results.values as ArrayList<OfflineCourseItem>
                    listener?.onCountChanged(courseList.size)
                    notifyDataSetChanged()
                }
            }
        }
    }

    inner class CourseViewHolder(val binding: ItemOfflineCourseBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(courseData: OfflineCourseItem) {
            if (courseData.courseName == null) {
                binding.tvCourseName.text = context.getString(R.string.others)
            } else {
                binding.tvCourseName.text = courseData.courseName
            }

            // The count and the items string are joined with no separator, so any spacing must
            // come from the string resource.
            binding.tvItemCount.text =
                "${courseData.itemCount.toString()}${context.getString(R.string.items)}"

            itemView.setOnClickListener {
                listener?.onCourseSelected(courseData)
            }
        }
    }

    override fun getItemCount(): Int = courseList.size

    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        holder.bind(courseList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        val binding = ItemOfflineCourseBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CourseViewHolder(binding)
    }

    /**
     * Both lists are cleared and refilled in place, so the adapter keeps its own list objects and
     * the visible rows return to the full set.
     */
    fun setCourses(offlineCourses: ArrayList<OfflineCourseItem>) {
        courseList.clear()
        courseListSearch.clear()
        courseList.addAll(offlineCourses)
        courseListSearch.addAll(offlineCourses)
        notifyDataSetChanged()
    }

    interface OnCourseActionListener {
        fun onCourseSelected(courseData: OfflineCourseItem)
        fun onCountChanged(size: Int)
    }

}
