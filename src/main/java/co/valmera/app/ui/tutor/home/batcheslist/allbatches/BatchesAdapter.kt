/*
 * Shows a mutable list of batches as RecyclerView rows and passes row taps to an optional
 * listener. Each row gets the batch name, an optional label, up to three student avatars and a
 * student count. The adapter keeps the very ArrayList it was built with, so updateBatches changes
 * that list in place rather than swapping it. Each bind sets every visibility it controls on both
 * branches, because recycled holders otherwise keep what the previous batch left.
 */
package co.valmera.app.ui.tutor.home.batcheslist.allbatches

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.batchV2.BatchesListingModel
import utils.ImageLoader
import databinding.ItemBatchBinding
import utils.toVisibility

class BatchesAdapter(batchesList: ArrayList<BatchesListingModel.BatchNew>,
                     listener: OnBatchClickListener?) : RecyclerView.Adapter<BatchesAdapter.BatchViewHolder>() {

    private var listener: OnBatchClickListener? = listener
    /**
     * This is the caller's list by reference, not a copy, so clearing or appending here in
     * updateBatches also changes the caller's list.
     */
    private var batches: ArrayList<BatchesListingModel.BatchNew> = batchesList

    interface OnBatchClickListener {
        fun onBatchClicked(batch: BatchesListingModel.BatchNew)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchesAdapter.BatchViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemBatchBinding = ItemBatchBinding.inflate(inflater, parent, false)
        return BatchViewHolder(itemBatchBinding)
    }

    inner class BatchViewHolder(val binding: ItemBatchBinding) : RecyclerView.ViewHolder(binding.root){

    }

    override fun onBindViewHolder(holder: BatchesAdapter.BatchViewHolder, position: Int) {
        val batch = batches[position]

        holder.binding.viewBatchDetails.visibility = View.VISIBLE
        holder.binding.tvBatchName.text = batch.name

        // TextUtils.isEmpty is true for both null and zero-length text, so a missing label hides
        // the view instead of showing a blank one.
        if(!TextUtils.isEmpty(batch.labelDesc)) {
            holder.binding.tvBatchLabel.visibility = View.VISIBLE
            holder.binding.tvBatchLabel.text = batch.labelDesc
        } else {
            holder.binding.tvBatchLabel.visibility = View.GONE
        }

        val studentsList = batch.students
        // Avatars depend only on the students list, not on currentStudentsCount.
        loadAvatars(studentsList, holder)

        // The text shows batch.currentStudentsCount rather than the list size, so a list holding a
        // few previews can still report a larger count. With a null or empty list the count is
        // hidden whatever currentStudentsCount holds.
        if(studentsList != null && studentsList.size > 0) {
            holder.binding.tvStudentsCount.text = holder.itemView.context.getString(R.string.x_students, batch.currentStudentsCount)
            holder.binding.tvStudentsCount.visibility = View.VISIBLE
        } else {
            holder.binding.tvStudentsCount.visibility = View.GONE
        }

        // Tag and action areas are hidden on every bind in this listing, so a recycled view never
        // keeps them shown.
        holder.binding.viewBatchTag.visibility = View.GONE
        holder.binding.viewBatchAction.visibility = View.GONE

        // Only the final row shows the bottom spacer. With 5 batches, only position 4 has isLast
        // true.
        val isLast = position == batches.size - 1
        holder.binding.layoutBottomSpace.root.visibility = isLast.toVisibility()

        // The lambda captures the batch from this bind, so a tap reports that batch. With a null
        // listener, taps do nothing.
        holder.binding.layoutBatchItem.setOnClickListener { listener?.onBatchClicked(batch) }
    }

    /**
     * Fills the three avatar slots in order and stops at the end of the list or at a null entry at
     * index 1 or 2. A list of 2 shows the first and second avatars and hides the third; a list of
     * 1 shows only the first. Every slot is set explicitly so a recycled row drops avatars from an
     * earlier batch.
     */
    fun loadAvatars(studentsList: ArrayList<StudentBaseModel>?, holder: BatchViewHolder) {
        if(studentsList == null || studentsList.size <= 0) {
            holder.binding.ivStudentFirst.visibility = View.GONE
            holder.binding.ivStudentSecond.visibility = View.GONE
            holder.binding.ivStudentThird.visibility = View.GONE
            return
        }

        //load first and handle visibility
        studentsList[0].also {
            ImageLoader.loadProfileImage(holder.binding.ivStudentFirst, it.imageUrl, it.name)
            holder.binding.ivStudentFirst.visibility = View.VISIBLE
        }

        //load second and handle visibility
        if(studentsList.size >= 2 && studentsList[1] != null) {
            studentsList[1].also {
                ImageLoader.loadProfileImage(holder.binding.ivStudentSecond, it.imageUrl, it.name)
                holder.binding.ivStudentSecond.visibility = View.VISIBLE
            }

            //load third and handle visibility
            if(studentsList.size >= 3 && studentsList[2] != null) {
                studentsList[2].also {
                    ImageLoader.loadProfileImage(holder.binding.ivStudentThird, it.imageUrl, it.name)
                    holder.binding.ivStudentThird.visibility = View.VISIBLE
                }

            } else {
                holder.binding.ivStudentThird.visibility = View.GONE
            }

        } else {
            holder.binding.ivStudentSecond.visibility = View.GONE
            holder.binding.ivStudentThird.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return batches.size
    }

    /**
     * With flush true, the backing list is emptied and refilled from batches, or left empty when
     * batches is null. With flush false, the new items are appended after the existing ones.
     * Either way notifyDataSetChanged redraws every row.
     */
    fun updateBatches(batches: java.util.ArrayList<BatchesListingModel.BatchNew>?, flush: Boolean) {
        if(flush) {
            this.batches.clear()
            batches?.let { this.batches.addAll(it) }
        } else {
            if(this.batches == null) this.batches = ArrayList()
            batches?.let { this.batches.addAll(it) }
        }

        notifyDataSetChanged()
    }
}
