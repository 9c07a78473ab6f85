/*
 * Builds, at compile time, the map from view model class to view model instance that Dagger
 * injects, and exposes ViewModelFactory as the graph's ViewModelProvider.Factory. Each @Binds
 * @IntoMap method adds one entry. Its @ViewModelKey class is the key, and its parameter is the
 * value, upcast to ViewModel; Dagger constructs that parameter through the class's own bindings.
 * The @Multibinds declaration makes the map a valid dependency even with no entries. All methods
 * are abstract declarations that Dagger reads and never calls.
 */
package modules;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

import dagger.Binds;
import dagger.Module;
import dagger.multibindings.IntoMap;
import dagger.multibindings.Multibinds;
import di.ViewModelKey;
import di.ViewModelFactory;
import di.ViewModelKey;

/**
 * The view models the screens get through vmFactory: each screen's view model is added here as
 * {@code @Binds @IntoMap @ViewModelKey(X.class) abstract ViewModel bindX(X x);} when it comes into the build.
 */
@Module
public abstract class ViewModelModule {

    /**
     * Dagger also lets this map be injected with Provider<ViewModel> values. Injected as written,
     * with plain ViewModel values, every listed view model is constructed when the map is built.
     */
    @Multibinds
    abstract Map<Class<? extends ViewModel>, ViewModel> viewModels();

    @Binds
    abstract ViewModelProvider.Factory bindViewModelFactory(ViewModelFactory factory);

    /**
     * Keys must be unique across the whole map, because a second entry with the same key class is
     * a Dagger compile error. Each view model is therefore registered here once.
     */
    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.base.BottomSheetBaseActivityViewModel.class)
    abstract ViewModel bindBottomSheetBaseActivityViewModel(co.valmera.app.ui.base.BottomSheetBaseActivityViewModel viewModel);
    /**
     * CollateralViewModel and MarketingPostersViewModel share a package but are separate keys,
     * each built as its own instance.
     */
    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.tutor.grow.common.CollateralViewModel.class)
    abstract ViewModel bindCollateralViewModel(co.valmera.app.ui.tutor.grow.common.CollateralViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.tutor.grow.common.MarketingPostersViewModel.class)
    abstract ViewModel bindMarketingPostersViewModel(co.valmera.app.ui.tutor.grow.common.MarketingPostersViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.tutor.grow.posters.EditPosterViewModel.class)
    abstract ViewModel bindEditPosterViewModel(co.valmera.app.ui.tutor.grow.posters.EditPosterViewModel viewModel);
    @Binds @IntoMap @ViewModelKey(jc.AddAddressViewModel.class)
    abstract ViewModel bindAddAddressViewModel(jc.AddAddressViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(jc.AddressViewModel.class)
    abstract ViewModel bindAddressViewModel(jc.AddressViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt.RecommendReceiptViewModel.class)
    abstract ViewModel bindRecommendReceiptViewModel(co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt.RecommendReceiptViewModel viewModel);

    /**
     * Several view models from the viewmodel package are spread through this file rather than
     * listed together. The package gives no grouping, and each class needs its own entry to be
     * reachable through the map.
     */
    @Binds @IntoMap @ViewModelKey(viewmodel.StoreFacultiesViewModel.class)
    abstract ViewModel bindStoreFacultiesViewModel(viewmodel.StoreFacultiesViewModel viewModel);
    @Binds @IntoMap @ViewModelKey(feedback.FeedbackViewModel.class)
    abstract ViewModel bindFeedbackViewModel(feedback.FeedbackViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(category.CategoriesViewModel.class)
    abstract ViewModel bindCategoriesViewModel(category.CategoriesViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.common.userprofile.UserProfileViewModel.class)
    abstract ViewModel bindUserProfileViewModel(co.valmera.app.ui.common.userprofile.UserProfileViewModel viewModel);
    /**
     * The offline player and the player below are distinct keys. A lookup by one class never
     * yields the other, so each screen must ask for the class it was registered under.
     */
    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.common.offline.player.OfflineExoPlayerViewModel.class)
    abstract ViewModel bindOfflineExoPlayerViewModel(co.valmera.app.ui.common.offline.player.OfflineExoPlayerViewModel viewModel);
    @Binds @IntoMap @ViewModelKey(viewmodels.PlayerViewModel.class)
    abstract ViewModel bindPlayerViewModel(viewmodels.PlayerViewModel viewModel);
    // home: start, login and sign-up
    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.common.splash.SplashViewModel.class)
    abstract ViewModel bindSplashViewModel(co.valmera.app.ui.common.splash.SplashViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(viewmodel.ParentHomeViewModel.class)
    abstract ViewModel bindParentHomeViewModel(viewmodel.ParentHomeViewModel viewModel);

    /**
     * LoginViewModel and OtpLoginViewModel are two entries, so each class is built and looked up
     * on its own.
     */
    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.common.loginV2.LoginViewModel.class)
    abstract ViewModel bindLoginViewModel(co.valmera.app.ui.common.loginV2.LoginViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.common.loginV2.OtpLoginViewModel.class)
    abstract ViewModel bindOtpLoginViewModel(co.valmera.app.ui.common.loginV2.OtpLoginViewModel viewModel);

    /**
     * SignUpViewModel is a different class from SignUpsViewModel at the end of the file. The keys
     * are exact classes, so the two never stand in for one another.
     */
    @Binds @IntoMap @ViewModelKey(signupflow.SignUpViewModel.class)
    abstract ViewModel bindSignUpViewModel(signupflow.SignUpViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(survey.SurveyViewModel.class)
    abstract ViewModel bindSurveyViewModel(survey.SurveyViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(viewmodel.FreeResourcesViewModel.class)
    abstract ViewModel bindFreeResourcesViewModel(viewmodel.FreeResourcesViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderViewModel.class)
    abstract ViewModel bindNewFolderViewModel(co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderViewModel viewModel);
    @Binds @IntoMap @ViewModelKey(viewmodel.BatchTimingsViewModel.class)
    abstract ViewModel bindBatchTimingsViewModel(viewmodel.BatchTimingsViewModel viewModel);
    @Binds @IntoMap @ViewModelKey(viewmodel.EditProfileViewModel.class)
    abstract ViewModel bindEditProfileViewModel(viewmodel.EditProfileViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(t7.BuildInfoViewModel.class)
    abstract ViewModel bindBuildInfoViewModel(t7.BuildInfoViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(v9.ProfileUpdateViewModel.class)
    abstract ViewModel bindProfileUpdateViewModel(v9.ProfileUpdateViewModel viewModel);
    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.common.liveClasses.GlobalFolderViewModel.class)
    abstract ViewModel bindGlobalFolderViewModel(co.valmera.app.ui.common.liveClasses.GlobalFolderViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.common.liveClasses.courseList.CourseListLiveViewModel.class)
    abstract ViewModel bindCourseListLiveViewModel(co.valmera.app.ui.common.liveClasses.courseList.CourseListLiveViewModel viewModel);

    /**
     * SessionViewModel and LiveSessionViewModel come from the same package but are keyed
     * separately, so a lookup for one receives only that one.
     */
    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.antmedia.ui.session.viewmodels.SessionViewModel.class)
    abstract ViewModel bindSessionViewModel(co.valmera.app.ui.antmedia.ui.session.viewmodels.SessionViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.antmedia.ui.session.viewmodels.LiveSessionViewModel.class)
    abstract ViewModel bindLiveSessionViewModel(co.valmera.app.ui.antmedia.ui.session.viewmodels.LiveSessionViewModel viewModel);
    @Binds @IntoMap @ViewModelKey(viewmodel.BatchDetailsViewModel.class)
    abstract ViewModel bindBatchDetailsViewModel(viewmodel.BatchDetailsViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(addcontact.AddContactViewModel.class)
    abstract ViewModel bindAddContactViewModel(addcontact.AddContactViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(viewmodel.AddResourceViewModel.class)
    abstract ViewModel bindAddResourceViewModel(viewmodel.AddResourceViewModel viewModel);
    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.common.leaderboard.LeaderboardViewModel.class)
    abstract ViewModel bindLeaderboardViewModel(co.valmera.app.ui.common.leaderboard.LeaderboardViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(fe.PeerChallengeViewModel.class)
    abstract ViewModel bindPeerChallengeViewModel(fe.PeerChallengeViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.common.videostore.webview.StoreWebViewViewModel.class)
    abstract ViewModel bindStoreWebViewViewModel(co.valmera.app.ui.common.videostore.webview.StoreWebViewViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(zc.UploadAnswerSheetViewModel.class)
    abstract ViewModel bindUploadAnswerSheetViewModel(zc.UploadAnswerSheetViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(viewmodel.ImportSelectionViewModel.class)
    abstract ViewModel bindImportSelectionViewModel(viewmodel.ImportSelectionViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(aa.TestTimelineViewModel.class)
    abstract ViewModel bindTestTimelineViewModel(aa.TestTimelineViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(kg.CreateTestViewModel.class)
    abstract ViewModel bindCreateTestViewModel(kg.CreateTestViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(viewmodel.EndSessionViewModel.class)
    abstract ViewModel bindEndSessionViewModel(viewmodel.EndSessionViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.tutor.signups.SignUpsViewModel.class)
    abstract ViewModel bindSignUpsViewModel(co.valmera.app.ui.tutor.signups.SignUpsViewModel viewModel);
}
