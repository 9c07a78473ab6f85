/*
 * Data class that adds a non-null session payload to the base response fields.
 */
package co.valmera.app.data.model.base

data class SessionResponseModel(
    val data: SessionResponseData
): BaseResponseModel()
