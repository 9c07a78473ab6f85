/*
 * Models the organisation settings reply that Gson reads into OrgSettingsResponse, whose data
 * object becomes OrgSettings. Most switches are Int flags that default to an AppConstants.YesNo
 * value, and most text fields default to null, so an absent key leaves a known value. A non-null
 * Int or Boolean maps to a JVM primitive, which Gson leaves at its default when the JSON sends
 * null, while nullable fields take the null.
 */
package co.valmera.app.data.model.splash

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import utils.AppConstants

class OrgSettingsResponse : BaseResponseModel() {

    @SerializedName("data")
    @Expose
    var data: OrgSettings? = null

    /**
     * Shows only data, by delegating to OrgSettings.toString.
     */
    override fun toString(): String {
        return "OrgSettingsResponse(data=$data)"
    }

    class OrgSettings {

        /**
         * Stays "en" when the key is missing.
         */
        @SerializedName("defaultLanguage")
        @Expose
        var defaultLanguage: String = "en"

        @SerializedName("dateTimeStamp")
        @Expose
        var dateTimeStamp: String? = null

        @SerializedName("countryISO")
        @Expose
        var countryISO: String? = null

        @SerializedName("deviceCountry")
        @Expose
        var deviceCountry: String? = null

        @SerializedName("deviceTimeZone")
        @Expose
        var deviceTimeZone: String? = null

        /**
         * This flag is read as an Int, so the JSON must carry a number for it; a true or false
         * value makes Gson fail the parse.
         */
        @SerializedName("isRetryViaCallEnabled")
        @Expose
        var isRetryViaCallEnabled: Int = AppConstants.YesNo.NO.value

        /**
         * Unlike the Int flags, this is a real Boolean, so here the JSON must send true or false.
         */
        @SerializedName("creditsExhausted")
        @Expose
        var creditsExhausted: Boolean = false

        @SerializedName("isEmailRequired")
        @Expose
        var isEmailRequired: Int = AppConstants.YesNo.NO.value

        @SerializedName("isTruecallerEnabled")
        @Expose
        var isTruecallerEnabled: Int = AppConstants.YesNo.NO.value

        @SerializedName("isInternational")
        @Expose
        var isInternational: Int = AppConstants.YesNo.NO.value


        /**
         * Defaults to YES, as isManualOTP does, while most other flags default to NO.
         */
        @SerializedName("isParentLoginAvailable")
        @Expose
        var isParentLoginAvailable: Int = AppConstants.YesNo.YES.value

        @SerializedName("mobileRegex")
        @Expose
        var mobileRegex: String? = null

        @SerializedName("loginText")
        @Expose
        var loginText: String? = null

        @SerializedName("otpHeading")
        @Expose
        var otpHeading: String? = null

        @SerializedName("otpDescriptionForMobile")
        @Expose
        var otpDescriptionForMobile: String? = null

        @SerializedName("otpDescriptionForEmail")
        @Expose
        var otpDescriptionForEmail: String? = null

        @SerializedName("isManualOTP")
        @Expose
        var isManualOTP: Int = AppConstants.YesNo.YES.value

        @SerializedName("retryOtpCount")
        @Expose
        var retryOtpCount: Int = AppConstants.YesNo.NO.value

        @SerializedName("renderUIForOTPLess")
        @Expose
        var renderUIForOTPLess: Int = AppConstants.YesNo.NO.value

        /**
         * A nullable Int, like saveUserInfoType, so it is null both when the key is absent and
         * when it is sent as null, and readers must handle null.
         */
        @SerializedName("isSecondaryVisible")
        @Expose
        var isSecondaryVisible: Int? = null

        @SerializedName("downloadCity")
        @Expose
        var downloadCity: String? = null

        /**
         * Defaults to a plain 0, not to a YesNo value.
         */
        @SerializedName("loginType")
        @Expose
        var loginType: Int = 0

        @SerializedName("saveUserInfoType")
        @Expose
        var saveUserInfoType: Int? = null

        /**
         * Defaults to true, so it stays on unless the reply sends false.
         */
        @SerializedName("safetyNetRetryEnabled")
        @Expose
        var safetyNetRetryEnabled: Boolean = true

        @SerializedName("isSingleImageEnabled")
        @Expose
        var isSingleImageEnabled: Int = AppConstants.YesNo.NO.value

        /**
         * Falls back to "IN" when the key is absent.
         */
        @SerializedName("countryCode")
        @Expose
        var countryCode: String = "IN"

        @SerializedName("timeFormat")
        @Expose
        var timeFormat: String? = null

        @SerializedName("guestLoginEnabled")
        @Expose
        var guestLoginEnabled: Int = AppConstants.YesNo.NO.value

        @SerializedName("notificationsEnabledForGuest")
        @Expose
        var notificationsEnabledForGuest: Int = AppConstants.YesNo.NO.value

        /**
         * The Kotlin name differs from the JSON key showAlternateOption. Gson matches by the
         * annotation, so the property can be renamed, but the key must stay as it is.
         */
        @SerializedName("showAlternateOption")
        @Expose
        var toShowAlternateOption: Int = AppConstants.YesNo.NO.value

        @SerializedName("isMobileVerificationRequired")
        @Expose
        var isMobileVerificationRequired: Int = AppConstants.YesNo.NO.value

        /**
         * Lists only some fields, in its own order; the login and otp texts, timeFormat,
         * dateTimeStamp and several flags are left out. Quoted strings print as 'null' when unset,
         * for example countryISO='null'.
         */
        override fun toString(): String {
            return "OrgSettings(downloadCity=$downloadCity," +
                    "saveUserInfoType=$saveUserInfoType,isSecondaryVisible=$isSecondaryVisible " +
                    ",deviceCountry=$deviceCountry, deviceTimeZone=$deviceTimeZone, loginType=$loginType, " +
                    "isRetryViaCallEnabled=$isRetryViaCallEnabled, " +
                    "isMobileVerificationRequired=$isMobileVerificationRequired, toShowAlternateOption=$toShowAlternateOption, " +
                    "isParentLoginAvailable=$isParentLoginAvailable, isManualOTP=$isManualOTP, guestLoginEnabled=$guestLoginEnabled, " +
                    "notificationsEnabledForGuest=$notificationsEnabledForGuest, isEmailRequired=$isEmailRequired, " +
                    "isInternational=$isInternational, countryCode='$countryCode', defaultLanguage='$defaultLanguage', " +
                    "countryISO='$countryISO', mobileRegex='$mobileRegex')"
        }
    }
}
