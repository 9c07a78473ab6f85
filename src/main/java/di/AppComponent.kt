package di

import androidx.lifecycle.ViewModelProvider
import co.valmera.app.ValmeraApplication
import dagger.Component
import javax.inject.Singleton
import modules.AppModule
import modules.ViewModelModule

/**
 * The application's Dagger graph (DaggerAppComponent is generated from it). Screens reach it through
 * BaseActivity/BaseFragment under every accessor name they use (appComponent, activityComponent,
 * fragmentComponent, component); each screen adds its `inject` here when it comes into the build.
 */
@Singleton
@Component(modules = [AppModule::class, ViewModelModule::class])
interface AppComponent {
    fun inject(application: ValmeraApplication)

    // timetable issue
    fun inject(activity: co.valmera.app.ui.tutor.createclass.UpdateClassActivity)

    fun inject(activity: co.valmera.app.ui.tutor.createclass.CreateClassActivity)

    /** The screens' vmFactory. */
    fun viewModelFactory(): ViewModelProvider.Factory

    // grow issue
    fun inject(fragment: co.valmera.app.ui.tutor.grow.common.MarketingPostersFragment)

    // settings issue
    fun inject(activity: co.valmera.app.ui.common.creditmanagement.CreditManagementActivity)

    fun inject(activity: co.valmera.app.ui.common.creditmanagement.info.CreditInfoActivity)

    // freeres issue
    fun inject(activity: co.valmera.app.ui.common.freeresources.FreeResourcesActivity)

    fun inject(activity: co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity)

    // chat issue
    fun inject(activity: co.valmera.app.ui.common.chatV2.FeedbackActivity)

    fun inject(activity: co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity)

    fun inject(activity: co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity)
    // batches issue
    fun inject(fragment: co.valmera.app.ui.tutor.batchdetails.students.BatchStudentsFragment2)

    fun inject(fragment: co.valmera.app.ui.tutor.batchdetails.students.BatchStudentsFragment)

    fun inject(activity: co.valmera.app.ui.tutor.batchdetails.students.RequestedStudentsActivity)
    // offline issue
    fun inject(activity: co.valmera.app.ui.common.offline.download.OfflineDownloadActivity)

    fun inject(activity: co.valmera.app.ui.common.offline.download.OfflineDownloadFilesActivity)

    fun inject(activity: co.valmera.app.ui.common.offline.player.ExoPlayerActivity)

    /** What the services' component (x7.ServiceComponent) takes from this graph. */
    fun dataManager(): data.DataManager

    fun schedulerProvider(): scheduler.SchedulerProvider
    // home: start, login and sign-up
    fun inject(fragment: co.valmera.app.ui.common.loginV2.LoginFragment2)


    fun inject(activity: co.valmera.app.ui.student.onboardingKyc.StudentKycActivity)
}
