/*
 * Holds one wallpaper rotation attempt and converts it to a JSON object, a stored string, a
 * Russian summary and a log line. toJson and fromJson are the pair the codec uses for storage.
 * URI-like text in message and errorMessage is replaced on output. Parsing returns null instead of
 * throwing, so callers can skip damaged records.
 */
package com.talsaza.shuffler

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

data class RotationDiagnosticEntry(
    val timestampMillis: Long,
    val deviceLabel: String,
    val imageCount: Int,
    val previousHomeId: String?,
    val previousLockId: String?,
    val homeName: String?,
    val homeId: String?,
    val lockName: String?,
    val lockId: String?,
    val success: Boolean,
    val message: String,
    val errorMessage: String?,
) {
    /**
     * Nullable fields become explicit JSON nulls through putNullable, and fromJson reads them back
     * as null; names and ids are written unchanged.
     */
    fun toJson(): JSONObject =
        JSONObject()
            .put("timestampMillis", timestampMillis)
            .put("deviceLabel", deviceLabel)
            .put("imageCount", imageCount)
            .putNullable("previousHomeId", previousHomeId)
            .putNullable("previousLockId", previousLockId)
            .putNullable("homeName", homeName)
            .putNullable("homeId", homeId)
            .putNullable("lockName", lockName)
            .putNullable("lockId", lockId)
            .put("success", success)
            .put("message", RotationDiagnosticsCodec.sanitize(message))
            .putNullable("errorMessage", errorMessage?.let(RotationDiagnosticsCodec::sanitize))

    fun toStoredString(): String = toJson().toString()

    /**
     * The time uses the default time zone with Russian month names, e.g. "Готово · 5 марта, 14:07
     * · 12 фото · главный: X". The names part and the error part are left out when they are blank.
     */
    fun summary(): String {
        val fields =
            listOfNotNull(
                homeName?.let { "главный: $it" },
                lockName?.let { "блокировка: $it" },
            )
                .joinToString(", ")

        val status = if (success) "Готово" else "Ошибка"
        val time =
            SimpleDateFormat("d MMMM, HH:mm", Locale("ru"))
                .format(Date(timestampMillis))
        val count = "$imageCount фото"
        val suffix = if (fields.isBlank()) "" else " · $fields"
        val error = errorMessage?.let(RotationDiagnosticsCodec::sanitize)

        return "$status · $time · $count$suffix${if (error.isNullOrBlank()) "" else " · $error"}"
    }

    /**
     * Appends the raw ids, with "-" for null, and the sanitized message;
     * RotationDiagnostics.record writes this to logcat.
     */
    fun logLine(): String =
        "${summary()} · device: $deviceLabel · previousHomeId: ${previousHomeId ?: "-"} · previousLockId: ${previousLockId ?: "-"} · homeId: ${homeId ?: "-"} · lockId: ${lockId ?: "-"} · message: ${RotationDiagnosticsCodec.sanitize(message)}"

    companion object {
        /**
         * Returns null both for text that is not a JSON object and for objects that lack required
         * fields.
         */
        fun fromStoredString(value: String): RotationDiagnosticEntry? =
            runCatching { JSONObject(value) }.getOrNull()?.let(Companion::fromJson)

        fun fromJson(json: JSONObject): RotationDiagnosticEntry? =
            runCatching {
                // The get* calls throw on absent or mistyped required keys, and runCatching turns
                // that into null; the optional fields accept absent keys.
                RotationDiagnosticEntry(
                    timestampMillis = json.getLong("timestampMillis"),
                    deviceLabel = json.getString("deviceLabel"),
                    imageCount = json.getInt("imageCount"),
                    previousHomeId = json.optNullableString("previousHomeId"),
                    previousLockId = json.optNullableString("previousLockId"),
                    homeName = json.optNullableString("homeName"),
                    homeId = json.optNullableString("homeId"),
                    lockName = json.optNullableString("lockName"),
                    lockId = json.optNullableString("lockId"),
                    success = json.getBoolean("success"),
                    message = json.getString("message"),
                    errorMessage = json.optNullableString("errorMessage"),
                )
            }.getOrNull()
    }
}
