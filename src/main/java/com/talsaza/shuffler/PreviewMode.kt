/*
 * Chooses which screen's last wallpaper the Preview tab shows.
 */
package com.talsaza.shuffler

enum class PreviewMode {
    Lock,
    Home
}
