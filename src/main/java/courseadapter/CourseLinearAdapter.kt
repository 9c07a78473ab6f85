/*
 * Backs store course listings; CourseGridAdapter reuses everything here except itemLayout. The
 * courses list is the one passed in, and clearCourses and addCourses change it in place. setTutor
 * picks which price each bind shows, and each bind wires the card's tap to the listener.
 */
package courseadapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import utils.CurrencyFormatter

/**
 * The course cards of a store listing, one a row: name, tutor and price. A student sees the amount
 * to pay (the stored amount is in paise); a tutor sees the list price.
 */
open class CourseLinearAdapter(
    protected val context: Context,
    val courses: ArrayList<CourseBaseModel>,
    private val listener: CourseClickListener
) : RecyclerView.Adapter<CourseLinearAdapter.CourseHolder>() {

    private var tutor = false

    protected open val itemLayout: Int = R.layout.item_store_course

    /**
     * Does not redraw. Rows already bound keep their old price until they are bound again, so call
     * this before courses are added.
     */
    fun setTutor(tutor: Boolean) {
        this.tutor = tutor
    }

    fun clearCourses() {
        courses.clear()
        notifyDataSetChanged()
    }

    fun addCourses(list: ArrayList<CourseBaseModel>?) {
        // A null list changes nothing and triggers no redraw.
        list ?: return
        courses.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = courses.size

    /**
     * Inflates with the parent's context, not the context field.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CourseHolder(LayoutInflater.from(parent.context).inflate(itemLayout, parent, false))

    override fun onBindViewHolder(holder: CourseHolder, position: Int) {
        val course = courses[position]
        holder.name.text = course.name
        holder.tutor.text = course.tutorName
        // For a student, paise become rupees before formatting; for example, 49900 gives "499.0".
        // For a tutor, price is used as it is.
        val amount = if (tutor) course.price.toString() else (course.totalPayableAmount / 100f).toString()
        holder.price.text = CurrencyFormatter.getInstance().formatAmount(amount)
        holder.itemView.setOnClickListener { listener.onCourseClicked(course) }
    }

    class CourseHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_course_name)!!
        val tutor: TextView = view.findViewById(R.id.tv_course_tutor)!!
        val price: TextView = view.findViewById(R.id.tv_course_price)!!
    }
}
