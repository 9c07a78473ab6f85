package injection

import di.AppComponent
import modules.YoutubeAnalyticsModule

/**
 * Builds the injector of a started service from the Application's AppComponent:
 * InjectorBuilder.builder().youtubeAnalyticsModule(YoutubeAnalyticsModule(this)).appComponent(c).build().inject(this).
 */
class InjectorBuilder private constructor() {

    private var module: YoutubeAnalyticsModule? = null
    private var appComponent: AppComponent? = null

    fun youtubeAnalyticsModule(module: YoutubeAnalyticsModule) = apply { this.module = module }

    fun module(module: YoutubeAnalyticsModule) = youtubeAnalyticsModule(module)

    fun appComponent(appComponent: AppComponent) = apply { this.appComponent = appComponent }

    fun build() = ServiceInjector(checkNotNull(appComponent) { "appComponent not set" })

    companion object {
        @JvmStatic
        fun builder() = InjectorBuilder()

        @JvmStatic
        fun getInstance() = InjectorBuilder()
    }
}

/** Injects a started service through AppComponent (one inject per service). */
class ServiceInjector(private val appComponent: AppComponent) {
    // chat issue
    fun inject(service: co.valmera.app.ui.common.chat.SendChatMessageService) = appComponent.inject(service)
}
