/*
 * Unwraps the join-session response, parsing its "data" object into Data.
 */
package co.valmera.app.data.model.hms.responseModel

data class JoinHMSSessionResponseModel(val data: Data)
