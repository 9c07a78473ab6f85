/*
 * Builds Gson request bodies for analytics events, each call returning a new JsonObject whose keys
 * mirror the parameters, so calls share no state.
 */
package analytics

import com.google.gson.JsonObject

/**
 * Builds the bodies of the analytics events presenters send: lead state changes and detailed
 * content events.
 */
object RequestFactory {

    /**
     * Each argument becomes one property, in this order. Gson writes a null argument as a JSON
     * null rather than leaving it out, so the body always carries all five keys.
     */
    @JvmStatic
    fun getLeadRequest(organizationId: Int?, fromState: String?, toState: String?, entity: String?, entityId: String?): JsonObject =
        JsonObject().apply {
            addProperty("orgId", organizationId)
            addProperty("fromState", fromState)
            addProperty("toState", toState)
            addProperty("entity", entity)
            addProperty("entityId", entityId)
        }

    /**
     * Like getLeadRequest, all eight keys are always present and nulls are written as JSON null.
     * Here context is an Int field value, not an Android Context.
     */
    @JvmStatic
    fun getDetailedEventRequest(
        eventId: Int?, context: Int?, majorCategory: Int?, minorCategory: Int?, eventLabel: Int?,
        lengthOfContent: Int?, contentId: String?, entityId: String?
    ): JsonObject = JsonObject().apply {
        addProperty("eventId", eventId)
        addProperty("context", context)
        addProperty("majorCategory", majorCategory)
        addProperty("minorCategory", minorCategory)
        addProperty("eventLabel", eventLabel)
        addProperty("lengthOfContent", lengthOfContent)
        addProperty("contentId", contentId)
        addProperty("entityId", entityId)
    }
}
