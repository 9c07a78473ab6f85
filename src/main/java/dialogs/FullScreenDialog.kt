package dialogs

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import co.valmera.app.data.model.common.InAppRoadblockDataModel
import data.DataManager
import databinding.DialogFullScreenBinding

/**
 * An in-app roadblock: its loaded creative over the whole screen, closed with the close button.
 * Showing it records the roadblock's category as shown, so the homes do not show that category
 * again.
 */
class FullScreenDialog : DialogFragment() {

    private var model: InAppRoadblockDataModel? = null
    private var bitmap: Bitmap? = null
    private var dataManager: DataManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogFullScreenBinding.inflate(inflater, container, false)
        binding.ivCreative.setImageBitmap(bitmap)
        binding.ivClose.setOnClickListener { dismiss() }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        dataManager?.addShownRoadblock(model?.roadblockCategoryId)
    }

    companion object {
        @JvmStatic
        fun newInstance(model: InAppRoadblockDataModel, bitmap: Bitmap?, dataManager: DataManager) =
            FullScreenDialog().apply {
                this.model = model
                this.bitmap = bitmap
                this.dataManager = dataManager
            }
    }
}
