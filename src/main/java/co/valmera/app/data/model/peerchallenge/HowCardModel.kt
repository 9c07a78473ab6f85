/*
 * Three Int values keyed ifWon, ifLost and whenNotAttempted; each stays -1 when its key is
 * missing.
 */
package co.valmera.app.data.model.peerchallenge

import com.google.gson.annotations.SerializedName

class HowCardModel {
    @SerializedName("ifWon")
    var ifWon = -1

    @SerializedName("ifLost")
    var ifLost = -1

    @SerializedName("whenNotAttempted")
    var whenNotAttempted = -1
}
