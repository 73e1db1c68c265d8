/*
 * Schedules a wallpaper-change broadcast at a random delay through AlarmManager, or cancels it
 * when the feature is disabled or no folder is set. Both paths update the stored next-run time, so
 * it stays in step with the alarm.
 */
package com.talsaza.shuffler

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import kotlin.random.Random

object WallpaperScheduler {
    fun scheduleNext(context: Context, prefs: Prefs = Prefs(context)) {
        val alarmManager = context.getSystemService(AlarmManager::class.java)
        val pendingIntent = pendingIntent(context)
        // Cancelling here means that turning the feature off or clearing the folder also removes
        // any pending alarm.
        if (!prefs.enabled || prefs.folderUri == null) {
            alarmManager.cancel(pendingIntent)
            prefs.nextRunAtMillis = 0L
            return
        }

        val minDelay = prefs.minDelayMinutes.coerceAtLeast(15)
        val maxDelay = prefs.maxDelayMinutes.coerceAtLeast(minDelay)
        // The upper bound is exclusive, hence +1; for example, min 10 and max 20 become a delay of
        // 15 to 20 minutes.
        val delayMinutes = Random.nextInt(minDelay, maxDelay + 1)
        val delayMillis = delayMinutes * 60_000L
        val triggerAt = SystemClock.elapsedRealtime() + delayMillis
        // Let the system batch the alarm: at least ten minutes, or a sixth of the delay
        val windowMs = maxOf(10 * 60_000L, delayMillis / 6L)
        // This is stored as wall-clock time, while the alarm uses elapsed realtime, and the window
        // lets the actual run come later.
        prefs.nextRunAtMillis = System.currentTimeMillis() + delayMillis

        alarmManager.setWindow(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            triggerAt,
            windowMs,
            pendingIntent
        )
    }

    fun cancel(context: Context) {
        context.getSystemService(AlarmManager::class.java).cancel(pendingIntent(context))
        Prefs(context).nextRunAtMillis = 0L
    }

    private fun pendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, WallpaperChangeReceiver::class.java)
        // A fixed request code and intent yield the same PendingIntent each time, so cancel
        // matches it and rescheduling replaces it.
        return PendingIntent.getBroadcast(
            context,
            1001,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
