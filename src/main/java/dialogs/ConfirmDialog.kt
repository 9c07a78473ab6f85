package dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import databinding.DialogConfirmBinding

/**
 * A dialog asking the user to confirm an action: icon, title, message, a positive button and,
 * when [closeText] is given, a negative one. [requestId] is handed back to the listener so one
 * listener can serve several dialogs. With [closeOnConfirm] off the dialog stays open after the
 * positive button, showing a loader while the request runs when [showRequestLoader] is on; the
 * screen dismisses it when the request ends.
 */
open class ConfirmDialog @JvmOverloads constructor(
    context: Context,
    private val requestId: Int,
    private val imageRes: Int,
    private val titleString: String?,
    private val subTitleString: String?,
    private val yesBtnString: String?,
    private var listener: ConfirmDialogListener?,
    private val closeOnConfirm: Boolean = true,
    private val closeText: String? = "",
    private val showRequestLoader: Boolean = false,
    isCancelable: Boolean = true,
) : Dialog(context) {

    /** The two buttons of a ConfirmDialog; [requestId] tells which dialog they came from. */
    interface ConfirmDialogListener {
        fun onPositiveClick(requestId: Int)

        fun onNegativeClick(requestId: Int)
    }

    protected lateinit var binding: DialogConfirmBinding

    init {
        setCancelable(isCancelable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DialogConfirmBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        if (imageRes != 0) binding.ivIcon.setImageResource(imageRes) else binding.ivIcon.visibility = View.GONE
        showText(binding.tvTitle, titleString)
        showText(binding.tvMessage, subTitleString)
        binding.btnPositive.text = yesBtnString
        binding.btnPositive.setOnClickListener { onPositive() }
        if (!closeText.isNullOrEmpty()) {
            binding.btnNegative.text = closeText
            binding.btnNegative.visibility = View.VISIBLE
        }
        binding.btnNegative.setOnClickListener {
            dismiss()
            listener?.onNegativeClick(requestId)
        }
    }

    fun setListener(listener: ConfirmDialogListener?) {
        this.listener = listener
    }

    private fun onPositive() {
        when {
            closeOnConfirm -> dismiss()
            showRequestLoader -> {
                binding.pbLoader.visibility = View.VISIBLE
                binding.btnPositive.isEnabled = false
                binding.btnNegative.isEnabled = false
            }
        }
        listener?.onPositiveClick(requestId)
    }

    protected fun showText(view: android.widget.TextView, text: String?) {
        if (text.isNullOrEmpty()) view.visibility = View.GONE else view.text = text
    }
}
