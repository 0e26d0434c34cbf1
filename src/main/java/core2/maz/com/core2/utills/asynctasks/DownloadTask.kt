package core2.maz.com.core2.utills.asynctasks

import core2.maz.com.core2.constants.Coroutine
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.managers.FileManager
import core2.maz.com.core2.ui.webview.WebViewPresenter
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

class DownloadTask
constructor(private val presenter: WebViewPresenter?, private val parent: Menu, val coroutine: Coroutine, private val isPdfView: Boolean) {
    var isCancelled: Boolean = false
    private var exception: Exception? = null
    private var newfile: File? = null
    // Passing false is a no-op; the flag is never reset.
    fun cancel(isCanceled: Boolean) {
        if (isCanceled) {
            this.isCancelled = isCanceled
            coroutine.cancleExecute()
        }
    }

    suspend fun doInBackground(vararg sUrl: String): String? {
        var input: InputStream? = null
        var output: OutputStream? = null
        var urlConnection: HttpURLConnection? = null
        // Shadows the field of the same name; the finally block reads this local, so it is
        // non-null only once a TempPdfs file was created.
        var newfile: File? = null
        try {
            val url = URL(sUrl[0])
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection!!.connect()
            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (urlConnection!!.responseCode != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + urlConnection!!.responseCode + " " + urlConnection!!.responseMessage
            // this will be useful to display download percentage
            // might be -1: server did not report the length
            val fileLength = urlConnection!!.contentLength
            // download the file
            input = urlConnection!!.inputStream
            if (isPdfView) {
                val downloadDir = FileManager.getFolderOnExternalDirectory("TempPdfs")
                newfile = File(downloadDir, parent.identifier + ".pdf")
                output = FileOutputStream(newfile)
            } else {
                // The non-PDF download writes straight to the presenter's path with no temp file
                // or rename.
                output = FileOutputStream(presenter?.getPdfFilePath(parent.identifier))
            }
            val data = ByteArray(4096)
            var total: Long = 0
            var downloadedData = 0
            while (true) {
                downloadedData = input!!.read(data)
                if (downloadedData != -1) {
                    // Checked after a read, so the chunk just read is dropped when cancelled.
                    if (isCancelled) {
                        input!!.close()
                        break
                    }
                    total += downloadedData.toLong()
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                    {
                        withContext(Dispatchers.Main) {
                            // total is a Long, so total * 100 cannot overflow Int; e.g. 2048 of
                            // 8192 bytes gives 25.
                            coroutine.progressUpdate((total * 100 / fileLength).toInt())
                        }
                    }
                    output!!.write(data, 0, downloadedData)
                } else {
                    break
                }
            }
        } catch (e: Exception) {
            if (isPdfView) {
                exception = e
            }
            // Any non-null result is error text; null means success.
            return e.toString()
        } finally {
            try {
                // Moves the finished file from TempPdfs to Pdfs only when no exception was caught
                // and the download was not cancelled, so a failed or cut-short download never lands
                // in Pdfs. A non-200 reply returns before newfile is set and skips this.
                if (isPdfView) if (exception == null && newfile != null && !isCancelled) {
                    val pdfDir = FileManager.getFolderOnExternalDirectory("Pdfs")
                    val newFilePdf = File(pdfDir, parent.identifier + ".pdf")
                    newfile!!.renameTo(newFilePdf)
                }
                if (output != null) output!!.close()
                if (input != null) input!!.close()
                // A cancelled download without the temp file leaves no truncated file at the
                // presenter's path either.
                if (!isPdfView && isCancelled) presenter?.getPdfFilePath(parent.identifier)?.let { File(it).delete() }
            } catch (ignored: IOException) {
            }
            if (urlConnection != null) urlConnection!!.disconnect()
        }
        return null
    }

    fun execute(param: String) {
        GlobalScope.launch(Dispatchers.Main) {
            coroutine.preExecute()
        }
        GlobalScope.launch(Dispatchers.Default) {
            val result = doInBackground(param)
            withContext(Dispatchers.Main) {
                // A cancelled task never reaches postExecute.
                if (!isCancelled) {
                    coroutine.postExecute(result)
                }
            }
        }
    }

}
