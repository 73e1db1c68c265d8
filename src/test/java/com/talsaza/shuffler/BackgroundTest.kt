package com.talsaza.shuffler

import android.app.AlarmManager
import android.app.WallpaperManager
import android.content.Intent
import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = Prefs(app)
    private val wallpapers = shadowOf(WallpaperManager.getInstance(app))
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))

    @Test
    fun rotationSetsBothScreensWithOtherPhotosAndJournalsEveryRun() {
        assertEquals(RotationResult(false, "Папка с фото не выбрана."), WallpaperRotator.rotateNow(app))
        prefs.folderUri = photoFolder("notes.txt")
        assertFalse(WallpaperRotator.rotateNow(app).success)
        prefs.folderUri = photoFolder("a.jpg", "more/b.png", "notes.txt")
        assertTrue(WallpaperRotator.rotateNow(app).success)
        val first = listOf(prefs.lastHomeUri, prefs.lastLockUri)
        WallpaperRotator.rotateNow(app)
        assertNotEquals(first[0], prefs.lastHomeUri)
        assertNotEquals(first[1], prefs.lastLockUri)
        assertNotNull(wallpapers.getBitmap(WallpaperManager.FLAG_LOCK))

        val journal = RotationDiagnostics(app).recent()
        assertEquals(listOf(false, false, true, true), journal.map { it.success })
        assertEquals(2, journal.last().imageCount)
        assertEquals(RotationDiagnosticsCodec.redactedId(first[0]), journal.last().previousHomeId)
        assertEquals(prefs.lastStatus, journal.last().message)
    }

    @Test
    fun bookedAlarmChangesTheWallpapersAndBooksTheNext() {
        prefs.folderUri = photoFolder("a.jpg", "b.jpg")
        prefs.enabled = true
        prefs.minDelayMinutes = 30
        prefs.maxDelayMinutes = 45
        WallpaperScheduler.scheduleNext(app, prefs)
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertTrue(alarm.triggerAtMs - SystemClock.elapsedRealtime() in 30 * 60_000L..45 * 60_000L)

        alarms.fireAlarm(alarm)
        finishWork()
        assertNotNull(wallpapers.getBitmap(WallpaperManager.FLAG_LOCK))
        assertNotNull(alarms.peekNextScheduledAlarm())

        prefs.enabled = false
        WallpaperScheduler.scheduleNext(app, prefs)
        assertNull(alarms.peekNextScheduledAlarm())
        assertEquals(0L, prefs.nextRunAtMillis)
    }

    @Test
    fun rebootBooksTheChangeAgainAndStartsTheMonitor() {
        prefs.folderUri = photoFolder("a.jpg")
        prefs.enabled = true
        prefs.enhancedReliability = true
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        finishWork()
        assertNotNull(alarms.peekNextScheduledAlarm())
        assertEquals(WallpaperMonitorService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun monitorRunsOnlyAnOverdueChangeWhenTheScreenComesOn() {
        prefs.folderUri = photoFolder("a.jpg", "b.jpg")
        prefs.enabled = true
        val service = Robolectric.buildService(WallpaperMonitorService::class.java).create().get()
        assertNotNull(shadowOf(service).lastForegroundNotification)

        prefs.nextRunAtMillis = System.currentTimeMillis() + 60_000L
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        finishWork()
        assertNull(prefs.lastHomeUri)

        prefs.nextRunAtMillis = System.currentTimeMillis() - 1
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        finishWork()
        assertNotNull(prefs.lastHomeUri)
        assertTrue(prefs.nextRunAtMillis > System.currentTimeMillis())
    }

    @Test
    fun maximumBelowTheMinimumBooksTheMinimum() {
        prefs.folderUri = photoFolder()
        prefs.enabled = true
        prefs.minDelayMinutes = 15
        prefs.maxDelayMinutes = 20
        prefs.minDelayMinutes = 60
        WallpaperScheduler.scheduleNext(app, prefs)
        assertEquals(SystemClock.elapsedRealtime() + 60 * 60_000L, alarms.peekNextScheduledAlarm()!!.triggerAtMs)
    }

    @Test
    fun journalKeepsTheNewestEntriesWithinItsSizeLimit() {
        val entries = (1..40L).map {
            RotationDiagnosticEntry(it, "x".repeat(600), 1, null, null, null, null, null, null, true, "content://a/$it", null)
        }
        val encoded = RotationDiagnosticsCodec.encode(entries)
        val kept = RotationDiagnosticsCodec.decode(encoded).last()
        assertTrue(encoded.toByteArray().size <= RotationDiagnosticsCodec.MAX_STORAGE_BYTES)
        assertEquals(RotationDiagnosticEntry.fromJson(entries.last().toJson()), kept)
    }
}
