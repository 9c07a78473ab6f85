/*
 * Shows the coupon_share layout, then injects the presenter and attaches this activity to it.
 */
package co.valmera.app.ui.tutor.couponManagement.couponShare

import android.os.Bundle
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import couponshare.Presenter
import javax.inject.Inject

class CouponShare : BaseActivity() {
    @Inject
    lateinit var presenter: Presenter<Any>

    fun setupInjection() {
        getAppComponent().injectCouponShare(this)
        presenter.onAttach(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_share)

        // Injection runs after setContentView, so the presenter is attached only once the layout
        // is set.
        setupInjection()


    }
}
