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

    // store issue
    fun inject(activity: co.valmera.app.ui.common.counselling.CounsellingActivity)

    fun inject(activity: co.valmera.app.ui.common.videostore.categoryListing.CategoryListingActivity)

    fun inject(activity: co.valmera.app.ui.common.videostore.batchdetail.overview.permissions.CourseResellPermissionsActivity)

    fun inject(activity: co.valmera.app.ui.common.videostore.recommendCourse.RecommendCourseActivity)

    fun inject(activity: co.valmera.app.ui.common.videostore.genericfilters.allfilters.AllFiltersActivity)
}
