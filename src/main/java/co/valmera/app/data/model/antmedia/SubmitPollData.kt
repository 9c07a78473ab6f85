/*
 * Carries a poll selection for Gson, with every field marked @Expose and @SerializedName fixing
 * each JSON key, so renaming a property leaves its key unchanged.
 */
package co.valmera.app.data.model.antmedia

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SubmitPollData(
    @Expose
    @SerializedName("pollId")
    val pollId: Long,
    @Expose
    @SerializedName("sessionId")
    val sessionId: String,
    @Expose
    @SerializedName("userId")
    val userId: String,
    @Expose
    @SerializedName("selection")
    val selection: String,
    @Expose
    @SerializedName("name")
    val name: String
)
