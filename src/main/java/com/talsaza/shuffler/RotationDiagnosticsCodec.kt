/*
 * Encodes diagnostic entries into a size-bounded JSON array and decodes them, tolerating damaged
 * data. encode keeps the newest 30 entries, then drops entries from the front until the UTF-8 form
 * fits in 16 KiB. decode skips any item it cannot parse.
 */
package com.talsaza.shuffler

import java.security.MessageDigest

import org.json.JSONArray
import org.json.JSONObject

object RotationDiagnosticsCodec {
    const val MAX_ENTRIES = 30
    const val MAX_STORAGE_BYTES = 16 * 1024

    private val uriLikePattern = Regex("""(?:content|file)://\S+""")

    fun trimForStorage(entries: List<RotationDiagnosticEntry>): List<RotationDiagnosticEntry> =
        entries.takeLast(MAX_ENTRIES)

    fun encode(entries: List<RotationDiagnosticEntry>): String {
        val array = JSONArray()
        trimForStorage(entries).forEach { array.put(it.toJson()) }

        // Drop the oldest entries until the encoded form fits the storage limit.
        while (
            array.length() > 0 &&
            array.toString().toByteArray(Charsets.UTF_8).size > MAX_STORAGE_BYTES
        ) {
            // Index 0 is the oldest entry because new entries are appended at the end; if even a
            // single entry is over the limit, the result is "[]".
            array.remove(0)
        }

        return array.toString()
    }

    fun decode(value: String): List<RotationDiagnosticEntry> =
        runCatching {
            val array = JSONArray(value)
            buildList {
                for (index in 0 until array.length()) {
                    // An item may be a nested object or a string that holds an object, so both
                    // shapes are accepted.
                    val item = array.opt(index)
                    val entry =
                        when (item) {
                            is JSONObject -> RotationDiagnosticEntry.fromJson(item)
                            is String -> RotationDiagnosticEntry.fromStoredString(item)
                            else -> null
                        }
                    entry?.let(::add)
                }
            }
        }.getOrDefault(emptyList())

    fun sanitize(value: String): String = uriLikePattern.replace(value, "[uri]")

    fun redactedId(value: String?): String? {
        if (value.isNullOrBlank()) return null
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        // Takes the first 6 bytes of the SHA-256 digest as 12 lowercase hex characters; null or
        // blank input gives null.
        return digest.take(6).joinToString("") { "%02x".format(it) }
    }
}
