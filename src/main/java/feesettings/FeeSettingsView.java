package feesettings;

import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import java.util.ArrayList;

/**
 * What the fee settings screens (PaymentSettingsActivity and the notification, tax and caretaker
 * settings it opens) are told: the settings loaded or saved, an EzCredit lead, a failed load.
 */
public interface FeeSettingsView extends mvp.BaseView {
    default void onFeeSettingsLoaded(FeeSettingsModel feeSettingsModel) {
    }

    default void onLeadCreated(CreateLeadResponse createLeadResponse) {
    }

    default void onLoadError() {
    }

    default void onCaretakersLoaded(ArrayList<TutorBaseModel> caretakers) {
    }

    @Override
    default void showFeeSettings(FeeSettingsModel feeSettings) {
        onFeeSettingsLoaded(feeSettings);
    }

    @Override
    default void showLeadCreated(CreateLeadResponse response) {
        onLeadCreated(response);
    }

    @Override
    default void onFetchFailed() {
        onLoadError();
    }
}
