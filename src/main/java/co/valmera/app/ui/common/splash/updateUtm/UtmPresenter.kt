package co.valmera.app.ui.common.splash.updateUtm

// Keeps the install broadcast's referrer and sends the install's campaign (the UTM details and
// referrer kept) for the UTM service, once; a sent campaign is marked so it is not sent again.

import co.valmera.app.data.model.utm.UtmModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import data.DataManager
import utils.ErrorLogger
import javax.inject.Inject

class UtmPresenter @Inject constructor(private val dataManager: DataManager) {

    private var service: UtmUpdateService? = null

    fun attach(service: UtmUpdateService) {
        this.service = service
    }

    fun onServiceDestroy() {
        service = null
    }

    /** Keeps [referrer] with the campaign kept so far. */
    fun saveUtmData(referrer: String?) = dataManager.saveUtmDetails(dataManager.getUtmDetails(), referrer)

    /** Runs on the service's worker thread, so the request is made there and waited for. */
    fun postUtmData() {
        if (dataManager.isInstallReferrerTracked()) return
        val utm = dataManager.getUtmDetails()?.let { Gson().fromJson(it, UtmModel::class.java) } ?: return
        val body = JsonObject().apply {
            addProperty("utmSource", utm.utm_source)
            addProperty("utmMedium", utm.utm_medium)
            addProperty("utmCampaign", utm.utm_campaign)
            addProperty("utmTerm", utm.utm_term)
            addProperty("utmContent", utm.utm_content)
            addProperty("anid", utm.anid)
            addProperty("referrer", dataManager.getUtmReferrer())
            addProperty("orgId", dataManager.getOrgId())
        }
        try {
            dataManager.postUtmData(body).blockingFirst()
            dataManager.setInstallReferrerTracked(true)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }
}
