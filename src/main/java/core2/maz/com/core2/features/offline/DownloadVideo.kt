/*
 * Downloads one video over HTTP into a ".Videos" folder on external storage and reports percent
 * progress through AppFeedManager.progressMap plus a broadcast keyed by identifier. execute seeds
 * the map entry with 0 on the main thread and runs downloadVideo on a background dispatcher, then
 * broadcasts once more when it finishes. During the copy, downloadVideo switches to the main
 * thread to call publishProgress, which treats a missing map entry as a request to stop and calls
 * cancel. cancel sets the flag that the read loop checks before each chunk.
 */
package core2.maz.com.core2.features.offline

import android.app.Activity
import android.content.Context
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.features.actionitems.save.SaveDeleteUtils
import core2.maz.com.core2.managers.FileManager
import core2.maz.com.core2.utills.AppUtils
import core2.maz.com.core2.utills.Utils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.SSLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

 class DownloadVideo
(private var context: Context?, internal val identifier: String, internal val videoUrl: String) {
    // Checked before every read, so setting it stops the copy after the current chunk; bytes
    // already written stay in the file.
    var isCancelled: Boolean = false

    // The entry is set to 404 and broadcast only if it still exists, so listeners of a removed
    // download get no notice.
    private fun deleteFile() {
        val menu = AppFeedManager.getItem(identifier)
        if (menu != null) {
            SaveDeleteUtils.deleteVideoFile(menu)
            if (AppFeedManager.progressMap.containsKey(identifier)) {
                AppFeedManager.progressMap[identifier]=404
                Utils.fireBroadcast(identifier)
            }
        }
    }

    // Only true has an effect; passing false never clears a cancellation already made.
    fun cancel(isCanceled: Boolean) {
        if (isCanceled) {
            this.isCancelled = isCanceled
            if (AppFeedManager.progressMap.containsKey(identifier))
                Utils.fireBroadcast(identifier)
        }
    }

    internal suspend fun downloadVideo(identifier: String, videoUrl: String) {
        var output: OutputStream?    = null
        var conn: HttpURLConnection? = null
        var inputStream: InputStream? = null
        try {
            conn = URL(videoUrl).openConnection() as HttpURLConnection
            conn.setInstanceFollowRedirects(true)
            HttpURLConnection.setFollowRedirects(true)
            conn.connect()
            // Only a 200, or one of the three redirect codes, lets the download go on; any other
            // response returns before a file is created.
            when (conn.responseCode) {
               HttpURLConnection.HTTP_OK-> {
                }
                HttpURLConnection.HTTP_MOVED_TEMP, HttpURLConnection.HTTP_MOVED_PERM, HttpURLConnection.HTTP_SEE_OTHER-> {
                    // Follow the redirect once and continue with the new connection
                    val redirectUrl = conn.getHeaderField("Location")
                    conn.disconnect()
                    conn =  URL(redirectUrl).openConnection() as HttpURLConnection
                    // The redirect is followed only once; if the second response is not 200, the
                    // method returns without writing.
                    if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                        return
                    }
                }
                else -> return
            }
            val fileLength = conn.contentLength
            inputStream = conn.inputStream
            val FILE_PATH = FileManager.getFolderOnExternalDirectory(".Videos").absolutePath
            // The file extension is taken from the original URL
            var formate = videoUrl.substring(videoUrl.lastIndexOf(".") + 1)
            if (!AppUtils.isEmpty(formate))
                if (formate.contains("?")) {
                    formate = formate.split("?")[0]
                }
            // Named by identifier, so downloading the same item again overwrites the earlier file.
            val saveMediaPath = File(FILE_PATH, File.separator + identifier + "." + formate)
            try {
                output = FileOutputStream(saveMediaPath)
                val data = ByteArray(1024)
                var total = 0L
                var progress = 0
                var lastProgress = 0
                var count: Int
                // A cancelled download stops reading.
                while (!isCancelled) {
                    count = inputStream.read(data)
                    if(count > 0) {
                        total += count
                        if (fileLength > 0) {
                            // For 5120 of 10240 bytes this gives 50; when the length is unknown
                            // (-1), no progress is published.
                            progress = (total * 100 / fileLength).toInt()
                            // Publishing only on a rise keeps main-thread switches to at most one
                            // per percent.
                            if (progress > lastProgress) {
                                withContext(Dispatchers.Main){
                                    publishProgress(progress)
                                    lastProgress = progress
                                }
                            }
                        }
                        output.write(data, 0, count)
                    }
                    else{
                        // read returns -1 at end of stream, which ends the loop.
                        break
                    }
                }
                output.close()
                inputStream.close()
            } catch (e: SSLException) {
                // An SSL failure removes the saved file and marks the entry; any other IOException
                // is handled as full storage, which casts context to Activity.
                deleteFile()
            } catch (e: IOException) {
                StorageUtils.handleFullStorage(context as Activity?)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Dropping context ends this object's hold on it once the download is over.
            context = null
            try {
                output?.close()
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            conn?.disconnect()
        }
    }

     fun execute()
    {
        GlobalScope.launch(Dispatchers.Main) {
            AppFeedManager.progressMap[identifier]=0
        }
        GlobalScope.launch(Dispatchers.Default) {
            downloadVideo(identifier, videoUrl)
            withContext(Dispatchers.Main){
                // The final broadcast is skipped when the entry has been removed.
                if (!AppFeedManager.progressMap.containsKey(identifier))
                    return@withContext
                Utils.fireBroadcast(identifier) }
        }
    }

    protected  fun publishProgress(vararg values: Int) {
        // A missing entry is taken as a stop request: it is re-added as 0, broadcast, and the loop
        // is cancelled.
        if(!AppFeedManager.progressMap.containsKey(identifier)){
            AppFeedManager.progressMap[identifier]=0
            Utils.fireBroadcast(identifier)
            context = null
            cancel(true)
            return
        }
        AppFeedManager.progressMap[identifier]= values[0]
        Utils.fireBroadcast(identifier)
    }
}
