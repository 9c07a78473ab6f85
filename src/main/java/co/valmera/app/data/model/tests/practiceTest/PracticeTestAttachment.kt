/*
 * Practice test attachment whose first three fields map to JSON keys; localPath defaults to an
 * empty string, and @Parcelize generates the Parcelable code.
 */
package co.valmera.app.data.model.tests.practiceTest

import android.net.Uri
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class PracticeTestAttachment(
    @SerializedName("attachment")
    var attachment: String?,
    @SerializedName("filename")
    var filename: String?,
    @SerializedName("type")
    var type: String?,
    var localPath: String? = "",
    var pathUri: Uri
): Parcelable
