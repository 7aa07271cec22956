/*
 * Caches one bitmap in a fixed JPEG file under the app's files directory. The file is written with
 * write(), read back with read() and removed with delete().
 */
package com.evvito.bazar.repository.storage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.IOException

/*
*   AdDetailsPreloadedImageIO keeps a preloaded ad details image
*   as a JPEG file in the app's files directory.
* */

class AdDetailsPreloadedImageIO (
    private val context: Context,
) {
    /**
     * The same path serves all three methods, so a write replaces whatever image was stored
     * before.
     */
    val file = File(context.filesDir, "ad-details-preloaded-image.jpg")

    fun read(): Bitmap? {
        return try {
            // Any exception, including a missing file, becomes null, and BitmapFactory also
            // returns null when the bytes do not decode.
            context.contentResolver.openInputStream(Uri.fromFile(file))?.use { BitmapFactory.decodeStream(it) }
        } catch (exception: Exception) {
            null
        }
    }

    fun write(bitmap: Bitmap) {
        try {
            file.outputStream().use { fileOutputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                fileOutputStream.flush()
            }
        } catch (exception: IOException) {
            // Do nothing
        }
    }

    /**
     * Returns false when there was no file to delete.
     */
    fun delete(): Boolean {
        return file.delete()
    }
}
