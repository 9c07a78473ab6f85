package co.valmera.app.ui.tutor.grow.common

import androidx.lifecycle.ViewModel
import data.DataManager
import javax.inject.Inject

/** View model of MarketingCollateralActivity: the marketing posters are for premium tutors only. */
class CollateralViewModel @Inject constructor(private val dataManager: DataManager) : ViewModel() {

    fun hasPremiumAccess(): Boolean = dataManager.getPlanType().equals("premium", ignoreCase = true)
}
