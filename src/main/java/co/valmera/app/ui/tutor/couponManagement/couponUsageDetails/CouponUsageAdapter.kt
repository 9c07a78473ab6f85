/*
 * Shows coupon redemptions in a RecyclerView, one row per redemption with the student's name and
 * mobile, the formatted discounted amount, the comma-joined course names and the redemption date.
 * The owning screen replaces the list with setItems on a first load and appends later pages with
 * addItems, and both redraw every row. A click on a row passes that row's model to the
 * DetailsListener given in the constructor.
 */
package co.valmera.app.ui.tutor.couponManagement.couponUsageDetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CourseAttributesModel
import java.util.ArrayList
import utils.CurrencyFormatter
import utils.DateUtils3

class CouponUsageAdapter(var context: Context, var listener: DetailsListener) :
    RecyclerView.Adapter<CouponUsageAdapter.UsageViewHolder>() {

    /**
     * Backing list for getItemCount and onBindViewHolder; setItems swaps in the caller's own list
     * object, so later addItems calls grow that same object.
     */
    private var redemptions = ArrayList<CouponRedemptionModel>()

    interface DetailsListener {
        fun onItemClick(model: CouponRedemptionModel?)
    }

     /**
      * A null argument keeps the current rows but still triggers a full redraw.
      */
     fun setItems(items: ArrayList<CouponRedemptionModel>?) {
        items?.let {
            this.redemptions = items
        }
        notifyDataSetChanged()
    }

     /**
      * Appends the next page after the existing rows; null adds nothing but still refreshes.
      */
     fun addItems(list: ArrayList<CouponRedemptionModel>?) {
        list?.let {
            this.redemptions.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.coupon_usage_details_item, parent, false)
        return UsageViewHolder(view)
    }

    override fun onBindViewHolder(holder: UsageViewHolder, position: Int) {
        val redemption = this.redemptions[position]
        holder.bind(redemption)
    }

    override fun getItemCount(): Int {
        return redemptions.size
    }

    inner class UsageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(model: CouponRedemptionModel?) {
            // Views are looked up on each bind, and the !! makes a row layout that lacks any of
            // these ids throw.
            val photoView = itemView.findViewById<ImageView>(R.id.iv_photo)!!
            val studentNameView = itemView.findViewById<TextView>(R.id.studentName)!!
            val studentNumberView = itemView.findViewById<TextView>(R.id.studentNumber)!!
            val dateTimeView = itemView.findViewById<TextView>(R.id.dateTime)!!
            val courseNameView = itemView.findViewById<TextView>(R.id.courseName)!!
            val courseAmountView = itemView.findViewById<TextView>(R.id.courseAmount)!!
            val itemParentLayout = itemView.findViewById<LinearLayout>(R.id.itemParentLayout)!!

            studentNameView.text = model?.user?.name
            studentNumberView.text = model?.user?.mobile
            courseAmountView.text = CurrencyFormatter.getInstance().formatAmount(
                model?.discountedAmount.toString()
            )
            courseNameView.text = joinCourseNames(model?.courses)

            // Stays empty, so the date cell shows blank, when redeemedAt is null or DateUtils3
            // returns null.
            var dateStr = ""
            model?.redeemedAt?.let {
                // "-1" marks an entry without a limit
                if (it == "-1") {
                    dateStr = context.getString(R.string.unlimited)
                } else {
                    // Any other value is parsed as a Long timestamp for DateUtils3; a non-numeric
                    // string makes toLong throw NumberFormatException.
                    DateUtils3.getFormattedDate(
                        it.toLong()
                    )?.let {
                        dateStr = it
                    }
                }
            }
            dateTimeView.text = dateStr
            // The listener receives this row's model, which may be null.
            itemParentLayout.setOnClickListener {
                listener.onItemClick(model)
            }

        }
    }

    /**
     * Joins course names with ", ": for A, B, C the loop covers indices 0..1 to build "A, B, " and
     * then the last name is appended, giving "A, B, C"; a null or empty list gives "".
     */
    private fun joinCourseNames(list: ArrayList<CourseAttributesModel>?): String {
        var result = ""
        list?.let {
            if (it.size == 0)
                return ""
            if (list.size == 1) {
                // A single course with a null name yields "".
                return (it[0].name ?: "").toString()
            }
            if (list.size >= 2) {
                for (index in 0..list.size - 2) {
                    result += (it[index].name + ", ").toString()
                }
                result += (list[it.size - 1].name).toString()
            }
        }
        return result
    }
}
