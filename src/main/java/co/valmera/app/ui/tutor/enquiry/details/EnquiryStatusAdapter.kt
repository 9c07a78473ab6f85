/*
 * Lists the statuses an enquiry can move to, each name drawn in its own colour. A tapped status
 * goes to the listener set through setOnStatusSelectedListener. The list belongs to the caller and
 * is only read here.
 */
package co.valmera.app.ui.tutor.enquiry.details

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.enquiry.EnquiryStatus

/** The statuses an enquiry can be given, each in its colour; a tap picks one. */
class EnquiryStatusAdapter(
    private val context: Context,
    private val statuses: ArrayList<EnquiryStatus>
) : RecyclerView.Adapter<EnquiryStatusAdapter.Holder>() {

    interface OnStatusSelectedListener {
        fun onSelected(status: EnquiryStatus?)
    }

    private var listener: OnStatusSelectedListener? = null

    fun setOnStatusSelectedListener(listener: OnStatusSelectedListener) {
        this.listener = listener
    }

    override fun getItemCount() = statuses.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_enquiry_status, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val status = statuses[position]
        holder.name.text = status.name
        // Color.parseColor throws for a colour code it cannot parse, so every status needs a
        // readable colorCode such as "#FF9800", or binding that row fails.
        holder.name.setTextColor(Color.parseColor(status.colorCode))
        // The listener is looked up when the row is tapped, so taps before
        // setOnStatusSelectedListener is called are ignored.
        holder.itemView.setOnClickListener { listener?.onSelected(status) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_status_name)!!
    }
}
