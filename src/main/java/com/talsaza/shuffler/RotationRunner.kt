/*
 * Runs WallpaperRotator.rotateNow once at a time across threads, returning null rather than
 * waiting while a rotation runs.
 */
package com.talsaza.shuffler

import android.content.Context

import java.util.concurrent.atomic.AtomicBoolean

object RotationRunner {
    private val running = AtomicBoolean(false)

    fun rotateNowIfIdle(context: Context): RotationResult? {
        if (!running.compareAndSet(false, true)) {
            return null
        }

        return try {
            WallpaperRotator.rotateNow(context.applicationContext)
        } finally {
            // Reset in finally so that an exception does not leave the flag set.
            running.set(false)
        }
    }
}
