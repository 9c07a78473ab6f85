package coupon

import java.util.Calendar

/** The discount step's presenter: the coupon being edited, the percent check and the date rules. */
interface CouponPresenter<V : CouponView> : Presenter<V> {
    fun fetchCouponDetails(couponCode: String)

    fun validatePercentAmount(amount: Int)

    /** Whether [date] at [hour]:[minute] lies before now. */
    fun isStartTimeBeforeNow(date: Calendar, hour: Int, minute: Int): Boolean

    /** Whether [date] at [hour]:[minute] lies before [start]. */
    fun isEndTimeBeforeStart(date: Calendar, start: Calendar, hour: Int, minute: Int): Boolean
}
