/*
 * Lists a coupon's students in a RecyclerView from one list the adapter owns. setStudents replaces
 * its contents, addStudents appends later pages, and each bind fills a Holder.
 */
package couponstudents

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.tutor.couponManagement.couponModels.UsersModel
import utils.ImageLoader

/** A coupon's students: photo, name and mobile number. */
class StudentListAdapter(private val context: Context) : RecyclerView.Adapter<StudentListAdapter.Holder>() {

    /**
     * The incoming lists are copied into this one. Changes the caller later makes to its own list
     * do not show here.
     */
    private val students = ArrayList<UsersModel>()

    fun setStudents(list: ArrayList<UsersModel>?) {
        // A null list simply clears the rows.
        students.clear()
        list?.let { students.addAll(it) }
        notifyDataSetChanged()
    }

    fun addStudents(list: ArrayList<UsersModel>?) {
        // A null list adds nothing but still redraws.
        list?.let { students.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = students.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.coupon_student_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val student = students[position]
        holder.name.text = student.name
        holder.number.text = student.mobile
        // The selection box and the about view are hidden on every bind, so this list never shows
        // either.
        holder.check.visibility = View.GONE
        holder.about.visibility = View.GONE
        ImageLoader.loadProfileImage(holder.photo, student.imageUrl, student.name)
    }

    /**
     * The !! makes holder creation throw if the inflated layout lacks one of these ids.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val photo: ImageView = view.findViewById(R.id.iv_photo)!!
        val name: TextView = view.findViewById(R.id.tv_name)!!
        val number: TextView = view.findViewById(R.id.tv_number)!!
        val check: View = view.findViewById(R.id.chk_selected)!!
        val about: View = view.findViewById(R.id.about_student)!!
    }
}
