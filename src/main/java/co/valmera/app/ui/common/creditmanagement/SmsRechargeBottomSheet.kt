package co.valmera.app.ui.common.creditmanagement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.slider.Slider
import utils.ErrorLogger
import databinding.BottomSheetSmsRechargeBinding

/**
 * BottomSheet for redeeming coins to SMS with slider.
 */
class SmsRechargeBottomSheet : BottomSheetDialogFragment() {

    private var listener: OnRechargeListener? = null
    private var binding: BottomSheetSmsRechargeBinding? = null

    private var coinsPerStep: Int = 0
    private var smsCoinRatio: String? = null
    private var selectedCoins: Int? = null
    private var smsCount: Int = 0
    private var maxValue: Float? = null
    private var ratioCoins: Int = 0
    private var ratioSms: Int = 0

    /** Interface to notify when user confirms redemption. */
    interface OnRechargeListener {
        fun onRedeemConfirmed(coins: Int, sms: Int)
    }

    companion object {
        private const val PARAM_COINS_PER_STEP = "PARAM_COINS_PER_STEP"
        private const val PARAM_SMS_COIN_RATIO = "PARAM_SMS_COIN_RATIO"
        private const val PARAM_MAX_VALUE = "PARAM_MAX_VALUE"

        fun newInstance(coinsPerStep: Int, smsCoinRatio: String, maxValue:Int): SmsRechargeBottomSheet {
            val sheet = SmsRechargeBottomSheet()
            val args = Bundle()
            args.putInt(PARAM_COINS_PER_STEP, coinsPerStep)
            args.putString(PARAM_SMS_COIN_RATIO, smsCoinRatio)
            args.putInt(PARAM_MAX_VALUE, maxValue)
            sheet.arguments = args
            return sheet
        }
    }

    fun setListener(listener: OnRechargeListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the binding for the dialog layout
        binding = BottomSheetSmsRechargeBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is dropped here because the fragment can outlive its view. Any later access
        // through binding!! would throw.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Retrieve and cache passed arguments
        arguments?.let {
            coinsPerStep = it.getInt(PARAM_COINS_PER_STEP)
            smsCoinRatio = it.getString(PARAM_SMS_COIN_RATIO)
            // A missing key reads as 0, so an absent maximum becomes 0f rather than null.
            maxValue = it.getInt(PARAM_MAX_VALUE).toFloat()
        }
        initSliderValues()
    }

    // Initialize slider values and labels
    private fun initSliderValues() {
        binding!!.slider.apply {
            // The value is set before the range, and the step equals the start, so every reachable
            // value is a multiple of the step.
            value = coinsPerStep.toFloat()
            stepSize = coinsPerStep.toFloat()
            valueFrom = coinsPerStep.toFloat()
            // Calculate maximum slider value (truncate by steps if needed)
            maxValue?.let { max ->
                val maxSlider = max - max % coinsPerStep
                valueTo = maxSlider
                // With no second step in range the slider cannot be drawn, so only the start value is offered.
                if (maxSlider <= valueFrom) visibility = View.GONE
                binding!!.maxValueText.text = ErrorLogger.getNumberFormat().format(maxSlider.toInt())
            }
        }
        binding!!.minValueText.text = ErrorLogger.getNumberFormat().format(coinsPerStep)

        setupSlider()
    }

    /**
     *   - Parse smsCoinRatio "x/y" into ratioCoins=x, ratioSms=y.
     *   - Calculate initial SMS count = ratioCoins / ratioSms * coinsPerStep, as the slider does
     */
    private fun setupSlider() {
        if (!smsCoinRatio.isNullOrEmpty()) {
            // The ratio is read as "coins/sms". Parts after the second are ignored, and a
            // non-numeric part throws.
            val parts = smsCoinRatio!!.split("/")
            if (parts.size >= 2) {
                ratioCoins = parts[0].toInt()
                ratioSms = parts[1].toInt()
            }
        }
        // initial SMS count
        smsCount = coinsPerStep * ratioCoins / ratioSms
        selectedCoins = coinsPerStep
        binding!!.smsCountText.text = getString(R.string.sms_count, smsCount.toString())


        // Cancel button
        binding!!.cancelButton.setOnClickListener { onCancelClicked(it) }

        // Update displayed SMS count while dragging
        binding!!.slider.addOnChangeListener { slider, value, fromUser ->
            onSliderChanged(slider, value, fromUser)
        }

        // Confirm button
        binding!!.confirmButton.setOnClickListener { onConfirmClicked(it) }
    }

    private fun onCancelClicked(view: View?) {
        // Just dismiss sheet
        dismiss()
    }

    private fun onSliderChanged(slider: Slider, value: Float, fromUser: Boolean) {
        // SMS count = ratioCoins / ratioSms * current slider value
        smsCount = (ratioCoins.toFloat() / ratioSms * value).toInt()
        selectedCoins = value.toInt()
        binding!!.smsCountText.text = getString(R.string.sms_count, smsCount.toString())
    }

    private fun onConfirmClicked(view: View?) {
        // Confirming before any drag sends the start value and the initial count.
        selectedCoins?.let { listener?.onRedeemConfirmed(it, smsCount) }
        dismiss()
    }
}
