package modules

import android.app.Service
import dagger.Module
import dagger.Provides

/** Bindings of the services that report watch progress (SubscriberUpdateService, YoutubeAnalyticsService): the service itself. */
@Module
class YoutubeAnalyticsModule(private val service: Service) {

    @Provides
    fun provideService(): Service = service
}
