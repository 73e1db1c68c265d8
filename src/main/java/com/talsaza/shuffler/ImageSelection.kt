/*
 * Carries a folder's total image count plus a few files to list by name.
 */
package com.talsaza.shuffler

import androidx.documentfile.provider.DocumentFile

data class ImageSelection(
    val imageCount: Int,
    val sample: List<DocumentFile>
)
