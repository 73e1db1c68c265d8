package com.talsaza.shuffler

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.StorageProvider

/**
 * The tree uri of a new folder of small PNG files with these names, served by the storage stand-in.
 */
internal fun photoFolder(vararg names: String): Uri {
    Robolectric.setupContentProvider(StorageProvider::class.java, StorageProvider.AUTHORITY)
    val folder = Files.createTempDirectory("photos").toFile()
    names.forEach { name ->
        File(folder, name).apply { parentFile.mkdirs() }.outputStream().use {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
    return StorageProvider.treeUri(folder)
}

/**
 * Waits for AppWork and runs what it posted to the main thread, twice, for work started from there.
 */
internal fun finishWork() {
    repeat(2) {
        shadowOf(Looper.getMainLooper()).idle()
        val done = CountDownLatch(1)
        AppWork.execute { done.countDown() }
        done.await(10, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
