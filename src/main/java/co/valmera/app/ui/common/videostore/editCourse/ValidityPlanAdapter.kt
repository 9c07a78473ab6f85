/*
 * Lists the plans held in its own copy. Each row shows the title and formatted final price, and
 * hides the remove cross for a plan marked isDeleteDisabled. A tap on a row or on the cross hands
 * the plan to PlanListener; the adapter never changes the list itself.
 */
package co.valmera.app.ui.common.videostore.editCourse

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.course.MultipleValidityModel
import utils.CurrencyFormatter

/** The course editor's validity plans (the "price holder"): title and price of each, tap to edit, a cross to remove. */
class ValidityPlanAdapter(private val listener: PlanListener) : RecyclerView.Adapter<ValidityPlanAdapter.PlanHolder>() {

    interface PlanListener {
        fun onPlanClicked(model: MultipleValidityModel)
        fun onPlanRemoveClicked(model: MultipleValidityModel)
    }

    /**
     * A private copy, so changes to the caller's list show only after setValidityList is called
     * again.
     */
    private val plans = ArrayList<MultipleValidityModel>()

    fun setValidityList(list: ArrayList<MultipleValidityModel>) {
        plans.clear()
        plans.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = plans.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PlanHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_validity_plan, parent, false))

    override fun onBindViewHolder(holder: PlanHolder, position: Int) {
        val plan = plans[position]
        holder.title.text = plan.title
        // finalPrice is turned into a string before the formatter receives it.
        holder.price.text = CurrencyFormatter.getInstance().formatAmount(plan.finalPrice.toString())
        // A plan the server marks as in use cannot be removed.
        holder.remove.visibility = if (plan.isDeleteDisabled) View.GONE else View.VISIBLE
        holder.remove.setOnClickListener { listener.onPlanRemoveClicked(plan) }
        holder.itemView.setOnClickListener { listener.onPlanClicked(plan) }
    }

    class PlanHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The layout must contain these three ids; a missing one throws when the holder is
         * created.
         */
        val title: TextView = view.findViewById(R.id.tv_plan_title)!!
        val price: TextView = view.findViewById(R.id.tv_plan_price)!!
        val remove: View = view.findViewById(R.id.iv_remove_plan)!!
    }
}
