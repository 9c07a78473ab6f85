package t7

import android.view.View
import android.widget.RadioButton
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import config.AppConfig
import config.BuildVariantChecker
import javax.inject.Inject

/** The org, app, API version and the environments to pick from, as the build-info screen edits them. */
data class VariantConfig(
    var orgId: String,
    var orgCode: String,
    var appId: String,
    var apiVersion: String,
    var environments: List<Environment>,
    var selectedIndex: Int
)

/** A backend environment: its URLs by vertical (base, socket, website). */
data class Environment(val name: String, val key: String, val label: String, val verticals: List<Vertical>) {
    fun url(vertical: String): String? = verticals.firstOrNull { it.name == vertical }?.selectedUrl()
}

/** One kind of URL of an environment: the URLs to pick from and the one picked. */
data class Vertical(val name: String, var urls: List<String>, var selectedIndex: Int) {
    fun selectedUrl(): String? = urls.getOrNull(selectedIndex)

    companion object {
        const val BASE = "base"
        const val SOCKET = "socket"
        const val WEBSITE = "website"
    }
}

/** What became of a save ("UPDATE") or a restore ("DELETE") of the config. */
data class ConfigEvent(val action: String, val isSuccess: Boolean)

fun formatName(environment: Environment) = environment.name + " (" + environment.key + ")"

fun formatBaseUrl(environment: Environment) = environment.url(Vertical.BASE) ?: AppConfig.baseUrl()

fun formatSocketUrl(environment: Environment) = environment.url(Vertical.SOCKET) ?: ""

fun formatVersion(environment: Environment) = "App " + AppConfig.getVersionName() + " (" + AppConfig.getVersionCode() + "), API v" + AppConfig.apiVersion()

fun formatWebsite(environment: Environment) = environment.url(Vertical.WEBSITE) ?: ""

fun formatKey(environment: Environment) = environment.key

fun formatLabel(environment: Environment) = environment.label

/** Saves or deletes the build's config file (BuildVariantChecker) and says how it went. */
class BuildInfoViewModel @Inject constructor(private val environment: BuildVariantChecker) : ViewModel() {
    private val events = MutableLiveData<ConfigEvent>()

    val configEvents: LiveData<ConfigEvent> get() = events

    fun postAction(action: String) {
        val done = try {
            when (action) {
                "UPDATE" -> environment.save()
                "DELETE" -> environment.delete()
            }
            true
        } catch (e: Exception) {
            false
        }
        events.value = ConfigEvent(action, done)
    }
}

/**
 * Picking an environment's radio button (id = [envIdBase] + its index) makes it the selected one:
 * the other buttons are unchecked, and only its URL choices ([dependentViews], by index) are shown.
 */
class EnvironmentClickListener(
    private val environment: BuildVariantChecker,
    private val envIdBase: Int,
    private val radioButtons: List<RadioButton>,
    private val dependentViews: List<View>
) : View.OnClickListener {
    override fun onClick(view: View) {
        val index = view.id - envIdBase
        environment.config.selectedIndex = index
        radioButtons.forEachIndexed { i, button -> button.isChecked = i == index }
        dependentViews.forEachIndexed { i, v -> v.visibility = if (i == index) View.VISIBLE else View.GONE }
    }
}
