/*
 * Acts as a bare host activity that opens a browser bottom sheet from a deeplink and closes itself
 * otherwise. onCreate inflates the layout, builds the view model and locks orientation, then
 * dispatches on the deeplink extra. When the sheet reports closing through its listener, the
 * activity goes back.
 */
package co.valmera.app.ui.base

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import q8.UtilBrowserBottomSheet
import databinding.ActivityBottomSheetBinding

class BottomSheetBaseActivity : BaseActivity(), UtilBrowserBottomSheet.Listener {

    lateinit var binding: ActivityBottomSheetBinding
    lateinit var viewModel: BottomSheetBaseActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityBottomSheetBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // vmFactory comes from BaseActivity; the model is scoped to this activity.
        viewModel = ViewModelProvider(this, vmFactory).get(BottomSheetBaseActivityViewModel::class.java)

        // Forces portrait on every SDK level except Android O (API 26), which is left unlocked.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Runs after setContentView; if it calls finish, the back-button wiring below still runs
        // before the activity closes.
        handleDeeplink()

        binding.apply {
            btnBack.setOnClickListener {
                onBackPressed()
            }
        }
    }

    fun handleDeeplink() {
        val deeplinkModel = intent?.extras?.getParcelable<DeeplinkModel>("DEEPLINK_MODEL")
        // A missing extra gives a null model, which fails this check and finishes the activity.
        if (deeplinkModel?.screen == "UTIL_BROWSER") {
            UtilBrowserBottomSheet.newInstance(deeplinkModel).show(
                supportFragmentManager,
                UtilBrowserBottomSheet::class.java.name
            )
        } else {
            finish()
        }
    }

    /**
     * Called by the bottom sheet when it closes, so the activity closes with it.
     */
    override fun onClose() {
        onBackPressed()
    }
}
