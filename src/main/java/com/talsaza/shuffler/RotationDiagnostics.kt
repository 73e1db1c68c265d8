/*
 * Keeps recent rotation entries as one JSON string in private SharedPreferences and also logs each
 * new entry. record reads the list, appends, trims and rewrites it, so entries are stored oldest
 * first.
 */
package com.talsaza.shuffler

import android.content.Context
import android.util.Log

class RotationDiagnostics(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun record(entry: RotationDiagnosticEntry) {
        val updated = RotationDiagnosticsCodec.trimForStorage(recent() + entry)
        prefs.edit().putString(KEY_ENTRIES, RotationDiagnosticsCodec.encode(updated)).apply()
        Log.i(LOG_TAG, entry.logLine())
    }

    /**
     * Uses an empty array when nothing is stored; unreadable data also yields an empty list
     * through decode.
     */
    fun recent(): List<RotationDiagnosticEntry> =
        RotationDiagnosticsCodec.decode(prefs.getString(KEY_ENTRIES, null) ?: "[]")

    fun clear() {
        prefs.edit().remove(KEY_ENTRIES).apply()
    }

    companion object {
        const val LOG_TAG = "WallpaperShuffler"
        private const val PREFS_NAME = "wallpaper_rotation_diagnostics"
        private const val KEY_ENTRIES = "entries"
    }
}
