/*
 * Writes a bitmap to a file as WEBP at quality 100; failures are only printed, and the stream is
 * closed if it was opened.
 */
package core2.maz.com.core2.features.pdfviewer

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FileUtils {
    fun writeImageToFile(file: File, bmp: Bitmap) {
        var fileOutputStream: FileOutputStream? = null
        try {
            fileOutputStream = FileOutputStream(file)
            bmp.compress(Bitmap.CompressFormat.WEBP, 100, fileOutputStream)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fileOutputStream?.let {
                try {
                    it.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        // Runs even when the write failed, so the bitmap is unusable after every call.
        bmp.recycle()
    }
}
