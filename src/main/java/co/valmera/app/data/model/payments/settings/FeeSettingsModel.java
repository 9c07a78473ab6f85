/*
 * Wraps the shared response envelope from BaseResponseModel, with the fee settings taken from the
 * JSON key "data". getFeeSettings returns null when that key is absent.
 */
package co.valmera.app.data.model.payments.settings;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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
