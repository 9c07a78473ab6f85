/*
 * Shows coupons as RecyclerView rows and passes taps back to a caller-supplied
 * CouponListingInteraction. setCoupons replaces and appendCoupons extends the one backing list,
 * and each call is followed by a full redraw. onBindViewHolder hands the coupon at a position to
 * CouponViewHolder.bind, which fills the row's views and wires two click listeners to the
 * interaction.
 */
package co.valmera.app.ui.tutor.couponManagement.couponListing

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingModel
import utils.ImageLoader

class CouponListingAdapter(couponListAdapterInteraction: CouponListingInteraction) :
    RecyclerView.Adapter<CouponListingAdapter.CouponViewHolder>() {
    /**
     * After setCoupons this is the caller's own list, not a copy, so later appends also grow that
     * caller's list.
     */
    private var coupons = ArrayList<CouponListingModel>()
    val interaction: CouponListingInteraction

    override fun getItemCount(): Int {
        return coupons.size
    }

    /**
     * A null argument adds nothing but still rebinds every row.
     */
    fun appendCoupons(userList: ArrayList<CouponListingModel>?) {
        if(userList!=null){
            coupons.addAll(userList)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
        holder.bind(coupons[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.coupon_listing_item, parent, false)
        return CouponViewHolder(view)
    }

    /**
     * Null keeps the current list; either way every row is rebound.
     */
    fun setCoupons(userList: ArrayList<CouponListingModel>?) {
        if(userList!=null) coupons = userList
        notifyDataSetChanged()
    }

    inner class CouponViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(user: CouponListingModel) {
            // Views are looked up on every bind, and !! turns an id missing from
            // coupon_listing_item into a NullPointerException.
            val couponListItem = itemView.findViewById<CardView>(R.id.couponlistitem)!!
            val discountAmount = itemView.findViewById<TextView>(R.id.discountAmount)!!
            val studentType = itemView.findViewById<TextView>(R.id.studentType)!!
            val couponStatus = itemView.findViewById<TextView>(R.id.couponStatus)!!
            val couponName = itemView.findViewById<TextView>(R.id.couponName)!!
            val couponCodeText = itemView.findViewById<TextView>(R.id.tv_couponCodeText)!!
            val couponCode = itemView.findViewById<TextView>(R.id.couponCode)!!
            val couponUsageHistory = itemView.findViewById<TextView>(R.id.couponUsageHistory)!!
            val imgThreeDots = itemView.findViewById<ImageView>(R.id.imgThreeDots)!!
            val llLabel = itemView.findViewById<LinearLayout>(R.id.llLabel)!!

            discountAmount.text = user.label
            studentType.text = user.couponType?.typeToShow
            ImageLoader.setTextColor(studentType, user.couponType?.color, "#000000")
            couponStatus.text = user.status?.textToShow
            // A null status or color falls back to the fixed string; Color.parseColor throws
            // IllegalArgumentException on a string it cannot read.
            ImageLoader.setDrawableColor(llLabel.background, Color.parseColor(user.status?.color?:"#52B062"))
            couponName.text = user.name

            // The template prints null as text, so a null code gives "null : ".
            couponCodeText.text = "${user.code?.text} : "
            couponCode.text = user.code?.value
            couponUsageHistory.text = user.used

            // Listeners are set anew on each bind so a recycled row reports the coupon it now
            // shows; the three-dots icon goes to onCouponClick and the card to onMenuClick.
            imgThreeDots.setOnClickListener {
                handleCouponClick(user)
            }

            couponListItem.setOnClickListener {
                handleMenuClick(user)
            }

        }

        private fun handleCouponClick(user: CouponListingModel) {
            this@CouponListingAdapter.interaction.onCouponClick(user)
        }

        private fun handleMenuClick(user: CouponListingModel) {
            this@CouponListingAdapter.interaction.onMenuClick(user)
        }
    }

    /**
     * The adapter's owner implements this, and each method receives the tapped row's model.
     */
    interface CouponListingInteraction {
        fun onCouponClick(couponInfo: CouponListingModel)
        fun onMenuClick(couponInfo: CouponListingModel)
    }

    init {
        interaction = couponListAdapterInteraction
    }
}
