package dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import databinding.DialogInfoBinding

/** A message dialog with an icon, a title, a text and one button that closes it. */
class InfoDialog(
    context: Context,
    private val iconRes: Int,
    private val title: String?,
    private val message: String?,
    private val buttonText: String?,
    private val listener: DialogActionListener?,
    private val cancelable: Boolean
) : Dialog(context) {

    interface DialogActionListener {
        fun onOkClicked()
    }

    /** The players' form: a request id and a tag the dialog does not use, and a Callback for the button. */
    interface Callback {
        fun onButtonClicked()
    }

    constructor(
        context: Context, requestId: Int, iconRes: Int, title: String?, message: String?, buttonText: String?,
        callback: Callback?, cancelable: Boolean, tag: String?
    ) : this(context, iconRes, title, message, buttonText, object : DialogActionListener {
        override fun onOkClicked() {
            callback?.onButtonClicked()
        }
    }, cancelable)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val binding = DialogInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setCancelable(cancelable)
        binding.iconImage.setImageResource(iconRes)
        binding.titleText.text = title
        binding.messageText.text = message
        binding.okButton.text = buttonText
        binding.okButton.setOnClickListener {
            listener?.onOkClicked()
            dismiss()
        }
    }
}
