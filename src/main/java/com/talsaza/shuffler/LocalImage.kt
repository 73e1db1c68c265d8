/*
 * One image found in the chosen folder: its document URI and display name.
 */
package com.talsaza.shuffler

import android.net.Uri

data class LocalImage(
    val uri: Uri,
    val name: String
)
