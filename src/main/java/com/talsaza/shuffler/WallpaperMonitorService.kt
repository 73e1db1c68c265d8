package com.talsaza.shuffler

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder

/**
 * Enhanced reliability: when the screen comes on and the booked change is overdue (the system
 * dropped the alarm), has WallpaperChangeReceiver run it and book the next.
 */
class WallpaperMonitorService : Service() {
    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val prefs = Prefs(context)
            if (!prefs.enabled || prefs.nextRunAtMillis !in 1..System.currentTimeMillis()) return
            context.sendBroadcast(Intent(context, WallpaperChangeReceiver::class.java))
        }
    }

    override fun onCreate() {
        super.onCreate()
        val channel = NotificationChannel(CHANNEL_ID, "Автосмена обоев", NotificationManager.IMPORTANCE_LOW)
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("Автосмена обоев включена")
            .build()
        startForeground(NOTIFICATION_ID, notification)
        registerReceiver(screenReceiver, IntentFilter(Intent.ACTION_SCREEN_ON).apply { addAction(Intent.ACTION_USER_PRESENT) })
    }

    override fun onDestroy() {
        unregisterReceiver(screenReceiver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val CHANNEL_ID = "monitor"
        private const val NOTIFICATION_ID = 1

        fun start(context: Context) {
            context.startForegroundService(Intent(context, WallpaperMonitorService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, WallpaperMonitorService::class.java))
        }
    }
}
