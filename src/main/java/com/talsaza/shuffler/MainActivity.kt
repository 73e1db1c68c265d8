package com.talsaza.shuffler

import java.util.Locale

/**
 * 180 gives "3", 90 gives "1.5", 100 gives "1.7"; Locale.US keeps the decimal point.
 */
internal fun formatHours(minutes: Int): String {
    val hours = minutes / 60.0
    return if (hours % 1.0 == 0.0) {
        hours.toInt().toString()
    } else {
        String.format(Locale.US, "%.1f", hours)
    }
}
