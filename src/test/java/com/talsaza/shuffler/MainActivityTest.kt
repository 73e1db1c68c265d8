package com.talsaza.shuffler

import android.app.Activity
import android.app.AlarmManager
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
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
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = Prefs(app)
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private lateinit var activity: MainActivity

    private fun open(vararg photos: String) {
        if (photos.isNotEmpty()) prefs.folderUri = photoFolder(*photos)
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        finishWork()
    }

    private fun views(view: View = activity.window.decorView): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun texts() = views().filterIsInstance<TextView>().map { it.text.toString() }

    private fun click(label: String) {
        views().filterIsInstance<TextView>().first { it.text.toString() == label }.performClick()
        finishWork()
    }

    @Test
    fun opensOnHomeAndEachButtonOpensItsScreen() {
        open()
        assertTrue(texts().containsAll(listOf("Wallpaper Shuffler", "robolectric", "Папка с фото не выбрана.")))
        for (title in listOf("Папка", "Просмотр", "Расписание", "Избранное", "Настройки", "Премиум")) {
            click(title)
            assertEquals(2, texts().count { it == title })
        }
    }

    @Test
    fun pickedFolderIsKeptAndItsPhotosShown() {
        open()
        click("Папка")
        click("Выбрать папку")
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.action)
        val folder = photoFolder("a.jpg", "b.png", "notes.txt")
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(folder))
        finishWork()
        assertEquals(folder, prefs.folderUri)
        assertEquals(folder, app.contentResolver.persistedUriPermissions.single().uri)
        assertTrue(texts().containsAll(listOf("Фото в папке: 2", "a.jpg", "b.png")))
    }

    @Test
    fun switchBooksAndCancelsTheChange() {
        open("a.jpg")
        click("Автосмена обоев")
        assertNotNull(alarms.peekNextScheduledAlarm())
        assertTrue(texts().any { it.startsWith("Следующая смена: ") })
        click("Автосмена обоев")
        assertNull(alarms.peekNextScheduledAlarm())
        assertTrue("Смена не запланирована." in texts())
    }

    @Test
    fun changeNowSetsBothWallpapersAndShowsTheResult() {
        open("a.jpg", "b.jpg")
        click("Сменить сейчас")
        val wallpapers = shadowOf(WallpaperManager.getInstance(app))
        assertNotNull(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM))
        assertNotNull(wallpapers.getBitmap(WallpaperManager.FLAG_LOCK))
        assertTrue(texts().any { it.startsWith("Обои сменены: ") })
    }

    @Test
    fun presetStoresItsMinutesAndRenewsTheBooking() {
        prefs.enabled = true
        open("a.jpg")
        click("Расписание")
        assertTrue("✓ Обычно: каждые 3-12 ч\nПо умолчанию" in texts())
        click("Часто: каждые 30-45 мин\nДля любителей перемен")
        assertEquals(listOf(30, 45), listOf(prefs.minDelayMinutes, prefs.maxDelayMinutes))
        assertTrue(prefs.nextRunAtMillis <= System.currentTimeMillis() + 45 * 60_000L)
        assertTrue(texts().any { it.startsWith("✓ Часто") })
    }

    @Test
    fun previewShowsTheCurrentWallpaperAndTogglesItsFavourite() {
        open("a.jpg")
        click("Просмотр")
        assertTrue("Обои ещё не менялись." in texts())
        WallpaperRotator.rotateNow(app)
        click("Экран блокировки")
        assertNotNull((views().filterIsInstance<ImageView>().single().drawable as BitmapDrawable).bitmap)
        click("В избранное")
        assertEquals(setOf(prefs.lastLockUri), prefs.favoriteUris)
        click("Убрать из избранного")
        assertTrue(prefs.favoriteUris.isEmpty())
    }

    @Test
    fun favouritesAreListedByNameAndRemoved() {
        prefs.folderUri = photoFolder("a.jpg")
        WallpaperRotator.rotateNow(app)
        prefs.favoriteUris = setOf(prefs.lastHomeUri!!)
        open()
        click("Избранное")
        assertTrue("a.jpg" in texts())
        click("Убрать")
        assertTrue(prefs.favoriteUris.isEmpty())
        assertTrue("В избранном пока ничего нет." in texts())
    }

    @Test
    fun settingsSwitchTheMonitorAndShowAndClearTheJournal() {
        prefs.enabled = true
        WallpaperRotator.rotateNow(app)
        open()
        click("Настройки")
        assertTrue(texts().any { it.startsWith("Ошибка · ") })
        click("Повышенная надёжность")
        assertEquals(WallpaperMonitorService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        click("Повышенная надёжность")
        assertNotNull(shadowOf(app).nextStoppedService)
        click("Очистить журнал")
        assertTrue("Журнал пуст." in texts())
    }
}
