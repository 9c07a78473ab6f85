/*
 * Shows coupon courses: setCourses replaces the list, and addCourses extends it as pages arrive.
 * Each row shows the course image, name, creator name and the price after discount, with the row's
 * check box hidden.
 */
package selectedcourses

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.tutor.couponManagement.couponModels.CoursesModel
import utils.CurrencyFormatter
import utils.ImageLoader

/** A coupon's courses: image, name, who made it, and the price. */
class SelectedCoursesAdapter(private val context: Context) : RecyclerView.Adapter<SelectedCoursesAdapter.Holder>() {

    private val courses = ArrayList<CoursesModel>()

    fun setCourses(list: ArrayList<CoursesModel>?) {
        courses.clear()
        // A null list leaves the adapter empty.
        list?.let { courses.addAll(it) }
        notifyDataSetChanged()
    }

    fun addCourses(list: ArrayList<CoursesModel>?) {
        // A null page leaves the list as it is; after an append the whole list is rebound.
        list?.let { courses.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = courses.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_coupon_course, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val course = courses[position]
        holder.name.text = course.name
        holder.tutor.text = course.createdBy?.name
        // The price shown is price minus discount; for example, a price of 500 with a discount of
        // 100 formats 400.
        holder.price.text = CurrencyFormatter.getInstance().formatAmount((course.price - course.discount).toString())
        holder.check.visibility = View.GONE
        ImageLoader.loadImage(holder.image, course.imageUrl, course.name)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_course)!!
        val name: TextView = view.findViewById(R.id.tv_course_name)!!
        val tutor: TextView = view.findViewById(R.id.tv_course_tutor)!!
        val price: TextView = view.findViewById(R.id.tv_course_price)!!
        /**
         * Every id must exist in item_coupon_course, because a missing view throws when the holder
         * is created.
         */
        val check: View = view.findViewById(R.id.cb_course)!!
    }
}
