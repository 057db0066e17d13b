package com.melrolio.velocity.util

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File

/**
 * Keeps the player's custom tile image in the app's own files; a new pick replaces the old one.
 */
object ImageStorage {
    private const val CUSTOM_TILE_FILE = "custom_tile"

    fun saveCustomTile(context: Context, uri: Uri) {
        context.contentResolver.openInputStream(uri)?.use { input ->
            File(context.filesDir, CUSTOM_TILE_FILE).outputStream().use { input.copyTo(it) }
        }
    }

    // Null while no image has been saved, or when the saved file is not an image.
    fun loadCustomTile(context: Context): ImageBitmap? {
        val file = File(context.filesDir, CUSTOM_TILE_FILE)
        if (!file.exists()) return null
        return BitmapFactory.decodeFile(file.path)?.asImageBitmap()
    }
}
