package bankdetails

import com.google.gson.annotations.SerializedName

/**
 * What the server answers when a fee record can't be saved because the tutor's bank details are
 * missing: a title, a message and up to two actions.
 */
class BankDetails {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("primaryAccount")
    var primaryAccount: BankAccount? = null

    @SerializedName("secondaryAccount")
    var secondaryAccount: BankAccount? = null
}
