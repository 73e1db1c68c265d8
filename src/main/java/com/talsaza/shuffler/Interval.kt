/*
 * A delay preset in minutes, with a label that renders its range.
 */
package com.talsaza.shuffler

data class Interval(
    val title: String,
    val caption: String,
    val minMinutes: Int,
    val maxMinutes: Int
) {
    /**
     * Uses hours only when both bounds reach 60, so 60–180 reads "1-3 ч". Both 30–45 and mixed
     * ranges such as 45–90 stay in minutes.
     */
    val readable: String
        get() = when {
            minMinutes < 60 && maxMinutes < 60 -> "каждые $minMinutes-$maxMinutes мин"
            minMinutes >= 60 && maxMinutes >= 60 -> "каждые ${formatHours(minMinutes)}-${formatHours(maxMinutes)} ч"
            else -> "каждые $minMinutes-$maxMinutes мин"
        }
}
