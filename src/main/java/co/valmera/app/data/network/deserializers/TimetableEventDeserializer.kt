/*
 * Gson deserializer for TimetableEvent values; because json.asJsonObject is read first, an element
 * that is not a JSON object makes Gson throw IllegalStateException before the null result is
 * reached.
 */
package co.valmera.app.data.network.deserializers

import co.valmera.app.data.model.timetable.TimetableEvent
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class TimetableEventDeserializer : JsonDeserializer<TimetableEvent> {
    // No event is built from the JSON; the result is always null.
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TimetableEvent? {
        if (!json.asJsonObject.isJsonNull) {
            with(json.asJsonObject) {

            }
        }

        return null
    }
}
