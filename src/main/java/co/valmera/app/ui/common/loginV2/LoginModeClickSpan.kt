/*
 * Provides a clickable, underlined, accent-coloured text span that switches the single login input
 * field between mobile-number and email entry. On click it shows or hides the mobile-only views
 * and clears the field. It then resets the field's length filter, input type and hint. Last, it
 * flips the activity's loginType and passes the new value to applyLoginTypeFromBridge.
 */
package co.valmera.app.ui.common.loginV2

import android.text.InputFilter
import android.text.InputType
import android.text.TextPaint
import android.text.method.DigitsKeyListener
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import co.valmera.app.R

class LoginModeClickSpan(
    private val isMobileLogin: Boolean,
    private val activity: LoginLandingActivity
) : ClickableSpan() {

    override fun onClick(widget: View) {
        if (isMobileLogin) {
            activity.binding.mobileOnlyContainer.visibility = View.VISIBLE
            activity.binding.mobileOnlyView.visibility = View.VISIBLE

            // Clearing comes first because the new length filter only limits later input, so old
            // text such as a long email would otherwise stay.
            activity.binding.etInput.setText("")
            val lengthFilter = InputFilter.LengthFilter(10)
            // Assigning replaces the whole filter array, so only this length limit remains.
            activity.binding.etInput.filters = arrayOf<InputFilter>(lengthFilter)
            activity.binding.etInput.inputType = InputType.TYPE_CLASS_PHONE
            activity.binding.etInput.keyListener = DigitsKeyListener.getInstance("0123456789")
            activity.binding.etInput.hint = activity.getString(R.string.label_mobile_number_hint)

            // Both branches toggle instead of setting a fixed value: 0 becomes 1 and 1 becomes 0.
            // So isMobileLogin and the current loginType must agree before a click.
            activity.loginType = 1 - activity.loginType
            activity.applyLoginTypeFromBridge(activity.loginType)
        } else {
            activity.binding.mobileOnlyContainer.visibility = View.GONE
            activity.binding.mobileOnlyView.visibility = View.GONE

            activity.binding.etInput.setText("")
            val lengthFilterEmail = InputFilter.LengthFilter(50)
            activity.binding.etInput.filters = arrayOf<InputFilter>(lengthFilterEmail)
            activity.binding.etInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            activity.binding.etInput.hint = activity.getString(R.string.label_email_id_hint)

            activity.loginType = 1 - activity.loginType
            activity.applyLoginTypeFromBridge(activity.loginType)
        }
    }

    override fun updateDrawState(paint: TextPaint) {
        super.updateDrawState(paint)
        paint.isUnderlineText = true
        paint.color = ContextCompat.getColor(activity, R.color.colorAccent)
    }
}
