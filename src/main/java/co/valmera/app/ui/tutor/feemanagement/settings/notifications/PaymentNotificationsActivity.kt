/*
 * Lets the user switch fee reminders for 1, 3 and 7 days before a due date on or off, and saves
 * them. It needs the PARAM_FEE_SETTINGS extra and closes at once without it. Otherwise it ticks
 * each box whose stored flag equals YesNo.YES's value. save() sends a notifications object keyed
 * "1", "3" and "7" through updateFeeSettings. When the presenter answers in onFeeSettingsLoaded,
 * the returned settings, or the original ones if none came back, are set as the RESULT_OK result
 * and the screen closes.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.notifications

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import co.valmera.app.R
import co.valmera.app.data.model.payments.settings.FeeSettings
import co.valmera.app.data.model.payments.settings.FeeSettingsModel
import co.valmera.app.ui.base.BaseActivity
import com.google.gson.JsonObject
import databinding.ActivityPaymentNotificationsBinding
import feesettings.FeeSettingsView
import javax.inject.Inject
import paymentsettings.PaymentSettingsPresenterImpl
import utils.AppConstants

/**
 * Fee reminder notifications (opened from PaymentSettingsActivity with PARAM_FEE_SETTINGS): remind
 * students 1, 3 and 7 days before a due date; saved to the server, the saved settings go back.
 */
class PaymentNotificationsActivity : BaseActivity(), FeeSettingsView {

    @Inject
    lateinit var presenter: PaymentSettingsPresenterImpl<FeeSettingsView>

    private lateinit var binding: ActivityPaymentNotificationsBinding
    private var feeSettings: FeeSettings? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaymentNotificationsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        feeSettings = intent.getParcelableExtra("PARAM_FEE_SETTINGS")
        // This check comes before injection, so a missing extra closes the screen without the
        // presenter, and onDestroy then skips onDetach.
        if (feeSettings == null) {
            showToastRes(R.string.loading_error)
            finish()
            return
        }
        getAppComponent().inject(this)
        presenter.onAttach(this)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.payment_notifications)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // With no notifications object, all three boxes keep their layout state.
        feeSettings?.notifications?.let {
            binding.cbOneDay.isChecked = it.get1() == AppConstants.YesNo.YES.value
            binding.cbThreeDays.isChecked = it.get3() == AppConstants.YesNo.YES.value
            binding.cbSevenDays.isChecked = it.get7() == AppConstants.YesNo.YES.value
        }
        binding.btnSave.setOnClickListener { save() }
    }

    /**
     * Turns a checkbox state into the YesNo value stored for it, the reverse of the checks made in
     * onCreate.
     */
    private fun flag(checked: Boolean) = if (checked) AppConstants.YesNo.YES.value else AppConstants.YesNo.NO.value

    private fun save() {
        val notifications = JsonObject()
        // All three keys are always sent. For example, ticking only the 3-day box sends NO for
        // "1", YES for "3" and NO for "7".
        notifications.addProperty("1", flag(binding.cbOneDay.isChecked))
        notifications.addProperty("3", flag(binding.cbThreeDays.isChecked))
        notifications.addProperty("7", flag(binding.cbSevenDays.isChecked))
        val body = JsonObject()
        body.add("notifications", notifications)
        // feeSettings cannot be null here, because onCreate finishes when it is missing.
        presenter.updateFeeSettings(feeSettings!!.id, body, presenter.getApiFlag())
    }

    override fun onFeeSettingsLoaded(feeSettingsModel: FeeSettingsModel) {
        // If the response has no settings, the ones passed in are returned unchanged, so the
        // caller always receives a FeeSettings.
        setResult(Activity.RESULT_OK, Intent().putExtra("PARAM_FEE_SETTINGS", feeSettingsModel.feeSettings ?: feeSettings))
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        if (::presenter.isInitialized) presenter.onDetach()
        super.onDestroy()
    }
}
