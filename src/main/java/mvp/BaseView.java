package mvp;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.StringRes;

import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;

/**
 * The view contract: what a screen (BaseActivity and the screens' own view interfaces) offers its
 * presenter (ui.base.BasePresenter and the presenters built on it). BaseActivity gives every member
 * a body; the defaults here let a screen's own view interface be implemented elsewhere too.
 * Not to be confused with co.valmera.app.ui.base.BaseView, the presenter/view-model side.
 */
public interface BaseView {

    default void showLoading() {
    }

    default void hideLoading() {
    }

    default void showLoader() {
        showLoading();
    }

    default void hideLoader() {
        hideLoading();
    }

    default void showToast(String message) {
    }

    default void showMessage(@StringRes int resId) {
    }

    default void showErrorMessage(@StringRes int resId) {
    }

    default void showErrorToast(@StringRes int resId) {
    }

    default void onError(String message) {
    }

    default void showCustomError(String message) {
        onError(message);
    }

    /** An API call failed in a way the user can retry; errorType is an AppConstants.ErrorType value. */
    default void showRetry(Bundle params, String apiName, String errorType) {
    }

    default boolean isNetworkAvailable() {
        return true;
    }

    default int getCurrentOrgId() {
        return 0;
    }

    Context getContext();

    default void restartApp() {
    }

    default void navigateToLogin() {
    }

    default void onLogoutComplete() {
    }

    default void onOrgDetailsLoaded() {
    }

    default void refreshFeeViews() {
    }

    default void showFeeSettings(FeeSettingsModel feeSettings) {
    }

    default void onFetchFailed() {
    }

    default void showLeadCreated(CreateLeadResponse response) {
    }
}
