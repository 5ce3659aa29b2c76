package at.orf.android.di

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import org.joda.time.DateTime

/**
 * Reads ISO 8601 dates ("2026-12-14T06:00:00.000+01:00"), keeping their offset; an empty string
 * gives null.
 */
class DateTimeDeserializer : JsonDeserializer<DateTime> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): DateTime? =
        json.asString.takeIf { it.isNotEmpty() }?.let { DateTime.parse(it) }
}
