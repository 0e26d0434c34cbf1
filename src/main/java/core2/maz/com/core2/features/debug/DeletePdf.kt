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
    private var _file: File? = null; private var _content = ""

    fun execute(isDelete: Boolean) {
        // This runs as a separate launch, so preExecute is not guaranteed to finish before the
        // background work starts.
        GlobalScope.launch(Dispatchers.Main) { coroutine.preExecute() }

        GlobalScope.launch(Dispatchers.Default){
            try {
                if (isDelete) {
                    AppUtils.deletePdf()
                    AppUtils.deleteRecursive(FileManager.getFolderOnExternalDirectory("Hpubs"))
                } else {
                    // Read api logs file if it exists
                    _file = DirectoryUtils.getApiDetailLogFileObject()
                    if (_file != null && _file!!.exists()) {
                        subject = "Api Request Response Logs Report"
                        _content = FileManager.readStream(_file!!)
                    }
                }
            } catch (e: Exception) {}

            withContext(Dispatchers.Main) {
                // In log mode, postExecute is only called when the log file exists; otherwise no
                // callback fires.
                if (isDelete) coroutine.postExecute("")
                else if (_file != null && _file!!.exists()) coroutine.postExecute(_content)
            }

        }
    }
}
