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

    @Multibinds
    abstract Map<Class<? extends ViewModel>, ViewModel> viewModels();

    @Binds
    abstract ViewModelProvider.Factory bindViewModelFactory(ViewModelFactory factory);

    // found issue
    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.base.BottomSheetBaseActivityViewModel.class)
    abstract ViewModel bindBottomSheetBaseActivityViewModel(co.valmera.app.ui.base.BottomSheetBaseActivityViewModel viewModel);
    // grow issue
    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.tutor.grow.common.CollateralViewModel.class)
    abstract ViewModel bindCollateralViewModel(co.valmera.app.ui.tutor.grow.common.CollateralViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.tutor.grow.common.MarketingPostersViewModel.class)
    abstract ViewModel bindMarketingPostersViewModel(co.valmera.app.ui.tutor.grow.common.MarketingPostersViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.tutor.grow.posters.EditPosterViewModel.class)
    abstract ViewModel bindEditPosterViewModel(co.valmera.app.ui.tutor.grow.posters.EditPosterViewModel viewModel);

    // freeres issue
    @Binds @IntoMap @ViewModelKey(viewmodel.FreeResourcesViewModel.class)
    abstract ViewModel bindFreeResourcesViewModel(viewmodel.FreeResourcesViewModel viewModel);

    @Binds @IntoMap @ViewModelKey(co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderViewModel.class)
    abstract ViewModel bindNewFolderViewModel(co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderViewModel viewModel);
}
