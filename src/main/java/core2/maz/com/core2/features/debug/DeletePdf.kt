/*
 * Either deletes stored PDFs and the Hpubs folder, or reads the API request/response log file, and
 * reports back through the Coroutine callbacks. preExecute and the background work are started by
 * two separate launches, so their order is not fixed. Results return on the main thread: an empty
 * string after deletion, or the log text when the log file exists.
 */
package core2.maz.com.core2.features.debug

import core2.maz.com.core2.constants.Coroutine
import core2.maz.com.core2.managers.FileManager
import core2.maz.com.core2.utills.AppUtils
import core2.maz.com.core2.utills.DirectoryUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeletePdf(var coroutine: Coroutine) {

    private var subject: String = ""
    private var logFile: File? = null; private var logContent = ""

    fun execute(isDelete: Boolean) {
        GlobalScope.launch(Dispatchers.Main) { coroutine.preExecute() }

        GlobalScope.launch(Dispatchers.Default){
            try {
                if (isDelete) {
                    AppUtils.deletePdf()
                    AppUtils.deleteRecursive(FileManager.getFolderOnExternalDirectory("Hpubs"))
                } else {
                    // Read api logs file if it exists
                    logFile = DirectoryUtils.getApiDetailLogFileObject()
                    if (logFile != null && logFile!!.exists()) {
                        subject = "Api Request Response Logs Report"
                        logContent = FileManager.readStream(logFile!!)
                    }
                }
            } catch (e: Exception) {}

            withContext(Dispatchers.Main) {
                // When isDelete is false and no log file exists, postExecute is not called at all.
                if (isDelete) coroutine.postExecute("")
                else if (logFile != null && logFile!!.exists()) coroutine.postExecute(logContent)
            }

        }
    }
}
