package co.valmera.app.ui.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import di.AppComponent;

/**
 * The fragment the screens' fragments extend: the Dagger graph under each accessor name they use,
 * the view-model factory, messages and the loading dialog (through the host BaseActivity), and
 * small state flags for lazily loaded pages. After the view is created it calls setUp(view),
 * which runs the setup hook a subclass overrides (setupViews, setupView or setupUi); the other
 * hook names (initialize, initViews, onViewSetup) are called by their subclasses themselves.
 */
public abstract class BaseFragment extends Fragment {

    private boolean dataLoaded;
    private boolean dataFetched;
    private boolean visibleToUser;
    private ViewGroup rootView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUp(view);
    }

    // ----- setup hooks -----

    public void setUp(View view) {
        setupViews(view);
        setupView(view);
        setupUi(view);
    }

    public void setupViews(View view) {
    }

    public void setupView(View view) {
    }

    public void setupUi(View view) {
    }

    public void initialize(View view) {
    }

    public void initViews(View view) {
    }

    public void onViewSetup(View view) {
    }

    // ----- Dagger graph and view-model factory -----

    public AppComponent getActivityComponent() {
        return ((ValmeraApplication) requireContext().getApplicationContext()).getAppComponent();
    }

    public AppComponent getFragmentComponent() {
        return getActivityComponent();
    }

    public AppComponent getComponent() {
        return getActivityComponent();
    }

    public ViewModelProvider.Factory getVmFactory() {
        return getActivityComponent().viewModelFactory();
    }

    @Nullable
    private BaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    // ----- messages and loading, through the host activity -----

    public void showToast(String message) {
        if (message != null && getContext() != null) Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(@StringRes int resId) {
        showToast(getString(resId));
    }

    public void showMessage(String message) {
        if (getBaseActivity() != null) getBaseActivity().showMessage(message);
        else showToast(message);
    }

    public void showMessage(@StringRes int resId) {
        showMessage(getString(resId));
    }

    public void onError(String message) {
        if (getBaseActivity() != null) getBaseActivity().onError(message);
        else showToast(message != null ? message : getString(R.string.some_error));
    }

    public void showLoading() {
        if (getBaseActivity() != null) getBaseActivity().showLoading();
    }

    public void hideLoading() {
        if (getBaseActivity() != null) getBaseActivity().hideLoading();
    }

    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    // a loading overlay, the application, and permissions asked from a fragment
    public void showLoadingOverlay() {
        showLoading();
    }

    public void hideLoadingOverlay() {
        hideLoading();
    }

    public android.app.Application getApp() {
        return requireActivity().getApplication();
    }

    private final java.util.Map<Integer, utils.PermissionUseCase> pendingPermissions = new java.util.HashMap<>();

    public boolean isPermissionGranted(String manifestPermission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), manifestPermission)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the use case's permissions; the answer comes back in onPermissionResult. */
    public void requestAppPermissions(utils.PermissionUseCase useCase) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (permissions.AppPermission permission : useCase.getPermissions()) {
            if (permission != null && permission.getPermission() != null) names.add(permission.getPermission());
        }
        if (names.isEmpty()) {
            useCase.setGranted(true);
            onPermissionResult(useCase);
            return;
        }
        pendingPermissions.put(useCase.getRequestCode(), useCase);
        requestPermissions(names.toArray(new String[0]), useCase.getRequestCode());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        utils.PermissionUseCase useCase = pendingPermissions.remove(requestCode);
        if (useCase == null) return;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != android.content.pm.PackageManager.PERMISSION_GRANTED) granted = false;
        }
        useCase.setGranted(granted);
        onPermissionResult(useCase);
    }

    /** The answer to requestAppPermissions (isGranted: every permission was granted). */
    public void onPermissionResult(utils.PermissionUseCase useCase) {
    }

    public void hideKeyboard() {
        View view = getView();
        InputMethodManager imm = getContext() != null
                ? (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE) : null;
        if (view != null && imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @SuppressWarnings("deprecation")
    public boolean isNetworkConnected() {
        if (getContext() == null) return false;
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    public Context getActivityContext() {
        return getActivity();
    }

    /** The language the app's texts are shown in (e.g. "en"), or null before the fragment is attached. */
    @Nullable
    public String getLanguageCode() {
        if (getContext() == null) return null;
        return getContext().getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    // ----- state of lazily loaded pages -----

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    /** The same flag as isDataLoaded (the batch screen's pages read it under this name). */
    public boolean isLoaded() {
        return dataLoaded;
    }

    public boolean isDataFetched() {
        return dataFetched;
    }

    public void setDataFetched(boolean dataFetched) {
        this.dataFetched = dataFetched;
    }

    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    public void markVisible(boolean visible) {
        this.visibleToUser = visible;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public void setRootView(ViewGroup rootView) {
        this.rootView = rootView;
    }

    public void bindRootView(ViewGroup rootView) {
        setRootView(rootView);
    }

    /** Whether the page's last refresh has finished; pages that refresh override this. */
    public boolean isRefreshComplete() {
        return false;
    }

    /** The page has become the one the user sees: pages that load lazily start loading here. */
    public void onFragmentVisible() {
    }

    /** A home's tab page loads its content (the homes call it when the tab is first selected). */
    public void loadData() {
    }
}
