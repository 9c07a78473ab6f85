/*
 * Carries the result of placing a cart order: an order id, an optional deep link, payment gateway
 * settings (key, timeout, order id, code, notes, config and prefill data), a success flag, and
 * completion and error URLs.
 */
package co.valmera.app.data.model.bundlerecommendation

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.SerializedName
import utils.AppConstants

/**
 * Only orderId is non-null without a default. The defaults for deepLink and success are set by the
 * Kotlin constructor, which Gson does not call for a class with no no-arg constructor, so a
 * missing "success" key leaves success at 0 and a missing "orderId" leaves orderId null.
 */
data class DataCart(
                    @SerializedName("gatewayTimeout")
                    val gatewayTimeout: Int?,

                    @SerializedName("gatewayOrderId")
                    val gatewayOrderId: String?,

                    @SerializedName("gatewayCode")
                    val gatewayCode: String?,

                    @SerializedName("orderId")
                    val orderId: String,

                    @SerializedName("deepLink")
                    val deepLink: DeeplinkModel? = null,

                    @SerializedName("gatewayKey")
                    val gatewayKey: String?,

                    @SerializedName("gatewayNotes")
                    val gatewayNotes: String?,

                    @SerializedName("prefillData")
                    val prefillData: String?,

                    @SerializedName("gatewayConfig")
                    val gatewayConfig: String?,

                    @SerializedName("success")
                    var success: Int = AppConstants.YesNo.YES.value,

                    @SerializedName("errorUrl")
                    val errorUrl: String?,

                    @SerializedName("completeUrl")
                    val completeUrl: String?)
