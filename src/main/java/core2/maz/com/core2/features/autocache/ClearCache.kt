/*
 * Deletes cached files from external storage, then on the main thread optionally confirms and
 * restarts auto caching. The Archive folder is removed if present, and the Audios and .Videos
 * folders only when isDialog is set. As a suspend function it must be called from a coroutine, and
 * the deletion runs in the caller's context.
 */
package core2.maz.com.core2.features.autocache

import core2.maz.com.core2.R
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.managers.FileManager
import core2.maz.com.core2.utills.AppUtils
import core2.maz.com.core2.utills.UiUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ClearAutoCache.clearCache(){
    try {
        val folder = FileManager.getFolderOnExternalDirectory("Archive")
        if (folder.exists()) AppUtils.deleteRecursiveCache(folder)
        if (isDialog) {
            // Also delete audios and videos
            val fileAudios = FileManager.getFolderOnExternalDirectory("Audios")
            if (fileAudios.exists()) AppUtils.deleteRecursiveCache(fileAudios)
            val fileVideos = FileManager.getFolderOnExternalDirectory(".Videos")
            if (fileVideos.exists()) AppUtils.deleteRecursiveCache(fileVideos)
        }
    } catch (e: Exception) {
        // A failure while deleting is printed and skipped, so the dialog and re-caching below
        // still run.
        e.printStackTrace()
    }

    withContext(Dispatchers.Main) {
        if (isDialog && activity != null) UiUtil.showAlertDialog(activity!!,
            activity!!.getString(R.string.txt_cache_deleted),
            false
        )

        // Drops the activity reference after use, so a later call shows no dialog unless it is set
        // again.
        activity = null
        // Re-caches the stored feed list after clearing, so offline content is fetched again.
        if (AppFeedManager.autoCacheFeedList != null) AutoCacheUtils.autoCacheFeed(
            AppFeedManager.autoCacheFeedList
        )
    }
}
