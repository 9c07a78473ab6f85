/*
 * Socket event wrapping a raw Gson JsonObject as its response, left unparsed.
 */
package co.valmera.app.data.model.chatV2.events

import com.google.gson.JsonObject

class OfflineDownloadProgressSocketEvent(var response: JsonObject) : BaseSocketEvent
