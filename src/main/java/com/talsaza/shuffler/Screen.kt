/*
 * Enumerates seven named screens with no attached data or behavior.
 */
package com.talsaza.shuffler

enum class Screen {
    Home,
    Collections,
    Preview,
    Schedule,
    Favorites,
    Settings,
    Premium,
}
