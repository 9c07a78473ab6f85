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

    // chat issue
    fun inject(service: co.valmera.app.ui.common.chat.SendChatMessageService)

    // home issue
    fun inject(service: co.valmera.app.ui.common.splash.updateUtm.UtmUpdateService)

    // announcements issue
    fun inject(service: co.valmera.app.ui.tutor.batchdetails.announcements.sendservice.SendNewNoticeService)

    fun inject(service: co.valmera.app.ui.common.attachment.AttachmentUploadService)
    // notifications issue
    fun inject(service: co.valmera.app.cloudmessaging.handle.FcmMessagingService)
}
