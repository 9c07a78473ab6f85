/*
 * Shows recommended faculties as rows with a name and an image, and reports the tapped faculty
 * through the listener. The adapter keeps the list it was built with and changes it in place, so
 * replaceFaculties also changes the caller's list. Each view holder finds its views once when it
 * is created and fills them in bind. On a click it looks up the faculty by its current adapter
 * position.
 */
package co.valmera.app.ui.common.videostore.batchdetail.faculties

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.R
import co.valmera.app.data.model.videostore.overview.faculty.RecommendedFacultyModel

import utils.ImageLoader

class RecommendedFacultiesAdapter(
    private var faculties: ArrayList<RecommendedFacultyModel>,
    private var listener: RecommendedFacultiesListener
) : RecyclerView.Adapter<RecommendedFacultiesAdapter.RecommendedFacultyViewHolder>() {

    interface RecommendedFacultiesListener {
        fun onFacultySelected(facultyModel: RecommendedFacultyModel)
    }

    override fun getItemCount(): Int = faculties.size

    /**
     * The list is cleared before the copy, so the argument must be a different list from the one
     * held, or it would be emptied first. notifyDataSetChanged then rebinds every row.
     */
    fun replaceFaculties(recommendedFacultyModelList: ArrayList<RecommendedFacultyModel>) {
        faculties.clear()
        faculties.addAll(recommendedFacultyModelList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecommendedFacultyViewHolder, position: Int) =
        holder.bind(faculties[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendedFacultyViewHolder =
        RecommendedFacultyViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_overview_faculties,
                parent,
                false
            )
        )

    inner class RecommendedFacultyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val facultyImage: ImageView = itemView.findViewById<ImageView>(R.id.iv_faculty_course)!!
        private val facultyName: TextView = itemView.findViewById<TextView>(R.id.tv_faculty_course)!!
        private val container: View = itemView.findViewById<View>(R.id.ll_faculty_course)!!

        init {
            container.setOnClickListener {
                // The position is read at click time, not captured in bind. After
                // notifyDataSetChanged it stays NO_POSITION until the next layout, and such clicks
                // are dropped rather than indexing with -1.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener.onFacultySelected(faculties[adapterPosition])
            }
        }

        fun bind(recommendedFacultyModel: RecommendedFacultyModel) {
            facultyName.text = recommendedFacultyModel.name
            ImageLoader.loadImage(
                facultyImage,
                recommendedFacultyModel.image,
                ImageLoader.placeholderFromName(recommendedFacultyModel.name)
            )
        }
    }
}
