/*
 * Builds the whole interface in code and holds the hours formatter that Interval uses for its
 * labels. Every render starts from an empty content column and reads Prefs afresh, so handlers
 * that change state call show() again. Folder scans, bitmap decoding and name lookups run off the
 * main thread, and each result is drawn into a placeholder reserved where it was requested.
 * Settings changes are saved to Prefs first, then the schedule is replanned or the monitor service
 * started or stopped.
 */
package com.talsaza.shuffler

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.documentfile.provider.DocumentFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Converts minutes to hours and drops the fraction when it is whole: 120 gives 2.0 and prints "2",
 * while 90 prints "1.5".
 */
internal fun formatHours(minutes: Int): String {
    val hours = minutes / 60.0
    // Any fraction takes the one-decimal branch, so 100 minutes (1.666…) shows as "1.7".
    return if (hours % 1.0 == 0.0) {
        hours.toInt().toString()
    } else {
        // Locale.US keeps a dot as the decimal mark whatever the device language.
        String.format(Locale.US, "%.1f", hours)
    }
}

/**
 * A row of buttons switches the Screen shown under it. Folder and wallpaper work runs through AppWork.
 */
class MainActivity : Activity() {
    /**
     * Set in onCreate before any view is built; every screen reads and writes settings through
     * this instance.
     */
    private lateinit var prefs: Prefs
    /**
     * Column under the tab row that show() clears and refills; the tab row itself is built once.
     */
    private lateinit var content: LinearLayout
    /**
     * Held only in this field, so a recreated activity starts on Home again.
     */
    private var screen = Screen.Home
    /**
     * Selects lastHomeUri or lastLockUri for the Preview screen.
     */
    private var previewMode = PreviewMode.Home

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.app_name)
        prefs = Prefs(this)
        val tabs = LinearLayout(this)
        // Adds one button per Screen in enum order; getValue throws if a Screen lacks an entry in
        // screenTitles.
        Screen.values().forEach { target -> tabs.button(screenTitles.getValue(target)) { screen = target; show() } }
        content = column()
        val page = column().apply {
            addView(HorizontalScrollView(this@MainActivity).apply { addView(tabs) })
            addView(content)
        }
        setContentView(ScrollView(this).apply { addView(page) })
    }

    override fun onResume() {
        super.onResume()
        // Redraws on every return, so status and next run time are read fresh.
        show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        // Ignores other request codes, a cancelled picker and a result without a URI.
        if (requestCode != PICK_FOLDER || resultCode != RESULT_OK || uri == null) return
        // Keeps read access to the tree after the process ends; without it the saved folderUri
        // could become unreadable later.
        contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        prefs.folderUri = uri
        // Replans with the newly saved folder.
        WallpaperScheduler.scheduleNext(this, prefs)
        show()
    }

    private fun show(): Unit = with(content) {
        removeAllViews()
        text(screenTitles.getValue(screen), 22f)
        when (screen) {
            Screen.Home -> {
                text(DeviceLabelProvider.currentModelName())
                text(prefs.lastStatus)
                val nextRun = prefs.nextRunAtMillis
                // nextRunAtMillis stays 0 until a time is stored, and 0 is shown as nothing
                // planned.
                text(if (nextRun > 0) "Следующая смена: ${formatTime(nextRun)}" else "Смена не запланирована.")
                // On plans a change and off cancels it; either way the monitor service then
                // follows the new state.
                switch("Автосмена обоев", prefs.enabled) { on ->
                    prefs.enabled = on
                    if (on) {
                        WallpaperScheduler.scheduleNext(this@MainActivity, prefs)
                    } else {
                        WallpaperScheduler.cancel(this@MainActivity)
                    }
                    updateMonitor()
                }
                button("Сменить сейчас") {
                    // A null result from rotateNowIfIdle gets a fixed already-running message.
                    later({ RotationRunner.rotateNowIfIdle(this@MainActivity) }) { result ->
                        val message = result?.message ?: "Смена уже идёт."
                        Toast.makeText(this@MainActivity, message, Toast.LENGTH_SHORT).show()
                        show()
                    }
                }
            }
            Screen.Collections -> {
                // Shows only the decoded last path segment of the tree URI.
                text("Папка: " + (prefs.folderUri?.let { Uri.decode(it.lastPathSegment) } ?: "не выбрана"))
                button("Выбрать папку") {
                    this@MainActivity.startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), PICK_FOLDER)
                }
                // Pairs the selection with its names on the worker thread, so render touches no
                // files.
                later({ loadSelection().let { it to it.sample.map { file -> file.name ?: "Фото" } } }) { (selection, names) ->
                    text("Фото в папке: ${selection.imageCount}")
                    names.forEach { text(it) }
                }
            }
            Screen.Preview -> {
                val modes = LinearLayout(this@MainActivity).also(::addView)
                PreviewMode.values().forEach { mode -> modes.button(previewTitles.getValue(mode)) { previewMode = mode; show() } }
                text(previewTitles.getValue(previewMode), 18f)
                val uri = if (previewMode == PreviewMode.Home) prefs.lastHomeUri else prefs.lastLockUri
                if (uri == null) {
                    text("Обои ещё не менялись.")
                    // Returns from show() itself, since with is inline, so nothing further is
                    // drawn.
                    return
                }
                // A null stream or undecodable file gives a null bitmap, which leaves the
                // ImageView empty.
                later({ contentResolver.openInputStream(Uri.parse(uri))?.use(BitmapFactory::decodeStream) }) { bitmap ->
                    addView(ImageView(this@MainActivity).apply { setImageBitmap(bitmap); adjustViewBounds = true })
                }
                val favorite = uri in prefs.favoriteUris
                button(if (favorite) "Убрать из избранного" else "В избранное") {
                    // Saves a new set rather than mutating the one Prefs returned.
                    prefs.favoriteUris = if (favorite) prefs.favoriteUris - uri else prefs.favoriteUris + uri
                    show()
                }
            }
            // The preset whose bounds both match the saved delays gets a check mark.
            Screen.Schedule -> intervals.forEach { interval ->
                val current = interval.minMinutes == prefs.minDelayMinutes && interval.maxMinutes == prefs.maxDelayMinutes
                button("${if (current) "✓ " else ""}${interval.title}: ${interval.readable}\n${interval.caption}") {
                    // Min must be written before max, because the max setter clamps to the stored
                    // min. Going from 180–720 to 30–45 saves 30, then 45; the reverse order would
                    // clamp 45 up to 180.
                    prefs.minDelayMinutes = interval.minMinutes
                    prefs.maxDelayMinutes = interval.maxMinutes
                    WallpaperScheduler.scheduleNext(this@MainActivity, prefs)
                    show()
                }
            }
            Screen.Favorites -> {
                // Sorted so the order is stable, and later zips this same list with the names, so
                // both stay aligned.
                val favorites = prefs.favoriteUris.sorted()
                if (favorites.isEmpty()) text("В избранном пока ничего нет.")
                // A URI with no readable name is shown as its raw string.
                later({ favorites.map { DocumentFile.fromSingleUri(this@MainActivity, Uri.parse(it))?.name ?: it } }) {
                    favorites.zip(it).forEach { (uri, name) ->
                        LinearLayout(this@MainActivity).also(::addView).apply {
                            text(name)
                            button("Убрать") { prefs.favoriteUris = prefs.favoriteUris - uri; show() }
                        }
                    }
                }
            }
            Screen.Settings -> {
                // The flag alone changes nothing in the background until updateMonitor starts or
                // stops the service.
                switch("Повышенная надёжность", prefs.enhancedReliability) { on ->
                    prefs.enhancedReliability = on
                    updateMonitor()
                }
                text(DeviceLabelProvider.currentDeviceLabel())
                backgroundHints[DeviceFamilyDetector.current()]?.let { text(it) }
                text("Журнал", 18f)
                val diagnostics = RotationDiagnostics(this@MainActivity)
                // Reverses whatever order recent() returns; asReversed gives a view, not a copy.
                val journal = diagnostics.recent().asReversed()
                if (journal.isEmpty()) text("Журнал пуст.")
                journal.forEach { text(it.summary()) }
                button("Очистить журнал") { diagnostics.clear(); show() }
            }
            Screen.Premium -> text("Дополнительные возможности появятся в следующих версиях.")
        }
    }

    /**
     * Counts every image found but opens only the first SAMPLE_SIZE. mapNotNull drops nulls, so
     * the sample can hold fewer than five.
     */
    private fun loadSelection(): ImageSelection {
        val images = LocalImageSource.load(this, prefs.folderUri)
        val sample = images.take(SAMPLE_SIZE).mapNotNull { DocumentFile.fromSingleUri(this, it.uri) }
        return ImageSelection(images.size, sample)
    }

    /**
     * The monitor runs only while rotation and enhanced reliability are both on.
     */
    private fun updateMonitor() {
        if (prefs.enabled && prefs.enhancedReliability) {
            WallpaperMonitorService.start(this)
        } else {
            WallpaperMonitorService.stop(this)
        }
    }

    /**
     * Uses Russian month names and builds a new formatter on each call.
     */
    private fun formatTime(millis: Long): String = SimpleDateFormat("d MMMM, HH:mm", Locale("ru")).format(Date(millis))

    private fun column() = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }

    private fun LinearLayout.text(value: String, size: Float = 16f) =
        addView(TextView(this@MainActivity).apply { text = value; textSize = size; setPadding(16, 8, 16, 8) })

    private fun LinearLayout.button(label: String, onClick: () -> Unit) =
        addView(Button(this@MainActivity).apply { text = label; setOnClickListener { onClick() } })

    /**
     * isChecked is set before the listener is attached, so drawing does not fire onChange. Each
     * real toggle runs the handler and then redraws.
     */
    private fun LinearLayout.switch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) =
        addView(Switch(this@MainActivity).apply {
            text = label
            isChecked = checked
            setOnCheckedChangeListener { _, on -> onChange(on); show() }
        })

    /**
     * Runs task through AppWork, then renders its result on the main thread into a box placed here.
     */
    private fun <T> LinearLayout.later(task: () -> T, render: LinearLayout.(T) -> Unit) {
        // Attached synchronously, so results appear where later was called even though they arrive
        // afterwards.
        val box = column().also(::addView)
        // AppWork has one thread, so the tasks from a render run one after another.
        AppWork.execute {
            val result = task()
            // If show() has already cleared content, this box is detached and its result is not
            // seen.
            runOnUiThread { box.render(result) }
        }
    }

    companion object {
        /**
         * Request code that onActivityResult matches for the folder picker.
         */
        private const val PICK_FOLDER = 1
        private const val SAMPLE_SIZE = 5

        private val screenTitles = mapOf(
            Screen.Home to "Главная",
            Screen.Collections to "Папка",
            Screen.Preview to "Просмотр",
            Screen.Schedule to "Расписание",
            Screen.Favorites to "Избранное",
            Screen.Settings to "Настройки",
            Screen.Premium to "Премиум",
        )
        private val previewTitles = mapOf(PreviewMode.Home to "Главный экран", PreviewMode.Lock to "Экран блокировки")
        /**
         * Delays are in minutes. 180–720 matches the Prefs defaults, so it is marked on a fresh
         * install.
         */
        private val intervals = listOf(
            Interval("Часто", "Для любителей перемен", 30, 45),
            Interval("Днём", "Каждые пару часов", 60, 180),
            Interval("Обычно", "По умолчанию", 180, 720),
            Interval("Редко", "Раз в день", 720, 1440),
        )
        /**
         * Families missing here, such as Other, get no hint.
         */
        private val backgroundHints = mapOf(
            DeviceFamily.OnePlus to "Отключите для приложения оптимизацию батареи.",
            DeviceFamily.Huawei to "Разрешите приложению автозапуск и работу в фоне.",
        )
    }
}
