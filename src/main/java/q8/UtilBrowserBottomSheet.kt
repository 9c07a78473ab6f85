package q8

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.BottomSheetUtilBrowserBinding

/**
 * The in-app browser sheet a UTIL_BROWSER deeplink opens (hosted by BottomSheetBaseActivity): a
 * WebView showing the deeplink's paramOne URL; closing the sheet (its close button, back, a tap outside) tells the host through Listener.
 */
class UtilBrowserBottomSheet : BottomSheetDialogFragment() {

    /** The host, told when the sheet goes away so it can close too. */
    interface Listener {
        fun onClose()
    }

    private var listener: Listener? = null
    lateinit var binding: BottomSheetUtilBrowserBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BottomSheetUtilBrowserBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val url = arguments?.getParcelable<DeeplinkModel>(ARG_DEEPLINK)?.paramOne
        binding.webView.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = WebViewClient()
            if (!url.isNullOrEmpty()) loadUrl(url)
        }
        binding.ivClose.setOnClickListener {
            dismiss()
            listener?.onClose()
        }
    }

    /** Back or a tap outside the sheet; a dismiss on rotation or teardown does not close the host. */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onClose()
    }

    companion object {
        private const val ARG_DEEPLINK = "DEEPLINK_MODEL"

        @JvmStatic
        fun newInstance(deeplinkModel: DeeplinkModel): UtilBrowserBottomSheet =
            UtilBrowserBottomSheet().apply { arguments = Bundle().apply { putParcelable(ARG_DEEPLINK, deeplinkModel) } }
    }
}
