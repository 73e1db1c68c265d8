/*
 * Collects readable image files from a user-picked document tree by walking its subfolders depth
 * first. It returns an empty list when no folder is set or the tree cannot be opened. Results keep
 * the order in which listFiles returns entries.
 */
package com.talsaza.shuffler

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile

object LocalImageSource {
    private val imageExtensions = setOf("jpg", "jpeg", "png", "webp", "heic", "heif")

    fun load(context: Context, folderUri: Uri?): List<LocalImage> {
        if (folderUri == null) return emptyList()
        val root = DocumentFile.fromTreeUri(context, folderUri) ?: return emptyList()
        val images = mutableListOf<LocalImage>()
        visit(images, root, depth = 0)
        return images
    }

    /**
     * The root is depth 0, so folders nested eight levels down are still read, and a ninth level
     * returns at once.
     */
    private fun visit(images: MutableList<LocalImage>, folder: DocumentFile, depth: Int) {
        // Caps recursion depth and the number of collected images.
        if (depth > 8 || images.size >= 800) return

        folder.listFiles().forEach { file ->
            when {
                file.isDirectory -> visit(images, file, depth + 1)
                // Unreadable files are skipped, and a file without a name gets a fixed label.
                file.isFile && file.canRead() && looksLikeImage(file) ->
                    images.add(LocalImage(file.uri, file.name ?: "Фото"))
            }
        }
    }

    /**
     * Accepts an image/ MIME type first, then falls back to the lowercased extension, so "IMG.JPG"
     * gives jpg. A name with no dot yields an empty extension, which never matches.
     */
    private fun looksLikeImage(file: DocumentFile): Boolean {
        val mimeType = file.type
        if (mimeType?.startsWith("image/") == true) return true

        val extension = file.name?.substringAfterLast('.', "")?.lowercase() ?: return false
        return extension in imageExtensions
    }
}
