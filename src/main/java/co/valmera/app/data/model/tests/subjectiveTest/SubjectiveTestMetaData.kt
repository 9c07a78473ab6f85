/*
 * Gson-parsed identifiers for a subjective test. The test and student-test IDs arrive as strings,
 * the content and folder IDs as integers, and any of them may be null.
 */
package co.valmera.app.data.model.tests.subjectiveTest

import com.google.gson.annotations.SerializedName

data class SubjectiveTestMetaData(
    @SerializedName("testId")
    val testId: String?,
    @SerializedName("studentTestId")
    val studentTestId: String?,
    @SerializedName("contentId")
    val contentId: Int?,
    @SerializedName("folderId")
    val folderId: Int?,
    @SerializedName("testType")
    val testType: String?
)
