package analytics

import com.google.gson.JsonParser
import data.DataManager
import org.json.JSONObject
import javax.inject.Inject

/** The work of YoutubeAnalyticsService, on its worker thread: sends how long a YouTube resource was watched. */
class YoutubeAnalyticsPresenter @Inject constructor(private val dataManager: DataManager) {

    fun sendYoutubeAnalytics(analytics: JSONObject) {
        try {
            dataManager.sendYoutubeAnalytics(JsonParser.parseString(analytics.toString()).asJsonObject).blockingFirst()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onDetach() {
    }
}
