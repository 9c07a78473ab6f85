package co.valmera.app.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import config.AppConfig;
import di.AppComponent;
import mvp.BaseView;
import permissions.AppPermission;
import utils.PermissionUseCase;

/**
 * The activity every screen extends: the Dagger graph under each accessor name screens use, the
 * view-model factory (ready before the subclass's onCreate body runs), messages, the loading
 * dialog, keyboard and network helpers, runtime permissions, and the view contract (mvp.BaseView)
 * its presenters call (showLoader, hideLoader and showCustomError come from its defaults).
 * Java, so Kotlin screens can use both getAppComponent() and appComponent.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    private ViewModelProvider.Factory vmFactory;
    private Dialog loadingDialog;
    private AlertDialog contentDialog;
    private AlertDialog castDialog;
    /** Permission requests waiting for the user's answer, by request code. */
    private final Map<Integer, PermissionUseCase> pendingPermissions = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vmFactory = getAppComponent().viewModelFactory();
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        dismissContentDialog();
        dismissCastDialog();
        super.onDestroy();
    }

    // ----- Dagger graph and view-model factory -----

    public AppComponent getAppComponent() {
        return ((ValmeraApplication) getApplication()).getAppComponent();
    }

    public AppComponent appComponent() {
        return getAppComponent();
    }

    public AppComponent getActivityComponent() {
        return getAppComponent();
    }

    public AppComponent activityComponent() {
        return getAppComponent();
    }

    public AppComponent getComponent() {
        return getAppComponent();
    }

    public ViewModelProvider.Factory getVmFactory() {
        return vmFactory;
    }

    public ViewModelProvider.Factory getViewModelFactory() {
        return vmFactory;
    }

    // ----- messages -----

    @Override
    public void showToast(String message) {
        if (message != null) Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(@StringRes int resId) {
        showToast(getString(resId));
    }

    /** A form's input is not accepted: the reason, as a message. */
    public void showValidationError(String message) {
        showToast(message);
    }

    public void showToastFromRes(@StringRes int resId) {
        showToast(resId);
    }

    public void showToastRes(@StringRes int resId) {
        showToast(resId);
    }

    public void showMessage(String message) {
        showToast(message != null ? message : getString(R.string.some_error));
    }

    @Override
    public void showMessage(@StringRes int resId) {
        showMessage(getString(resId));
    }

    public void showMessageRes(@StringRes int resId) {
        showMessage(resId);
    }

    public void showInfoMessage(@StringRes int resId) {
        showMessage(resId);
    }

    public void showSuccessMessage(String message) {
        showMessage(message);
    }

    public void showWarningRes(@StringRes int resId) {
        showMessage(resId);
    }

    public void showMessageResource(@StringRes int resId) {
        showMessage(resId);
    }

    public void showError(String message) {
        showSnackbar(message != null ? message : getString(R.string.some_error), true);
    }

    public void showError(@StringRes int resId) {
        showError(getString(resId));
    }

    public void showErrorRes(@StringRes int resId) {
        showError(resId);
    }

    /** longDuration false keeps the message up for the short time only. */
    public void showErrorRes(@StringRes int resId, boolean longDuration) {
        showSnackbar(getString(resId), longDuration);
    }

    public void showErrorMessage(String message) {
        showError(message);
    }

    @Override
    public void showErrorMessage(@StringRes int resId) {
        showError(resId);
    }

    public void showErrorToast(String message) {
        showToast(message != null ? message : getString(R.string.some_error));
    }

    @Override
    public void showErrorToast(@StringRes int resId) {
        showToast(resId);
    }

    /** A null message (an error without one) shows the generic error. */
    @Override
    public void onError(String message) {
        showError(message);
    }

    public void onError(@StringRes int resId) {
        showError(resId);
    }

    public void showSnackbar(String message, boolean longDuration) {
        if (message == null) return;
        View root = findViewById(android.R.id.content);
        if (root == null) {
            showToast(message);
            return;
        }
        Snackbar.make(root, message, longDuration ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    /** A snackbar that stays until the user taps its action. */
    public void showSnackbarWithAction(String message, String action) {
        View root = findViewById(android.R.id.content);
        if (root == null || message == null) {
            showToast(message);
            return;
        }
        Snackbar snackbar = Snackbar.make(root, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(action, v -> snackbar.dismiss()).show();
    }

    /** An API call failed in a way the user can retry: see showErrorState. */
    @Override
    public void showRetry(Bundle params, String apiName, String errorType) {
        showErrorState(params, apiName, errorType);
    }

    /** Screens that have an error state of their own override this; here the generic error shows. */
    public void showErrorState(Bundle params, String errorType, String errorMode) {
        showError(R.string.some_error);
    }

    // ----- loading dialog -----

    @Override
    public void showLoading() {
        if (isFinishing()) return;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(R.layout.dialog_progress);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    public boolean isLoadingDialogShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    // batches: the screen ignores touches while it loads (disableTouch, then enableTouch)
    public void disableTouch() {
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void enableTouch() {
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    // ----- keyboard, network, context -----

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view == null) view = findViewById(android.R.id.content);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showKeyboard() {
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    @SuppressWarnings("deprecation")
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    @Override
    public boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    @Override
    public Context getContext() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    /** The organisation this build serves (settings), or null when it is not a number. */
    @Nullable
    public Integer getOrgId() {
        try {
            return Integer.valueOf(AppConfig.getOrgId());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public int getCurrentOrgId() {
        Integer orgId = getOrgId();
        return orgId != null ? orgId : 0;
    }

    // ----- protected content: USB debugging and screen casting -----

    /** This screen's id, which a web page's token refresh names (PeerChallengeWebViewActivity). */
    public Integer getPageId() {
        return System.identityHashCode(this);
    }

    /** USB debugging on: protected content is not shown (see showContentDialog). */
    public boolean isAdbEnabled() {
        return Settings.Global.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    /** Asks the user to turn USB debugging off; the button opens the developer settings. */
    public void showContentDialog() {
        if (contentDialog == null) {
            contentDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.alert)
                    .setMessage(R.string.label_content_dialog)
                    .setPositiveButton(R.string.go_to_setting, (dialog, which) ->
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)))
                    .create();
        }
        if (!contentDialog.isShowing()) contentDialog.show();
    }

    /** The USB-debugging dialog, for screens that build their own (YTPlayerActivity). */
    protected AlertDialog getContentDialog() {
        return contentDialog;
    }

    protected void setContentDialog(AlertDialog dialog) {
        contentDialog = dialog;
    }

    public void dismissContentDialog() {
        if (contentDialog != null && contentDialog.isShowing()) contentDialog.dismiss();
    }

    /** Playback on a second (cast or mirrored) display is not allowed: asks the user to stop it. */
    public void showCastDialog() {
        if (castDialog == null) {
            castDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.alert)
                    .setMessage(R.string.label_cast_dialog)
                    .setPositiveButton(R.string.go_to_setting, (dialog, which) ->
                            startActivity(new Intent(Settings.ACTION_CAST_SETTINGS)))
                    .create();
        }
        if (!castDialog.isShowing()) castDialog.show();
    }

    public void dismissCastDialog() {
        if (castDialog != null && castDialog.isShowing()) castDialog.dismiss();
    }

    // ----- hooks screens override -----

    /** A download the screen started through DownloadManager has ended (status: DownloadManager.STATUS_*). */
    public void onDownloadFinished(Long downloadId, int status, String file, Uri uri) {
    }

    /** The list of packages that may not run alongside protected content has been fetched. */
    public void onBlockedPackagesFetched(ArrayList<String> blockedPackages) {
    }

    // ----- runtime permissions -----

    public boolean isPermissionGranted(String manifestPermission) {
        return ContextCompat.checkSelfPermission(this, manifestPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The answer comes back in onPermissionRequestResult (or openSettingsIfDenied for a PermissionUseCase). */
    public void requestAppPermissions(int requestCode, AppPermission... permissions) {
        List<String> names = new ArrayList<>();
        for (AppPermission permission : permissions) {
            if (permission != null && permission.getPermission() != null) names.add(permission.getPermission());
        }
        if (names.isEmpty()) {
            onPermissionsAnswered(requestCode, true);
            return;
        }
        ActivityCompat.requestPermissions(this, names.toArray(new String[0]), requestCode);
    }

    /** Asks for the use case's permissions; the answer comes back in openSettingsIfDenied. */
    public void requestPermissionAction(PermissionUseCase useCase) {
        pendingPermissions.put(useCase.getRequestCode(), useCase);
        requestAppPermissions(useCase.getRequestCode(), useCase.getPermissions());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        onPermissionsAnswered(requestCode, granted);
    }

    private void onPermissionsAnswered(int requestCode, boolean granted) {
        PermissionUseCase useCase = pendingPermissions.remove(requestCode);
        if (useCase != null) {
            useCase.setGranted(granted);
            handlePermissionResult(useCase);
        } else {
            onPermissionRequestResult(requestCode, granted);
        }
    }

    /** The answer to requestAppPermissions: granted is true only when every permission was granted. */
    public void onPermissionRequestResult(int requestCode, boolean granted) {
    }

    /** The answer to requestPermissionAction under the name some screens take it by; then openSettingsIfDenied. */
    public void handlePermissionResult(PermissionUseCase useCase) {
        openSettingsIfDenied(useCase);
    }

    /** Before a picker opens: the loading dialog and the keyboard go. */
    public void dismissAll() {
        hideLoading();
        hideKeyboard();
    }

    /**
     * The answer to requestPermissionAction. When the user has refused a permission for good (the
     * system no longer asks), a snackbar offers the app's settings page, where it can be allowed.
     */
    public void openSettingsIfDenied(PermissionUseCase useCase) {
        if (useCase.isGranted()) return;
        for (AppPermission permission : useCase.getPermissions()) {
            String name = permission.getPermission();
            if (name != null && !isPermissionGranted(name)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, name)) {
                View root = findViewById(android.R.id.content);
                if (root == null) return;
                Snackbar.make(root, R.string.permission_denied_open_settings, Snackbar.LENGTH_LONG)
                        .setAction(R.string.settings, v -> startActivity(
                                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null))))
                        .show();
                return;
            }
        }
    }

    // the edit-profile screen asks for permissions, toasts and explains a refusal
    public void requestPermissions(int requestCode, AppPermission... permissions) {
        requestAppPermissions(requestCode, permissions);
    }

    public void showShortToast(@StringRes int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /** Why the screen needs what the user refused: a message with an OK button. */
    public void showDisclaimer(@StringRes int resId) {
        new androidx.appcompat.app.AlertDialog.Builder(this).setMessage(resId)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    // a tab's fragment (the chats list) hears of the home's tab changes
    public interface TabChangeListener {
        void onTabChanged(String tabTitle, String previousTab);
    }

    public TabChangeListener tabChangeListener;

    public void setTabChangeListener(TabChangeListener listener) {
        this.tabChangeListener = listener;
    }
}
