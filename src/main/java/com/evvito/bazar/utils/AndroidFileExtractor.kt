/*
 * Copies the files picked through an activity result into the app's private files directory,
 * pairing each copy with its display name and extension. get takes the clip data or the single
 * data URI and hands each URI to createTempFileFromUri. That method either streams the bytes
 * across or, for resizable PNG and JPEG images, decodes them, undoes EXIF rotation, shrinks them
 * with resize against maxWidth and maxHeight, and re-encodes them. A copy that fails is deleted
 * before null is returned.
 */
package com.evvito.bazar.utils

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.provider.OpenableColumns
import android.system.ErrnoException
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.exifinterface.media.ExifInterface
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.util.UUID
import kotlin.collections.ArrayList
import kotlin.io.use

class AndroidFileExtractor {
    /**
     * Bounding box in pixels for resized images, fixed in init; an image larger than either side
     * is scaled down to fit.
     */
    val maxWidth : Int
    val maxHeight : Int

    init {
        maxWidth = 1024
        maxHeight = 768
    }

    /**
     * Given an Activity, Context and ActivityResult, this class will convert all of the files
     * in the result into temp files in the app files directory
     */

    fun get(activity: Activity,
            context: Context,
            result: ActivityResult,
            isImageThatIsToBeResized: Boolean = false): ArrayList<Triple<File, String, String>>? {
        /**
         * Triple part 1 holds the File in app internal storage
         * Triple part 2 holds the display name of the original external file
         * Triple part 3 holds the extension of the original external file
         */

        val returnFiles = ArrayList<Triple<File, String, String>>()

        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data

            if (data != null) {
                val items = data.clipData
                val item = data.data

                // Clip data wins over data.data, and URIs that fail are skipped instead of failing
                // the whole batch.
                if (items != null) {
                    for (i in 0 until items.itemCount) {
                        val uri = items.getItemAt(i).uri

                        val t = createTempFileFromUri(activity, context, uri, isImageThatIsToBeResized)

                        if (t != null) {
                            returnFiles.add(t)
                        }
                    }

                    // Returned even when empty, so a caller gets an empty list, not null, when
                    // every clip item failed.
                    return returnFiles
                } else if (item != null) {
                    val t = createTempFileFromUri(activity, context, item, isImageThatIsToBeResized)

                    if (t != null) {
                        return arrayListOf(t)
                    }
                }
            }
        }

        // in the event that we fail to create a temp file, null will be returned
        return null
    }

    /**
     * Copies the content behind the uri into a new temp file in the app files directory
     * (context.filesDir) @param uri Photo url
     */
    private fun createTempFileFromUri(activity: Activity,
                                      context: Context,
                                      uri: Uri,
                                      isImageThatIsToBeResized: Boolean = false): Triple<File, String, String>? {
        // These track what has been opened or created, so the finally block can close or delete it
        // on every exit path.
        var openedStream: InputStream? = null
        var openedExifStream: InputStream? = null
        var openedCursor: Cursor? = null
        var createdFile: File? = null
        try {
            val iStream = activity.contentResolver.openInputStream(uri).also { openedStream = it }
            // A second stream on the same URI is needed because decoding the bitmap consumes the
            // first, and ExifInterface must read the headers from the start.
            val iStreamExif = activity.contentResolver.openInputStream(uri).also { openedExifStream = it }
            val returnCursor = activity.contentResolver.query(uri, null, null, null, null).also { openedCursor = it }

            if (iStream != null) {
                if (iStreamExif != null) {
                    if (returnCursor != null) {
                        // Get filename
                        val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        returnCursor.moveToFirst()
                        val filename = returnCursor.getString(nameIndex)
                        // With no dot, lastIndexOf gives -1, so the extension becomes the whole
                        // name: "photo.jpg" gives "jpg" and "photo", while "IMG" gives "IMG" for
                        // both.
                        val extension = filename.substring(filename.lastIndexOf(".") + 1)
                        var fileName = if (filename.lastIndexOf(".") > -1) {
                            filename.substring(0, filename.lastIndexOf("."))
                        } else {
                            filename
                        }

                        // Prevent prefix size limit
                        if (fileName.length <= 3) {
                            fileName = UUID.randomUUID().toString()
                        }

                        // Storing it in createdFile marks it for deletion if anything later
                        // throws.
                        val tempFile = File.createTempFile(fileName, ".$extension", context.filesDir).also { createdFile = it }

                        // The match is case-sensitive against these six spellings, so "Jpg" or
                        // "webp" is copied byte for byte even when resizing is requested.
                        if (isImageThatIsToBeResized && arrayOf("png", "PNG", "jpg", "JPG", "jpeg", "JPEG").contains(extension)) {
                            var bitmap = BitmapFactory.decodeStream(iStream)

                            // If the image is rotated, do something about it
                            val exif = ExifInterface(iStreamExif)
                            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)

                            // Only the three pure rotations are undone; mirrored orientations keep
                            // the decoded bitmap.
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                                bitmap = rotateImage(bitmap, 180f)
                            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                bitmap = rotateImage(bitmap, 90f)
                            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                bitmap = rotateImage(bitmap, 270f)
                            }

                            // Smaller images are re-encoded at their own size; a 4000x3000 image
                            // becomes 1024x768.
                            if (bitmap.width > maxWidth || bitmap.height > maxHeight) {
                                bitmap = resize(bitmap, maxWidth, maxHeight)
                            }

                            val stream = ByteArrayOutputStream()

                            // The output keeps the source format; quality 100 is the least lossy
                            // JPEG setting.
                            if (arrayOf("png", "PNG").contains(extension)) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                            } else if (arrayOf(
                                    "jpg",
                                    "JPG",
                                    "jpeg",
                                    "JPEG"
                                ).contains(extension)
                            ) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                            }

                            val os = FileOutputStream(tempFile)
                            os.write(stream.toByteArray())
                            os.flush()
                            os.close()
                        } else {
                            // Other content is copied as raw bytes, leaving size and EXIF
                            // untouched.
                            tempFile.outputStream().use { iStream.copyTo(it) }
                        }

                        iStream.close()
                        iStreamExif.close()
                        returnCursor.close()
                        // Clearing createdFile keeps the finally block from deleting the file
                        // being returned.
                        createdFile = null

                        return Triple(tempFile, filename, extension)
                    }
                }
            } else {
                return null
            }
        } catch (e: FileNotFoundException) {
            Log.d("DEVTAG", "AndroidFileExtractor O22 e : $e") // file not found

            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("app_error_code", "O22")
            crashlytics.recordException(e)
        } catch (e: ErrnoException) {
            Log.d(
                "DEVTAG",
                "AndroidFileExtractor O23 e : $e"
            )

            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("app_error_code", "O23")
            crashlytics.recordException(e)
        } catch (e: RuntimeException) {
            Log.d("DEVTAG", "AndroidFileExtractor O26 e : $e")

            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("app_error_code", "O26")
            crashlytics.recordException(e)
        } finally {
            // On success these were already closed; on early returns and exceptions they release
            // what was opened.
            openedStream?.close()
            openedExifStream?.close()
            openedCursor?.close()
            createdFile?.delete()
        }

        return null
    }

    /**
     * Scales to the largest size inside maxWidth by maxHeight that keeps the aspect ratio;
     * non-positive bounds return the input unchanged.
     */
    fun resize(image: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        if (maxHeight > 0 && maxWidth > 0) {
            val width = image.width
            val height = image.height
            val ratioBitmap = width.toFloat() / height.toFloat()
            val ratioMax = maxWidth.toFloat() / maxHeight.toFloat()

            var finalWidth = maxWidth
            var finalHeight = maxHeight

            // A bitmap narrower than the box's ratio is bounded by height: 3000x4000 has ratio
            // 0.75, below 1024/768, so it becomes 576x768.
            if (ratioMax > ratioBitmap) {
                finalWidth = (maxHeight.toFloat() * ratioBitmap).toInt()
            } else {
                finalHeight = (maxWidth.toFloat() / ratioBitmap).toInt()
            }

            val newBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888)
            val scaleX = finalWidth.toFloat() / image.width.toFloat()
            val scaleY = finalHeight.toFloat() / image.height.toFloat()
            val pivotX = finalWidth.toFloat() * 0.5f
            val pivotY = finalHeight.toFloat() * 0.5f
            val matrix = Matrix()
            matrix.setScale(scaleX, scaleY, pivotX, pivotY)
            // The image is centred on the new bitmap's centre, and the matrix scales about that
            // same point, so the scaled image fills the new bitmap.
            val bitmapRectLeft = pivotX - image.width / 2
            val bitmapRectTop = pivotY - image.height / 2
            val canvas = Canvas(newBitmap)
            canvas.setMatrix(matrix)
            canvas.drawBitmap(
                image,
                bitmapRectLeft,
                bitmapRectTop,
                Paint(Paint.FILTER_BITMAP_FLAG)
            )

            return newBitmap
        }

        return image
    }

    /**
     * True only when the file existed and File.delete succeeded.
     */
    fun delete(path: String): Boolean {
        val file = File(path)

        if (file.exists()) {
            return file.delete()
        }

        return false
    }

    private fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)

        var rotatedBitmap = source

        try {
            rotatedBitmap = Bitmap.createBitmap(
                source, 0, 0,
                source.width, source.height, matrix, true
            )
        } catch (e: OutOfMemoryError) {
            Log.d("DEVTAG", "AndroidFileExtractor O13 e : $e")

            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("app_error_code", "O13")
            crashlytics.recordException(e)
        }

        return rotatedBitmap
    }
}
