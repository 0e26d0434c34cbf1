/*
 * Deletes stored PDFs and the external "Hpubs" folder on a background dispatcher, with
 * `preExecute` and `postExecute` callbacks on the main thread.
 */
package core2.maz.com.core2.utills.asynctasks

import core2.maz.com.core2.constants.Coroutine
import core2.maz.com.core2.managers.FileManager
import core2.maz.com.core2.utills.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeletePdf(val coroutine: Coroutine) {
    fun execute() {
        // This runs in a separate launch, so `preExecute` is not guaranteed to finish before
        // deletion starts.
        GlobalScope.launch(Dispatchers.Main) { coroutine.preExecute() }
        GlobalScope.launch(Dispatchers.Default) {
            try {
                AppUtils.deletePdf()
                AppUtils.deleteRecursive(FileManager.getFolderOnExternalDirectory("Hpubs"))

            } catch (e: Exception) {
            }

            // Reached even when deletion throws, so `postExecute` always receives an empty string.
            withContext(Dispatchers.Main) { coroutine.postExecute("") }
        }
    }
}
