package qb

import androidx.annotation.StringRes
import co.valmera.app.data.model.studentprofile.payments.PaymentsResponseModel
import mvp.BaseView

/** What the fee transactions list (PaymentsListingActivity) is told: the instalments loaded, or none. */
interface PaymentsListingView : BaseView {
    fun onInstalmentsLoaded(data: PaymentsResponseModel.Data.ResponseData?)

    fun onNoData()

    fun showLongToast(@StringRes resId: Int) = showMessage(resId)
}
