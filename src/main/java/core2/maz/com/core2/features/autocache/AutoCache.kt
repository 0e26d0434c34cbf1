/*
 * Caches articles for offline use from a list of feed URLs on a background thread. URLs with no
 * menu item, or with a locked one, are skipped. Once every URL has been checked, it starts
 * subscribed podcast downloads on the main thread.
 */
package core2.maz.com.core2.features.autocache

import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.ui.themes.podcast.PodCastUtils
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AutoCache(private val feedList: ArrayList<String>) {

    fun execute() {
        GlobalScope.launch(Dispatchers.Default) {
            // Loops over a snapshot, so later changes to feedList do not reach this loop.
            val feedCopy = CopyOnWriteArrayList(feedList)
            for (url in feedCopy) {
                val menu = AppFeedManager.getItem(url)
                if (menu != null && AutoCacheUtils.isNotLocked(menu)) {
                    AutoCacheUtils.autoCacheArticlesForOffline(menu)
                }
            }

            withContext(Dispatchers.Main) {
                PodCastUtils.downloadSubscribedPodCastItems()
            }
        }

    }
}
