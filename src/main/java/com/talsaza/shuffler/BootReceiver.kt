/*
 * Restores background work after a restart. It replans the next wallpaper change. When rotation,
 * enhanced reliability and a folder are all set, it also starts the monitor service, and if that
 * start throws it saves a status message instead.
 */
package com.talsaza.shuffler

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return

        val appContext = context.applicationContext
        val prefs = Prefs(appContext)
        WallpaperScheduler.scheduleNext(appContext, prefs)

        if (prefs.enabled && prefs.enhancedReliability && prefs.folderUri != null) {
            try {
                WallpaperMonitorService.start(appContext)
            } catch (_: RuntimeException) {
                prefs.lastStatus = "После перезагрузки автосмена запланирована. Откройте приложение, если система не запустит фоновый режим сама."
            }
        }
    }
}
