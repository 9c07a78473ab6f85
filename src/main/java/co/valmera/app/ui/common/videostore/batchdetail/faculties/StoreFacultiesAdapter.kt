/*
 * Lists faculties as rows with a name, an image and a delete icon. A tap on the icon passes that
 * faculty and its row index to the listener. The adapter edits its constructor list in place
 * through updateFaculties and has no method that removes a single row. View holders find their
 * views once when created, fill them in bind and read the adapter position only when the icon is
 * tapped.
 */
package co.valmera.app.ui.common.videostore.batchdetail.faculties

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.R
import co.valmera.app.data.model.videostore.overview.faculty.FacultiesInfoModel

import utils.ImageLoader

class StoreFacultiesAdapter(
    private var faculties: ArrayList<FacultiesInfoModel>,
    private var listener: StoreFacultyListener
) : RecyclerView.Adapter<StoreFacultiesAdapter.StoreFacultyViewHolder>() {

    interface StoreFacultyListener {
        fun onFacultyDeleteRequested(facultiesInfoModel: FacultiesInfoModel, index: Int)
    }

    override fun getItemCount(): Int = faculties.size

    /**
     * With clear set to false the new entries are appended: 10 held plus 5 given gives 15 rows.
     * With clear set to true only the 5 remain. Either way, notifyDataSetChanged rebinds every
     * row.
     */
    fun updateFaculties(clear: Boolean, facultiesInfoModelList: ArrayList<FacultiesInfoModel>) {
        if (clear)
            faculties.clear()

        faculties.addAll(facultiesInfoModelList)

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: StoreFacultyViewHolder, position: Int) =
        holder.bind(faculties[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreFacultyViewHolder =
        StoreFacultyViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_store_faculty,
                parent,
                false
            )
        )

    inner class StoreFacultyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val facultyImage: ImageView = itemView.findViewById<ImageView>(R.id.iv_store_faculty)!!
        private val deleteIcon: ImageView = itemView.findViewById<ImageView>(R.id.iv_faculty_delete)!!
        private val facultyName: TextView = itemView.findViewById<TextView>(R.id.tv_store_faculty)!!
        private val container: View = itemView.findViewById<View>(R.id.ll_store_faculty)!!

        init {
            deleteIcon.setOnClickListener {
                // The index sent is the current adapter position, read at click time, so it
                // matches the list as last laid out. A click while the position is NO_POSITION, as
                // during a pending full refresh, is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener.onFacultyDeleteRequested(faculties[adapterPosition], adapterPosition)
            }
        }

        fun bind(facultiesInfoModel: FacultiesInfoModel) {
            facultyName.text = facultiesInfoModel.name
            ImageLoader.loadImage(facultyImage, facultiesInfoModel.image, ImageLoader.placeholderFromName(facultiesInfoModel.name))
        }
    }
}
