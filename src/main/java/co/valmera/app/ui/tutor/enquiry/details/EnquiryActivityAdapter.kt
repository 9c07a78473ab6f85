/*
 * Shows an enquiry's activities in a RecyclerView, one row per list item, with type, formatted end
 * time and status. The adapter works on the caller's ArrayList directly: updateActivities clears
 * it, refills it from the new list and redraws every row. Time text comes from the presenter's
 * displayTime. A row tap goes to the listener set through setOnActivityClickListener, if one is
 * set.
 */
package co.valmera.app.ui.tutor.enquiry.details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.enquiry.EnquiryActivity
import mvp.EnquiryDetailsPresenter
import mvp.EnquiryDetailsView

/** An enquiry's activities (call, demo, counselling): type, time and status; a tap goes to the listener. */
class EnquiryActivityAdapter(
    private val context: Context,
    private val activities: ArrayList<EnquiryActivity>,
    private val presenter: EnquiryDetailsPresenter<EnquiryDetailsView>
) : RecyclerView.Adapter<EnquiryActivityAdapter.Holder>() {

    interface OnActivityClickListener {
        fun onActivityClicked(activity: EnquiryActivity?)
    }

    private var listener: OnActivityClickListener? = null

    fun setOnActivityClickListener(listener: OnActivityClickListener) {
        this.listener = listener
    }

    fun updateActivities(list: ArrayList<EnquiryActivity>?) {
        // The list is cleared in place, so a null argument leaves the adapter empty. Passing the
        // adapter's own list would also leave it empty, because it is cleared before addAll reads
        // it.
        activities.clear()
        list?.let { activities.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = activities.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_enquiry_activity, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val activity = activities[position]
        holder.type.text = activity.type
        holder.time.text = presenter.displayTime(activity.endTime)
        holder.status.text = activity.status
        // The listener is read at tap time, so one set after binding still receives taps; with
        // none set, taps do nothing.
        holder.itemView.setOnClickListener { listener?.onActivityClicked(activity) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes a layout that lacks these ids fail when the holder is created, rather than
         * later at bind time.
         */
        val type: TextView = view.findViewById(R.id.tv_activity_type)!!
        val time: TextView = view.findViewById(R.id.tv_activity_time)!!
        val status: TextView = view.findViewById(R.id.tv_activity_status)!!
    }
}
