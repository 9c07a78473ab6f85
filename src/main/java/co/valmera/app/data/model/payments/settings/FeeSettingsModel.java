package co.valmera.app.data.model.payments.settings;

import co.valmera.app.data.model.base.BaseResponseModel;

import ls.Expose;
import ls.SerializedName;

/**
 * Response wrapper: the settings object sits under the JSON key "data", next to whatever
 * BaseResponseModel carries.
 */
public class FeeSettingsModel extends BaseResponseModel {
    @SerializedName("data")
    @Expose
    private FeeSettings feeSettings;

    public FeeSettings getFeeSettings() {
        return feeSettings;
    }

    public void setFeeSettings(FeeSettings feeSettings) {
        this.feeSettings = feeSettings;
    }
}
