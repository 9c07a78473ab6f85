/*
 * Shows a coupon's change history in a RecyclerView. setList replaces the whole list and redraws
 * it. Each row's holder fills its title, text and date from one CouponHistoryModel.
 */
package couponhistory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponHistoryModel
import utils.DateUtils3
import utils.ImageLoader

/** The changes of a coupon: what changed (in its colour), the detail and when. */
class CouponHistoryAdapter(private val context: Context) : RecyclerView.Adapter<CouponHistoryAdapter.HistoryViewHolder>() {

    private var items = ArrayList<CouponHistoryModel>()

    fun setList(list: ArrayList<CouponHistoryModel>?) {
        // A null list becomes an empty one, so the adapter shows no rows instead of holding null.
        items = list ?: ArrayList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.coupon_history_item, parent, false))

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) = holder.bind(items[position])

    override fun getItemCount() = items.size

    class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes holder creation throw if the inflated layout lacks one of these ids.
         */
        private val title: TextView = itemView.findViewById<TextView>(R.id.tvTitle)!!
        private val text: TextView = itemView.findViewById<TextView>(R.id.tvText)!!
        private val date: TextView = itemView.findViewById<TextView>(R.id.tvDate)!!

        fun bind(model: CouponHistoryModel) {
            title.text = model.title
            ImageLoader.setTextColor(title, model.color, "#212121")
            text.text = model.text
            // updatedAt is text parsed as a Long. Text that is null or not a number leaves the
            // date blank; for example, "abc" gives "".
            date.text = model.updatedAt?.toLongOrNull()?.let { DateUtils3.getFormattedDate(it) } ?: ""
        }
    }
}
