/*
 * Dagger component scoped to ServiceScope that takes its bindings from AppComponent and adds
 * YoutubeAnalyticsModule. Each inject method fills the @Inject members of one service type, so a
 * service has to call its matching inject before it uses those members.
 */
package injection

import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService
import co.valmera.app.ui.tutor.batchdetails.resources.playvideo.youtubeanalytics.YoutubeAnalyticsService
import dagger.Component
import di.AppComponent
import modules.YoutubeAnalyticsModule

/** The graph of the watch-progress services, on top of the app's (InjectorBuilder builds it). */
@ServiceScope
@Component(dependencies = [AppComponent::class], modules = [YoutubeAnalyticsModule::class])
interface ServiceComponent {
    fun inject(service: SubscriberUpdateService)

    fun inject(service: YoutubeAnalyticsService)

    fun inject(service: co.valmera.app.ui.common.chat.SendChatMessageService)

    fun inject(service: co.valmera.app.ui.common.splash.updateUtm.UtmUpdateService)

    fun inject(service: co.valmera.app.ui.tutor.batchdetails.announcements.sendservice.SendNewNoticeService)

    fun inject(service: co.valmera.app.ui.common.attachment.AttachmentUploadService)
    /**
     * Dagger picks the inject overload by the service's exact type, so each new service type needs
     * its own method here.
     */
    fun inject(service: co.valmera.app.cloudmessaging.handle.FcmMessagingService)
}
