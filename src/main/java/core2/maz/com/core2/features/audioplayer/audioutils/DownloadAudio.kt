package core2.maz.com.core2.features.audioplayer.audioutils

import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.features.actionitems.save.SaveDeleteUtils
import core2.maz.com.core2.managers.FileManager
import core2.maz.com.core2.utills.Utils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadAudio(val identifier: String, val audioUrl: String, val isDownload: Boolean)  {

    private fun deleteFile() {
        AppFeedManager.getItem(identifier)?.let { feedItem ->
            SaveDeleteUtils.deleteAudioFile(feedItem)
            // On the main thread, after the progress updates already queued there, so none of
            // them overwrites the failure mark.
            GlobalScope.launch(Dispatchers.Main) {
                if (isDownload && AppFeedManager.progressMap.containsKey(identifier)) {
                    // 404 marks a failed download, set only while the item is still tracked in
                    // progressMap.
                    AppFeedManager.progressMap[identifier] = 404
                    Utils.fireBroadcast(identifier)
                }
            }
        }
    }

    internal fun downloadAudio(identifier: String, audioUrl: String) {
        var input: InputStream? = null
        var output: OutputStream? = null
        var connection: HttpURLConnection? = null
        try {
            var url = URL(audioUrl)

            connection = url.openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = true
            // This setting is static and applies to every HttpURLConnection in the process, not
            // just this one.
            HttpURLConnection.setFollowRedirects(true)
            connection.connect()
            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                if(connection.responseCode == HttpURLConnection.HTTP_MOVED_TEMP || connection.responseCode == HttpURLConnection.HTTP_MOVED_PERM || connection.responseCode == HttpURLConnection.HTTP_SEE_OTHER){
                    val newUrl = connection.getHeaderField("Location")
                    url = URL(newUrl)
                    connection.disconnect()
                    connection = url.openConnection() as HttpURLConnection
                }else{
                    return
                }
            }
            // Reading responseCode on the redirected connection opens it implicitly. Only one
            // redirect is followed, and any non-200 answer returns without writing a file.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                return
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            val fileLength = connection.contentLength

            // download the file
            input = connection.inputStream
            val dir = FileManager.getFolderOnExternalDirectory("Audios")
            // The extension is whatever follows the last dot of the URL, less any query, so
            // "a.mp3?v=1" saves as identifier + ".mp3".
            val file = File(dir.absolutePath, File.separator + identifier + "." + audioUrl.substring(audioUrl.lastIndexOf(".") + 1).split("?")[0])

            // Write the file
            try {
                output = FileOutputStream(file)

                val data = ByteArray(1024)
                var total: Long = 0
                var count: Int
                var lastPercentage = 0
                while (input.read(data)
                        .also { count = it } > 0
                ) {
                    total += count.toLong()

                    if (isDownload) {
                        // publishing the progress....
                        if (fileLength > 0) { // only if total length is known
                            // Computed in Long so total * 100 cannot overflow on large files;
                            // 512000 of 1024000 bytes gives 50. Publishing only on increase caps
                            // updates at about 100 per download.
                            val percentage = (total * 100 / fileLength).toInt()
                            if (percentage > lastPercentage) {
                                onProgressUpdate(percentage)
                                lastPercentage = percentage
                            }
                        }
                    }
                    output.write(data, 0, count)
                }
                output.close()
                input.close()
            } catch (ex: IOException) {
                // A failure while reading or writing (SSL or any other) deletes the partial file
                // instead of leaving it truncated, and marks the download failed.
                deleteFile()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Streams are closed again here so the error paths release them as well; the success
            // path already closed them.
            try {
                output?.close()
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            connection?.disconnect()
        }

    }

    fun execute(){
        GlobalScope.launch(Dispatchers.Main) {
            // reset the progress before the download starts
            if (isDownload) {
                AppFeedManager.progressMap[identifier] = 0
            }
        }
        GlobalScope.launch(Dispatchers.Default) {
            downloadAudio(identifier, audioUrl)
            withContext(Dispatchers.Main){
                // The final broadcast fires only if the item is still tracked.
                if (isDownload && AppFeedManager.progressMap.containsKey(identifier)) {
                    Utils.fireBroadcast(identifier)
                }
            }
        }
    }

    protected fun onProgressUpdate(vararg values: Int) {
        // setting progress percentage
        GlobalScope.launch(Dispatchers.Main) {
            if (isDownload) {
                // Only the first value is used.
                AppFeedManager.progressMap[identifier] = values[0]
                Utils.fireBroadcast(identifier)
            }
        }
    }

}
