package com.talsaza.shuffler

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Runs the change that WallpaperScheduler booked, then books the next one.
 */
class WallpaperChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val pendingResult = goAsync()
        val appContext = context.applicationContext
        AppWork.execute {
            try {
                RotationRunner.rotateNowIfIdle(appContext)
            } finally {
                WallpaperScheduler.scheduleNext(appContext)
                pendingResult.finish()
            }
        }
    }
}
