package co.valmera.app.data.model.tests.instructions

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** A test's instructions as the test platform gives them: name, instructions (HTML) and the URL the test is taken at. */
class TestInstructionsModel : BaseResponseModel() {
    @SerializedName("data")
    var data: Instructions? = null

    class Instructions {
        @SerializedName("name") var name: String? = null
        @SerializedName("instructions") var instructions: String? = null
        @SerializedName("testUrl") var testUrl: String? = null
    }
}
