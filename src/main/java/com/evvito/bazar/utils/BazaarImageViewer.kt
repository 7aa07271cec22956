/*
 * Loads a remote image or animated GIF into an ImageView off the main thread. Each call creates a
 * single-thread executor for the network and decoding work, posts every ImageView change back
 * through a main-looper Handler, and then shuts the executor down, which still lets the submitted
 * task finish. loadImage checks up to two redirect hops itself, so a redirect to the image CDN's
 * error image becomes a bundled placeholder drawable and is never downloaded. It also downsamples
 * responses over 512 KB and reports unexpected failures to Firebase Crashlytics.
 * loadGifForApi28OrHigher decodes an animated drawable on API 28 and above and hands older devices
 * to loadImage.
 */
package com.evvito.bazar.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evvito.bazar.R

import java.io.FileNotFoundException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.Executors

class BazaarImageViewer() {

    fun loadImage(
        context: Context,
        imageUrl: String,
        imageView: ImageView,
        onErrorDrawableId: Int
    ) {
        val executorService = Executors.newSingleThreadExecutor()
        val mainHandler = Handler(Looper.getMainLooper())

        executorService.execute {
            try {
                val url = URL(imageUrl)
                val connection = url.openConnection() as HttpURLConnection
                // Redirects are not followed automatically, so the Location header can be
                // inspected before any body is read.
                connection.instanceFollowRedirects = false
                // Reading the length sends the request for the original URL; the value belongs to
                // that first response (for a redirect, the redirect response), and is -1 when the
                // server sends none, which never triggers downsampling.
                val contentLength = connection.contentLengthLong
                // Set inside the run block when a Location header matches the CDN error strings;
                // later it selects the placeholder drawable.
                var errorUrl: String? = null

                // a redirect (direct or one level deep) to the CDN error image means no image stream is opened
                val inputStream: InputStream? = run {
                    val locationHeader = connection.getHeaderField("Location")
                    connection.disconnect()

                    // A match needs both the error path string and the error extension string in
                    // the header.
                    if (locationHeader != null && locationHeader.contains(context.getString(R.string.bazaar_image_cdn_error_path))
                        && locationHeader.contains(context.getString(R.string.bazaar_image_cdn_error_extension))) {
                        errorUrl = locationHeader
                        null
                    } else {
                        if (locationHeader != null) {
                            // Second hop: the redirect target is checked the same way, again
                            // without following further redirects.
                            val connection = URL(locationHeader).openConnection() as HttpURLConnection
                            connection.instanceFollowRedirects = false
                            val innerLocationHeader = connection.getHeaderField("Location")
                            connection.disconnect()

                            if (innerLocationHeader != null && innerLocationHeader.contains(context.getString(R.string.bazaar_image_cdn_error_path))
                                && innerLocationHeader.contains(context.getString(R.string.bazaar_image_cdn_error_extension))) {
                                errorUrl = innerLocationHeader
                                null
                            } else {
                                // Neither hop points at the error image, so the first redirect
                                // target is streamed; openStream uses a fresh connection with the
                                // default redirect handling.
                                URL(locationHeader).openStream()
                            }
                        } else {
                            // No redirect: the original URL is requested again for its body,
                            // because the checking connection was disconnected.
                            URL(imageUrl).openStream()
                        }
                    }
                }

                if (inputStream != null) {
                    val options = BitmapFactory.Options()

                    // inSampleSize 4 decodes at a quarter of the width and height; for example, a
                    // 4000x3000 image becomes 1000x750 and uses about a sixteenth of the pixel
                    // memory.
                    if(contentLength > 512 * 1024){ // decreasing the quality for images larger than 512 KB
                        options.inSampleSize = 4

                        try{
                            // Throwing and catching here gives Crashlytics a non-fatal exception
                            // to record next to the URL and length keys.
                            throw Exception("The image is too large, decreasing its quality to 1/4")
                        }catch (e: Exception){
                            Log.d("DEVTRACE", "BazaarImageViewer T16 e : " + e)

                            FirebaseCrashlytics.getInstance().run {
                                setCustomKey("app_error_code", "T16")
                                setCustomKey("image_url", imageUrl)
                                setCustomKey("content_length", contentLength)
                                recordException(e)
                            }
                        }
                    }

                    // use closes the stream after decoding; decodeStream returns null for data it
                    // cannot decode, and that null is passed to the view as is.
                    val bitmap = inputStream.use { BitmapFactory.decodeStream(it, null, options) }

                    mainHandler.post {
                        imageView.setImageBitmap(bitmap)
                    }
                } else {
                    mainHandler.post {
                        imageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                when(errorUrl){
                                    null -> R.drawable.bazaar_image_cdn_error_original
                                    else -> when {
                                        errorUrl!!.contains(context.getString(R.string.bazaar_image_cdn_error_fp)) -> {
                                            R.drawable.bazaar_image_cdn_error_fp
                                        }
                                        errorUrl!!.contains(context.getString(R.string.bazaar_image_cdn_error_large)) -> {
                                            R.drawable.bazaar_image_cdn_error_large
                                        }
                                        errorUrl!!.contains(context.getString(R.string.bazaar_image_cdn_error_med)) -> {
                                            R.drawable.bazaar_image_cdn_error_med
                                        }
                                        errorUrl!!.contains(context.getString(R.string.bazaar_image_cdn_error_original)) -> {
                                            R.drawable.bazaar_image_cdn_error_original
                                        }
                                        errorUrl!!.contains(context.getString(R.string.bazaar_image_cdn_error_pics)) -> {
                                            R.drawable.bazaar_image_cdn_error_pics
                                        }
                                        errorUrl!!.contains(context.getString(R.string.bazaar_image_cdn_error_thumbs)) -> {
                                            R.drawable.bazaar_image_cdn_error_thumbs
                                        }
                                        else -> {
                                            R.drawable.bazaar_image_cdn_error_original
                                        }
                                    }
                                }
                            )
                        )
                    }
                }
            } catch (e: FileNotFoundException) {
                // HttpURLConnection raises FileNotFoundException when openStream gets a not-found
                // response; this case and a malformed URL only show onErrorDrawableId and are not
                // reported.
                mainHandler.post {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, onErrorDrawableId))
                }
            } catch (e: MalformedURLException) {
                mainHandler.post {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, onErrorDrawableId))
                }
            } catch (e: Exception) {
                // Any other failure also shows the error drawable, and it is reported unless its
                // message matches one of the connectivity patterns below.
                mainHandler.post {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, onErrorDrawableId))
                }

                // toString turns a null message into the text "null", which matches no pattern, so
                // such exceptions are reported.
                val exception = e.message.toString()

                val patternDns = """Unable to resolve host ".+": No address associated with hostname""".toRegex()

                // connectivity errors are not reported
                if (!patternDns.containsMatchIn(exception)
                    && !exception.contains("Failed to connect to")
                    && !exception.contains("Software caused connection abort")
                    && !exception.contains("Connection closed by peer")
                    && !exception.contains("\\n not found: size=0 content=")) {

                    Log.d("DEVTRACE", "BazaarImageViewer O01 e : " + e)

                    FirebaseCrashlytics.getInstance().run {
                        setCustomKey("app_error_code", "O01")
                        setCustomKey("image_url", imageUrl)
                        setCustomKey("exception_message", exception)
                        recordException(e)
                    }
                }
            }
        }
        executorService.shutdown()
    }

    fun loadGifForApi28OrHigher(
        context: Context,
        gifUrl: String,
        imageView: ImageView,
        onErrorDrawableId: Int) {

        // AnimatedImageDrawable exists from API 28 (P); older devices get a static image through
        // loadImage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val executorService = Executors.newSingleThreadExecutor()
            val mainHandler = Handler(Looper.getMainLooper())

            executorService.execute {
                try {
                    val url = URL(gifUrl)
                    val connection = url.openConnection() as HttpURLConnection
                    connection.instanceFollowRedirects = false
                    // Only one redirect hop is followed by hand, with no CDN error check; without
                    // a Location header the original URL is opened again on a new connection.
                    val inputStream = if (connection.getHeaderField("Location") != null) URL(connection.getHeaderField("Location")).openStream() else URL(gifUrl).openStream()
                    connection.disconnect()
                    val drawableFromStream: Drawable? = Drawable.createFromStream(inputStream, "gif")

                    mainHandler.post {
                        // Only an animated result is shown and started; a still image or a null
                        // decode falls back to onErrorDrawableId.
                        if (drawableFromStream is AnimatedImageDrawable) {
                            imageView.setImageDrawable(drawableFromStream)
                            drawableFromStream.start()
                        } else {
                            imageView.setImageDrawable(ContextCompat.getDrawable(context, onErrorDrawableId))
                        }
                    }
                } catch (e: Exception) {
                    // Failures while loading a GIF only show the error drawable and are not
                    // reported to Crashlytics.
                    mainHandler.post {
                        imageView.setImageDrawable(ContextCompat.getDrawable(context, onErrorDrawableId))
                    }
                }
            }
            executorService.shutdown()
        }else{
            loadImage(context, gifUrl, imageView, onErrorDrawableId)
        }
    }
}
