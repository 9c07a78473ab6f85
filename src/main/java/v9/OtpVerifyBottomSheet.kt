/*
 * A bottom sheet asks for an OTP and uses ProfileUpdateViewModel to send it on open and on resend,
 * and to verify what the user types. It watches otpVerification: success closes the sheet and
 * calls the EditProfileView back. An error shows a toast with the server's parsed message, or a
 * generic one when there is none.
 */
package v9

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import common.ApiError
import common.Status
import databinding.SheetOtpVerifyBinding
import u9.EditProfileView

/**
 * Confirms a profile change with an OTP sent to [email] (an e-mail or bank change) or else to
 * [mobile]. A right OTP for the mobile tells the screen onMobileVerified, else onUpdateSuccess.
 * [bankDetails]: the new bank account, made effective by the OTP.
 */
class OtpVerifyBottomSheet(
    private val factory: ViewModelProvider.Factory,
    private val email: String?,
    private val view: EditProfileView,
    private val updateType: String,
    private val mobile: String? = null,
    private val bankDetails: HashMap<String, String>? = null
) : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment keeps no view that is
     * gone.
     */
    private var binding: SheetOtpVerifyBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return SheetOtpVerifyBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        val binding = binding ?: return
        // Scoped to this sheet, so each opened sheet gets its own view model and its own
        // verification state.
        val viewModel = ViewModelProvider(this, factory)[ProfileUpdateViewModel::class.java]
        binding.tvOtpTitle.text = getString(R.string.otp_sent_to, email ?: mobile)
        binding.tvResend.setOnClickListener { viewModel.sendOtp(email, mobile, updateType) }
        binding.btnVerify.setOnClickListener {
            val otp = binding.etOtp.text.toString().trim()
            // An empty entry stops here with a field error, and no request is sent.
            if (otp.isEmpty()) binding.etOtp.error = getString(R.string.invalid_otp)
            else viewModel.verifyOtp(otp, email, mobile, updateType, bankDetails)
        }
        viewModel.otpVerification.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.SUCCESS -> {
                    dismiss()
                    // A null e-mail is what marks a mobile check. With an e-mail, any update type
                    // ends in onUpdateSuccess.
                    if (email == null) view.onMobileVerified() else view.onUpdateSuccess()
                }
                Status.ERROR -> Toast.makeText(requireContext(),
                    (it.error as? ApiError)?.retrofitException?.message ?: getString(R.string.some_error), Toast.LENGTH_SHORT).show()
                else -> {}
            }
        }
        // The first OTP goes out as soon as the sheet opens; tvResend repeats the same call.
        viewModel.sendOtp(email, mobile, updateType)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
