package com.talsaza.shuffler

import android.app.WallpaperManager
import android.content.Context

object WallpaperRotator {
    /**
     * Sets a random photo from the chosen folder on the home screen, then another on the lock
     * screen, and records the run in the journal. Failures come back as a failed result.
     */
    fun rotateNow(context: Context): RotationResult {
        val prefs = Prefs(context)
        val images = LocalImageSource.load(context, prefs.folderUri)
        val previousHome = prefs.lastHomeUri
        val previousLock = prefs.lastLockUri
        var home: LocalImage? = null
        var lock: LocalImage? = null
        var error: String? = null

        val message = when {
            prefs.folderUri == null -> "Папка с фото не выбрана."
            images.isEmpty() -> "В выбранной папке нет фото."
            else -> try {
                home = setRandom(context, images, previousHome, WallpaperManager.FLAG_SYSTEM)
                lock = setRandom(context, images, previousLock, WallpaperManager.FLAG_LOCK)
                "Обои сменены: главный экран — ${home.name}, блокировка — ${lock.name}."
            } catch (e: Exception) {
                error = e.message ?: e.javaClass.simpleName
                "Не удалось сменить обои."
            }
        }
        val result = RotationResult(success = lock != null, message = message)

        home?.let { prefs.lastHomeUri = it.uri.toString() }
        lock?.let { prefs.lastLockUri = it.uri.toString() }
        prefs.lastStatus = message
        RotationDiagnostics(context).record(
            RotationDiagnosticEntry(
                timestampMillis = System.currentTimeMillis(),
                deviceLabel = DeviceLabelProvider.currentDeviceLabel(),
                imageCount = images.size,
                previousHomeId = RotationDiagnosticsCodec.redactedId(previousHome),
                previousLockId = RotationDiagnosticsCodec.redactedId(previousLock),
                homeName = home?.name,
                homeId = RotationDiagnosticsCodec.redactedId(home?.uri?.toString()),
                lockName = lock?.name,
                lockId = RotationDiagnosticsCodec.redactedId(lock?.uri?.toString()),
                success = result.success,
                message = message,
                errorMessage = error,
            )
        )
        return result
    }

    /**
     * Skips the photo the screen already shows while the folder has another.
     */
    private fun setRandom(context: Context, images: List<LocalImage>, current: String?, which: Int): LocalImage {
        val image = images.filter { it.uri.toString() != current }.ifEmpty { images }.random()
        val stream = context.contentResolver.openInputStream(image.uri)
            ?: throw IllegalStateException("Не удалось открыть ${image.name}")
        stream.use { WallpaperManager.getInstance(context).setStream(it, null, true, which) }
        return image
    }
}
