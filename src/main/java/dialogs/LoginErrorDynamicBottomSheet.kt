package dialogs

// The sheet a login shows when the server blocks it (the org's credits are exhausted): the
// server's title and text, with retry and exit. Re-created by the fragment manager, it has no
// text, and both buttons only close it.

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class LoginErrorDynamicBottomSheet(
    private val title: String = "",
    private val description: String = "",
    private val onRetry: () -> Unit = {},
    private val onExit: () -> Unit = {}
) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(TextView(context).apply { text = title; textSize = 18f })
            addView(TextView(context).apply { text = description })
            addView(Button(context).apply {
                setText(R.string.retry)
                setOnClickListener { dismiss(); onRetry() }
            })
            addView(Button(context).apply {
                setText(R.string.exit)
                setOnClickListener { dismiss(); onExit() }
            })
        }
    }
}
