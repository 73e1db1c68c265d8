/*
 * Gives typed access to one private SharedPreferences file shared by the screens, the boot
 * receiver and the scheduler. Each getter reads the stored value on every access, with a fallback
 * when nothing is saved. Each setter writes with apply, so the value is readable at once in this
 * process but may reach disk later. Only the two delay setters change what they are given before
 * saving.
 */
package com.talsaza.shuffler

import android.content.Context
import android.net.Uri

class Prefs(context: Context) {
    private val prefs = context.getSharedPreferences("wallpaper_shuffle", Context.MODE_PRIVATE)

    var folderUri: Uri?
        get() = prefs.getString(KEY_FOLDER_URI, null)?.let(Uri::parse)
        set(value) = prefs.edit().putString(KEY_FOLDER_URI, value?.toString()).apply()

    var enabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_ENABLED, value).apply()

    /**
     * Defaults to true on Huawei-family devices and false elsewhere until a choice is saved.
     */
    var enhancedReliability: Boolean
        get() = prefs.getBoolean(KEY_ENHANCED_RELIABILITY, isRestrictiveHuaweiFamily())
        set(value) = prefs.edit().putBoolean(KEY_ENHANCED_RELIABILITY, value).apply()

    /**
     * Never stored below 15, so setting 10 saves 15. Changing it leaves maxDelayMinutes untouched,
     * even if max is now lower.
     */
    var minDelayMinutes: Int
        get() = prefs.getInt(KEY_MIN_DELAY_MINUTES, 180)
        set(value) = prefs.edit().putInt(KEY_MIN_DELAY_MINUTES, value.coerceAtLeast(15)).apply()

    /**
     * Clamped up to the minimum stored at the moment of writing, so write the minimum first.
     */
    var maxDelayMinutes: Int
        get() = prefs.getInt(KEY_MAX_DELAY_MINUTES, 720)
        set(value) = prefs.edit().putInt(KEY_MAX_DELAY_MINUTES, value.coerceAtLeast(minDelayMinutes)).apply()

    var lastHomeUri: String?
        get() = prefs.getString(KEY_LAST_HOME_URI, null)
        set(value) = prefs.edit().putString(KEY_LAST_HOME_URI, value).apply()

    var lastLockUri: String?
        get() = prefs.getString(KEY_LAST_LOCK_URI, null)
        set(value) = prefs.edit().putString(KEY_LAST_LOCK_URI, value).apply()

    /**
     * Falls back to the no-folder message until any status is saved.
     */
    var lastStatus: String
        get() = prefs.getString(KEY_LAST_STATUS, "Папка с фото не выбрана.") ?: "Папка с фото не выбрана."
        set(value) = prefs.edit().putString(KEY_LAST_STATUS, value).apply()

    /**
     * Callers must save a new set rather than change this one, since SharedPreferences does not
     * allow altering a returned string set.
     */
    var favoriteUris: Set<String>
        get() = prefs.getStringSet(KEY_FAVORITE_URIS, emptySet()).orEmpty()
        set(value) = prefs.edit().putStringSet(KEY_FAVORITE_URIS, value).apply()

    /**
     * 0 means no planned change.
     */
    var nextRunAtMillis: Long
        get() = prefs.getLong(KEY_NEXT_RUN_AT, 0L)
        set(value) = prefs.edit().putLong(KEY_NEXT_RUN_AT, value).apply()

    companion object {
        private const val KEY_FOLDER_URI = "folder_uri"
        private const val KEY_ENABLED = "enabled"
        private const val KEY_ENHANCED_RELIABILITY = "enhanced_reliability"
        private const val KEY_MIN_DELAY_MINUTES = "min_delay_minutes"
        private const val KEY_MAX_DELAY_MINUTES = "max_delay_minutes"
        private const val KEY_LAST_HOME_URI = "last_home_uri"
        private const val KEY_LAST_LOCK_URI = "last_lock_uri"
        private const val KEY_LAST_STATUS = "last_status"
        private const val KEY_FAVORITE_URIS = "favorite_uris"
        private const val KEY_NEXT_RUN_AT = "next_run_at"

        private fun isRestrictiveHuaweiFamily(): Boolean {
            return DeviceFamilyDetector.current() == DeviceFamily.Huawei
        }
    }
}
