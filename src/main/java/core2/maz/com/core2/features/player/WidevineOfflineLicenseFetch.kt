/*
 * Downloads a Widevine offline license for `format` on whatever dispatcher calls it, then switches
 * to the main thread to hand the result to `dialogHelper`. The helper gets either the captured
 * `DrmSessionException` or the `keySetId` paired with `downloadHelper`.
 */
package core2.maz.com.core2.features.player

import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.android.exoplayer2.util.Assertions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WidevineOfflineLicenseFetch {

    private suspend fun fetchLicense() {
        val offlineLicenseHelper = OfflineLicenseHelper.newWidevineInstance(
            licenseUri.toString(), httpDataSourceFactory,
            DrmSessionEventListener.EventDispatcher()
        )
        try {
            // This call blocks on the network request, and only `DrmSessionException` is caught,
            // so any other exception leaves the method after the `finally` runs.
            keySetId = offlineLicenseHelper.downloadLicense(format)
        } catch (e: DrmSession.DrmSessionException) {
            drmSessionException = e
        } finally {
            // Runs in `finally` so the helper's DRM resources are released on both success and
            // failure.
            offlineLicenseHelper.release()
        }
        // Report the result on the main thread
        withContext(Dispatchers.Main) {
            // An error is reported even if `isCanceled` is set, while a successful result is
            // dropped when canceled.
            if (drmSessionException != null) {
                dialogHelper.onOfflineLicenseFetchedError(drmSessionException)
            } else if (!isCanceled) {
                dialogHelper.onOfflineLicenseFetched(
                    downloadHelper,
                    Assertions.checkStateNotNull(keySetId)
                )
            }
        }
    }
}
