/*
 * Tags a thread's network traffic with a fixed stats tag on Oreo and later, then restores the tag
 * it replaced; below Oreo both calls do nothing.
 */
package app.netstats

import android.annotation.SuppressLint
import android.net.TrafficStats
import app.device.DeviceSdk

class ThreadStatsTagger(
    private val deviceSdk: DeviceSdk
) {
    private var threadStatsTags = HashMap<Long, Int>()

    @SuppressLint("NewApi")
    fun tagThread(thread: Thread) {
        if (deviceSdk.isAtLeastOreo()) {
            synchronized (threadStatsTags) {
                // TrafficStats acts on the calling thread, so tagThread and untagThread must run
                // on the thread passed in.
                val oldTag = TrafficStats.getAndSetThreadStatsTag(STATS_TAG)
                threadStatsTags[thread.id] = oldTag
            }
        }
    }

    fun untagThread(thread: Thread) {
        if (deviceSdk.isAtLeastOreo()) {
            synchronized (threadStatsTags) {
                val threadId = thread.id
                // With no saved tag for this id, nothing is restored.
                threadStatsTags[threadId]?.let {
                    TrafficStats.setThreadStatsTag(it)
                    threadStatsTags.remove(threadId)
                }
            }
        }
    }

    companion object {
        private const val STATS_TAG = 112233
    }
}
